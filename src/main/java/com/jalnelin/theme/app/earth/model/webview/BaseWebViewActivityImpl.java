/*
 * Runs a web view page whose chrome and URL come from the first entry of getWidgets() whose type
 * is "WebView". setupVtnView looks up that widget before it calls the base setup, so the widget is
 * already set if the base setup calls the overridden header, footer and content builders. With no
 * such widget, every override keeps its default: the header layout is inflated, the footer comes
 * from the base class, no URL is loaded, the title and nav icon follow the base class, and the
 * navigation button closes the page.
 */
package com.jalnelin.theme.app.earth.model.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.webview.VtnWebViewWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseWebViewActivityImpl extends BaseCompositeListActivityImpl {
    /**
     * Null until setupWebViewWidget finds a matching widget; every method treats null as "use the
     * default".
     */
    private VtnWebViewWidget mVtnWebViewWidget;

    @Override
    protected View getVtnHeaderView(ViewGroup vtnPageContainer) {

        // The header is dropped only when a widget exists and says not to display it.
        if (mVtnWebViewWidget != null
                && !mVtnWebViewWidget.displayHeaderYN()) {
            return null;
        }

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.vtn_app_header_type2, vtnPageContainer, false);
        return view;
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup vtnPageContainer) {
        // Returns null whether or not a widget is set.
        return null;
    }

    @Override
    protected View getVtnFooterView(ViewGroup vtnPageContainer) {

        if (mVtnWebViewWidget != null
                && !mVtnWebViewWidget.displayFooterYN()) {
            return null;
        }

        return super.getVtnFooterView(vtnPageContainer);
    }

    @Override
    protected View getVtnContentView(ViewGroup vtnPageContainer) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.vtn_webview_fragment_content, vtnPageContainer, false);
        // A URL is loaded only when a widget was found; this needs the inflated layout to contain
        // R.id.webview.
        if (mVtnWebViewWidget != null) {
            ((WebView) view.findViewById(R.id.webview)).loadUrl(mVtnWebViewWidget.getPageUrl());
        }
        return view;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        // When back navigation is turned off, the click is ignored and the page stays open.
        if (mVtnWebViewWidget != null
                && !mVtnWebViewWidget.canShowBackNavYN()) {
            return;
        }
        finish();
    }

    @Override
    public boolean showVtnAppPageTitle() {
        if (mVtnWebViewWidget != null) {
            return mVtnWebViewWidget.canShowTitleYN();
        }
        return super.showVtnAppPageTitle();
    }

    @Override
    public boolean showVtnAppNavIcon() {
        if (mVtnWebViewWidget != null) {
            return mVtnWebViewWidget.canShowBackNavYN();
        }
        return super.showVtnAppNavIcon();
    }

    @Override
    protected void setupVtnView() {
        // Must come before the base setup, so the widget and title are set by the time it runs.
        setupWebViewWidget();
        super.setupVtnView();
    }


    private void setupWebViewWidget() {
        VtnLog.trace("WEBVIEW PAGE SETUP");
        getWebViewWidget();
        if (mVtnWebViewWidget == null) return;
        setVtnAppPageTitle(mVtnWebViewWidget.getTitle());
    }

    private void getWebViewWidget() {
        // A null widget list leaves the field null, so all defaults apply.
        JSONArray widgets = getWidgets();
        if (widgets == null) return;
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widgetInfo = widgets.optJSONObject(i);
            if (widgetInfo == null) {
                continue;
            }
            // Each object is wrapped only to read its type; entries that are not JSON objects are
            // skipped, and the first match wins, so any later "WebView" entries are ignored.
            VtnWidget vtnWidget = new VtnWidget(widgetInfo);
            if ("WebView".equals(vtnWidget.getType())) {
                mVtnWebViewWidget = new VtnWebViewWidget(widgetInfo);
                break;
            }
        }
    }
}
