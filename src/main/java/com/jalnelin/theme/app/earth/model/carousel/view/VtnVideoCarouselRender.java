/*
 * Renders a video carousel widget. getCardView inflates a 3x4 or a default container depending on
 * the widget's ratio. renderCards binds a widget to that container, reusing a holder kept in the
 * view's tag, and builds one pager item and one dot for each usable card. Each page event colours
 * the dots and pushes mLastPageChanged 4000 ms ahead, and triggerAutoSwipe does nothing until that
 * moment. The pager, adapter and holder fields hold the last bound carousel, so auto-swipe and dot
 * updates act on that one only.
 */
package com.jalnelin.theme.app.earth.model.carousel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.widget.data.carousel.VtnVideoCarouselWidget;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.carousel.adapter.VtnCarouselViewPagerAdapter;
import com.jalnelin.theme.app.earth.model.carousel.fragment.VtnVideoCarouselCardFragment;
import com.jalnelin.theme.app.earth.model.carousel.fragment.r3x4.VtnVideoCarouselCardFragment3x4;
import com.jalnelin.theme.app.earth.model.layout.viewpager.adapter.VtnBaseViewPagerItem;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoCarouselRender {
    /**
     * Time in epoch milliseconds before which auto-swipe is held back; the start value 0 lets the
     * first call through.
     */
    private long mLastPageChanged = 0L;

    private final AppCompatActivity mAppCompatActivity;
    private final Context mContext;
    // The manager of the fragment the carousel lives in, which owns the slide fragments.
    private final FragmentManager mFragmentManager;

    private VtnVideoCarouselViewHolder mVtnVideoCarouselViewHolder;
    private ViewPager mViewPager;
    private VtnCarouselViewPagerAdapter mVtnCarouselViewPagerAdapter;

    public VtnVideoCarouselRender(
                AppCompatActivity mAppCompatActivity, FragmentManager mFragmentManager) {
        mContext            = mAppCompatActivity;
        this.mAppCompatActivity = mAppCompatActivity;
        this.mFragmentManager = mFragmentManager;
    }

    /**
     * Returns an unbound container inflated without attaching it, so the caller adds it to the
     * parent and then calls renderCards.
     */
    public ViewGroup getCardView(
                      ViewGroup parentView,
                      VtnVideoCarouselWidget mVtnVideoCarouselWidget) {

      if( mVtnVideoCarouselWidget.isImageRatio3x4() ) {
          return (ViewGroup)
              LayoutInflater.from(mContext)
                            .inflate(
                              R.layout.vtn_widget_layout_carousel_video_3x4,
                              parentView,
                              false);
      }
      return (ViewGroup)
          LayoutInflater.from(mContext)
                        .inflate(
                          R.layout.vtn_widget_layout_carousel_video,
                          parentView,
                          false);
    }

    /**
     * Values that are not a VtnWidget are ignored, and the fields from an earlier bind stay in
     * place.
     */
    public void renderCards(
                ViewGroup cardView,
                Object widgetCached) {

        if( widgetCached instanceof VtnWidget ) {
            VtnWidget mVtnWidget =
                    (VtnWidget)widgetCached;
            mVtnVideoCarouselViewHolder = null;
            if( cardView.getTag() instanceof VtnVideoCarouselViewHolder ) {
                mVtnVideoCarouselViewHolder =
                        (VtnVideoCarouselViewHolder)cardView.getTag();
            }

            if( mVtnVideoCarouselViewHolder == null ) {
                mVtnVideoCarouselViewHolder =
                        new VtnVideoCarouselViewHolder();
                mVtnVideoCarouselViewHolder.vtn_viewpager = cardView.findViewById(R.id.vtn_viewpager);
                mVtnVideoCarouselViewHolder.vtn_carousel_dots_hld = cardView.findViewById(R.id.vtn_carousel_dots_hld);
                cardView.setTag(mVtnVideoCarouselViewHolder);
            }

            // Dots are cleared before getAdapter adds new ones, so their count matches the new
            // items. For example, rebinding a view that showed 5 cards with a 3-card widget leaves
            // 3 dots.
            clearAllCarouselDots(mVtnVideoCarouselViewHolder);
            mViewPager = mVtnVideoCarouselViewHolder.vtn_viewpager;
            mViewPager.setAdapter(getAdapter(mVtnWidget, mVtnVideoCarouselViewHolder));
            // The listener of an earlier bind of the same view goes, so one runs per scroll.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(getPageChangeListener());
        }
    }

    /**
     * Cards that do not parse to a VtnCarouselVideoCard are skipped, so dot and page positions
     * count only kept items. For example, JSON [video, other, video] gives two pages, with dots 0
     * and 1.
     */
    private PagerAdapter getAdapter(
                             VtnWidget mVtnWidget,
                             VtnVideoCarouselViewHolder mHolder) {

        JSONArray mCards =
            mVtnWidget.getCards();

        List<VtnBaseViewPagerItem> mViewPagerItems =
                         new ArrayList<VtnBaseViewPagerItem>();

        VtnBaseViewPagerItem item = null;
        if( mCards != null ) {
            for(int i=0; i<mCards.length();i++) {
                JSONObject vtnCardData =
                   mCards.optJSONObject(i);
                Object cardData =
                   VtnCardData.getCardDataObj(vtnCardData);

                if( cardData != null &&
                        cardData instanceof VtnCarouselVideoCard ) {
                    VtnCarouselVideoCard mVtnCarouselVideoCard =
                                     (VtnCarouselVideoCard)cardData;
                    item = null;
                    if( mVtnCarouselVideoCard.isImageRatio3x4() ) {
                        item = VtnVideoCarouselCardFragment3x4.getViewPagerItemInstance(vtnCardData);
                    } else {
                        item = VtnVideoCarouselCardFragment.getViewPagerItemInstance(vtnCardData);
                    }
                    if( item != null ) {
                        mViewPagerItems.add(item);
                        addNewCarouselDot(mHolder);
                    }
                }
            }
        }
        // Runs after the loop so every dot exists; it colours dot 0 through the field holder,
        // which renderCards set to this same mHolder.
        updateCarouselDotState(0);
        mVtnCarouselViewPagerAdapter =
            new VtnCarouselViewPagerAdapter(
                 mAppCompatActivity,
                 mFragmentManager,
                 mViewPagerItems);

        return mVtnCarouselViewPagerAdapter;
    }

    /**
     * The dot is inflated against the container to get its layout params, then added by hand; the
     * list is created on the first dot after each clear.
     */
    private void addNewCarouselDot(
              VtnVideoCarouselViewHolder mHolder) {

        VtnFontIcon carousel_dot = (VtnFontIcon)
                LayoutInflater.from(mContext)
                              .inflate(
                                 R.layout.vtn_carousel_dot,
                                 mHolder.vtn_carousel_dots_hld,
                                 false);

        if( mHolder.mCarouselDotList == null ) {
            mHolder.mCarouselDotList = new ArrayList<VtnFontIcon>();
        }
        mHolder.mCarouselDotList.add(carousel_dot);
        mHolder.vtn_carousel_dots_hld.addView(carousel_dot);
    }

    /**
     * Dropping the list makes the next addNewCarouselDot start a fresh one, which stays in step
     * with the emptied container.
     */
    private void clearAllCarouselDots(
              VtnVideoCarouselViewHolder mHolder) {

        if( mHolder.mCarouselDotList != null ) {
            mHolder.mCarouselDotList = null;
        }
        mHolder.vtn_carousel_dots_hld.removeAllViews();
    }

    /**
     * The selected dot gets the active colour and all others the inactive one; a position outside
     * the list leaves every dot inactive.
     */
    private void updateCarouselDotState(
                    int selectedPosition) {
        if(mVtnVideoCarouselViewHolder==null) {
            return;
        }
        if(mVtnVideoCarouselViewHolder.mCarouselDotList==null) {
            return;
        }
        for(int i=0;i<mVtnVideoCarouselViewHolder.mCarouselDotList.size();i++) {
            VtnFontIcon carousel_dot =
                    mVtnVideoCarouselViewHolder.mCarouselDotList.get(i);
            if( i == selectedPosition ) {
                carousel_dot.setTextColor(
                    mContext.getResources().getColor(
                       R.color.vtn_carousel_dot_active));
            } else {
                carousel_dot.setTextColor(
                    mContext.getResources().getColor(
                       R.color.vtn_carousel_dot_inactive));
            }
        }
    }

    /**
     * Does nothing until renderCards has set the pager and adapter, and while the hold time has
     * not passed. For example, a page selected at 10000 sets 14000, so a call at 12000 returns and
     * a call at 14000 swipes.
     */
    public void triggerAutoSwipe() {
        if(mViewPager == null) {
            return;
        }
        if(mVtnCarouselViewPagerAdapter == null) {
            return;
        }

        if( mLastPageChanged > System.currentTimeMillis() ) {
           return;
        }
        mVtnCarouselViewPagerAdapter.triggerAutoSwipe(mViewPager);
    }

    /**
     * All three callbacks reset the hold time. onPageScrolled fires again and again during a
     * scroll, so the 4000 ms count from the last movement.
     */
    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(
                int position,
                float positionOffset,
                int positionOffsetPixels) {
                updateLastPageChangedTime();
            }

            private void updateLastPageChangedTime() {
                mLastPageChanged = System.currentTimeMillis() + 4000L;
            }

            @Override
            public void onPageSelected(
                int position) {
                updateLastPageChangedTime();
                updateCarouselDotState(position);
            }

            @Override
            public void onPageScrollStateChanged(
                 int state) {
                updateLastPageChangedTime();
            }
        };
    }
}
