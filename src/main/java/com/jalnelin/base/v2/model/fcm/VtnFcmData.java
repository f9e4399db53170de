/*
 * Turns a push message, or an Intent that carries one, into an Android notification with a tap
 * target. The title starts as the app name. parseBody sets the message. parseData and the Intent
 * constructor parse a JSON string that may replace the title and message; its "payload" object
 * sets auto-cancel, URL, URL type and the content Intent. buildNotification reads these fields and
 * posts the result, and it builds the content Intent on demand if no payload did. The content
 * Intent carries the raw JSON under the same key that the Intent constructor reads back.
 */
package com.jalnelin.base.v2.model.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.jalnelin.base.v2.R;
import com.jalnelin.lib.VtnLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnFcmData {

    /**
     * One key names the entry in the push data map, the extra read by the Intent constructor and
     * the extra written in setupContentIntent.
     */
    private String __DATA_KEY = "vtn_push_notification_data";
    /**
     * Raw JSON text as received. isValid checks only that it was found, and it is forwarded
     * unchanged in the content Intent.
     */
    private String mCustomData;

    private String mTitle;
    private String mMessage;

    private Intent mIntent;
    private boolean mAutoCancel = true;

    private final Context mContext;
    private String mUrl;
    /**
     * Stays 0 unless payload.data.url_type is present, and 0 makes isInternalURL true.
     */
    private int url_type = 0;

    public VtnFcmData(Context context) {
        mContext = context;
        mTitle = mContext.getString(R.string.app_name);
    }

    /**
     * A null Intent, or one without the data extra, leaves the title as the app name and the
     * message null.
     */
    public VtnFcmData(Context context, Intent srcIntent) {
        mContext = context;
        mTitle = mContext.getString(R.string.app_name);
        if(srcIntent != null) {
            parseSourceIntent(srcIntent);
        }
    }

    private void parseSourceIntent(Intent srcIntent) {
        if(srcIntent != null && srcIntent.hasExtra(__DATA_KEY)) {
            mCustomData = srcIntent.getStringExtra(__DATA_KEY);
            parseVtnData(mCustomData);
        }
    }

    /**
     * parseBody and parseData overwrite the message in call order: parseData with "message":"A"
     * followed by parseBody("B") leaves "B".
     */
    public void parseBody(String body) {
        if(body != null) {
            mMessage = body;
        }
    }

    public void parseData(Map<String, String> data) {
        if(data != null) {
            if (data.containsKey(__DATA_KEY)) {
                mCustomData = data.get(__DATA_KEY);
                parseVtnData(mCustomData);
            }
        }
    }

    /**
     * Malformed JSON is only logged and leaves every field as it was; the title and message change
     * only when their keys exist.
     */
    private void parseVtnData(String data) {
        if(data != null) {
            JSONObject mData = null;
            try {
                mData = new JSONObject(data);
            } catch (JSONException e) {
                VtnLog.e(e.getMessage());
            }

            VtnLog.trace("mData: " + mData);
            if(mData != null) {
                if(mData.has("title")) {
                    mTitle = mData.optString("title");
                }

                if(mData.has("message")) {
                    mMessage = mData.optString("message");
                }

                JSONObject mPayload = mData.optJSONObject("payload");
                VtnLog.trace("payload: " + mPayload);
                if(mPayload != null) {
                    mAutoCancel = mPayload.optBoolean("autocancel", true);
                    // optString gives "" for a missing "url", so getUrl returns null only when no
                    // payload was parsed.
                    mUrl = mPayload.optString("url");
                    JSONObject mDataChild = null;
                    mDataChild = mPayload.optJSONObject("data");
                    if(mDataChild != null) {
                        url_type = mDataChild.optInt("url_type", 0);
                    }

                    setupContentIntent();
                }
            }
        }
    }

    private void setupContentIntent() {
        final Intent intent = getVtnBaseActivity();
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(__DATA_KEY, mCustomData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mIntent = intent;
    }

    /**
     * The target class is the package name plus a resource string: package "com.example.app" and
     * "ui.Push" give "com.example.app.ui.Push".
     */
    private Intent getVtnBaseActivity() {
        Intent mainActivity = null;

        mainActivity = new Intent();
        mainActivity.setPackage(mContext.getPackageName());
        String mainActivityName = (mContext.getPackageName() + "." +
                mContext.getString(R.string.vtn_notification_handler_activity_name));
        mainActivity.setClassName(mContext.getPackageName(), mainActivityName);

        return mainActivity;
    }

    /**
     * Every call posts with id 0 and no tag, so it replaces any notification shown earlier with
     * that id.
     */
    public void buildNotification() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.vtn_notification_logo_square);
        builder.setContentTitle(getTitle());
        builder.setContentText(getMessage());
        builder.setAutoCancel(getAutoCancel());
        builder.setSound(soundUri);
        builder.setContentIntent(getContentIntent(mContext));

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(getNotificationLevel(), builder.build());
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public PendingIntent getContentIntent(Context context) {
        PendingIntent pendingIntent;

        if(mIntent == null) {
            setupContentIntent();
        }

        // The request code comes from the clock, truncated to int. It usually differs between
        // calls, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
        // PendingIntent.
        pendingIntent = PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        return pendingIntent;
    }

    private boolean getAutoCancel() {
        return mAutoCancel;
    }

    private int getNotificationLevel() {
        return 0;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getUrlType() {
        return url_type;
    }

    public boolean isInternalURL() {
        return (getUrlType() == 0);
    }

    public boolean isValid() {
        if(mCustomData != null){
            return true;
        }
        return false;
    }

    /**
     * Returns null when no URL was parsed or when parsing throws. An empty "url" is not null, so
     * it still reaches Uri.parse.
     */
    public Intent getExternalUrlIntent() {
        if(getUrl() != null) {
            Intent mWebIntent = null;
            try {
                Uri uri = Uri.parse(getUrl());
                mWebIntent = new Intent(Intent.ACTION_VIEW, uri);
            } catch (ParseException | IllegalArgumentException exp) {
                mWebIntent = null;
            }
            return mWebIntent;
        }
        return null;
    }
}
