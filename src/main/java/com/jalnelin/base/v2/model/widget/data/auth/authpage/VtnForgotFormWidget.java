/*
 * Reads the forgot-password form's settings from the widget JSON handed to the base class. Three
 * endpoints come back as strings through getUrlOfType, each defaulting to empty. The login and
 * register links are wrapped as VtnNodeUrl. The country list comes from the data section and the
 * OTP flag from meta. Each getter reads the JSON again on every call and returns new objects.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotFormWidget extends VtnBaseWidget {

    public VtnForgotFormWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String getActionURL(){
        return getUrlOfType("actionURL", "DataURL", "");
    }

    public String getUpdatePasswordURL(){
        return getUrlOfType("updatePasswordURL", "DataURL", "");
    }

    public String getVerifyOTPURL(){
        return getUrlOfType("verifyOTPURL", "DataURL", "");
    }

    public VtnNodeUrl getLoginPageURL(){
        return new VtnNodeUrl(getJSONObjectDataItem("loginPageURL"));
    }

    public VtnNodeUrl getRegisterPageURL(){
        return new VtnNodeUrl(getJSONObjectDataItem("registerPageURL"));
    }

    public List<VtnNodeCountry> getCountryList(){
        List<VtnNodeCountry> countries = new ArrayList<>();
        // If countryList is missing or is not an array, the method returns an empty list rather
        // than null, so callers can loop without a check.
        JSONArray jsonArray = getData().optJSONArray("countryList");
        if(jsonArray != null){
            for(int i=0; i<jsonArray.length(); ++i){
                VtnNodeCountry country = new VtnNodeCountry(jsonArray.optJSONObject(i));
                countries.add(country);
            }
        }
        return countries;
    }

    public boolean isOTPEnabled(){
        return getMeta().optBoolean("isOTPEnabledYN", false);
    }
}
