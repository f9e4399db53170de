/*
 * Reads the registration form's settings from the widget JSON. The submit, mobile OTP request and
 * OTP verify endpoints come back as strings that default to empty. The country list and privacy
 * text come from the data section, and the OTP switch comes from meta.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnRegisterFormWidget extends VtnBaseWidget {

    public VtnRegisterFormWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String getActionURL(){
        return getUrlOfType("actionURL", "DataURL", "");
    }

    public String getMobileOTPCodeURL(){
        return getUrlOfType("getMobileOTPCode", "DataURL", "");
    }

    public String getVerifyMobileOTPCodeURL(){
        return getUrlOfType("verifyMobileOTPCode", "DataURL", "");
    }

    public List<VtnNodeCountry> getCountryList(){
        List<VtnNodeCountry> countries = new ArrayList<>();
        // Entries are wrapped one per array index, in order, so the result has as many elements as
        // the JSON array. Without a countryList the result is an empty list.
        JSONArray jsonArray = getData().optJSONArray("countryList");
        if(jsonArray != null){
            for(int i=0; i<jsonArray.length(); ++i){
                VtnNodeCountry country = new VtnNodeCountry(jsonArray.optJSONObject(i));
                countries.add(country);
            }
        }
        return countries;
    }

    public String getPrivacyText(){
        return getData().optString("privacyText", "");
    }

    public boolean isOTPEnabled(){
        // The flag reads as false when meta has no isOTPEnabledYN key.
        return getMeta().optBoolean("isOTPEnabledYN", false);
    }
}
