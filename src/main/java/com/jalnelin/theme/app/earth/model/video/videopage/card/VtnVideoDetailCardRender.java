/*
 * Renders a video detail card with a title, publish date, description, up to three cast rows, and
 * a menu that expands into feedback and share actions. getCardView inflates the layout.
 * renderCardView accepts either video data or a details widget wrapping it, caches view lookups in
 * a holder stored as the view's tag, fills the text, then attaches listeners. Each menu action
 * fires on a touch-up inside the pressed view, through getTouchUpListener, paired with a click
 * listener that does nothing.
 */
package com.jalnelin.theme.app.earth.model.video.videopage.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.earth.model.loader.BaseLoaderActivityImpl;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.HashMap;

public abstract class VtnVideoDetailCardRender extends VtnBaseCardRender {
  public VtnVideoDetailCardRender(Context activityContext) {
    super(activityContext);
  }

  @Override
  public View getCardView(ViewGroup parentView, VtnWidget mVtnWidget) {
    int idResource = R.layout.vtn_card_detail_video; 
    return LayoutInflater.from(mContext).inflate(idResource, parentView, false);
  }

  @Override
  public void renderCardView(View convertView, Object mData) {
    VtnVideoData mVtnVideoData = null;
    VtnVideoDetailsWidget mVtnVideoDetailsWidget = null;

    if(mData instanceof VtnVideoData) {
      mVtnVideoData = (VtnVideoData) mData;
    }

    // A details widget replaces the plain-data case and is also kept, because the feedback action
    // needs it. Any other type leaves both null, so the method returns without touching the view.
    if(mData instanceof VtnVideoDetailsWidget) {
      mVtnVideoDetailsWidget = (VtnVideoDetailsWidget)mData;
      mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
    }

    if(mVtnVideoData == null) {
      return;
    }

    VtnVideoDetailCardViewHolder mVtnCardViewHolder = null;
    // A tag of another type, or no tag, means this renderer has not set the view up yet, so the
    // lookups below run and their holder becomes the tag.
    if(convertView.getTag() instanceof VtnVideoDetailCardViewHolder) {
      mVtnCardViewHolder = (VtnVideoDetailCardViewHolder)convertView.getTag();
    }

    if(mVtnCardViewHolder == null) {

      mVtnCardViewHolder = new VtnVideoDetailCardViewHolder();
      mVtnCardViewHolder.title = (TextView)convertView.findViewById(R.id.title);
      mVtnCardViewHolder.date = (TextView)convertView.findViewById(R.id.date);
      mVtnCardViewHolder.desc = (TextView)convertView.findViewById(R.id.desc);

      mVtnCardViewHolder.menu_separator = convertView.findViewById(R.id.menu_separator);
      mVtnCardViewHolder.menu = convertView.findViewById(R.id.menu);
      mVtnCardViewHolder.menu_hld =  convertView.findViewById(R.id.menu_hld);
      mVtnCardViewHolder.menu_collapse =  convertView.findViewById(R.id.menu_collapse);
      mVtnCardViewHolder.menu_feedback =  convertView.findViewById(R.id.menu_feedback);
      mVtnCardViewHolder.menu_share =  convertView.findViewById(R.id.menu_share);
      mVtnCardViewHolder.cast_host = (new VtnVideoDetailCardCastViewHolder()).tagView(convertView.findViewById(R.id.cast_host));
      mVtnCardViewHolder.cast_producer = (new VtnVideoDetailCardCastViewHolder()).tagView(convertView.findViewById(R.id.cast_producer));
      mVtnCardViewHolder.cast_director = (new VtnVideoDetailCardCastViewHolder()).tagView(convertView.findViewById(R.id.cast_director));

      convertView.setTag(mVtnCardViewHolder);

    }
      
    mVtnCardViewHolder.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
    mVtnCardViewHolder.date.setText(VtnUtils.formatHTML(mVtnVideoData.getVideoPublishDateFormatted()));
    mVtnCardViewHolder.desc.setText(VtnUtils.formatHTMLRaw(mVtnVideoData.getDescription()));
    populateCastTags(mVtnVideoData, mVtnCardViewHolder);

    // Listeners are reattached on every render, so a reused view's actions use the newest data and
    // widget rather than those it was first built with.
    setupListeners(
      convertView, mVtnVideoData, 
      mVtnCardViewHolder, mVtnVideoDetailsWidget
    );
  }

