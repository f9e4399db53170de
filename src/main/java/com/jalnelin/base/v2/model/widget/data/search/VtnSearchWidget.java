/*
 * Copies two string arrays from the widget's data into lists, keeping the array order, one list
 * for each suggestion row of the search form.
 */
package com.jalnelin.base.v2.model.widget.data.search;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search form's suggestions: the most watched and the most recent searches.
 */
public class VtnSearchWidget extends VtnBaseWidget {

    public VtnSearchWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    /**
     * Each call builds a new list, so a caller may change it without touching the widget's JSON.
     */
    private List<String> getStrings(String key) {
        List<String> list = new ArrayList<>();
        JSONArray items = getJSONArrayDataItem(key);
        for (int i = 0; i < items.length(); i++) {
            // optString turns a non-string element into its text, such as 42 into "42", so the
            // list has one entry for each array element.
            list.add(items.optString(i));
        }
        return list;
    }

    public List<String> getMostWatchedSuggestionList() {
        return getStrings("most_watched");
    }

    public List<String> getMostRecentSuggestionList() {
        return getStrings("most_recent");
    }
}
