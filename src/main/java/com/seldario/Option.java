/*
 * Shows an options screen as an Android activity built on DorvaDorPreferenceActivity, with
 * checkbox settings, a menu to other screens and a quit-all dialog. onResume loads the checkboxes
 * from the default SharedPreferences and onPause writes them back. Child screens opened for result
 * signal with result code 100, and this activity then passes 100 to its own caller and finishes.
 * Most exits also cancel the background service's alarm when getBackgroundService returns one.
 */
package com.seldario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;

import com.valtelor.Background;
import com.ixvavex.ChannelViewsActivity;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.syretec.DorvaDorPreferenceActivity;
import com.selvevia.ViewUserActivity;
import com.alrotec.Veilleur;
import com.utils.EndActivity;

public class Option extends DorvaDorPreferenceActivity {

	/**
	 * These request codes let onActivityResult tell whether the result came from the viewer screen
	 * or the channel screen.
	 */
	private static final int REQUEST_CODE_VIEWER = 10;
	private static final int REQUEST_CODE_CHANNEL = 20;
	
	/**
	 * This value must stay equal to the case 0 label in onCreateDialog, because showDialog passes
	 * it through as the id.
	 */
	public static final int ID_DIALOG_QUIT = 0;
	/**
	 * The handler is created in onCreate, and onPause removes the run callback from it.
	 */
	private Handler veilleurHandler;
	private Runnable run;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The close button and menu id 4 both open the same quit dialog through showDialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		
		findViewById(R.id.closeapp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(ID_DIALOG_QUIT);
			}
		});
		
		veilleurHandler = new Handler();			
	
		onUserInteraction();
		
	}  
	
	 @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		 
		  // These menu ids, 1 to 3, are the case labels in onOptionsItemSelected, so the two
		  // methods must change together.
		  SubMenu lancer = menu.addSubMenu(Menu.NONE, 1, Menu.NONE, R.string.menu_lancer);
		  lancer.setIcon(MenuDrawableCache.getInstance().getDrawableLaunch(this));
		  SubMenu chaine = menu.addSubMenu(Menu.NONE, 2, Menu.NONE, R.string.menu_chaine);
		  chaine.setIcon(MenuDrawableCache.getInstance().getDrawableChanList(this));
		  MenuItem spect = menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_spect);
		  spect.setIcon(R.drawable.ic_menu_account_list_small);
		  spect.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		 	
	    return super.onCreateOptionsMenu(menu);
	  }
	 

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns false only for ids it does not handle, so the framework can offer those to other
	    // handlers.
	    boolean result = true;
	    switch(item.getItemId()) {
		    case 1: 
		    	// Starts Veilleur with its information display on, sets result 100 and finishes
		    	// this screen, so no result comes back here.
		    	Intent veilleur = new Intent(this, Veilleur.class);
	       		veilleur.putExtra("modeSelection", 600);
	       		veilleur.putExtra("information_To_Display", true);
	       		setResult(100);
	       		this.startActivity(veilleur);
	       		finish();	
		    	break;
	        case 2:
	        	 Intent listechaine = new Intent(this, ChannelViewsActivity.class);
	        	 setResult(100);
	        	 // The channel screen is opened for result. A 100 from it is handled under
	        	 // REQUEST_CODE_CHANNEL.
	        	 startActivityForResult(listechaine, REQUEST_CODE_CHANNEL);
	        	break;
	        case 3:
	           Intent spect = new Intent(this,ViewUserActivity.class);
	           startActivityForResult(spect,REQUEST_CODE_VIEWER);
	           break;
	        case 4:
	        	showDialog(ID_DIALOG_QUIT);
	        	break;
	        case android.R.id.home:
	            // The home button takes the same path as menu id 2.
	            Intent listechaine2 = new Intent(this, ChannelViewsActivity.class);
	        	setResult(100);
				startActivityForResult(listechaine2, REQUEST_CODE_CHANNEL);
	            break;
			default:
		      result = false;
	    }
	    return result;
	  }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  	super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_VIEWER) {
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		}else if (requestCode == REQUEST_CODE_CHANNEL) {
			if (resultCode == 100) {
				if (getBackgroundService() != null)
					getBackgroundService().cancelAlarm();
				setResult(100);
				finish();
			}	
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		if (getBackgroundService() != null)
			getBackgroundService().cancelAlarm();
		
		onUserInteraction();
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bool = false;
		boolean bool2 = false;
		{
			// The defaults for the boot and autoLaunch boxes come from string resources. Only the
			// exact text "true" counts as checked.
			String re = getString(R.string.boot);
			bool = (re.equals("true"))?true:false;
			re = getString(R.string.launchidle);
			bool2 = (re.equals("true"))?true:false;
		}
		((CheckBox)findViewById(R.id.sett_adaptimage)).setChecked(shared.getBoolean("sett_adaptimage", true));
		((CheckBox)findViewById(R.id.sett_autoLaunch)).setChecked(shared.getBoolean("sett_autoLaunch", bool2));
		((CheckBox)findViewById(R.id.sett_boot)).setChecked(shared.getBoolean("sett_boot", bool));
		((CheckBox)findViewById(R.id.sett_live)).setChecked(shared.getBoolean("sett_live", true));
		((CheckBox)findViewById(R.id.sett_continuousPlay)).setChecked(shared.getBoolean("sett_continuousPlay", true));
		((CheckBox)findViewById(R.id.sett_flash)).setChecked(shared.getBoolean("sett_flash", true));
	}
	
	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
	}
	
	@Override
	protected void onPause() {
		// The alarm is cancelled and the checkboxes saved every time the screen leaves the front.
		veilleurHandler.removeCallbacks(run);
		if (getBackgroundService() != null)
			getBackgroundService().cancelAlarm();
		super.onPause();
		
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("sett_adaptimage", ((CheckBox)findViewById(R.id.sett_adaptimage)).isChecked());
		editor.putBoolean("sett_autoLaunch", ((CheckBox)findViewById(R.id.sett_autoLaunch)).isChecked());
		editor.putBoolean("sett_boot", ((CheckBox)findViewById(R.id.sett_boot)).isChecked());
		editor.putBoolean("sett_live", ((CheckBox)findViewById(R.id.sett_live)).isChecked());
		editor.putBoolean("sett_continuousPlay", ((CheckBox)findViewById(R.id.sett_continuousPlay)).isChecked());
		editor.putBoolean("sett_flash", ((CheckBox)findViewById(R.id.sett_flash)).isChecked());
		// commit writes synchronously, so the values are stored before another screen reads them.
		editor.commit();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		 switch(id) {
		        case 0:
		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setMessage(R.string.info_dialog_quitall)
		                   .setCancelable(false)
		                   .setPositiveButton(R.string.info_dialog_quitall_ok, new DialogInterface.OnClickListener() {
		                       @Override
		                       public void onClick(DialogInterface dialog, int id) {
		                            if (dialog != null)
		                            	dialog.cancel();
		                            // Quitting clears all notifications and sets is_player_closed
		                            // to true. It then stops the background both through the bound
		                            // service and with stopService before handing over to
		                            // EndActivity.
		                            NotificationManager mNotificationManager =
		                           		 (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		            				mNotificationManager.cancelAll();
		            				
		            				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Option.this);
		            		    	SharedPreferences.Editor prefeditor = preferences.edit();
		            		    	prefeditor.putBoolean("is_player_closed", true);
		            		        prefeditor.commit();
		            				setResult(100);
		            		
		            				if (getBackgroundService() != null) {
		            					getBackgroundService().cancelAlarm();
		            					getBackgroundService().stopBackground();
		            			
		            				}
		            				
		            				Intent backgroud = new Intent(Option.this, Background.class);
		            				stopService(backgroud);
		            				
		            				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
		            				// EndActivity in the task.
		            				Intent i = new Intent(Option.this,EndActivity.class)
		            					 .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            				finish();
		            				startActivity(i);
		                       }
		                   })
		                   .setNegativeButton(R.string.info_dialog_quitall_nok, new DialogInterface.OnClickListener() {
		                       @Override
		                       public void onClick(DialogInterface dialog, int id) {
		                            if (dialog != null)
		                            dialog.cancel();
		                       }
		                   });
		            
		             dialog = builder.create();
		}
		 return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
		    if (getBackgroundService() != null)
		    	getBackgroundService().cancelAlarm();
	    	// Only when the screen was opened with LaunchFromScreen set to true does back start
	    	// Veilleur, this time with its information display off.
	    	if (getIntent().getBooleanExtra("LaunchFromScreen", false)) {
	    		Intent veilleur = new Intent(this, Veilleur.class);
	       		veilleur.putExtra("information_To_Display", false);
	       		veilleur.putExtra("modeSelection", 600);
	       		setResult(100);
	       		this.startActivity(veilleur);
	       		finish();	
	    	}
        }
        // Every key, back included, still goes to the superclass, which applies its default
        // handling afterwards.
        return super.onKeyDown(keyCode, event);
	}
}
