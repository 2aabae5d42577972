/*
 * Starts the app: it stores the device ID reported by the Capptain agent, warns when offline,
 * refills the mail list on a background thread, and clears the "is_player_closed" preference that
 * MessageDtoDReceiver checks before handling any message. When the stored version name differs
 * from "2.1.1" it wipes per-user channel changes and the LifeShow files, then records the version.
 * It then makes sure a user exists and forwards to ChannelViewsActivity, or to Veilleur for a
 * notification launch with channels, finishing itself in each branch.
 */
package com.dorvador;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welvolia.DiffuseActivity;
import com.ixvavex.ChannelViewsActivity;
import com.database.DataGetter;
import com.syretec.LSPDialogManager;
import com.selvevia.User;
import com.alrotec.Veilleur;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.utils.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Activité de démarrage qui redirige vers l'écran adapté. 
 *
 */
public class LaunchPlayer extends CapptainActivity {


	/**
	 * Preference key holding the version name whose cleanup already ran; compared with "2.1.1"
	 * below.
	 */
	private static final String NAME_VERSION = "application_version_name";
	/**
	 * Boolean intent extra; when true and the user has channels, startup goes to Veilleur instead
	 * of the channel list.
	 */
	public static final String IS_NOTIFICATION_LAUNCH = "isNotificationLaunch";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Launcher","apps launched : "+ getResources().getConfiguration().locale.getLanguage());
		// The ID arrives through the callback, so the static field is written whenever the agent
		// answers, not necessarily before the code below runs.
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
			@Override
			public void onResult(String result) {
				DorvaDorApplication.APPLICATION_DEVICE_ID = result;
				Log.e("Launcher", "deviceID : "+DorvaDorApplication.APPLICATION_DEVICE_ID);
			}
		});

		if (!DorvaDorApplication.isOnline(this))
		{
			// The OK listener is empty: the dialog only informs, and startup goes on offline.
			LSPDialogManager.simpleDialog(this, R.string.info_dialog_noIntenert, R.string.info_dialog_noIntenert_ok, new  DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) { }});
		}

		Thread mthread = new Thread()
		{
			public void run()
			{
				// Reset first so the list is empty, not stale, if filling is skipped or throws.
				DiffuseActivity.tabemail = new String[]{};

				// Build.VERSION.SDK is the API level as a string; filling runs only from level 5
				// up, and any exception leaves the empty array.
				if (Integer.parseInt(Build.VERSION.SDK) >= 5) {

					try {
						FillMail.fillmaildiffuse(LaunchPlayer.this);
					} catch (Exception e) {
					}
				}
			}
		};
		mthread.start();

		SharedPreferences prefs  =  PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefeditor = prefs.edit();
		// Cleared on each launch; MessageDtoDReceiver drops incoming messages while this flag is
		// true.
		prefeditor.putBoolean("is_player_closed", false);
		prefeditor.commit();

		String current = prefs.getString(NAME_VERSION, "");

		// The default "" sends a first install through this path too; the version is written only
		// after the cleanup, so later launches skip it.
		if(!current.equals("2.1.1"))
		{
			//Deletion des modifications faites sur l'affichage des chaines. 
			ArrayList<User> lUser = DataGetter.getInstance().getUser();
			if(null != lUser && !lUser.isEmpty())
			{
				for(User user : lUser)
				{
					DataGetter.getInstance().delete_channels(user.getEmail());
				}
			}

			if (DorvaDorApplication.isSdPresent())
			{
				try
				{
					File SDCardRoot = Environment.getExternalStorageDirectory();
					// listFiles returns null when the folder is missing; the loop then throws and
					// the catch below only logs it.
					File[] files = new File(SDCardRoot+"/DorvaDor/LifeShow").listFiles();
					for(File f : files)
					{
						f.delete();
					}
				}
				catch (Exception e) 
				{
					Log.e("launcher","crash on xml delete : "+e);
				}
			}

			prefeditor = prefs.edit();
			prefeditor.putString(NAME_VERSION, "2.1.1");
			prefeditor.commit();
		}

		Intent starter = getIntent();
		boolean is_start_from_notif = starter.getBooleanExtra(IS_NOTIFICATION_LAUNCH, false);

		// Enrols the anonymous account from string resources when no user is stored, so a fresh
		// install starts as that user.
		if(! DataGetter.getInstance().hasUser())
			DataGetter.getInstance().enreg_user(getString(R.string.emailanonym),getString(R.string.authstringanonym), getString(R.string.nameanonym));


		if (!DataGetter.getInstance().hasUser() || DataGetter.getInstance().contains_anonymUser())
		{
			Intent listechaine = new Intent(this, ChannelViewsActivity.class);
			Log.e("tag","fragment list launch ok");
			startActivity(listechaine);
			finish();
		}
		else if (DataGetter.getInstance().hasUser())
		{
			// Refreshes the cached channel lines before checking whether this user has any.
			DorvaDorApplication.updateListOfchannel();

			if (DorvaDorApplication.getLignechaine().isEmpty())
			{
				Intent listechaine = new Intent(this, ChannelViewsActivity.class);
				startActivity(listechaine);
				finish();
			}
			else if(!is_start_from_notif)	
			{
				Intent channelOver = new Intent(this, ChannelViewsActivity.class);
				startActivity(channelOver);
				finish();
			}
			else if(is_start_from_notif)
			{
				// Only a notification launch with at least one channel reaches here; modeSelection
				// 600 and the information flag are passed to Veilleur.
				Intent veilleur = new Intent(this,Veilleur.class);
				veilleur.putExtra("modeSelection", 600);
				veilleur.putExtra("information_To_Display", true);
				startActivity(veilleur);
				finish();

			}
		}
	}


}
