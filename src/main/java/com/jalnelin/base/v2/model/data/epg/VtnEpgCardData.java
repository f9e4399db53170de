/*
 * Reads an EPG card from JSON: a link navigation node, epg_thumbnail posters keyed by ratio and
 * then width, a meta flag for showing the image, and programme nodes built from the programs
 * array. Subclasses can change where posters are read, because getPosterObj calls getThumbKey
 * virtually.
 */
package com.jalnelin.base.v2.model.data.epg;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.program.VtnNodeProgram;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnEpgCardData extends VtnCardData {
    public VtnEpgCardData(JSONObject data) {
        super(data);
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("link"));
    }

    @Override
    protected String getTitleKey() {
        return "epg_name";
    }

    protected String getThumbKey() {
        return "epg_thumbnail";
    }

    /**
     * Falls back to an empty object when epg_thumbnail is absent, so the poster getters return
     * empty strings instead of failing.
     */
    private JSONObject getPosterObj() {
        JSONObject posterObj = getData().optJSONObject(getThumbKey());
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    protected final JSONObject getPosterDimenObj(String dimen_tag) {
        JSONObject posterObj = getPosterObj().optJSONObject(dimen_tag);
        if(posterObj == null) {
            posterObj = new JSONObject();
        }
        return posterObj;
    }

    public String getPosterURL() {
        return getPosterDimenObj("16x9").optString( "640", "");
    }

    public String getThumb16x9_w150() {
        return getPosterDimenObj("16x9").optString( "150", "");
    }

    public boolean canShowEpgImage() {
        JSONObject metaObj = getMeta();
        return metaObj.optBoolean("canShowEpgImage", false);
    }

    /**
     * Builds a new list on each call. A missing programs array gives an empty list, and
     * optJSONObject hands a non-object element to VtnNodeProgram as null.
     */
    public List<VtnNodeProgram> getProgramList() {
        List<VtnNodeProgram> program_list = new ArrayList<>();
        JSONArray programArr = getData().optJSONArray("programs");
        if(programArr != null) {
            for(int i=0; i<programArr.length(); i++) {
                program_list.add(new VtnNodeProgram(programArr.optJSONObject(i)));
            }
        }
        return program_list;
    }
}
