/*
 * A launcher activity that reopens the last radio page intent that was recorded, or the app's own
 * launch intent if none was recorded. It finishes itself right after starting either one.
 */
package com.jalnelin.theme.app.earth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseLaunchRadioActivity extends Activity {

    /**
     * Static, so it is shared across instances for the life of the process; only
     * updateLastKnownRadioIntent sets it, and that method ignores null.
     */
    private static Intent mLastKnownRadioIntent = null;

    public static void updateLastKnownRadioIntent(Intent intent) {
       if(intent != null){
           mLastKnownRadioIntent = intent;
       }
    }

    @Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        if(mLastKnownRadioIntent != null) {
            Intent vtnIntent = mLastKnownRadioIntent;
            // This adds the flag to the stored Intent instance itself, so later launches reuse the
            // same flagged object.
            vtnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(vtnIntent);
        } else {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchIntent);
        }

        finish();
	}

}
