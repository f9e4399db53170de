/*
 * Carries the settings for an embedded web page. The page URL, user agent, close label and
 * callback URL are strings from the data section. A list of page entries comes from
 * strictNativePages, and five display and behaviour flags come from meta. Strings default to empty
 * and flags to false, so an absent key never yields null.
 */
package com.jalnelin.base.v2.model.widget.data.webview;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnWebViewWidget extends VtnBaseWidget {

    public VtnWebViewWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String getCloseText(){
        return getData().optString("close_text", "");
    }

    public String getPageUrl(){
        return getData().optString("pageUrl", "");
    }

    public String getUserAgent(){
        return getData().optString("user_agent", "");
    }

    public String getCallBackStateURL(){
        return getData().optString("callBackStateURL", "");
    }

    public List<String> getStrictNativePages(){
        JSONArray strictNativePages = getData().optJSONArray("strictNativePages");
        List<String> pageList = new ArrayList<>();
        if(strictNativePages != null){
            for(int i=0; i<strictNativePages.length(); ++i){
                // optString turns a missing or JSON null entry into an empty string, which the
                // check below drops. For example, ["home", "", null, "live"] gives [home, live].
                String page = strictNativePages.optString(i, "");
                if(page != null && !"".equals(page)){
                    pageList.add(page);
                }
            }
        }

        return pageList;
    }

    public boolean canShowBackNavYN(){
        return getMeta().optBoolean("canShowBackNavYN", false);
    }

    public boolean canShowTitleYN(){
        return getMeta().optBoolean("canShowTitleYN", false);
    }

    public boolean displayFooterYN(){
        return getMeta().optBoolean("displayFooterYN", false);
    }

    public boolean displayHeaderYN(){
        return getMeta().optBoolean("displayHeaderYN", false);
    }

    /**
     * This flag is read apart from getUserAgent; both come from the widget JSON.
     */
    public boolean useCustomUserAgentYN(){
        return getMeta().optBoolean("useCustomUserAgentYN", false);
    }
}
