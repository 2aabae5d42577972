/*
 * Acts as a gate before the screen saver starts: it checks the power source and the network, shows
 * warning dialogs when needed, then builds the channel list and starts ScreenSaver. onResume
 * registers a receiver for the battery-changed broadcast unless the "is_player_closed" preference
 * is set, and onPause unregisters it. The receiver chooses between the battery warning, the
 * network check and launchScreenSaver. The network check and the dialogs end in launchScreenSaver
 * or, for the no-channel dialogs, in opening ChannelViewsActivity.
 */
package com.alrotec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.ixvavex.ChannelViewsActivity;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.lanretra.Commentary;
import com.lanretra.SerializationCommentary;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorActivity;
import com.utils.Log;
import com.utils.data.Channel;

import java.util.ArrayList;
import java.util.Iterator;

public class Veilleur extends DorvaDorActivity{
	
	/**
	 * Preference key recording that the no-Wi-Fi warning was shown, so it appears at most once
	 * while that preference stays set.
	 */
	public static final  String POPUP_SLOW_CONNEXION="popup_connexion";
	/**
	 * Same key as the mode extra copied into the ScreenSaver intent.
	 */
	public static final  String TYPE_MODE="modeSelection";	
	
	/**
	 * Boolean extra: when true the battery and network checks run; when false or absent the screen
	 * saver is launched straight away.
	 */
	public static final String NOTIF_ENVIRONEMENT="information_To_Display";
	/**
	 * Boolean extra: when true and the device is on battery, the alarm is cancelled and the
	 * activity closes instead of warning.
	 */
	public static final String NOTIF_LAUNCH_FROM_IDLE="launch_from_idle";
	
	/**
	 * Static, so each onCreate replaces the receiver that onResume registers and onPause
	 * unregisters.
	 */
	private static BroadcastReceiver mBatInfo;
	private boolean last_activity_screen;
	private Context ctx;

	/**
	 * IDs 1 and 4 are built by onCreateDialog through showDialog; the others use LSPDialogManager.
	 */
	private static final int ID_DIALOG_BATTERY=0;
	private static final int ID_DIALOG_NO_CHAINE=1;
	private static final int ID_DIALOG_NO_WIFI_ENABLED=2;
	
	private static final int ID_DIALOG_NO_INTERNET=3;
	private static final int ID_DIALOG_NO_SYNCHRONIZED_CHAINE=4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx=this;
		last_activity_screen=getIntent().getBooleanExtra(NOTIF_ENVIRONEMENT, false);
		
		final boolean device_was_idle=getIntent().getBooleanExtra(NOTIF_LAUNCH_FROM_IDLE, false);
		
