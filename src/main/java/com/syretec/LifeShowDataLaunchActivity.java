/*
 * Trampoline activity: on creation it starts LaunchPlayer with a plain intent and finishes itself
 * at once, so it does not remain on the back stack.
 */
package com.syretec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvador.LaunchPlayer;

/**
 * starts the LaunchPlayer activity and closes itself
 *
 */
public class LifeShowDataLaunchActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, LaunchPlayer.class);
		startActivity(intent);
		finish();
	}
}
