/*
 * Listens for battery-change broadcasts. When the device is plugged into AC or USB power and
 * ScreenSaver.isStoped is true, it sets a wakeup alarm that opens Veilleur about one second later.
 * Any other plug state is only logged.
 */
package com.melrarel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.alrotec.ScreenSaver;
import com.alrotec.Veilleur;
import com.utils.Log;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("battery", "in battery receiver");
        String action = intent.getAction();
        // we care about just battery updates
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            Log.e("battery", "in battery receiver");
            //Check to see if the state is charging
            int reading = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // A reading of 0 means the device runs on battery, and any other plug type also falls
            // through to the else branch.
            if (reading == BatteryManager.BATTERY_PLUGGED_AC || reading == BatteryManager.BATTERY_PLUGGED_USB) {

                Log.e("battery", "launc veilleur");

				// Alarm launch for the screensaver
				if(ScreenSaver.isStoped) {
					Intent i = new Intent(context, Veilleur.class);
					i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					i.putExtra("modeSelection", 600);
					i.putExtra("information_To_Display", true);
					i.putExtra("launch_from_idle", true);

					// Request code 0 with FLAG_UPDATE_CURRENT makes repeated broadcasts reuse one
					// PendingIntent, so setting the alarm again replaces the earlier alarm instead
					// of stacking a second one.
					PendingIntent pending = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

					// RTC_WAKEUP uses wall-clock time and wakes the device, so the activity opens
					// about 1000 ms later even if the device is asleep.
					mAlarmManager.set(
							AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + 1000,
							pending);
				}

                
            } else {
                Log.e("battery", "rceiver says no plugged : ");
            }
        }
    }
    
}