		// Battery-changed is a sticky broadcast, so registering delivers the current state at once
		// and this decision runs on each resume.
		mBatInfo = new BroadcastReceiver(){
			
			@Override
			public void onReceive(Context arg0, Intent intent) {
		   try
		   {
			
                String action = intent.getAction();

                if (Intent.ACTION_BATTERY_CHANGED.equals(action))
                	if(last_activity_screen)
                	{
						// EXTRA_PLUGGED is 0 on battery; only AC and USB count as plugged, so any
						// other value takes the battery branch.
						int reading=intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
						
						if(reading==BatteryManager.BATTERY_PLUGGED_AC ||
								reading==BatteryManager.BATTERY_PLUGGED_USB)
						{
							Log.e("battery","not on battery, idle : "+device_was_idle);
							detectNetWorkConnection();
						}
						else
						{
							Log.e("battery","on battery, idle : "+device_was_idle);
							if(device_was_idle)
							{
								if(getBackgroundService()!=null)
									getBackgroundService().cancelAlarm();
								Veilleur.this.finish();
							}
							else
								showLSPDialog(ID_DIALOG_BATTERY);
						}
                	}else
                		launchScreenSaver();

		   	}catch(Exception e)
			{
				// Any failure during the checks falls back to starting the screen saver.
				Log.e("veilleur","exception : "+e);
				launchScreenSaver();

			}
			}

		};

	}
	
	/**
	 * With an active network that is connected and available, Wi-Fi launches directly and any
	 * other type shows the no-Wi-Fi warning once, after storing the flag; no network, a
	 * disconnected one, or a warning already shown all launch directly.
	 */
	private void detectNetWorkConnection()
	{
		ConnectivityManager mgr= (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mgr.getActiveNetworkInfo();
		
		SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
	
		boolean already_display=preferences.getBoolean(POPUP_SLOW_CONNEXION, false);
		
		if(!already_display&&netInfo!=null)
		{
			if(netInfo.getState()==NetworkInfo.State.CONNECTED&&netInfo.isAvailable()
					)
			{   if(netInfo.getTypeName().equalsIgnoreCase("WIFI"))
					launchScreenSaver();
				else
				{
					SharedPreferences.Editor prefeditor=preferences.edit();
					prefeditor.putBoolean(POPUP_SLOW_CONNEXION, true);
					// commit writes synchronously, so the flag is stored before the dialog
					// appears.
					prefeditor.commit();
					showLSPDialog(ID_DIALOG_NO_WIFI_ENABLED);
				}
			}else
				launchScreenSaver();
			
		}else
			launchScreenSaver();

	}
	
	private void showLSPDialog(int id)
	{
		// The default branch sits between the cases but catches only IDs without their own case,
		// here 1 and 4; it hands them to showDialog unless the activity is finishing.
		switch(id)
		{
			case ID_DIALOG_BATTERY:
				
				LSPDialogManager.simpleDialog(this, R.string.diag_Battery, R.string.diag_Battery_ok, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		detectNetWorkConnection();
			    	}
		    	});
				break;
				
		case ID_DIALOG_NO_INTERNET:
			
				LSPDialogManager.simpleDialog(this, R.string.info_dialog_noIntenert, R.string.info_dialog_noIntenert_ok, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		launchScreenSaver();
			    	}
		    	});
				break;
				
			default:
				if(!isFinishing())
					showDialog(id);break;
					
			case ID_DIALOG_NO_WIFI_ENABLED:
				
				LSPDialogManager.simpleDialog(this, R.string.diag_noWIFI, R.string.diag_noWIFI_ok, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		 launchScreenSaver();
			    	}
		    	});
				break;
		}
		
	
	}
	
	/**
	 * Neither dialog can be cancelled; its button removes the dialog, opens the channel list
	 * activity and closes this one. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
			Dialog dialog = null;
		switch (id){
			case ID_DIALOG_NO_SYNCHRONIZED_CHAINE:
			try {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.info_dialog_nochan_synch);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.info_dialog_nochan_synch_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							removeDialog(ID_DIALOG_NO_SYNCHRONIZED_CHAINE);
						} catch(Exception e) {}
						Intent listechaine = new Intent(ctx, ChannelViewsActivity.class);
						startActivity(listechaine);
						finish();
					}
				});
				dialog = builder.create();
				
			} catch(Exception e) {}
			break;
			case ID_DIALOG_NO_CHAINE:
			try {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.info_dialog_nochan);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.info_dialog_nochan_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							removeDialog(ID_DIALOG_NO_CHAINE);
						} catch(Exception e) {}
						Intent listechaine = new Intent(ctx, ChannelViewsActivity.class);
						startActivity(listechaine);
						finish();
					}
				});
				dialog = builder.create();
				
			} catch(Exception e) {
					dialog = null;
			}
		}
		return dialog;
		
	}
	
	private void prepareScreenSaver()
	{
		registerReceiver(mBatInfo,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);

		// When the player is flagged closed the activity finishes without registering the
		// receiver, so unregisterReceiver in onPause can then throw.
		final boolean is_closed = sp.getBoolean("is_player_closed", false);
		
		if(is_closed==false)
			prepareScreenSaver();
		else
			finish();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		 try
		   {
			  // If unregistering throws, both thumbnail caches are purged; on success they are
			  // left untouched.
			  unregisterReceiver(mBatInfo);
		   }catch(Exception e)
		   {
			   DorvaDorApplication.thumbmailService.purgeAll();
			   DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			   
		   }

	}


	private void launchScreenSaver() 
	{
	  	
		// Runs only when ScreenSaver.isStoped is true, so a call while a screen saver is active
		// does nothing.
		if(!ScreenSaver.isStoped)
			return ;
		else
		{
		
		// Locked on the application's channel list, since it is refreshed and iterated here.
		synchronized (DorvaDorApplication.getLignechaine()) {
		
		
			Channel chaine;
			
			DorvaDorApplication.updateListOfchannel();
			
			ArrayList<Commentary>  tmp_list = new ArrayList<Commentary>();
			// An empty commentary list is serialized before the launch.
			SerializationCommentary.seralization(tmp_list,this, true);
			if(getBackgroundService()!=null)
				 getBackgroundService().cancelAlarm();
				
				
			Intent i=getIntent();
			
			ArrayList<Channel> liste = (ArrayList<Channel>)i.getSerializableExtra("ListeImage");
			final String channelIdDebut = i.getStringExtra("IdChannelDebut");
			final String pict_start=i.getStringExtra("IdpictDebut");
	 		final String show_start=i.getStringExtra("IdshowDebut");
	 		final boolean allow_cplay=i.getBooleanExtra("CPlayAllow", true);
						
			// Without a ListeImage extra, the list is every accepted channel that is not
			// refreshing.
			if(liste  == null){
				liste = new ArrayList<Channel>();
				final Iterator<Channel> it = DorvaDorApplication.getLignechaine().iterator();
				while(it.hasNext())
				{
					chaine=it.next();
					
					if(chaine.isAccepted()&&!chaine.isRefreshing())
					{
						liste.add(chaine);
					}
				}
			}
			
			// Offline, only channels the application reports as synchronized are kept.
			if(!DorvaDorApplication.isOnline(this))
			{
				
				ArrayList<Channel> list_of_synchronized = new ArrayList<Channel>();
				Iterator<Channel> it=liste.iterator();
				
				while(it.hasNext())
				{
					Channel ch = it.next();
					
					if(DorvaDorApplication.isChannelSynchronized(ch.getId()))
						list_of_synchronized.add(ch);
					
				}
				liste=list_of_synchronized;
				
			}
			
			
			// An empty list shows the no-channel dialog when online and the
			// no-synchronized-channel dialog when offline, and this activity stays open.
			if(liste.isEmpty())
		    {   
				if(!isFinishing())
		     	{
					 if(DorvaDorApplication.isOnline(this))
					   showLSPDialog(ID_DIALOG_NO_CHAINE);
	                 else 
	                 
	                 showLSPDialog(ID_DIALOG_NO_SYNCHRONIZED_CHAINE);
	                 
		     	}
		     	
		    }else{
		    	
		        Intent screenIntent;
				screenIntent=new Intent(this, ScreenSaver.class);
				screenIntent.putExtra("ListeImage", liste);
				screenIntent.putExtra("IdpictDebut", pict_start);
				screenIntent.putExtra("IdshowDebut", show_start);
				// The mode defaults to 600 when the incoming intent has none.
				screenIntent.putExtra("modeSelection", i.getIntExtra("modeSelection", 600));
				screenIntent.putExtra("IdChannelDebut", channelIdDebut);
				screenIntent.putExtra("CPlayAllow", allow_cplay);
				screenIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(screenIntent);
		    	
				// Finishing here removes the gate activity once the screen saver is started.
				finish();
		    }
		     
		}
	}
		   
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every key is reported as unhandled, and the superclass is not called.
			return false;
		}
	


}
