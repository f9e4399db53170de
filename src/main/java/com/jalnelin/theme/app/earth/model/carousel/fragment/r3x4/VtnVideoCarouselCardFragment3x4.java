/*
 * Builds and shows one carousel slide for a video card with a 3x4 poster. The static factory turns
 * the card's JSON into a pager item and passes the raw JSON to a new fragment as the string
 * argument "vtn_object". When the view is created, setupVtnLayout parses that string again, fills
 * the slide's image, title, button and tag lines, then calls setupVtnClickHandler. A touch that
 * lifts inside the slide sends the card object to the host's VtnCardClickHandler. A touch that
 * lifts inside the primary button sends the button's nav URL instead, but only for nav URL
 * buttons.
 */
package com.jalnelin.theme.app.earth.model.carousel.fragment.r3x4;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnVideoCarouselCardFragment3x4 extends Fragment {
    private String TAG = VtnVideoCarouselCardFragment3x4.class.getSimpleName();

    private Context                                mContext;
    private VtnCardClickHandler                    mVtnCardClickHandler;
    private View                                   mRootView;
    private VtnVideoCarouselCardFragment3x4VH      mFragmentVH;
    private VtnCarouselVideoCard                   mVtnCarouselVideoCard;

    /**
     * Returns null when the JSON does not parse to a VtnCarouselVideoCard, and
     * VtnVideoCarouselRender skips null items. The card is passed as a string in the arguments
     * because the framework keeps arguments when it recreates a fragment through the empty
     * constructor.
     */
    public static VtnBaseViewPagerItem getViewPagerItemInstance(
                                       final JSONObject vtnCardData) {
        Object cardData = VtnCardData.getCardDataObj(vtnCardData);
        if( cardData instanceof VtnCarouselVideoCard ) {
            VtnCarouselVideoCard mVtnCarouselVideoCard =
                            (VtnCarouselVideoCard)cardData;
            VtnBaseViewPagerItem item = new VtnBaseViewPagerItem();
            item.setTitle(mVtnCarouselVideoCard.getTitle());

            Fragment mVtnVideoCarouselCardFragment3x4 =
                             new VtnVideoCarouselCardFragment3x4();
            Bundle mBundle = new Bundle();
            mBundle.putString("vtn_object", String.valueOf(vtnCardData));
            mVtnVideoCarouselCardFragment3x4.setArguments(mBundle);
            item.setFragment(mVtnVideoCarouselCardFragment3x4);
            return item;
        }
        return null;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, so data
     * comes only through the arguments.
     */
    public VtnVideoCarouselCardFragment3x4() {
    }

    /**
     * The click handler is set only when the host context implements VtnCardClickHandler;
     * otherwise every click dispatch in fireOnVtnCardClicked does nothing.
     */
    @Override
    public void onAttach(Context context) {
         mContext = context;
         super.onAttach(context);
         if( context instanceof VtnCardClickHandler ) {
             mVtnCardClickHandler = (VtnCardClickHandler)context;
         }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_carousel_video_3x4,
                        container,  false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Expects arguments set by getViewPagerItemInstance. If parsing fails, the error is logged and
     * an empty JSONObject is used, so the slide is still built from empty card data instead of
     * aborting.
     */
    private void setupVtnLayout() {

        if(mRootView == null) {
            return;
        }

        if( getActivity() == null ) {
            return;
        }

        String vtnObjStr = getArguments().getString("vtn_object");

        JSONObject jsonObj = null;
        try {
             jsonObj = new JSONObject(vtnObjStr);
        } catch(JSONException e) {
             VtnLog.e(TAG, e.getMessage());
        }

        if (jsonObj == null )  {
            jsonObj = new JSONObject();
        }

        mVtnCarouselVideoCard =
            new VtnCarouselVideoCard(jsonObj);

        // The holder keeps the five views of vtn_carousel_video_3x4 so the listener setup reads
        // them without new lookups.
        mFragmentVH =
            new VtnVideoCarouselCardFragment3x4VH();
        mFragmentVH.image =
            (ImageView)mRootView.findViewById(R.id.image);
        mFragmentVH.title =
            (TextView)mRootView.findViewById(R.id.title);
        mFragmentVH.btn_action_primary =
            (Button)mRootView.findViewById(R.id.btn_action_primary);
        mFragmentVH.tag_line_1 =
            (TextView)mRootView.findViewById(R.id.tag_line_1);
        mFragmentVH.tag_line_2 =
            (TextView)mRootView.findViewById(R.id.tag_line_2);

        // Visibility follows the card's flag, but the label is set either way, so a hidden button
        // still carries its text.
        mFragmentVH.btn_action_primary.setVisibility(
                mVtnCarouselVideoCard.canShowPrimaryButtonYN()?
                android.view.View.VISIBLE:
                android.view.View.GONE);
        mFragmentVH.btn_action_primary.setText(
                mVtnCarouselVideoCard.getPrimaryActionButton().getLabel());

        // mContext comes from onAttach, which runs before onCreateView; the default 3x4 drawable
        // shows until the poster loads.
        Glide.with(mContext)
             .load(mVtnCarouselVideoCard.getCarouselPoster3x4())
             .placeholder(R.drawable.vtn_card_default_3x4)
             .into(mFragmentVH.image);

        String title = mVtnCarouselVideoCard.getTitle();

        mFragmentVH.title.setText(
            VtnUtils.formatHTML(title));

        mFragmentVH.title.setMaxLines(
            mVtnCarouselVideoCard.maxTitleLine());

        mFragmentVH.title.setVisibility(
                mVtnCarouselVideoCard.canShowTitleYN()?
                android.view.View.VISIBLE:
                android.view.View.GONE);

        // Both tag lines take fixed label strings from the card's labels and render them through
        // formatHTML like the title.
        mFragmentVH.tag_line_1.setText(
            VtnUtils.formatHTML(
                mVtnCarouselVideoCard.labels().stream_live));

        mFragmentVH.tag_line_2.setText(
                VtnUtils.formatHTML(
                    mVtnCarouselVideoCard.labels().ait_all_access));

        // This must come last, because setupVtnClickHandler returns early unless the holder and
        // the card are already set.
        setupVtnClickHandler();
    }

    private void setupVtnClickHandler() {

        if(mRootView == null) {
            return;
        }

        if(mFragmentVH == null) {
            return;
        }

        if(mVtnCarouselVideoCard == null) {
            return;
        }

        if( getActivity() == null ) {
            return;
        }

        // Having a click listener makes the root clickable; the real dispatch happens in the touch
        // listener below.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default behaviour.. //
                VtnLog.trace("Carousel card clicked");
            }
        });

        // Returning false lets the event continue to the click listener. The card fires only on
        // ACTION_UP inside the view, so dragging off the slide before lifting fires nothing.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent != null &&
                        motionEvent.getAction() == MotionEvent.ACTION_UP && VtnUtils.isTouchInside(v, motionEvent)) {
                    VtnLog.trace("Carousel motionEvent.getAction(): " + motionEvent.getAction());
                    fireOnVtnCardClicked(
                            mRootView,
                            mVtnCarouselVideoCard);
                }
                return false;
            }
        });

        // The empty click listener makes the button clickable. The action runs through
        // getTouchUpListener, so it fires only on a lift inside the button.
        mFragmentVH.btn_action_primary.setOnClickListener(getDummyOnClickListener());
        mFragmentVH.btn_action_primary.setOnTouchListener(
            getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The handler receives the nav URL here but the card object from the root
                    // listener, so handleVtnCardClick must accept both kinds of value.
                    if( mVtnCarouselVideoCard.getPrimaryActionButton().isNavUrlButton() ) {
                        fireOnVtnCardClicked(
                                mRootView,
                                mVtnCarouselVideoCard.getPrimaryActionButton().getNavURL());
                    }
                    return false;
                }
            }));
    }

    /**
     * Forwards the value only when the host implements VtnCardClickHandler; the source view is not
     * passed on.
     */
    private void fireOnVtnCardClicked(
                           View sourceView,
                           Object dataObj) {
         if( mVtnCardClickHandler != null ) {
             mVtnCardClickHandler.handleVtnCardClick(
                                             dataObj);
         }
    }

    /**
     * Wraps a listener so it sees only ACTION_UP events inside the view. The && short-circuits, so
     * the inner listener is not called when the lift lands outside, and every other event returns
     * false.
     */
    private View.OnTouchListener getTouchUpListener(
                                     View.OnTouchListener mOnTouchListener) {
         return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if(motionEvent!=null &&
                        motionEvent.getAction() == MotionEvent.ACTION_UP ) {
                    return VtnUtils.isTouchInside(v, motionEvent) && mOnTouchListener.onTouch(v, motionEvent);
                }
                return false;
            }
         };
    }

    /**
     * Only makes a view clickable, so it takes part in press handling.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dummy Listener //
            }
        };
    }
}
