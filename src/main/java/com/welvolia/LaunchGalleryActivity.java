/*
 * Activity that only drives one gallery pick. It reads the channel and show ids from its Intent
 * and passes them to LaunchGallery. It then forwards the pick result to
 * onActivityResultWithDefault, so ChannelCreationActivity starts with those defaults.
 */
package com.welvolia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchGalleryActivity extends Activity {
    public static final String SHOWID = "showid";
	public static final String CHANID = "chanid";

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        String chanid = getIntent().getStringExtra(CHANID);
        String showid = getIntent().getStringExtra(SHOWID);
        LaunchGallery.getInstance().launchgallery(this, chanid, showid);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LaunchGallery.getInstance().onActivityResultWithDefault(requestCode, resultCode, data, this);
        // The activity finishes after any result, picked or not.
        finish();
    }
}
