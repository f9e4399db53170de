/*
 * Downloads the footer menu widget from the configured footer URL and draws one icon-and-title
 * entry per link, highlighting the entry that matches the hosting activity. The request starts in
 * onCreate and runs as a chain: network check, then the base API config, then the page-data fetch.
 * A missing network or a failed page request is retried after 4 seconds on the fragment's handler.
 * The widget is stored in a field and drawn both when the view is created and when the widget
 * arrives. Taps go to the host activity through VtnNavUrlHandler, and onDestroy nulls the context,
 * which the callbacks check before acting.
 */
package com.jalnelin.theme.app.earth.model.footer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.earth.activity.BaseEpgActivity;
import com.jalnelin.theme.app.earth.activity.BaseHomeActivity;
import com.jalnelin.theme.app.earth.activity.BaseMoreMenuActivity;
import com.jalnelin.theme.app.earth.activity.BaseRadioPageActivity;
import com.jalnelin.theme.app.earth.activity.BaseSearchActivity;
import com.jalnelin.theme.app.earth.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.earth.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppFooterFragment extends Fragment {

    private View mRootView;
    private final Handler mHandler = new Handler();

    /**
     * Set in onCreate and cleared in onDestroy; late responses and queued retries test it for null
     * and stop there.
     */
    private Context mContext;
    private ViewGroup mFooterMenuHld;

    /**
     * Kept across view recreation, since onCreate, and with it the fetch, does not run again when
     * only the view is rebuilt.
     */
    private VtnWidget mVtnFooterMenuWidget;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Navigation is optional: if the host activity does not implement the interface, taps on
        // menu entries do nothing.
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        fetchFooterMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler drops queued retries, while responses already in flight see the
        // null context and return early.
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void fetchFooterMenu() {
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    fetchFooterMenu();
                }
            }, 4000);
            return;
        }

        // The footer URL is read only after the base API config has loaded. The context is checked
        // again in the callback because the fragment may have been destroyed while the config
        // loaded.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {

                if (mContext == null) {
                    return;
                }

                GetPageData mGetPageData = new GetPageData(mContext) {
                    @Override
                    protected void onResult(JSONObject jsonData) {
                        if (VtnAppFooterFragment.this.mContext == null) {
                            return;
                        }
                        loadFooterMenuWidget(jsonData);
                    }

                    @Override
                    protected void onError() {
                        // A failed page request restarts from the network check, so the config is
                        // requested again on each retry.
                        VtnAppFooterFragment.this.mHandler.removeCallbacksAndMessages(null);
                        VtnAppFooterFragment.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (VtnAppFooterFragment.this.mContext == null) {
                                    return;
                                }
                                fetchFooterMenu();
                            }
                        }, 4000);
                    }
                };
                String fetchUrl = VtnBaseApiConfig.getFooterMenuURL(mContext);
                mGetPageData.fetch(fetchUrl);
            }
        });
    }

    /**
     * Expects the footer widget at response.data.widget; if any level is missing, the method
     * returns without drawing or retrying.
     */
    private void loadFooterMenuWidget(JSONObject json) {
        if (mContext == null) {
            return;
        }

        if (json == null) {
            return;
        }

        JSONObject response = json.optJSONObject("response");

        if (response == null) {
            return;
        }

        JSONObject data = response.optJSONObject("data");

        if (data == null) {
            return;
        }

        JSONObject widgetJSON = data.optJSONObject("widget");

        if (widgetJSON == null) {
            return;
        }

        parseWidget(widgetJSON);
    }

    private void parseWidget(JSONObject widgetJSON) {

        if (widgetJSON == null) {
            return;
        }

        VtnWidget mWidget = new VtnWidget(widgetJSON);

        // Only a widget typed FooterMenu is drawn; any other type is logged and the footer stays
        // as it was.
        switch (mWidget.getType()) {
            case VtnWidgetConstant.TYPE_FOOTER_MENU:
                setupVtnFooterMenuItems(mWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + mWidget.getType());
                break;
        }
    }

    private void setupVtnFooterMenuItems(VtnWidget mVtnFooterMenuWidget) {
        this.mVtnFooterMenuWidget = mVtnFooterMenuWidget;
        renderMenuLinks();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_app_bar_footer, container, false);
        setupVtnLayout();
        return mRootView;
    }


    /**
     * Drawing here covers a widget already stored before this view existed, such as when the view
     * is rebuilt while the fragment instance is kept.
     */
    private void setupVtnLayout() {
        mFooterMenuHld = (ViewGroup) mRootView.findViewById(R.id.vtn_footer_view_hld);
        renderMenuLinks();
    }


    private void renderMenuLinks() {

        if (mVtnFooterMenuWidget == null) {
            return;
        }


        JSONArray linksJSONArray = mVtnFooterMenuWidget.getJSONArrayDataItem("links");
        if (linksJSONArray == null) {
            return;
        }

        if (linksJSONArray.length() <= 0) {
            return;
        }

        // An absent or empty links array returns before this point and leaves existing entries
        // alone; otherwise the holder is emptied first, so repeated renders do not duplicate
        // entries.
        mFooterMenuHld.removeAllViews();

        for (int i = 0; i < linksJSONArray.length(); i++) {
            JSONObject linkJSONObject = linksJSONArray.optJSONObject(i);
            // Each link object is converted by VtnCardData.getCardDataObj; results that are not
            // VtnLinkCardData are skipped and leave no gap or placeholder.
            Object mCardData = VtnCardData.getCardDataObj(linkJSONObject);
            if (mCardData != null) {
                if (mCardData instanceof VtnLinkCardData) {
                    addFooterMenuLink((VtnLinkCardData) mCardData);
                }
            }
        }
    }

    private void addFooterMenuLink(final VtnLinkCardData mVtnLinkCardData) {
        final View vtnMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.vtn_footer_item, mFooterMenuHld, false);
        // The resource is a string holding the glyph for the font icon, and the same id identifies
        // the entry when deciding on highlighting.
        final int vtnMenuResId = getVtnMenuStringResId(mVtnLinkCardData);

        VtnFontIcon mVtnFontIcon = vtnMenuView.findViewById(R.id.icon);
        TextView menuTextView = vtnMenuView.findViewById(R.id.text);

        mVtnFontIcon.setText(vtnMenuResId);
        menuTextView.setText(VtnUtils.formatHTML(mVtnLinkCardData.getTitle()));

        // The empty click listener makes the view clickable, so it consumes ACTION_DOWN and keeps
        // receiving the rest of the gesture; without it the touch listener, which returns false,
        // would never see ACTION_UP.
        vtnMenuView.setOnClickListener(getDummyOnClickListener());
        vtnMenuView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnNavUrlHandler != null) {
                    // Navigation fires on touch release rather than through the click listener.
                    // The listener returns false so the view's own press handling still runs.
                    mVtnNavUrlHandler.triggerNavUrl(mVtnLinkCardData.getNavURL());
                }
                return false;
            }
        }));


        if (isMenuSelected(vtnMenuResId)) {
            vtnMenuView.setBackgroundResource(R.drawable.vtn_theme_footer_selected_bg);
            mVtnFontIcon.setTextColor(getResources().getColor(R.color.vtn_theme_footer_text_color));
            menuTextView.setTextColor(getResources().getColor(R.color.vtn_theme_footer_text_color));
        }
        mFooterMenuHld.addView(vtnMenuView);
    }


    /**
     * Passes an event to the wrapped listener only when it is an ACTION_UP that ends inside the
     * view. Because of the short-circuit, lifting the finger after sliding off the entry never
     * triggers navigation.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * The first matching activity check decides; for example, inside a BaseEpgActivity only the
     * entry whose icon name is "epg" is highlighted. News and fallback entries are never
     * highlighted, since no branch compares against their resources.
     */
    private boolean isMenuSelected(int vtnMenuResId) {
        if (getActivity() instanceof BaseHomeActivity) {
            return vtnMenuResId == R.string.vtn_footer_vf_home;
        } else if (getActivity() instanceof BaseEpgActivity) {
            return vtnMenuResId == R.string.vtn_footer_vf_epg;
        } else if (getActivity() instanceof BaseBrowseActivity) {
            return vtnMenuResId == R.string.vtn_footer_vf_browse;
        } else if (getActivity() instanceof BaseVideoLivePageActivity) {
            return vtnMenuResId == R.string.vtn_footer_vf_live;
        } else if (getActivity() instanceof BaseRadioPageActivity) {
            return vtnMenuResId == R.string.vtn_footer_vf_radio;
        } else if (getActivity() instanceof BaseSearchActivity) {
            return vtnMenuResId == R.string.vtn_footer_vf_search;
        } else if (getActivity() instanceof BaseMoreMenuActivity) {
            return vtnMenuResId == R.string.vtn_footer_vf_more;
        }
        return false;
    }

    /**
     * Maps the link's icon name to a font glyph. "live" and "live_tv" share one glyph, and a null
     * link or an unknown name such as "settings" falls back to vf_info_i.
     */
    private int getVtnMenuStringResId(VtnLinkCardData mVtnLinkCardData) {

        int resId = R.string.vf_info_i;

        if (mVtnLinkCardData == null) {
            return resId;
        }

        switch (mVtnLinkCardData.getIconName()) {
            case "home":
                resId = R.string.vtn_footer_vf_home;
                break;
            case "live":
            case "live_tv":
                resId = R.string.vtn_footer_vf_live;
                break;
            case "radio":
                resId = R.string.vtn_footer_vf_radio;
                break;
            case "epg":
                resId = R.string.vtn_footer_vf_epg;
                break;
            case "browse":
                resId = R.string.vtn_footer_vf_browse;
                break;
            case "news":
                resId = R.string.vtn_footer_vf_news;
                break;
            case "search":
                resId = R.string.vtn_footer_vf_search;
                break;
            case "more":
                resId = R.string.vtn_footer_vf_more;
                break;
        }

        return resId;
    }

    private static class VtnWidgetConstant {
        private static final String TYPE_FOOTER_MENU = "FooterMenu";
    }

}
