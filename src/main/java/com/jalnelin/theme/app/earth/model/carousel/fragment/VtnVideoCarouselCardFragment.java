/*
 * Shows one video carousel card inside a pager. getViewPagerItemInstance builds a pager item only
 * when the JSON parses to a VtnCarouselVideoCard, and it stores the raw JSON text as a fragment
 * argument. onCreateView inflates the layout, and setupVtnLayout parses that argument back, fills
 * the poster, title and trial button, and wires up touch handling. Taps on the card and the button
 * are detected on touch-up inside the view and forwarded to the VtnCardClickHandler that the
 * hosting context supplies in onAttach; without one, taps are dropped.
 */
package com.jalnelin.theme.app.earth.model.carousel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnVideoCarouselCardFragment extends Fragment {

    private String TAG = VtnVideoCarouselCardFragment.class.getSimpleName();

    private View mRootView           = null;
    private Context mContext         = null;
    /**
     * Set only when the hosting context implements VtnCardClickHandler; otherwise it stays null.
     */
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnCarouselVideoCard mVtnCarouselVideoCard;

    private View btn_action;

    public VtnVideoCarouselCardFragment () {
    }

    /**
     * Returns null for any other card type; the item's title comes from the parsed card.
     */
    public static VtnBaseViewPagerItem getViewPagerItemInstance(JSONObject jsonObject) {

        Object cardDataObj = VtnCardData.getCardDataObj(jsonObject);

        if ( cardDataObj instanceof VtnCarouselVideoCard ) {

            VtnCarouselVideoCard vtnCarouselVideoCard = (VtnCarouselVideoCard) cardDataObj;
            VtnBaseViewPagerItem item = new VtnBaseViewPagerItem();
            item.setTitle(vtnCarouselVideoCard.getTitle());

            Fragment fragment = new VtnVideoCarouselCardFragment();
            Bundle data = new Bundle();
            // JSONObject is not a Bundle type, so the card is stored as its JSON text and parsed
            // again in setupVtnLayout.
            data.putString("vtn_object", String.valueOf(jsonObject));
            fragment.setArguments(data);

            item.setFragment(fragment);

            return item;

        } else {
            return null;
        }

    }

    @Override
    public void onAttach(Context context) {
        // The context kept here is what Glide loads the poster with in setupVtnLayout.
        mContext = context;
        super.onAttach(context);
        if ( context instanceof VtnCardClickHandler ) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_carousel_video, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {

        if( mRootView == null ) {
            return;
        }

        FragmentActivity activity = getActivity();

        if ( activity == null ) {
            return;
        }

        // Expects the "vtn_object" argument set by getViewPagerItemInstance.
        Bundle bundle = getArguments();
        String vtnObject = bundle.getString("vtn_object");
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(vtnObject);
        } catch (JSONException jsonException) {
            jsonObject = null;
            VtnLog.e(TAG, jsonException.getMessage());
        }

        // A parse failure falls back to an empty object, so a card object always exists for the
        // views and the click listeners.
        if ( jsonObject == null ) {
            jsonObject = new JSONObject();
        }

        mVtnCarouselVideoCard = new VtnCarouselVideoCard(jsonObject);

        ImageView imgPoster = (ImageView) mRootView.findViewById(R.id.image);
        TextView txtTitle = (TextView) mRootView.findViewById(R.id.title);
        btn_action = (View) mRootView.findViewById(R.id.btn_action);
        // The action button is visible only when the card's showFreeTrailButtonYN is true.
        btn_action.setVisibility((mVtnCarouselVideoCard.showFreeTrailButtonYN())?View.VISIBLE:View.GONE);

        // The 16x9 placeholder drawable is shown until Glide loads the poster.
        RequestBuilder<Drawable> image16x9PlaceHolderSetup = Glide.with(mContext)
                .load(mVtnCarouselVideoCard.getCarouselPoster16x9())
                .placeholder(R.drawable.vtn_card_default_16x9);
        image16x9PlaceHolderSetup.into(imgPoster);

        final String title = mVtnCarouselVideoCard.getTitle();
        txtTitle.setText(VtnUtils.formatHTML(title));
        // The title view is hidden for a null or "" title, checked on the raw text before HTML
        // formatting.
        txtTitle.setVisibility(isEmptyStr(title)?View.GONE:View.VISIBLE);

        setupVtnClickHandler();

    }

    /**
     * Only null and "" count as empty, so a title of spaces still shows.
     */
    private boolean isEmptyStr(String strValue) {

        if ( strValue == null ) {
            return true;
        }

        if ( "".equals(strValue) ) {
            return true;
        }

        return false;
    }

    private void setupVtnClickHandler() {

        if ( mRootView == null ) {
            return;
        }

        if ( mVtnCarouselVideoCard == null ) {
            return;
        }

        FragmentActivity activity = getActivity();

        if ( activity == null ) {
            return;
        }

        // Setting a click listener makes the root clickable, so its own touch handling claims the
        // gesture and the touch listener below still receives ACTION_UP.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VtnLog.trace("Carousel card clicked");
            }
        });

        // The card click is fired on touch up; the touch event is not consumed
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP && VtnUtils.isTouchInside(v, motionEvent)) {
                    VtnLog.trace("Carousel motionEvent.getAction(): " + motionEvent.getAction());
                    fireOnVtnCardClicked(mRootView, mVtnCarouselVideoCard);
                }
                // Returning false leaves the event to the view's own handling, which keeps the
                // gesture flowing to this listener.
                return false;
            }
        });

        // The empty click listener makes the button clickable, so the wrapped touch listener gets
        // the release.
        btn_action.setOnClickListener(getDummyOnClickListener());

        btn_action.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // A button tap sends the trial button's action URL instead of the card object.
                fireOnVtnCardClicked(mRootView, mVtnCarouselVideoCard.showFreeTrailButton().getActionURL());
                return false;
            }
        }));

    }

    /**
     * Without a handler the click is dropped, and the handler's boolean result is not used.
     */
    private void fireOnVtnCardClicked(View rootView, Object cardObj) {
        if ( mVtnCardClickHandler != null ) {
            mVtnCardClickHandler.handleVtnCardClick(cardObj);
        }
    }

    // Forwards only touch-up events to the given listener
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The && skips the wrapped listener unless the release is inside the view's
                    // bounds; the wrapped listener's result is returned.
                    return VtnUtils.isTouchInside(view, motionEvent) && mOnTouchListener.onTouch(view, motionEvent);
                }
                return false;
            }
        };
    }

    /**
     * A listener that does nothing, used only to make a view clickable.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

}
