/*
 * Gathers app, telephony, OS, display and user identifiers into a flat string map and hands each
 * pair to a subclass. The subclass calls buildBeacons, which runs the collectors in a fixed order
 * and then drains the map through onBeaconParam. Every collector writes through addField, which
 * prefixes keys and turns every value into a string. A resource flag marks the app as
 * child-directed; when it is set, the device and telephony identifiers are left out, but the app,
 * version and display fields are still sent. The shared map is emptied on each build, so each call
 * starts from a fresh collection.
 */
package com.jalnelin.base.v2.model.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnConnectivity;
import com.jalnelin.lib.VtnLog;

import java.util.HashMap;
import java.util.Iterator;

public abstract class VtnBeaconParams {
    /**
     * Shared between the collectors and buildBeacons. A key written twice keeps only the last
     * value, and the map is empty again after every buildBeacons call.
     */
    HashMap<String, String> mParams = new HashMap<String, String>();

    /**
     * The map is filled and then drained in one pass, so each call re-reads all values. Pairs come
     * out in HashMap order, not in the order they were added.
     */
    public void buildBeacons() {
        collectBeaconParams();
        Iterator<HashMap.Entry<String,String>> iter = mParams.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry<String,String> entry = iter.next();
            onBeaconParam(
                    String.valueOf(entry.getKey()),
                    String.valueOf(entry.getValue())
            );
            // Removing each entry through the iterator leaves the map empty afterwards, so a later
            // build does not resend stale pairs.
            iter.remove();
        }
    }

    /**
     * Receives one pair per key. A value that was null when collected arrives as the text "null",
     * because addField has already applied String.valueOf.
     */
    protected abstract void onBeaconParam(String k, String v);

    protected void addField(String key, Object value) {
        addField(null, key, value);
    }

    /**
     * The key is the prefix and the name joined directly. For example ("pi_", "versionName", null)
     * stores "pi_versionName" with the value "null".
     */
    private void addField(String prefix, String key, Object value) {
        String full_key = (prefix==null)?(key):(prefix+key);
        mParams.put(full_key, String.valueOf(value));
    }


    private final Context mContext;

    public VtnBeaconParams(Context context) {
        mContext = context;
    }

    /**
     * The order matters only where two collectors write the same key, because the later write
     * replaces the earlier one. getAdvertisingIdClient runs last and can be overridden by a
     * subclass.
     */
    private void collectBeaconParams() {
        this.addAppSignatureDetails();
        this.addAppNetworkDetails();
        this.addAppOSDetail();
        this.addAppDeviceDetails();
        this.addAppBasicDetails();
        this.getAdvertisingIdClient();
    }

    private void addAppBasicDetails() {
        PackageInfo packageInfo = null;
        PackageManager packageManager =  mContext.getPackageManager();
        if(packageManager != null) {
            try {
                // Flag 0 asks for the basic package fields only. If the lookup fails, the "pi_"
                // fields, a_ver and app_name are skipped, but the time zone, bundle and platform
                // fields below are still added.
                packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            }catch (PackageManager.NameNotFoundException e) {
                VtnLog.e("BeaconParams", e.getLocalizedMessage());
            }
        }
        if (packageInfo != null) {
            addField("pi_", "packageName", packageInfo.packageName);
            addField("pi_", "sharedUserId", packageInfo.sharedUserId);
            addField("pi_", "versionName", packageInfo.versionName);
            addField("pi_", "versionCode", String.valueOf(packageInfo.versionCode));
            addField("pi_", "firstInstallTime", String.valueOf(packageInfo.firstInstallTime));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                addField("pi_", "installLocation", String.valueOf(packageInfo.installLocation));
            }
            addField("pi_", "lastUpdateTime", String.valueOf(packageInfo.lastUpdateTime));

            addField("a_ver", packageInfo.versionName);
            if (packageManager != null) {
                addField("app_name", String.valueOf(packageManager.getApplicationLabel(mContext.getApplicationInfo())));
            }

        }
        // These three are added even when the package lookup failed.
        addField("t_zone", java.util.TimeZone.getDefault());
        addField("app_bundle", mContext.getPackageName());
        addField("platform", "Android");
    }

    private void addAppSignatureDetails() {
    }

    private void addAppNetworkDetails() {
        String uuid = null ;
        // The whole telephony block is skipped for child-directed apps, so uuid stays null here
        // and is not replaced by ANDROID_ID further down.
        if(!isChildDirectedTreatmentApp()) {
            TelephonyManager telephonyManager =  (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                // A SecurityException from any of the getters below ends the block at that point.
                // Fields that were already added stay in the map, and the ones after the failing
                // call are dropped.
                try {
                    uuid = telephonyManager.getDeviceId();
                    addField("nw_", "DeviceId", telephonyManager.getDeviceId());
                    addField("nw_", "DeviceSoftwareVersion", telephonyManager.getDeviceSoftwareVersion());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        addField("nw_", "GroupIdLevel1", telephonyManager.getGroupIdLevel1());
                    }
                    addField("nw_", "Line1Number", telephonyManager.getLine1Number());
                    addField("nw_", "phone_number", telephonyManager.getLine1Number());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        addField("nw_", "MmsUAProfUrl", telephonyManager.getMmsUAProfUrl());
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        addField("nw_", "MmsUserAgent", telephonyManager.getMmsUserAgent());
                    }
                    addField("nw_", "NetworkCountryIso", telephonyManager.getNetworkCountryIso());
                    addField("nw_", "NetworkOperator", telephonyManager.getNetworkOperator());
                    addField("nw_", "NetworkOperatorName", telephonyManager.getNetworkOperatorName());
                    addField("nw_", "NetworkType", telephonyManager.getNetworkType());

                    addField("countryid", telephonyManager.getNetworkCountryIso());
                    addField("networkoperator", telephonyManager.getNetworkOperator());
                    addField("networkoperatorname", telephonyManager.getNetworkOperatorName());
                    addField("networktype", telephonyManager.getNetworkType());

                    addField("nw_", "PhoneType", telephonyManager.getPhoneType());
                    addField("nw_", "SimCountryIso", telephonyManager.getSimCountryIso());
                    addField("nw_", "SimOperator", telephonyManager.getSimOperator());
                    addField("nw_", "SimSerialNumber", telephonyManager.getSimSerialNumber());
                    addField("simserialno", telephonyManager.getSimSerialNumber());
                    addField("nw_", "SimState", telephonyManager.getSimState());
                    addField("nw_", "SubscriberId", telephonyManager.getSubscriberId());
                    addField("nw_", "VoiceMailAlphaTag", telephonyManager.getVoiceMailAlphaTag());
                    addField("nw_", "VoiceMailNumber", telephonyManager.getVoiceMailNumber());
                    addField("nw_", "isNetworkRoaming", telephonyManager.isNetworkRoaming());

                    // MCC + MNC code of the registered network
                    String networkOperator = telephonyManager.getNetworkOperator();
                    // The first three digits are taken as MCC and the rest as MNC, so "310260"
                    // gives mcc 310 and mnc 260. A string shorter than three characters, including
                    // "", throws StringIndexOutOfBoundsException, which is caught, and then no mcc
                    // or mnc fields are added.
                    if (networkOperator != null) {
                        try {
                            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            int mnc = Integer.parseInt(networkOperator.substring(3));
                            addField("nw_", "mcc", mcc);
                            addField("nw_", "mnc", mnc);
                            addField("mcc", mcc);
                            addField("mnc", mnc);
                        } catch (StringIndexOutOfBoundsException exception) {

                        }
                    }

                    // SIM country and alpha name of the registered network.
                    addField("cid", telephonyManager.getSimCountryIso());
                    addField("c_name", telephonyManager.getNetworkOperatorName());
                }catch (SecurityException ex) {
                    VtnLog.e("BeaconParams", ex.getLocalizedMessage());
                }
            }
        }
        // If the device id is null or empty, ANDROID_ID is used instead, and only when the app is
        // not child-directed.
        if(!isChildDirectedTreatmentApp() && (uuid == null || uuid.length()==0)) {
            uuid = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        // An empty string is stored rather than "null", so the identifier keys are always present.
        if(uuid==null) {
            uuid = "";
        }
        // The same value goes under three keys, whether it came from the telephony device id, from
        // ANDROID_ID, or is empty.
        addField("nw_", "identifier", uuid);
        addField("udid", uuid);
        addField("imei", uuid);
        // Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports "wifi".
        addField("c_type", (VtnConnectivity.isConnectedWifi(mContext))? "wifi" :
                ((VtnConnectivity.isConnectedMobile(mContext))?"mobile":"unknown"));
    }

    /**
     * A new profile object is built on every collection. Subclasses can override this method to
     * change or drop the advertising and push token fields.
     */
    protected void getAdvertisingIdClient() {
        VtnUserProfile user = new VtnUserProfile(mContext);
        addField("aid", user.getAdvertisingId());
        addField("push_notification_token", user.getPushNotificationToken());
    }

    protected boolean isChildDirectedTreatmentApp() {
        // Read from a boolean resource on each call. The collectors call it separately, so they
        // all see the same setting within one build.
        return mContext.getResources().getBoolean(com.jalnelin.lib.R.bool.vtn_child_directed_treatment_app);
    }

    private void addAppOSDetail() {
        // The board, model, serial and other build identifiers are sent only for apps that are not
        // child-directed.
        if(!isChildDirectedTreatmentApp()) {
            addField("board", Build.BOARD);
            addField("brand", Build.BRAND);
            addField("model", Build.MODEL);
            addField("manufacturer", Build.MANUFACTURER);
            addField("serial", Build.SERIAL);

            addField("os_build_", "BOARD", Build.BOARD);
            addField("os_build_", "BRAND", Build.BRAND);
            addField("os_build_", "BOOTLOADER", Build.BOOTLOADER);
            addField("os_build_", "DEVICE", Build.DEVICE);
            addField("os_build_", "DISPLAY", Build.DISPLAY);
            addField("os_build_", "FINGERPRINT", Build.FINGERPRINT);
            addField("os_build_", "RadioVersion", Build.getRadioVersion());
            addField("os_build_", "HARDWARE", Build.HARDWARE);
            addField("os_build_", "HOST", Build.HOST);
            addField("os_build_", "ID", Build.ID);
            addField("os_build_", "MANUFACTURER", Build.MANUFACTURER);
            addField("os_build_", "MODEL", Build.MODEL);
            addField("os_build_", "PRODUCT", Build.PRODUCT);
            addField("os_build_", "TAGS", Build.TAGS);
            addField("os_build_", "TIME", Build.TIME);
            addField("os_build_", "TYPE", Build.TYPE);
            addField("os_build_", "PRODUCT", Build.PRODUCT);
            addField("os_build_", "SERIAL", Build.SERIAL);
            addField("d_apiver", Build.VERSION.SDK_INT);
            // Three fields are joined with commas, for example manufacturer "M", model "X" and
            // product "P" give "M,X,P".
            addField("d_name", Build.MANUFACTURER+","+Build.MODEL+","+Build.PRODUCT);
        }
        // The version codename, release and SDK level are sent whatever the child-directed flag
        // says.
        addField("os_build_", "VERSION_CODENAME", Build.VERSION.CODENAME);
        addField("os_build_", "VERSION_RELEASE", Build.VERSION.RELEASE);
        addField("os_build_", "VERSION_SDK_INT", Build.VERSION.SDK_INT);
    }

    private void addAppDeviceDetails() {
        Resources resources = mContext.getResources();
        if (resources != null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            if (metrics != null) {
                // t_density and dm_density carry the same scale factor, for example "2.0" on a
                // screen at twice the baseline density.
                addField("t_density",  String.valueOf(metrics.density));
                addField("dm_", "density", String.valueOf(metrics.density));
                addField("dm_", "densityDpi", String.valueOf(metrics.densityDpi));
                addField("dm_", "heightPixels", String.valueOf(metrics.heightPixels));
                addField("dm_", "widthPixels", String.valueOf(metrics.widthPixels));
                addField("dm_", "scaledDensity", String.valueOf(metrics.scaledDensity));
                addField("dm_", "xdpi", String.valueOf(metrics.xdpi));
                addField("dm_", "ydpi", String.valueOf(metrics.ydpi));
            }
        }
    }
}
