/*
 * Shows a page header with a back button and its mask, a title, a nav icon and an optional
 * underline bar. On attach, if the host context implements the metadata provider, the fragment
 * registers one lazily created listener with it, and each change event copies the title and
 * visibility flags from the provider into the views. onCreateView inflates the layout, binds the
 * views and applies the two overridable visibility hooks. It then wires the touch handler and
 * pushes the current metadata once. On detach the listener is unregistered and cleared, so a later
 * attach creates a new one.
 */
package com.jalnelin.theme.app.earth.model.header.type2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v1.lib.view.VtnTextViewAwesomeFont_v1;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppPageMetaDataListener;
import com.jalnelin.theme.app.earth.model.header.callback.VtnAppPageMetaDataProvider;

public class VtnAppHeaderFragmentType2 extends Fragment {

    private View                               mRootView;
    private View                               mView_vtn_nav_btn;
    private VtnTextViewAwesomeFont_v1          mTextView_vtn_nav_tv_btn;
    private View                               mView_vtn_mask_for_back_btn;
    private TextView                           mTextView_vtn_nav_tv_header_title;
    private View                               mView_vtn_header_bar_underline;
    /**
     * Set only in onAttach when the context implements the provider interface; while it is null,
     * updateVtnAppPageMetaData returns without touching any view.
     */
    private VtnAppPageMetaDataProvider         mVtnAppPageMetaDataProvider;
    /**
     * Kept in a field so the same instance that was registered can be removed in onDetach.
     */
    private VtnAppPageMetaDataListener         mVtnAppPageMetaDataListener;
    protected final String TAG = getClass().getSimpleName();

    public VtnAppHeaderFragmentType2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a provider leaves the header with whatever title the layout itself
        // holds.
        if (context instanceof VtnAppPageMetaDataProvider) {
           mVtnAppPageMetaDataProvider = ((VtnAppPageMetaDataProvider)context);
           // Registration happens before onCreateView, so the provider can hold the listener
           // before any header view exists.
           mVtnAppPageMetaDataProvider.addVtnAppPageMetaDataListener(getVtnAppPageMetaDataListener());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeVtnAppPageMetaDataListener();
    }

    /**
     * Unregisters only when both provider and listener exist, then nulls the listener so the next
     * getVtnAppPageMetaDataListener call builds a fresh one.
     */
    private void removeVtnAppPageMetaDataListener() {
        if (mVtnAppPageMetaDataProvider != null) {
            if (mVtnAppPageMetaDataListener != null) {
                mVtnAppPageMetaDataProvider.removeVtnAppPageMetaDataListener(mVtnAppPageMetaDataListener);
                mVtnAppPageMetaDataListener = null;
            }
        }
    }

    /**
     * Returns the same instance until it is cleared, so repeated attaches pass an equal object and
     * the provider's contains check rejects the duplicate.
     */
    private VtnAppPageMetaDataListener getVtnAppPageMetaDataListener() {
        if (mVtnAppPageMetaDataListener == null) {
            mVtnAppPageMetaDataListener = new VtnAppPageMetaDataListener() {
                @Override
                public void onVtnAppPageMetaDataChanged(VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider) {
                    updateVtnAppPageMetaData();
                }
            };
        }
        return mVtnAppPageMetaDataListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_app_bar_header_type2, container, false);
        setupLayout();
        return mRootView;
    }

    /**
     * Views must be bound before the visibility calls and the metadata update below, which
     * dereference them without null checks.
     */
    private void setupLayout() {
        mView_vtn_nav_btn               = mRootView.findViewById(R.id.vtn_nav_btn);
        mTextView_vtn_nav_tv_btn        = mRootView.findViewById(R.id.vtn_nav_tv_btn);
        mView_vtn_mask_for_back_btn     = mRootView.findViewById(R.id.vtn_mask_for_back_btn);
        mTextView_vtn_nav_tv_header_title = mRootView.findViewById(R.id.vtn_nav_tv_header_title);
        mView_vtn_header_bar_underline   = mRootView.findViewById(R.id.vtn_header_bar_underline);

        // The button and its mask share one hook, so a subclass shows or hides both together.
        mView_vtn_nav_btn.setVisibility(canShowBackButton() ? View.VISIBLE : View.GONE);
        mView_vtn_mask_for_back_btn.setVisibility(canShowBackButton() ? View.VISIBLE : View.GONE);
        mView_vtn_header_bar_underline.setVisibility(canShowHeaderBarUnderline() ? View.VISIBLE : View.GONE);

        setupListeners();

        // Initial push, because change events fire only for later changes and a title set earlier
        // would otherwise not appear.
        updateVtnAppPageMetaData();
    }

    private void updateVtnAppPageMetaData() {
        if (mVtnAppPageMetaDataProvider == null) {
            return;
        }

        // The provider's title goes through VtnUtils.formatHTML before display, so markup in the
        // title is rendered.
        mTextView_vtn_nav_tv_header_title.setText(VtnUtils.formatHTML(mVtnAppPageMetaDataProvider.getVtnAppPageTitle()));
        mTextView_vtn_nav_tv_header_title.setVisibility(mVtnAppPageMetaDataProvider.showVtnAppPageTitle() ? View.VISIBLE : View.GONE);
        // Only the icon text is hidden here; the surrounding button view keeps the visibility set
        // by canShowBackButton and stays touchable.
        mTextView_vtn_nav_tv_btn.setVisibility(mVtnAppPageMetaDataProvider.showVtnAppNavIcon() ? View.VISIBLE : View.GONE);
    }

    private void setupListeners() {
        mView_vtn_nav_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_DOWN, so the activity finishes as soon as the finger lands, not
                // on release.
                if ((event != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (getActivity() != null) {
                        // When the host is VtnAbstractBaseCompositeListActivity, its finish
                        // override may show an interstitial ad first.
                        getActivity().finish();
                    }
                }
                // Returning false leaves the event unconsumed, so other touch handling on the view
                // still runs.
                return false;
            }
        });
    }

    /**
     * Override hook; true here, so the back button and mask are shown.
     */
    protected boolean canShowBackButton() {
        return true;
    }

    /**
     * Override hook; false here, so the underline bar is hidden.
     */
    protected boolean canShowHeaderBarUnderline() {
        return false;
    }
}