  private void setupListeners(
    View vtnRootView, final VtnVideoData mVtnVideoData,
    final VtnVideoDetailCardViewHolder mVtnCardViewHolder,
    final VtnVideoDetailsWidget mVtnVideoDetailsWidget
    ) {

    mVtnCardViewHolder.menu.setOnClickListener(getDummyOnClickListener());
    mVtnCardViewHolder.menu.setOnTouchListener(
        getTouchUpListener(new OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event){
             mVtnCardViewHolder.menu.setVisibility(View.GONE);
             mVtnCardViewHolder.menu_hld.setVisibility(View.VISIBLE);
             mVtnCardViewHolder.menu_separator.setVisibility(View.VISIBLE);
            return false;
          }
        })
      );

    // Collapse restores the menu but sets the separator INVISIBLE rather than GONE, so it keeps
    // its space in the layout.
    mVtnCardViewHolder.menu_collapse.setOnClickListener(getDummyOnClickListener());
    mVtnCardViewHolder.menu_collapse.setOnTouchListener(
        getTouchUpListener(new OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event){
             mVtnCardViewHolder.menu.setVisibility(View.VISIBLE);
             mVtnCardViewHolder.menu_hld.setVisibility(View.GONE);
             mVtnCardViewHolder.menu_separator.setVisibility(View.INVISIBLE);
            return false;
          }
        })
      );

    mVtnCardViewHolder.menu_feedback.setOnClickListener(getDummyOnClickListener());
    mVtnCardViewHolder.menu_feedback.setOnTouchListener(
        getTouchUpListener(new OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event){ 
            // With only plain video data there is no widget to give a feedback page URL, so this
            // action does nothing.
            if(mVtnVideoDetailsWidget != null) {
              HashMap<String, String> mEndPtReplace = new HashMap<String, String>();
              Bundle mBundleParams = new Bundle();
              // The source URL is read from the activity's intent, so it is added only when the
              // context is an Activity.
              if (mContext instanceof Activity) {
                  mBundleParams.putString(
                    "vtn_req_page_url", 
                    VtnRouter.getRouteSourceUrlFromActivityIntent((Activity)mContext)
                  );  
              }
              BaseLoaderActivityImpl.buildAndFetchLoaderPage(
                mContext,
                mVtnVideoDetailsWidget.getFeedbackPageURL().getNavURL(),
                mEndPtReplace,
                mBundleParams
              );
            }
            return false;
          }
        })
      );

    mVtnCardViewHolder.menu_share.setOnClickListener(getDummyOnClickListener());
    mVtnCardViewHolder.menu_share.setOnTouchListener(
        getTouchUpListener(new OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event){
            if(mContext == null) {
              return false;
            }

            if(mVtnVideoData != null) {
                // Shares the video's navigation URL as plain text through a system chooser titled
                // with the share string.
                Intent vtnIntent = new Intent();
                vtnIntent.setAction(Intent.ACTION_SEND);
                vtnIntent.putExtra(Intent.EXTRA_TEXT, mVtnVideoData.getNavURL().getNavURL());
                vtnIntent.setType("text/plain");

                mContext.startActivity(
                  Intent.createChooser(
                    vtnIntent,
                    mContext.getString(R.string.vstr_caps_share)
                  )
                );
                
            }

            return false;
          }
        })
      );
  }

  /**
   * Runs the wrapped listener only on ACTION_UP, and only when VtnUtils.isTouchInside reports the
   * touch inside the view. Because && short-circuits, lifting the finger outside the view skips
   * the action, so a user can cancel by dragging away. Every other action returns false.
   */
  private OnTouchListener getTouchUpListener(final OnTouchListener mOnTouchListener) {
      return new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event){
          if(event == null) {
            return false;
          }
          int vtnTouchAction = event.getAction();
  
          if(vtnTouchAction == MotionEvent.ACTION_UP) {
              return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
          }
          return false;
        }
      };
  }

  /**
   * The no-op click listener makes the view clickable. The view then claims ACTION_DOWN itself
   * after the touch listener returns false, so it goes on to receive the ACTION_UP the touch-up
   * wrapper waits for.
   */
  private OnClickListener getDummyOnClickListener() {
      return new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      };
  }

  /**
   * Labels are always set. Each row is hidden with GONE when its value is null or empty. For
   * example, a video with no producer loses that row, while host and director stay visible.
   */
  private void populateCastTags(VtnVideoData mVtnData, VtnVideoDetailCardViewHolder mVtnCardViewHolder) {

    mVtnCardViewHolder.cast_host.label.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_host)));
    mVtnCardViewHolder.cast_producer.label.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_producer)));
    mVtnCardViewHolder.cast_director.label.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_director)));

    String strHosts = mVtnData.getVideoShowHost();
    String strProducer = mVtnData.getVideoShowProducer();
    String strDirector = mVtnData.getVideoShowDirector();

    mVtnCardViewHolder.cast_host.rootView.setVisibility(isEmptyStr(strHosts) ? View.GONE : View.VISIBLE);
    mVtnCardViewHolder.cast_producer.rootView.setVisibility(isEmptyStr(strProducer) ? View.GONE : View.VISIBLE);
    mVtnCardViewHolder.cast_director.rootView.setVisibility(isEmptyStr(strDirector) ? View.GONE : View.VISIBLE);

    mVtnCardViewHolder.cast_host.value.setText(VtnUtils.formatHTMLRaw(strHosts));
    mVtnCardViewHolder.cast_producer.value.setText(VtnUtils.formatHTMLRaw(strProducer));
    mVtnCardViewHolder.cast_director.value.setText(VtnUtils.formatHTMLRaw(strDirector));
  }

  /**
   * A string of only whitespace counts as non-empty, so its row stays visible.
   */
  private boolean isEmptyStr(String str) {
    return (str == null || str.equals(""));
  }

}
