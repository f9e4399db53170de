/*
 * Provides a card whose title is a localized label followed by the installed app's version code
 * and name. The card is built on an empty JSON object, so every field comes from the package
 * manager and string resources rather than from data. getTitle joins the label with
 * getAppVersionString, which falls back to an empty string when the package lookup fails.
 */
package com.jalnelin.base.v2.model.utils.card;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnUtilAppVersionCardData extends VtnCardData {

    private Context mContext = null;

    public VtnUtilAppVersionCardData(Context context) {
        // An empty JSON object means that only the overridden getters supply any content.
        super(new JSONObject());
        mContext = context;
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    @Override
    public String getTitle() {
        return getAppVersionWithLabelString();
    }

    private String getAppVersionWithLabelString() {
        // If the version cannot be read, the title ends up as just the label followed by ": ".
        String ret = mContext.getString(R.string.vstr_app_version_label)+": ";
        ret += getAppVersionString();
        return ret;
    }

    /**
     * For example, version code 42 with version name "1.4.2" gives "42 (1.4.2)". An empty or null
     * name gives just "42".
     */
    public String getAppVersionString() {
        String ret = "";
        if (mContext == null) {
            return  ret;
        }

        PackageInfo packageInfo = null;
        PackageManager packageManager =  mContext.getPackageManager();
        if(packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            }catch (PackageManager.NameNotFoundException e) {
                ;
            }
        }
        if (packageInfo != null) {
            // getLongVersionCode exists only from API 28 on. Older releases fall back to the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ret += packageInfo.getLongVersionCode();
            } else {
                ret += String.valueOf(packageInfo.versionCode);
            }
            if (packageInfo.versionName != null && !"".equals(packageInfo.versionName)) {
                ret += " (" + packageInfo.versionName + ")";
            }
        }
        return ret;
    }
}
