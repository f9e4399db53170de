/*
 * Tab page that shows a loader while it resolves a link card's navigation URL into a fragment,
 * then embeds that fragment as a child. The factory accepts only link cards, returning null
 * otherwise, and passes the whole card JSON as a string argument. onAttach parses it back, takes
 * the navigation URL and requests routing data. The routing reply becomes a VtnRouter, which
 * supplies the child fragment, and setupVtnLayout swaps that fragment in; offline checks retry
 * every two seconds.
 */
package com.jalnelin.theme.app.earth.model.menu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnMenuNavLoaderFragment extends Fragment {

    private String TAG = VtnMenuNavLoaderFragment.class.getSimpleName();

    private final Handler mHandler = new Handler();

    private Context mContext;
    private FrameLayout mRootView;
    private View mLoader;

    private String mNavURL;
    private VtnLinkCardData mVtnLinkCardData;

    /**
     * Child fragment chosen by the router; once it is set, attaching again skips the routing
     * request.
     */
    private Fragment mFragment;

    public static VtnBaseViewPagerItem getVtnMenuNavLoaderFragment(JSONObject cardData) {
        Object dataObj = VtnCardData.getCardDataObj(cardData);
        if(dataObj instanceof VtnLinkCardData){
            VtnLinkCardData cData = (VtnLinkCardData)dataObj;

            VtnBaseViewPagerItem item = new VtnBaseViewPagerItem();
            item.setTitle(cData.getTitle());

            Fragment fragment = new VtnMenuNavLoaderFragment();

            Bundle argus = new Bundle();
            // Storing the JSON as a string lets it travel in the Bundle; onAttach parses it back.
            argus.putString("vtn_object", String.valueOf(cardData));

            fragment.setArguments(argus);

            item.setFragment(fragment);

            return item;
        }
        return null;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mContext = context;

        String cardData = getArguments().getString("vtn_object");

        JSONObject cardDataJsonObj = null;
        try {
            cardDataJsonObj = new JSONObject(cardData);
        } catch (JSONException ex) {
            VtnLog.e(TAG, ex.getMessage());
        }

        if(cardDataJsonObj == null) {
            //Just in case something went wrong with the above conversion, then substitute
            //empty json object instead
            cardDataJsonObj = new JSONObject();
        }

        Object dataObj = VtnCardData.getCardDataObj(cardDataJsonObj);

        // If the parsed card is not a link card, mNavURL stays null and routing is still requested
        // with that null URL.
        if(dataObj instanceof VtnLinkCardData){
            mVtnLinkCardData = (VtnLinkCardData)dataObj;
            mNavURL = mVtnLinkCardData.getNavURL().getNavURL();
        }

        if(mFragment == null) {
            fetchRoutingData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated loader page must contain R.id.loader and R.id.vtn_tab_target_fragment,
        // which setupVtnLayout relies on.
        mRootView = new FrameLayout(getActivity());
        View loaderPage = inflater.inflate(R.layout.vtn_tab_menu_loader_page, container, false);
        mRootView.addView(loaderPage);

        setupVtnLayout();

        return mRootView;
    }

    /**
     * Runs from onCreateView and again after the routing reply, and whichever call comes second
     * shows the child. A reply that arrives before the view exists returns early here, and
     * onCreateView later finds mFragment set. A reply that arrives after the view exists hides the
     * loader and replaces the container.
     */
    private void setupVtnLayout() {
        if(mRootView == null) return;

        mLoader = mRootView.findViewById(R.id.loader);

        toggleLoaderVisibility(true);
                
        if(mFragment != null) {
            toggleLoaderVisibility(false);
            Fragment fragment = mFragment;
            // The child is added even after the state has been saved, as when the reply comes
            // while the app is in the background.
            try {
                FragmentManager fragmentManager = getChildFragmentManager();
                if(fragmentManager != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction(); 
                    ft.replace(R.id.vtn_tab_target_fragment, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN); 
                    ft.commitAllowingStateLoss();
                }
            } catch(IllegalStateException ex) {
                VtnLog.e(ex.getLocalizedMessage());
            }
        } else { 
            toggleLoaderVisibility(true);
        }
    }

    /**
     * Does nothing before the view is built, because mLoader is still null.
     */
    protected void toggleLoaderVisibility(boolean isVisible) {
        if(mLoader != null)
               mLoader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void fetchRoutingData() {
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // When offline, any queued retry is replaced by one that checks again two seconds
            // later.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData();
                }
            }, (2 * 1000)); //2 Seconds

            return;
        }

        GetRoutingHandle request = new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                VtnRouter vtnRouter = new VtnRouter(response);
                vtnRouter.setRouteSourceUrl(mNavURL);
                
                handleRouterModel(vtnRouter);
            }

            @Override
            protected void onError() {
                // Failure is handed to delayedRetry together with this fragment's handler.
                delayedRetry(mHandler);
            }
        };
        request.setURL(mNavURL);
        request.fetch();
    }

    private void handleRouterModel(VtnRouter vtnRouter) {
        // If the router yields no fragment, setupVtnLayout keeps the loader visible.
        mFragment = vtnRouter.getFragmentToLoad(mContext, mNavURL);

        setupVtnLayout();
    }
}
