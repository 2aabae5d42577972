package com.melrarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alrotec.ScreenSaver;
import com.dorvador.R;
import com.utils.Log;

/**
 * Screen on/off receiver registered by the Background service. It starts the idle launch: when the
 * screen goes off while the slideshow is stopped, the player not closed and auto launch on, the
 * current battery status is handed to BatteryReceiver, which schedules Veilleur if the device is
 * plugged in.
 */
public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Set when a screen off started an idle launch. The base activities and ScreenSaver reset it
	 * when they pause or resume.
	 */
	public static boolean screenLaunch = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			boolean is_closed = sharedPref.getBoolean("is_player_closed", false);
			// An unset preference falls back to whether R.string.launchidle equals "true", as in
			// the base activities.
			boolean autoLaunch = sharedPref.getBoolean("sett_autoLaunch", context.getString(R.string.launchidle).equals("true"));

			if (ScreenSaver.isStoped && !is_closed && autoLaunch) {
				Log.e("screen", "screen off, idle launch");
				screenLaunch = true;
				// ACTION_BATTERY_CHANGED is sticky: registering without a receiver returns the
				// last status, which BatteryReceiver reads for the plugged state.
				Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				if (battery != null) {
					new BatteryReceiver().onReceive(context, battery);
				}
			}
		}
		// Screen on: nothing to do, a launch already scheduled still takes place.
	}
}
