/*
 * Shows a scrolling list of content widgets that the host activity supplies as JSON, and refreshes
 * it when the host reports a change. On attach it registers a listener with the host if the host
 * is a VtnWidgetProvider. Each time a view is built, setupVtnLayout makes a new adapter and calls
 * updateWidgets, which sorts the entries into list rows and at most one list header. A
 * video-carousel header records its renderer so a Handler can auto-swipe it while the fragment is
 * resumed. Card clicks from rows and headers go to the host when it implements
 * VtnCardClickHandler.
 */
package com.jalnelin.theme.app.earth.model.compositeList.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.carousel.VtnVideoCarouselWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.earth.model.carousel.view.VtnVideoCarouselRender;
import com.jalnelin.theme.app.earth.model.layout.compositeList.adapter.VtnWidgetAdapter;
import com.jalnelin.theme.app.earth.model.search.BaseSearchActivityImpl;
import com.jalnelin.theme.app.earth.model.video.videopage.card.VtnVideoDetailCardRender;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnCompositeListFragment extends Fragment {

  /**
   * Taken from the runtime class, so subclasses log under their own name.
   */
  private String TAG = getClass().getSimpleName();

  protected Context mContext;
  private View mRootView;
  private ListView mListView;
  private View mLoader;
  private VtnWidgetAdapter mAdapter;
  private VtnCardClickHandler mVtnCardClickHandler;
  private VtnWidgetProvider mVtnWidgetProvider;
  private VtnWidgetListener mVtnWidgetListener;
  /**
   * Gates the rebuild in onConfigurationChanged; while false, a configuration change leaves the
   * current view as it is.
   */
  private boolean mIsScreenReloadNeeded = false;
  /**
   * Renderers of carousel headers built for the current view; null means there is nothing to
   * animate, and startCarouselAnimation then returns at once.
   */
  private List<VtnVideoCarouselRender> mVtnVideoCarouselRenderList;

  /**
   * The no-argument constructor binds it to the looper of the thread that creates the fragment;
   * every carousel post goes through it, so one removeCallbacksAndMessages call cancels them all.
   */
  public final Handler mCarouselAnimationHandler = new Handler();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.mContext = context;

    // Only a host that provides widgets gets the change listener; otherwise mVtnWidgetProvider
    // stays null and updateWidgets returns without doing anything.
    if (context instanceof VtnWidgetProvider) {
      mVtnWidgetProvider = (VtnWidgetProvider) context;
      mVtnWidgetProvider.addVtnWidgetListener(getVtnWidgetListener());
    }

    if (context instanceof VtnCardClickHandler) {
      mVtnCardClickHandler = (VtnCardClickHandler) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Passes the listener instance that onAttach registered.
    removeVtnWidgetListener();
  }

  private void removeVtnWidgetListener() {
    if (mVtnWidgetListener != null && mVtnWidgetProvider != null) {
      mVtnWidgetProvider.removeVtnWidgetListener(mVtnWidgetListener);
    }
  }

  /**
   * Built once and then reused, so the object removed in onDetach is the same one added in
   * onAttach.
   */
  private VtnWidgetListener getVtnWidgetListener() {
    if (mVtnWidgetListener == null) {
      mVtnWidgetListener =
          new VtnWidgetListener() {
            @Override
            public void onWidgetsChanged() {
              updateWidgets();
            }
          };
    }

    return mVtnWidgetListener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The carousels go with the view; a new view builds and animates its own.
    mVtnVideoCarouselRenderList = null;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The FrameLayout is a fixed root whose child can be swapped on a configuration change without
    // handing the system a new view.
    mRootView = new FrameLayout(getActivity());
    ((FrameLayout) mRootView).addView(inflater.inflate(getVtnViewLayoutId(), container, false));

    setupVtnLayout();

    return mRootView;
  }

  /**
   * Subclasses override this to inflate a different layout inside the root.
   */
  protected int getVtnViewLayoutId() {
    return R.layout.vtn_home_page_content;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The carousels auto-swipe only between onResume and onPause.
    startCarouselAnimation();
  }

  @Override
  public void onPause() {
    super.onPause();
    stopCarouselAnimation();
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
    if (mIsScreenReloadNeeded) {
      VtnLog.trace(TAG, "RELOADING FRAGMENT VIEW");
      ((FrameLayout) mRootView).removeAllViews();
      ((FrameLayout) mRootView)
          .addView(
              LayoutInflater.from(getActivity())
                  .inflate(R.layout.vtn_home_page_content, (ViewGroup) mRootView, false));

      setupVtnLayout();
    }
  }

  private void setupVtnLayout() {

    if (mRootView == null) return;
    if (getActivity() == null) return;

    mListView = (ListView) mRootView.findViewById(R.id.listview);
    mLoader = mRootView.findViewById(R.id.loader);

    // The loader stays visible until updateWidgets finds a header or a list widget.
    toggleLoaderVisibility(true);

    // A fresh, empty adapter on every setup; rows arrive through updateWidgets.
    mAdapter =
        new VtnWidgetAdapter(getActivity(), new ArrayList<VtnWidget>()) {
          @Override
          protected void onVtnCardClicked(View view, Object cardView) {
            handleVtnCardClick(view, cardView);
          }
        };

    mListView.setAdapter(mAdapter);
    // Fills the list at once from the provider's current data instead of waiting for a change
    // callback.
    updateWidgets();
  }

  protected void toggleLoaderVisibility(boolean show) {
    if (getActivity() == null) return;
    // Under a search activity the loader is hidden whatever the caller asked.
    if (getActivity() instanceof BaseSearchActivityImpl) {
      show = false;
    }
    if (mLoader != null) mLoader.setVisibility((show) ? View.VISIBLE : View.GONE);
  }

  protected void updateWidgets() {
    // The listener can fire before the view exists or after the activity is gone, so each missing
    // piece ends the update quietly.
    if (mRootView == null) return;
    if (getActivity() == null) return;
    if (mVtnWidgetProvider == null) return;
    if (mListView == null) return;
    if (mAdapter == null) return;

    JSONArray widgets = getWidgets();

    if (widgets == null) return;

    List<VtnWidget> newVtnWidgets = new ArrayList<VtnWidget>();
    // Example: for [VideoCarousel, VideoHorizontalListing, Foo], the carousel goes to the header,
    // one row goes to the adapter, Foo is logged and dropped, and the loader is hidden.
    boolean showLoader = true;
    for (int i = 0; i < widgets.length(); i++) {
      JSONObject widgetObj = widgets.optJSONObject(i);
      if (widgetObj == null) continue;

      VtnWidget vtnWidget = new VtnWidget(widgetObj);
      if (isWidgetSupported(vtnWidget)) {
        newVtnWidgets.add(vtnWidget);
      } else {
        if (isHeaderWidget(vtnWidget)) {
          addHeaderWidget(vtnWidget);
          showLoader = false;
        }
      }
    }

    // When no header and no list widget is found, the loader's state is left unchanged.
    if (!showLoader) {
      toggleLoaderVisibility(showLoader);
    }

    if (newVtnWidgets.size() > 0) {
      toggleLoaderVisibility(false);
    }

    // Runs even with an empty list, which clears rows from an earlier update.
    mAdapter.reloadWidgetItems(newVtnWidgets);
  }

  /**
   * Subclasses can supply widgets from elsewhere; the default relies on the provider null check in
   * updateWidgets.
   */
  protected JSONArray getWidgets() {
    return mVtnWidgetProvider.getWidgets();
  }

  private void handleVtnCardClick(View view, Object cardView) {
    if (mVtnCardClickHandler != null) {
      mVtnCardClickHandler.handleVtnCardClick(cardView);
    } else {
      VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
    }
  }

  private boolean isHeaderWidget(VtnWidget vtnWidget) {
    if (vtnWidget == null) return false;

    switch (vtnWidget.getType()) {
      // MovieDetails counts as a header, but getHeaderWidgetView returns null for it, so it adds
      // no view yet still hides the loader.
      case "VideoCarousel":
      case "VideoDetails":
      case "MovieDetails":
        return true;
      default:
        return false;
    }
  }

  private boolean isWidgetSupported(VtnWidget vtnWidget) {
    if (vtnWidget == null) return false;

    switch (vtnWidget.getType()) {
      case "MovieHorizontalListing":
      case "VideoHorizontalListing":
      case "PlaylistHorizontalListing":
      case "ChannelHorizontalListing":
      case "ShowListing":
      case "ShowHorizontalListing":
        return true;

      default:
        // Header types are handled by the caller, so only types that are neither rows nor headers
        // are logged.
        if (!isHeaderWidget(vtnWidget)) {
          VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
        }
        return false;
    }
  }

  private void addHeaderWidget(VtnWidget headerWidget) {
    if (headerWidget == null) return;
    if (mListView == null) return;
    // Only the first header view is kept; header widgets from later refreshes are ignored while
    // one is present.
    if (mListView.getHeaderViewsCount() > 0) return;

    View widgetView = getHeaderWidgetView(headerWidget);
    if (widgetView != null) {
      mListView.addHeaderView(widgetView);
    }
  }

  private View getHeaderWidgetView(VtnWidget headerWidget) {
    if (headerWidget == null) return null;

    switch (headerWidget.getType()) {
      case "VideoCarousel":
        return getVideoCarouselHeaderWidgetView(headerWidget);
      case "VideoDetails":
        return getVideoDetailHeaderWidgetView(headerWidget);
      default:
        return null;
    }
  }

  private View getVideoCarouselHeaderWidgetView(VtnWidget headerWidget) {
    if (headerWidget == null) return null;
    if (!(getActivity() instanceof AppCompatActivity)) return null;

    JSONArray items = headerWidget.getCards();

    if (items == null) return null;
    if (items.length() <= 0) return null;

    VtnVideoCarouselWidget carouselWidget =
        new VtnVideoCarouselWidget(headerWidget.getWidgetJSONObject());
    VtnVideoCarouselRender vtnRender =
        new VtnVideoCarouselRender((AppCompatActivity) getActivity(), getChildFragmentManager());

    // Created lazily, so a view without carousels keeps it null and the animation never starts.
    if (mVtnVideoCarouselRenderList == null) {
      mVtnVideoCarouselRenderList = new ArrayList<VtnVideoCarouselRender>();
    }
    mVtnVideoCarouselRenderList.add(vtnRender);
    ViewGroup carousel = vtnRender.getCardView(mListView, carouselWidget);
    vtnRender.renderCards(carousel, headerWidget);
    // Starts the countdown now instead of waiting for the next onResume; any pending swipe is
    // reset to a full 5 seconds.
    startCarouselAnimation();
    return carousel;
  }

  private void stopCarouselAnimation() {
    // A null token removes every pending callback and message on this handler.
    mCarouselAnimationHandler.removeCallbacksAndMessages(null);
  }

  // Auto-swipes every carousel every 5 seconds, rescheduling itself.
  private void startCarouselAnimation() {
    if (mVtnVideoCarouselRenderList == null) return;
    // Clearing first keeps at most one pending swipe runnable, so repeated calls do not speed up
    // the swiping.
    stopCarouselAnimation();
    mCarouselAnimationHandler.postDelayed(
        new Runnable() {
          @Override
          public void run() {

            for (VtnVideoCarouselRender vtnVideoCarouselRender : mVtnVideoCarouselRenderList) {
              vtnVideoCarouselRender.triggerAutoSwipe();
            }

            // Each run schedules the next one, so the cycle lasts until stopCarouselAnimation
            // runs.
            startCarouselAnimation();
          }
        },
        5000L);
  }

  private View getVideoDetailHeaderWidgetView(VtnWidget headerWidget) {
    if (headerWidget == null) return null;
    if (!(getActivity() instanceof AppCompatActivity)) return null;

    // The app config can turn off the detail header entirely, in which case no header view is
    // added.
    if (!VtnAppBaseApiConfig.layoutCanShowVideoDetailDescription(mContext)) return null;

    // Clicks on the detail card use the same routing as clicks on list rows.
    VtnVideoDetailCardRender vtnRender =
        new VtnVideoDetailCardRender(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View view, Object cardView) {
            handleVtnCardClick(view, cardView);
          }
        };
    ViewGroup carousel = (ViewGroup) vtnRender.getCardView(mListView, headerWidget);
    vtnRender.renderCardView(carousel, headerWidget.getVtnVideoDetailsWidget());
    return carousel;
  }
}
