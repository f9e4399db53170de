/*
 * Extends the video page with a live and radio view: a now-and-next programme guide, a channel
 * info panel and radio buttons. Each time the current video widget changes, updateEPGDetailCards
 * stops any running VtnEPGHandler and sets orientation and the radio overlay from the widget type.
 * It then starts a new handler for the widget's guide data and fills the cards at once. Handler
 * callbacks later refill the cards through updateEPGNodeData, and onDestroy stops the handler.
 */
package com.jalnelin.theme.app.earth.model.video.livepage;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.epg.VtnNodeEpgSchedule;
import com.jalnelin.base.v2.model.widget.data.video.VtnLiveVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.epg.utils.VtnEPGHandler;
import com.jalnelin.theme.app.earth.model.video.livepage.info.VtnRadioInfoDialog;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

public class BaseVideoLivePageActivityImpl
    extends com.jalnelin.theme.app.earth.model.video.videopage.BaseVideoPageActivityImpl {

  /**
   * These are the now, next and channel-info panels. Any of them is null when the inflated layout
   * lacks it, and every use checks for that.
   */
  private View mView_epg_schedule_now;
  private View mView_epg_schedule_next;
  private View mView_epg_meta_detail;

  /**
   * Replaced on each widget update and stopped on destroy, so one handler is live at a time.
   */
  private VtnEPGHandler mVtnEPGHandler;

  /**
   * True when the current widget type is "RadioDetails". It is only updated when the radio overlay
   * view exists.
   */
  private boolean mIsRadioPage = false;

  /**
   * The radio overlay and its info and contact buttons. setupVtnListeners needs the two buttons to
   * be present in the layout.
   */
  private View mView_vtn_radio_player_overlay_hld;
  private View mView_vtn_radio_info;
  private View mView_vtn_radio_contact;

  protected View getVtnContentView(ViewGroup parent) {
    View element = null;
    // A config value of 2 picks the l2 layout variant, and every other value uses the default live
    // page.
    if (VtnAppBaseApiConfig.layoutLiveVideoPage(this) != 2) {
      element = getLayoutInflater().inflate(R.layout.vtn_video_live_page, parent, false);
    } else {
      element = getLayoutInflater().inflate(R.layout.vtn_video_live_page_l2, parent, false);
    }
    return element;
  }

  /**
   * The guide views are looked up only after the parent has built its view.
   */
  protected void setupVtnView() {
    super.setupVtnView();
    setupEPGDetailsPage();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stopping here means no further guide callbacks reach this activity once it is destroyed.
    if (mVtnEPGHandler != null) {
      mVtnEPGHandler.stop();
    }
  }

  @Override
  public void updateVtnCurrentVideoPlayerWidget(VtnWidget mVtnVideoPlayerWidget) {
    super.updateVtnCurrentVideoPlayerWidget(mVtnVideoPlayerWidget);
    // Refreshes the guide cards for the new widget after the parent has stored it.
    updateEPGDetailCards();
  }

  private void setupEPGDetailsPage() {
    mView_epg_schedule_now = findViewById(R.id.epg_schedule_now);
    mView_epg_schedule_next = findViewById(R.id.epg_schedule_next);
    mView_epg_meta_detail = findViewById(R.id.epg_meta_detail);

    mView_vtn_radio_player_overlay_hld = findViewById(R.id.vtn_radio_player_overlay_hld);
    mView_vtn_radio_info = findViewById(R.id.vtn_radio_info);
    mView_vtn_radio_contact = findViewById(R.id.vtn_radio_contact);

    // Listeners are attached before the first card refresh below.
    setupVtnListeners();

    // Sets overlay visibility from the widget type without touching orientation. The
    // updateEPGDetailCards call below sets both.
    if (mVtnCurrentVideoWidget != null) {
      mView_vtn_radio_player_overlay_hld.setVisibility(
          "RadioDetails".equals(mVtnCurrentVideoWidget.getType())
              ? View.VISIBLE
              : View.GONE);
    }
    // A widget that arrived while the layout was being set up found no EPG views: show it now.
    updateEPGDetailCards();
  }

  private void setupVtnListeners() {
    // The no-op click listener makes the button clickable, so ACTION_UP reaches the touch
    // listener.
    mView_vtn_radio_contact.setOnClickListener(getDummyOnClickListener());
    mView_vtn_radio_contact.setOnTouchListener(
        getTouchUpListener(
            new View.OnTouchListener() {
              public boolean onTouch(View v, MotionEvent event) {
                // Taps before any widget is set do nothing.
                if (mVtnCurrentVideoWidget == null) {
                  return false;
                }
                VtnLiveVideoDetailsWidget vtnLiveVideoDetailsWidget =
                    mVtnCurrentVideoWidget.getVtnLiveVideoDetailsWidget();

                if (vtnLiveVideoDetailsWidget != null) {
                  triggerNavUrl(vtnLiveVideoDetailsWidget.getFeedbackPageURL());
                }
                return false;
              }
            }));

    // Same clickable-plus-release-gate pattern as the contact button.
    mView_vtn_radio_info.setOnClickListener(getDummyOnClickListener());
    mView_vtn_radio_info.setOnTouchListener(
        getTouchUpListener(
            new View.OnTouchListener() {
              public boolean onTouch(View v, MotionEvent event) {
                if (mVtnCurrentVideoWidget == null) {
                  return false;
                }
                VtnLiveVideoDetailsWidget vtnLiveVideoDetailsWidget =
                    mVtnCurrentVideoWidget.getVtnLiveVideoDetailsWidget();

                if (vtnLiveVideoDetailsWidget != null) {
                  VtnVideoData vtnVideoData = vtnLiveVideoDetailsWidget.getVtnVideoDataObj();
                  FragmentManager fm = getSupportFragmentManager();
                  // Removes any dialog still shown under the same tag, so repeated taps leave a
                  // single info dialog.
                  Fragment prev = fm.findFragmentByTag("radio_info_dialog");
                  if (prev != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(prev);
                    ft.commit();
                  }
                  // The live item's title and description reach the dialog through its arguments,
                  // under the keys "title" and "message".
                  VtnRadioInfoDialog vtnRadioInfoDialog = new VtnRadioInfoDialog();
                  Bundle args = new Bundle();
                  args.putString("title", vtnVideoData.getTitle());
                  args.putString("message", vtnVideoData.getDescription());

                  vtnRadioInfoDialog.setArguments(args);

                  vtnRadioInfoDialog.show(fm, "radio_info_dialog");
                }
                return false;
              }
            }));
  }

  /**
   * Returns null rather than true or false while on the radio page. On other pages, the parent's
   * answer passes through.
   */
  @Override
  public Boolean isVtnVideoInFullscreen() {
    return mIsRadioPage
        ? null
        : super.isVtnVideoInFullscreen();
  }

  /**
   * Does nothing until a widget exists. Each later call rebuilds the guide state from scratch for
   * mVtnCurrentVideoWidget.
   */
  private void updateEPGDetailCards() {
    VtnLog.trace("updateEPGDetailCards");
    if (mVtnCurrentVideoWidget == null) {
      return;
    }
    VtnLog.trace("updateEPGDetailCards: " + mVtnCurrentVideoWidget.getType());
    // The old handler is stopped before either of the later early returns, so a widget without
    // live details leaves no handler running.
    if (mVtnEPGHandler != null) {
      mVtnEPGHandler.stop();
    }

    if (mView_vtn_radio_player_overlay_hld != null) {
      // Radio pages lock to portrait, allowing either portrait direction. Other pages rotate
      // freely with the sensor.
      mIsRadioPage = "RadioDetails".equals(mVtnCurrentVideoWidget.getType());
      if (mIsRadioPage) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
      mView_vtn_radio_player_overlay_hld.setVisibility(mIsRadioPage ? View.VISIBLE : View.GONE);
    }

    // Without live details, orientation and the overlay are updated but the guide and info panel
    // stay as they were.
    VtnLiveVideoDetailsWidget vtnLiveVideoDetailsWidget =
        mVtnCurrentVideoWidget.getVtnLiveVideoDetailsWidget();
    if (vtnLiveVideoDetailsWidget == null) {
      return;
    }

    VtnNodeEpgSchedule vtnEpgDetails = vtnLiveVideoDetailsWidget.getVtnEpgDetails();

    // A fresh handler is made on each call. Its callback refills the cards whenever it reports a
    // new schedule.
    mVtnEPGHandler = new VtnEPGHandler(mContext);
    mVtnEPGHandler.parseEPGPageUrl(vtnEpgDetails);
    mVtnEPGHandler.setListner(
        new VtnEPGHandler.VtnEPGNodeCallback() {
          @Override
          public void OnEPGNodeUpdated(VtnNodeEpgSchedule vtnNodeEpgSchedule) {
            updateEPGNodeData(vtnNodeEpgSchedule);
          }
        });

    mVtnEPGHandler.start();
    // Fills the cards right away from the widget's own schedule instead of waiting for the first
    // callback. A null schedule leaves them unchanged.
    updateEPGNodeData(vtnEpgDetails);

    // The info panel is visible only for a "RadioDetails" details widget. Its logo and contact
    // fields are still filled while it is hidden.
    if (mView_epg_meta_detail != null) {
      if ("RadioDetails".equals(vtnLiveVideoDetailsWidget.getType())) {
        mView_epg_meta_detail.setVisibility(View.VISIBLE);
      } else {
        mView_epg_meta_detail.setVisibility(View.GONE);
      }
      ImageView meta_image = (ImageView) mView_epg_meta_detail.findViewById(R.id.meta_image);
      TextView vtn_info_contact_label =
          (TextView) mView_epg_meta_detail.findViewById(R.id.vtn_info_contact_label);
      TextView vtn_info_contact_separator =
          (TextView) mView_epg_meta_detail.findViewById(R.id.vtn_info_contact_separator);
      TextView vtn_info_contact_value =
          (TextView) mView_epg_meta_detail.findViewById(R.id.vtn_info_contact_value);

      TextView vtn_info_web_label =
          (TextView) mView_epg_meta_detail.findViewById(R.id.vtn_info_web_label);
      TextView vtn_info_web_separator =
          (TextView) mView_epg_meta_detail.findViewById(R.id.vtn_info_web_separator);
      TextView vtn_info_web_value =
          (TextView) mView_epg_meta_detail.findViewById(R.id.vtn_info_web_value);

      // The channel logo shows the 16:9 card drawable while it loads.
      Glide.with(mContext)
          .load(vtnLiveVideoDetailsWidget.getChannelLogo())
          .placeholder(R.drawable.vtn_card_default_16x9)
          .into(meta_image);
      vtn_info_contact_value.setText(
          VtnUtils.formatHTML(vtnLiveVideoDetailsWidget.getContactPhone()));
      vtn_info_web_value.setText(VtnUtils.formatHTML(vtnLiveVideoDetailsWidget.getWebsiteUrl()));
      mView_epg_meta_detail.postInvalidate();
    }
  }

  /**
   * Writes one schedule into the now and next cards. A null schedule is ignored, and a card
   * missing from the layout is skipped.
   */
  private void updateEPGNodeData(VtnNodeEpgSchedule vtnNodeEpgSchedule) {
    if (vtnNodeEpgSchedule == null) {
      return;
    }
    VtnLog.trace("updateEPGDetailCards: " + vtnNodeEpgSchedule);
    VtnLog.trace("updateEPGDetailCards: mView_epg_schedule_now: " + mView_epg_schedule_now);

    // The heading is always shown with the "now" string. Each of time, show and description is
    // hidden when its field is null or empty. Example: start "20:00", a name, and description ""
    // leave the time and show visible and the description gone.
    if (mView_epg_schedule_now != null) {
      ((TextView) mView_epg_schedule_now.findViewById(R.id.title))
          .setText(VtnUtils.formatHTML(getString(R.string.vstr_now)));
      mView_epg_schedule_now.findViewById(R.id.title).setVisibility(View.VISIBLE);

      String mStart = vtnNodeEpgSchedule.getNowStart();
      String mName = vtnNodeEpgSchedule.getNowName();
      String mDesc = vtnNodeEpgSchedule.getNowDescription();

      VtnLog.trace("updateEPGDetailCards: mStart: " + mStart);
      VtnLog.trace("updateEPGDetailCards: mName: " + mName);

      mView_epg_schedule_now.findViewById(R.id.time).setVisibility(isEmptyStr(mStart) ? View.GONE : View.VISIBLE);
      mView_epg_schedule_now.findViewById(R.id.show).setVisibility(isEmptyStr(mName) ? View.GONE : View.VISIBLE);
      mView_epg_schedule_now.findViewById(R.id.desc).setVisibility(isEmptyStr(mDesc) ? View.GONE : View.VISIBLE);

      ((TextView) mView_epg_schedule_now.findViewById(R.id.time)).setText(VtnUtils.formatHTML(mStart));
      ((TextView) mView_epg_schedule_now.findViewById(R.id.show)).setText(VtnUtils.formatHTML(mName));
      ((TextView) mView_epg_schedule_now.findViewById(R.id.desc))
          .setText(VtnUtils.formatHTML(mDesc));
    }

    // Mirrors the now card, using the next fields and the "next" heading.
    if (mView_epg_schedule_next != null) {
      ((TextView) mView_epg_schedule_next.findViewById(R.id.title))
          .setText(VtnUtils.formatHTML(getString(R.string.vstr_next)));
      mView_epg_schedule_next.findViewById(R.id.title).setVisibility(View.VISIBLE);

      String mStart = vtnNodeEpgSchedule.getNextStart();
      String mName = vtnNodeEpgSchedule.getNextName();
      String mDesc = vtnNodeEpgSchedule.getNextDescription();

      mView_epg_schedule_next.findViewById(R.id.time).setVisibility(isEmptyStr(mStart) ? View.GONE : View.VISIBLE);
      mView_epg_schedule_next.findViewById(R.id.show).setVisibility(isEmptyStr(mName) ? View.GONE : View.VISIBLE);
      mView_epg_schedule_next.findViewById(R.id.desc).setVisibility(isEmptyStr(mDesc) ? View.GONE : View.VISIBLE);

      ((TextView) mView_epg_schedule_next.findViewById(R.id.time)).setText(VtnUtils.formatHTML(mStart));
      ((TextView) mView_epg_schedule_next.findViewById(R.id.show)).setText(VtnUtils.formatHTML(mName));
      ((TextView) mView_epg_schedule_next.findViewById(R.id.desc))
          .setText(VtnUtils.formatHTML(mDesc));
    }
  }

  /**
   * Both null and "" count as empty, while a string of spaces counts as text.
   */
  private boolean isEmptyStr(String mStr){
    return (mStr == null || "".equals(mStr));
  }

  /**
   * The inner listener runs only for an ACTION_UP inside v, and its result is returned. Other
   * actions and releases outside the view give false.
   */
  private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
    return new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
          return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
        }
        return false;
      }
    };
  }

  /**
   * The handler is empty. It only serves to make the view clickable so the touch listener sees
   * ACTION_UP.
   */
  private View.OnClickListener getDummyOnClickListener(){
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {}
    };
  }
}
