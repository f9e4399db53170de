/*
 * Radio page activity that records each intent it receives into BaseLaunchRadioActivity, so the
 * launcher can later bring this page back. getVtnIntent builds an explicit intent to the page
 * class whose name comes from a string resource.
 */
package com.jalnelin.theme.app.earth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.audio.page.BaseAudioLivePageActivityImpl;

public class BaseRadioPageActivity extends BaseAudioLivePageActivityImpl {

    public static Intent getVtnIntent(Context context) {
        Intent vtnIntent = new Intent();
        vtnIntent.setPackage(context.getPackageName());
        String vtnClassName = context.getString(R.string.vtn_radio_page_activity_name);
        // The class name is the package name, a dot and the resource value; for example, package
        // com.example.app and resource RadioPage give com.example.app.RadioPage.
        vtnIntent.setClassName(context.getPackageName(), context.getPackageName()+"."+vtnClassName);
        return vtnIntent;
    }

	//////////////////////////////////////////
    // Activity lifecycle methods
    //////////////////////////////////////////

    @Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        BaseLaunchRadioActivity.updateLastKnownRadioIntent(getIntent());
	}

    @Override
    protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);
        // This covers intents delivered to an existing instance, which do not pass through
        // onCreate.
        BaseLaunchRadioActivity.updateLastKnownRadioIntent(intent);
    }

}
