/*
 * Base activity for channel-list screens, holding static state that all its instances share: the
 * clicked channel, the channel list, a paused flag and whether the screen was opened from the
 * screen saver. It builds the options menu and handles its items, and runs the refresh cycle:
 * beginRefresh shows progress and an ongoing notification, ChannelGetterTask refreshes single
 * channels, and checkRefreshOver calls endRefresh once no channel is still refreshing. Dialogs go
 * through showLSPDialog, then showDialog, then onCreateDialog, and their listeners read
 * chaine_clic, so callers set it first. Network requests run on new threads after the device id
 * callback, with UI work posted back through runOnUiThread.
 */
package com.ixvavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolia.LaunchGallery;
import com.dorlelor.LSPHttpClient;
import com.database.DataGetter;
import com.dorvador.LaunchPlayer;
import com.dorvador.DorvaDorApplication;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.evsanex.ChannelGetterTask;
import com.lanretra.Listcommentary;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorActivity;
import com.fenratia.LSPServerURL;
import com.seldario.Option;
import com.selvevia.RegistrationMenu;
import com.selvevia.User;
import com.selvevia.ViewUserActivity;
import com.alrotec.Veilleur;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.Log;
import com.utils.data.Channel;
import com.utils.thumbnails.ThumbnailFactory;
import com.utils.thumbnails.URLThumbnailID;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class ChannelAbstractActivity extends DorvaDorActivity {
	public static final int CHANNEL_LIST_REFRESH = 10000;
	public static final String ACT_REFRESH_USER = "refreshOneUser"; 
	public static final String ACT_USER_TO_REFRESH = "userToRefresh"; 
	
	/**
	 * Dialog ids that showLSPDialog and onCreateDialog switch on; every id declared here has a
	 * distinct value, which the switches need to pick one case.
	 */
	protected static final int ID_DIALOG_CHANNEL_CREATE_CHANNEL = 11;
	public static final int ID_DIALOG_CHANNEL_CODE = 7;
	
	private static final int ID_DIALOG_CHANNEL_CODE_INCORRECT_SIZE = 8;
	private static final int ID_DIALOG_NO_SD = 6;
	
	private static final int ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL = 9;
	private static final int ID_DIALOG_CANT_LAUNCH_NO_CHAN = 4;
	private static final int ID_DIALOG_CHANNEL_CREATE_SELECT_USER = 14;
	
	/**
	 * Static, so every instance shares it; showDialogDetail, deleteChannel and activateChannel set
	 * it, and dialog listeners read it when clicked, not when built.
	 */
	protected static Channel chaine_clic;
	/**
	 * Last dialog built by onCreateDialog, or the error dialog from showLSPDialog; the detail
	 * image's click handler cancels through it.
	 */
	private static Dialog dialog = null;
	
	/**
	 * Records which entry of the create-channel list was picked (0, 1 or 2) so the user-selection
	 * dialog can choose which URL to open.
	 */
	private static int selected_item_creation = 0;
	
	public static final String LAUNCH_FROM_SCREEN = "LaunchFromScreen";
	/**
	 * Set from the intent extra in onCreate; being static, the most recently created instance
	 * decides its value for all, and the back key clears it.
	 */
	public static boolean launchFromScreen;
	
	/**
	 * False while an instance is resumed, true after a pause; the back-key handling and
	 * launchScreenSaverWithIDs also set it to true.
	 */
	public static boolean isStopped = false;
	
	/**
	 * The options and commentary request codes both equal 20, so each of the two result checks for
	 * 20 in onActivityResult matches a result from either screen.
	 */
	private static final int REQUEST_CODE_PARAM = 20;
	private static final int REQUEST_CODE_COMMENTS = 20;
	private static final int REQUEST_CODE_VIEWER = 10;
	
	/***
	 * Dialog Id
	 */
	
	private static final int ID_DIALOG_SUPPR = 0;
	
	private static final int ID_DIALOG_SUPPR_ERROR = 1;
	
	private static final int ID_DIALOG_DETAIL_CHANNEL = 2;
	
	private static final int ID_DIALOG_SUPPR_COMPLETELY = 12;
	
	private static final int ID_DIALOG_FEEDBACK = 13;
	
	/**
	 * Null until a subclass assigns it; launchScreenSaver does nothing while it is null, and
	 * removals lock on the list itself.
	 */
	protected static ArrayList<Channel> mListOfChannel = null;
	
	
	/**
	 * Each instance is appended in onCreate so other code can reach the open activities.
	 */
	public static ArrayList<Activity> thisactivity = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the launch flag is read; the flag keeps its previous value only if the
		// extra is absent, defaulting to false.
		thisactivity.add(this);
		launchFromScreen = getIntent().getBooleanExtra(LAUNCH_FROM_SCREEN, false);
	}
	
	protected void onResume() {
		super.onResume();
		// Cleared on resume so the back key knows this screen is in the foreground.
		isStopped = false;
	}
	
	protected void onPause() {
		super.onPause();
		// Set on pause; onKeyDown treats a stopped screen launched from the screen saver as an
		// ordinary back press.
		isStopped = true;
	}
	
	/**
	 * The user list argument is not used; this only enters the refreshing state through
	 * beginRefresh and does not start any channel task.
	 */
	public void rafraichir(ArrayList<User> lUser) {
		beginRefresh();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Five grid columns in portrait and six in any other orientation, after which the detail
		// handler, when present, gets a fixed message code so it can redraw.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			GridViewAdapter.nbcollumn = 5;
		} else {
			GridViewAdapter.nbcollumn = 6;
		}
		if( getItemListDetailHandler() != null) {
			getItemListDetailHandler().sendEmptyMessage(654231);
		}
		
	}
	
	/**
	 * Enters the refreshing state, then starts a ChannelGetterTask only when the channel is not
	 * already refreshing and the device is online; otherwise, or on any exception, endRefresh runs
	 * at once so the spinner and notification do not stay up. The list is redrawn in every case.
	 */
	public void rafraichirOneChannel(Channel chan) {
		try {
			beginRefresh();
			if(chan.isRefreshing() == false && DorvaDorApplication.isOnline(this)) {
				new ChannelGetterTask(this, chan).execute();
			} else {
				endRefresh();
			}
			
		} catch (Exception e) {
			endRefresh();
		}
		refresh();
	}

	/**
	 * Sends a fixed message code to the subclass's list handler; a null handler is skipped and any
	 * exception is swallowed.
	 */
	public void refresh() {
		try {
			if( getItemListHandler() != null) {
				getItemListHandler().sendEmptyMessage(654230);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Ends the refresh only when no channel in the application list is refreshing; for example,
	 * with three channels and one still refreshing nothing happens, while an empty list ends it at
	 * once. The scan and the end call both hold the list's lock.
	 */
	public void checkRefreshOver() {
		boolean refreshFinish = true;
		ArrayList<Channel> listOfChannel = DorvaDorApplication.getLignechaine();

		synchronized (listOfChannel) {
			for (Channel forChan : listOfChannel) {
				if (forChan.isRefreshing() == true) {
					refreshFinish = false;
					break;
				}
			}

			if (refreshFinish) {
				endRefresh();
			}
		}
	}

	
	  /**
	   * Item ids here must match the cases in onOptionsItemSelected: the launch submenu uses
	   * Menu.NONE, the account, parameters, commentary and feedback submenus use FIRST+1 to
	   * FIRST+4, refresh uses FIRST and add-channel uses FIRST+6.
	   */
	  public boolean onCreateOptionsMenu(Menu menu) {
			SubMenu launch = menu.addSubMenu(Menu.NONE, Menu.NONE, 0, R.string.menu_lancer);
			launch.setIcon(MenuDrawableCache.getInstance().getDrawableLaunch(this));
			SubMenu spect = menu.addSubMenu(Menu.NONE, Menu.FIRST + 1, 0, R.string.menu_spect);
			spect.setIcon(MenuDrawableCache.getInstance().getDrawableCompte(this));
			SubMenu param = menu.addSubMenu(Menu.NONE, Menu.FIRST + 2,  0, R.string.menu_pram);
			param.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));
			SubMenu coms = menu.addSubMenu(Menu.NONE, Menu.FIRST + 3, 0, R.string.menu_commentary); 
			coms.setIcon(MenuDrawableCache.getInstance().getDrawableComentary(this));
			SubMenu feedback = menu.addSubMenu(Menu.NONE, Menu.FIRST + 4, 0, R.string.feedback_button_title); 
			
			feedback.setIcon(MenuDrawableCache.getInstance().getDrawableFeedBack(this));
			
			// Refresh and add-channel are plain items rather than submenus so they can appear in
			// the action bar when there is room.
			MenuItem itemchannellist = menu.add(Menu.NONE, Menu.FIRST , 0, R.string.menu_refresh);
			itemchannellist.setIcon(R.drawable.ic_menu_refresh_small);
			
			itemchannellist.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			

			MenuItem plus = menu.add(Menu.NONE, Menu.FIRST + 6, 0, R.string.menu_add_channel);
			plus.setIcon(R.drawable.ic_menu_add_small);
			plus.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			return super.onCreateOptionsMenu(menu);

		}

	  /**
	   * Returns true for every id it handles; any other id returns false without calling the
	   * superclass.
	   */
	  public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean flag = true;
		  
		switch (item.getItemId()) {
		
		case Menu.NONE :
			launchScreenSaver(null);
			break;

		case Menu.FIRST :
			rafraichir(null);
			break;
		
		case Menu.FIRST + 1:
			Intent spectIntent = new Intent(this, ViewUserActivity.class);
			// The account and parameter screens are started after setting result 12, so this
			// activity reports 12 unless a later result replaces it.
			setResult(12);
			startActivityForResult(spectIntent, REQUEST_CODE_VIEWER);
			break;

		case Menu.FIRST + 2 :
			Intent optionItent = new Intent(this, Option.class);
			setResult(12);
			startActivityForResult(optionItent, REQUEST_CODE_PARAM);
			break;
			
		case Menu.FIRST + 3 :
			Intent commentIntent = new Intent(this, Listcommentary.class);
			startActivityForResult(commentIntent, REQUEST_CODE_COMMENTS);
			break;
		case Menu.FIRST + 4 :
			showLSPDialog(ID_DIALOG_FEEDBACK);
			break;
			

		// Reports result 12, sends the task to the background and finishes this screen.
		case Menu.FIRST + 5:
			setResult(12);
			moveTaskToBack(true);
			finish();
			break;
			
		case Menu.FIRST + 6:
			showLSPDialog(ID_DIALOG_CHANNEL_CREATE_CHANNEL);
			break;
			
		default :
			flag = false;
			
			
		}
		return flag;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result is passed to LaunchGallery first, before the checks below.
		LaunchGallery.getInstance().onActivityResult(requestCode, resultCode, data, this);

		// A result of 100 from the viewer, options or commentary screen is passed up as 100 and
		// this activity finishes, so the value climbs the chain of screens.
		if (requestCode == REQUEST_CODE_VIEWER && resultCode == 100) {
			setResult(100);
			finish();
		}
		
		if (requestCode == REQUEST_CODE_PARAM && resultCode == 100) {
			setResult(100);
			finish();
		}
		
		if (requestCode == REQUEST_CODE_COMMENTS && resultCode == 100) {
			setResult(100);
			finish();
		}
		
	}
	  
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, not repeats. Launched from the screen saver
		// and still running: the flag is cleared, the screen is marked stopped and the screen
		// saver starts, so a later press finishes. Not launched from it: finish. Launched from it
		// and already stopped: the inner test is false, so the press goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK )
				&& event.getRepeatCount() == 0 ) {
			if(launchFromScreen && !isStopped) {
				launchFromScreen = false;
				isStopped = true;
				launchScreenSaver(null);
				return true;
			} else if(!launchFromScreen){
				finish();
				return true;
			} else {
				if(!isStopped) {
					return false;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Activates the given channel, asking for its code first when one is required
	 */
	public void activateChannel(Channel chan) {
		try {
			// Writes the static field, so the chosen channel becomes visible to every instance's
			// dialogs.
			this.chaine_clic = chan;
			

			// Acts only on a channel that is not refreshing, whose spectator is activated and
			// which is not yet accepted; any other channel is left unchanged.
			if (chaine_clic.isRefreshing() == false) {
				if(chaine_clic.getSpectateur().isActiver()) {
					if(chaine_clic.isAccepted() == false) {
						
						String code = DataGetter.getInstance().getCode(chaine_clic.getId(), chaine_clic.getSpectateur().getEmail());
		        
						// A stored code equal to the text "null" is treated the same as no code,
						// so a channel that needs a code asks for it through the code dialog.
						if(chaine_clic.isHasCode() && (code == null || code.equals("null") )) {
							 
						 showLSPDialog(ID_DIALOG_CHANNEL_CODE);
							
						}
						else {
							
							// Without a needed code, the channel is marked accepted both in the
							// database and on the object, then redrawn and refreshed alone.
							DataGetter.getInstance().updateCheck(true, chaine_clic.getId(), chaine_clic.getSpectateur().getEmail());
							chaine_clic.setAccepted(true);
							refresh();
							rafraichirOneChannel(chaine_clic);
						}
					}
				}
			}

		} catch (Exception e) {

		}
	}
	
	/**
	 * Launch synchronization
	 */
	private void beginRefresh() {
		// A missing or unmounted external storage only shows a warning; the refresh still goes
		// ahead.
		String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			showLSPDialog(ID_DIALOG_NO_SD);
		}
		
		
		setProgressBarIndeterminateVisibility(true);
		
		// The background service's alarm and work are stopped before this refresh, when a service
		// exists.
		if(getBackgroundService() != null) {
			getBackgroundService().cancelAlarm();
			getBackgroundService().stopBackground();
		}
		
		
		showNotificationLoading();
	}
	
	/**
	 * End Of synchronization, refresh button  & Uris
	 */
	protected void endRefresh() {
		// Posted to the UI thread because the progress bar and notifications are views, while
		// checkRefreshOver may be reached from other threads.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setProgressBarIndeterminateVisibility(false);
				if(getBackgroundService() != null) {
					getBackgroundService().cancelAlarm();
					getBackgroundService().stopBackground();
				}
				
				// Calls showNotification and then cancelAllNotifications, in that order.
				showNotification();
				cancelAllNotifications();
			}
			
		});
		
		
	}
	
	/**
	 * Show a notification while syncing
	 */
	private void showNotificationLoading() {
		int icon = R.drawable.loading_icon;
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// The ticker text is empty; only the panel text set below is shown.
		Notification notification = new Notification(icon, "", System.currentTimeMillis());
		
		// The PendingIntent to launch our activity if the user selects this notification
		Intent notifIntent = new Intent(this, LaunchPlayer.class);
		notifIntent.setAction(Intent.ACTION_MAIN);
		notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifIntent.putExtra("isNotificationLaunch", true);
		
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping always opens the
		// player with the notification-launch extra.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		String infoText = getString(R.string.descrp_desync);

		// When the device is offline the text reports the disconnection instead of the sync
		// description.
		if(!DorvaDorApplication.isOnline(this)) {
			infoText = getString(R.string.deconnect);
		}
			
		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getText(R.string.app_name) + " : "+getText(R.string.deb_sync), infoText,
				contentIntent);

		// An ongoing event stays in the ongoing section and cannot be cleared by the user.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// Clear previous notifications
		mNotificationManager.cancel(R.string.app_name);
		mNotificationManager.notify(R.string.app_name, notification);
		

	}
	
	
	
	/**
	 * Launch a slideshow beginning by the Channel wich Id is passed in parameters
	 * @param ID the id of <Code>Channel</Code> to start
	 */
	public void launchScreenSaver(String ID) {
		// Does nothing while the channel list is null; otherwise the size check and start run
		// under the list's lock.
		if(mListOfChannel != null) {
			synchronized (mListOfChannel) {
				if (mListOfChannel.size() > 0 ) {
					if(getBackgroundService() != null) {
						getBackgroundService().cancelAlarm();
					}
					Intent veilleur = new Intent(this, Veilleur.class);
					// Without an id the screen saver gets no start channel extra.
					if (ID != null) {
						veilleur.putExtra("IdChannelDebut", ID);
					}
					setResult(100);
					// The info flag is the inverse of launchFromScreen, and result 100 is set
					// before starting.
					veilleur.putExtra("information_To_Display", !launchFromScreen);
					startActivity(veilleur);
				} else {
					/*
					 * If we can't start => display dialog
					 */
					showLSPDialog(ID_DIALOG_CANT_LAUNCH_NO_CHAN);
				}
			}
		}

	}
	
	public void launchScreenSaverWithIDs(Channel chan, String pictID, String showID) {
		
		// A channel not yet accepted only shows a toast; nothing is started.
		if(chan.isAccepted() == false) {
			Toast.makeText(this, getString(R.string.disable_channel_play), Toast.LENGTH_LONG).show();
		} else {
			// Marks the screen stopped before starting, then passes the database id, start picture
			// and show ids with fixed play extras.
			isStopped = true;
			Intent veilleur = new Intent(this, Veilleur.class);
			veilleur.putExtra("IdChannelDebut", chan.getIdOfBD());
			veilleur.putExtra("IdpictDebut", pictID);
			veilleur.putExtra("IdshowDebut", showID);
			veilleur.putExtra("CPlayAllow", false);
			veilleur.putExtra("modeSelection", 600);
			veilleur.putExtra("information_To_Display", launchFromScreen==false);
			setResult(100);
			startActivity(veilleur);
		}
	}
	


/**
 * Feedback
 */
	private Dialog dialog_new_feedback(AlertDialog.Builder builder) {
		builder.setTitle(R.string.feedback_button_title);
		final View core_message = getLayoutInflater().inflate(
				R.layout.dialog_feedback, null);
		builder.setCancelable(true);
		builder.setView(core_message);
		builder.setPositiveButton(R.string.feedback_button_send,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						// The dialog is removed rather than dismissed, so the next feedback
						// request builds fresh, empty views.
						removeDialog(ID_DIALOG_FEEDBACK);
						
						
						String message = ((EditText) core_message.findViewById(R.id.feedback_edit)).getText().toString();
						boolean is_Anonymous =  ((CheckBox) core_message.findViewById(R.id.feedback_annonymous)).isChecked();
						String sender = getString(R.string.feed_back_default_sender) ;
						
						// The first activated user is the sender when the box is unchecked and
						// one exists. Otherwise the default sender string is used.
						ArrayList<User> activated = DataGetter.getInstance().getActivatedUser();
						if(is_Anonymous == false && activated != null && !activated.isEmpty())
							sender = activated.get(0).getEmail();
						
						
						// An empty message or an offline device sends nothing and shows nothing.
						if (message.length() > 0 && DorvaDorApplication.isOnline(ChannelAbstractActivity.this))
							sendFeedBackCommentary("1c553bb433109b710aa36f09aa260fee", "1c553bb433109b710aa36f09aa260fee",
									"1c553bb433109b710aa36f09aa260fee", message, 100, 100, sender, "feedback@mail.example" );
						
						
					}
				});
		builder.setNegativeButton(R.string.feedback_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null)
							dialog.cancel();
					}
				});
		return builder.create();
	}
	


   /**
    * Waits for the device id through a callback, then sends the request on a new thread. The
    * message and sender are URL-encoded, while the ids, coordinates and recipient are appended as
    * given.
    */
   private void sendFeedBackCommentary(final String channelID, final String pictID, final String showID, final String message, final int x, final int y, final String sender, final String receipient) {
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
			@Override
			public void onResult(final String deviceID) {
				new Thread(new Runnable() {
							@Override
							public void run() {
								HttpClient httpClient = LSPHttpClient.getInstance().getHttpClient();
			
								boolean feedBackSend = true;
								try {
									// Sets a process-wide property, so HTTP keep-alive is turned
									// off for every connection in the app from here on.
									System.setProperty("http.keepAlive", "false");
									String commentToSend = LSPServerURL.HTTP_REQUEST_OFFLINE_COMMENTARY+
											"deviceId=" + deviceID + 
											"&channelId=" + channelID+ 
											"&showId=" + showID+ 
											"&pictureId=" + pictID + 
											"&message=" + URLEncoder.encode(message, "utf-8") + 
											"&coordX=" + x + 
											"&coordY=" + y + 
											"&sender=" + URLEncoder.encode(sender, "utf-8");
									
									commentToSend += "&recipient="+receipient;
									
									HttpGet httget = new HttpGet(commentToSend);
									httpClient.execute(httget);
			
								} catch (FileNotFoundException e) {
									feedBackSend = false;
								} catch (UnknownHostException e) {
									feedBackSend = false;
								} catch (Exception e) {
									feedBackSend = false;
								} finally {
									// The connection manager is shut down whatever happens; the
									// success toast shows only when execute threw nothing, since
									// the response status is not read.
									httpClient.getConnectionManager().shutdown();
									if(feedBackSend) {
										runOnUiThread(new Runnable() {


											@Override
											public void run() {
												Toast.makeText(
														ChannelAbstractActivity.this,
														getString(R.string.feed_back_comment_send),
														Toast.LENGTH_LONG).show();
											}
											});
									}
								}
							}
						}).start();
			}
			
		});
	}
	
	/**
	 * Sends e, k and i, URL-encoded, together with the device id as d to the user-removal
	 * endpoint; callers pass the spectator's email, auth string and channel id. Errors are only
	 * printed, so the caller never learns the outcome.
	 */
	private void unsubscribeChannel(final String e, final String k, final String i) {
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
			@Override
			public void onResult(final String deviceID) {
				new Thread(new Runnable() {
							@Override
							public void run() {
								HttpClient httpClient = LSPHttpClient.getInstance()
										.getHttpClient();
			
								try {
									HttpGet get = new HttpGet(
											LSPServerURL.HTTP_REQUEST_USER_REMOVE
													+ "e="
													+ URLEncoder.encode(e, "utf-8")
													+ "&k="
													+ URLEncoder.encode(k, "utf-8")
													+ "&i="
													+ URLEncoder.encode(i, "utf-8")
													+ "&d="
													+ URLEncoder.encode(deviceID,
															"utf-8"));
									httpClient.execute(get);
		
			
								} catch (Exception e1) {
									e1.printStackTrace();
									
								} finally {
									httpClient.getConnectionManager().shutdown();
								}
							}
			
						}).start();
			}
			
		});
	}
	
	
/**
 * Dialog
 */
	private Dialog dialog_detail_channel(AlertDialog.Builder builder) {
		builder.setCustomTitle(getLayoutInflater().inflate(
				R.layout.title_details, null));
		// Create the core of the dialog

		final View core_message = getLayoutInflater().inflate(
				R.layout.core_details, null);

		final ImageView img = (ImageView) core_message
				.findViewById(R.id.cdet_imgdetail);
		final TextView title = (TextView) core_message
				.findViewById(R.id.cdet_title);
		final TextView descp = (TextView) core_message
				.findViewById(R.id.cdet_descp);
		final TextView cdet_direc = (TextView) core_message
				.findViewById(R.id.cdet_real);
		final TextView cdet_spec = (TextView) core_message
				.findViewById(R.id.cdet_spec);
		final TextView cdet_type = (TextView) core_message
				.findViewById(R.id.cdet_type);

		final TextView cdet_abo = (TextView) core_message
				.findViewById(R.id.cdet_abo);
		final TextView cdet_maj = (TextView) core_message
				.findViewById(R.id.cdet_maj);

		// The 64-pixel icon is loaded off the UI thread and set only when both the view and the
		// bitmap exist; failures are only logged.
		Thread thr_dvpt_solution = new Thread(new Runnable() {
			public void run() {
				try {

					URLThumbnailID icon = new URLThumbnailID(chaine_clic
							.getIcon(), 64);
					final Bitmap tmp = ThumbnailFactory.decodeStream(
							icon.getInputStream(), 64, false, false, false);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (img != null && tmp != null) {
								img.setImageBitmap(tmp);
							}

						}

					});

				} catch (IOException e) {
					Log.e("tag", "dialog thumb error : " + e);
				} catch (Exception e) {
					Log.e("tag", "dialog thumb excepteion error : " + e);
				}

			}
		});
		thr_dvpt_solution.start();

		title.setText(chaine_clic.getTitle());
		descp.setText(chaine_clic.getDescription());
		cdet_direc.setText(" " + chaine_clic.getDirecteur());
		cdet_spec.setText(" " + chaine_clic.getSpectateur().getEmail());

		// The type "private" maps to the private label, "personal" to the personal label, and any
		// other value to public.
		int temps_type = R.string.channel_public;
		if (chaine_clic.getType().equals("private")) {
			temps_type = R.string.channel_private;
		} else if (chaine_clic.getType().equals("personal")) {
			temps_type = R.string.channel_personal;
		}

		cdet_type.setText(" " + getString(temps_type));

		cdet_abo
				.setText(" "
						+ DorvaDorApplication.transformDate(chaine_clic
								.getPubDate()));
		cdet_maj
				.setText(" "
						+ DorvaDorApplication.transformDate(chaine_clic
								.getLastBuild()));

		// Tapping the image plays an accepted channel, starting at the database id looked up from
		// its id and spectator email; the stored dialog is cancelled first.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chaine_clic.isAccepted()) {
					if (dialog != null)
						dialog.cancel();
					launchScreenSaver(DataGetter.getInstance().getID(
							chaine_clic.getId(),
							chaine_clic.getSpectateur().getEmail()));
				} else {
					Toast.makeText(ChannelAbstractActivity.this,
							getString(R.string.disable_channel_play),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Et on attache la vue
		builder.setView(core_message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Removing the dialog drops the cached copy, so the next showDialog rebuilds it
				// for whatever channel is then in chaine_clic.
				removeDialog(ID_DIALOG_DETAIL_CHANNEL);
			}
		});
		return builder.create();
	}
	
	/**
	 * Show a detail dialog for a channel.
	 * 
	 * @param lachaine
	 *            the <Code>Channel</Code> for which we show the details
	 */
	public void showDialogDetail(Channel lachaine) {
		// Must be set before showing the dialog, because onCreateDialog reads the field when it
		// builds the views.
		chaine_clic = lachaine;

		showLSPDialog(ID_DIALOG_DETAIL_CHANNEL);
	}
	
	/**
	 * Ask for confirmation before deleting the given channel.
	 * 
	 * @param lachaine the <Code>Channel</Code> to delete
	 */
	public void deleteChannel(Channel lachaine) {
		
		
		// The delete listeners read this field when the user confirms, not now.
		chaine_clic = lachaine;

		showLSPDialog(ID_DIALOG_SUPPR);
	}
	
	/**
	 * Try to show the given Dialog, if there is a problem (calling
	 * activity is no more valid), it fails silently
	 * @param id the LSP DialogId to show.
	 */
	protected void showLSPDialog(int id) {
		// Four ids go to LSPDialogManager with do-nothing listeners; only the deletion error
		// dialog is kept in the field.
		switch (id) {
		case ID_DIALOG_CHANNEL_CODE_INCORRECT_SIZE:
			
			LSPDialogManager.simpleDialog(this,
					R.string.info_dialog_CodeSizeIncorrectTitle,
					R.string.info_dialog_CodeSizeIncorrectMessage,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}

					});
			
			break;
		case ID_DIALOG_NO_SD:
			LSPDialogManager.simpleDialog(this,
					R.string.info_dialog_noSD, R.string.info_dialog_noSD_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}

					});
			
			break;
		case ID_DIALOG_CANT_LAUNCH_NO_CHAN:
			LSPDialogManager.simpleDialog(this,
					R.string.diag_cant_launch,
					R.string.diag_cant_launch_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			break;
		case ID_DIALOG_SUPPR_ERROR:

			dialog = LSPDialogManager.simpleDialog(this,
					R.string.suppr_chaines_error,
					R.string.suppr_chaines_error_OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							
						}

					});

			break;
		default:
			// Managed dialogs are requested only while the activity is not finishing, so a closing
			// screen does not try to show one.
			if (!isFinishing()) {
				showDialog(id);
			}
		}
	}

	/**
	 * To create the dialog
	 */
	protected Dialog onCreateDialog(int id) {
		
		// Reset first so an unknown id or a failure never returns the previous dialog.
		dialog = null;
		try {
			View core_message = null;
			AlertDialog.Builder builder = null;

			switch (id) {
			case ID_DIALOG_FEEDBACK:
			
				builder = new AlertDialog.Builder(this);
				// dialog_new_feedback later calls setCancelable(true) on the same builder, and
				// that later call is the one in effect.
				builder.setCancelable(false);
				dialog = dialog_new_feedback(builder);
				
				break;
			case ID_DIALOG_SUPPR:

				builder = new AlertDialog.Builder(this);

			
					builder.setMessage(R.string.suppr_chaines);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.suppr_chaines_OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									if (dialog != null)
										dialog.cancel();
									
									// Editable channels that are not personal get a second dialog
									// offering a server-side delete. Any other channel is
									// unsubscribed remotely, its rows and pictures are deleted,
									// its folder is removed, and it is dropped from the list
									// before onDelete runs under the list's lock.
									if(chaine_clic != null) {
										if (chaine_clic.isEditable()
												&& !chaine_clic.getType().equals("personal")) {

											showLSPDialog(ID_DIALOG_SUPPR_COMPLETELY);
										} else {
											
											Log.e("ChannelSuppr", "msg 1");
											
											unsubscribeChannel(chaine_clic
													.getSpectateur().getEmail(),
													chaine_clic.getSpectateur()
															.getAuth_string(),
													chaine_clic.getId());
											
											Log.e("ChannelSuppr", "msg 2");
											
											DataGetter.getInstance()
													.delete_channelAndPict(
															chaine_clic.getId(),
															chaine_clic
																	.getSpectateur()
																	.getEmail());
											
											Log.e("ChannelSuppr", "msg 3");
											DorvaDorApplication
													.deleteFolderFromChannel(
															ChannelAbstractActivity.this,
															chaine_clic);
											
											Log.e("ChannelSuppr", "msg 4");
											// Needs mListOfChannel to be non-null here, because
											// synchronizing on null throws.
											synchronized (mListOfChannel) {
												try {
													Log.e("ChannelSuppr", "msg 5");
													mListOfChannel
															.remove(chaine_clic);
												} catch (Exception e) {
													Log.e("ChannelSuppr", "msg 6 : "+e);
												}
												Log.e("ChannelSuppr", "msg 7");
												onDelete();
												Log.e("ChannelSuppr", "msg 8");
												
											}
										}
									}

									

								}
							});

					builder.setNegativeButton(R.string.suppr_chaines_NOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									if (dialog != null)
										dialog.cancel();
								}
							});

					dialog = builder.create();
				

				break;

			case ID_DIALOG_DETAIL_CHANNEL:
				builder = new AlertDialog.Builder(this);

				builder.setCancelable(true);
				
				// Cancelling also removes the dialog, so both the back key and OK force a rebuild
				// for the next channel.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(ID_DIALOG_DETAIL_CHANNEL);
					}
				});
				dialog = dialog_detail_channel(builder);

				break;
			case ID_DIALOG_CHANNEL_CODE:

				builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.info_dialog_ChannelCodeTitle);

				core_message = getLayoutInflater().inflate(
						R.layout.channel_code, null);

				final EditText code = (EditText) core_message
						.findViewById(R.id.code_text);

				builder.setCancelable(false);

				builder.setPositiveButton(R.string.info_dialog_ChannelCode_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								removeDialog(ID_DIALOG_CHANNEL_CODE);

								// The code must be 1 to 4 characters long and a channel must be
								// selected; for example "12345" or an empty field opens the
								// size-error dialog instead.
								if (code.length() < 1 || code.length() > 4 || chaine_clic == null) {

									showLSPDialog(ID_DIALOG_CHANNEL_CODE_INCORRECT_SIZE);

								} else {
									// The code is stored by database id, and the channel is
									// refreshed only if it is not already refreshing and its
									// spectator is activated.
									DataGetter.getInstance().updatedateCode(
											chaine_clic.getIdOfBD(),
											code.getText()
													.toString());

									if (!chaine_clic.isRefreshing()) {
										if (chaine_clic.getSpectateur()
												.isActiver()) {
											
											rafraichirOneChannel(chaine_clic);

										}

									}
								}
							}
						});

				builder.setNegativeButton(R.string.info_dialog_ChannelCode_Nok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (dialog != null)
									dialog.cancel();
							}
						});
				builder.setView(core_message);
				dialog = builder.create();

				break;

			case ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL:

				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.info_dialog_have_no_chan);
				builder.setCancelable(true);

				builder.setNeutralButton(R.string.info_dialog_have_no_chan_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								removeDialog(ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL);
								ArrayList<User> listOfUsers = DataGetter
										.getInstance().getUser();
								
								// Uses the first stored user's auth string, so at least one user
								// must exist; the URL then opens in a browser.
								String url = LSPServerURL.HTTP_REQUEST_CHANNEL_SUBSCRIBE
										+ listOfUsers.get(0).getAuth_string();
								
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(intent);
							}
						});

				builder.setPositiveButton(
						R.string.info_dialog_have_no_chan_Neut,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL);
								// Passes the activated users, though rafraichir only starts the
								// refreshing state.
								rafraichir(DataGetter.getInstance()
										.getActivatedUser());

							}

						});

				builder.setNegativeButton(
						R.string.info_dialog_have_no_chan_Nok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL);

							}

						});
				dialog = builder.create();
				break;

			case ID_DIALOG_CHANNEL_CREATE_CHANNEL:
				// List positions 0, 1 and 2 match the item tests in the listener below.
				final CharSequence[] items = {
						getString(R.string.subscribpubchannel),
						getString(R.string.fromdevice),
						getString(R.string.fromweb) };
				builder = new AlertDialog.Builder(this);
				
				builder.setTitle(getString(R.string.titlepopupdeviceweb));
				
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.okpopupdeviceweb, 
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface select, int which) {
						if (select != null)
							select.cancel();
					}
				});
				
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						if (item == 0) {
							selected_item_creation = 0;
							LaunchGallery.subscribePublicChannel(ChannelAbstractActivity.this);
						} else if (item == 1) {
							selected_item_creation = 1;
							ArrayList<User> array = DataGetter.getInstance()
									.getUser(); 
							// Counts as registered when the user list exists and either does not
							// hold exactly one user or that single user's auth string differs from
							// the anonymous one. One anonymous user finishes this screen and opens
							// registration, while two users pass even if one is anonymous.
							if (array != null && (array.size() != 1 ||
									!array.get(0).getAuth_string().equals(getString(R.string.authstringanonym)))) {
								LaunchGallery.getInstance().launchgallery(ChannelAbstractActivity.this);
							} else {
								
								finish();
								startActivity(new Intent(ChannelAbstractActivity.this, RegistrationMenu.class));
							}
 
						} else if (item == 2) {				
							
							
							
							selected_item_creation = 2;
							
							ArrayList<User> array = DataGetter.getInstance()
									.getUser(); 
							if (array != null && (array.size() != 1 ||
									!array.get(0).getAuth_string().equals(getString(R.string.authstringanonym)))) {
								
								// Exactly one activated user opens the show page for that email at
								// once; any other count, or null, asks which user to use.
								if(DataGetter.getInstance()
										.getActivatedUser() == null || DataGetter.getInstance()
										.getActivatedUser().size() != 1) {
									showLSPDialog(ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
								} else {
									LaunchGallery.launchBrowser(ChannelAbstractActivity.this,LSPServerURL.HTTP_REQUEST_SHOW_SHOW+"&",DataGetter.getInstance()
											.getActivatedUser().get(0).getEmail());
			 
								}
								
							} else {
								
								finish();
								startActivity(new Intent(ChannelAbstractActivity.this, RegistrationMenu.class));
							}
								
						} 
						// Closes the list dialog after every choice, using the callback's
						// parameter rather than the field.
						dialog.cancel();
					}

					
				});

				dialog = builder.create();
				break;



			case ID_DIALOG_SUPPR_COMPLETELY:

				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.delete_completely_mess);
				builder.setCancelable(false);
				
				
				builder.setPositiveButton(R.string.delete_completely_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (dialog != null)
									dialog.cancel();
								
								// The channel is read now, as the shared field may change before the callbacks run.
								final Channel chaine_clic = ChannelAbstractActivity.chaine_clic;
								getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
									@Override
									public void onResult(String deviceID) {
										
										unsubscribeChannel( chaine_clic.getSpectateur().getEmail(),chaine_clic.getSpectateur()
												 .getAuth_string(),chaine_clic.getId());
										
										
										final String id = deviceID;
										new Thread(new Runnable() {
											public void run() {
												HttpClient httpClient = LSPHttpClient.getInstance()
														.getHttpClient();

												try {
													HttpGet get = new HttpGet(
															LSPServerURL.HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL
																	+ "directorEmail="
																	+ URLEncoder
																			.encode(chaine_clic
																					.getDirecteur()
																					.toString(),
																					"utf-8")
																	+ "&directorId="
																	+ URLEncoder
																			.encode(chaine_clic
																					.getSpectateur()
																					.getAuth_string(),
																					"utf-8")
																	+ "&channelId="
																	+ URLEncoder
																			.encode(chaine_clic.getId(),
																					"utf-8")
																	+ "&deviceId="
																	+ URLEncoder
																			.encode(id,
																					"utf-8")
																	+ "&deleteChannel="
																	+ URLEncoder
																			.encode("true",
																					"utf-8"));
																	
													
													httpClient.execute(get);

												} catch (Exception e) {
													e.printStackTrace();
												} finally {
													httpClient.getConnectionManager()
															.shutdown();
												}
												// Runs after the finally block whether or not the
												// request succeeded, so the local delete and list
												// removal always happen on the UI thread.
												runOnUiThread(new Runnable() {
													public void run() {
								
														DataGetter.getInstance()
																.delete_channelAndPict(
																		chaine_clic.getId(),
																		chaine_clic
																				.getSpectateur()
																				.getEmail());
														DorvaDorApplication
																.deleteFolderFromChannel(
																		ChannelAbstractActivity.this,
																		chaine_clic);
														synchronized (mListOfChannel) {
															mListOfChannel
																	.remove(chaine_clic);
															onDelete();
														}
													}	
												});
								
											}
										}).start();
									}
									
								});
							}
						});

				builder.setNegativeButton(R.string.delete_completely_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (dialog != null)
									dialog.cancel();
								
								// Reads the static field at click time, then unsubscribes and
								// deletes only locally, with no server-side delete request.
								unsubscribeChannel( chaine_clic.getSpectateur().getEmail(),chaine_clic.getSpectateur()
										 .getAuth_string(),chaine_clic.getId());
							
								
								DataGetter.getInstance()
										.delete_channelAndPict(
												chaine_clic.getId(),
												chaine_clic.getSpectateur()
														.getEmail());
								DorvaDorApplication.deleteFolderFromChannel(
										ChannelAbstractActivity.this,
										chaine_clic);
								synchronized (mListOfChannel) {
									mListOfChannel.remove(chaine_clic);
									onDelete();
								}

							}
						});

				dialog = builder.create();
				

				
				break;
			case ID_DIALOG_CHANNEL_CREATE_SELECT_USER:
						
				// The labels are the activated users' emails in list order; a null list throws and
				// the catch returns no dialog.
				ArrayList<User> lUsers = DataGetter.getInstance().getActivatedUser();
				
				CharSequence[] list_item = new String[lUsers.size()];

				int index = 0;
				for(User user : lUsers) {
					list_item[index] = user.getEmail();
					index++;
				}
					
				
				builder = new AlertDialog.Builder(this);
				
				builder.setTitle(getString(R.string.create_channel_select_user_title));
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Removing on cancel drops the cached list, so the next showing reflects
						// the current activated users.
						removeDialog(ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
					}
				});
				
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.create_channel_select_user_nok,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				// The tapped position looks up the activated user again, so the list must keep its
				// order between building and clicking. Choice 0 opens the public-subscription page
				// and choice 2 the show page, while choice 1 only closes.
				builder.setItems(list_item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
							
							if(selected_item_creation == 0) {
								LaunchGallery.launchBrowser(ChannelAbstractActivity.this,LSPServerURL.HTTP_REQUEST_SUBSCRIE_PUBLIC_CHANNEL,DataGetter.getInstance()
										.getActivatedUser().get(item).getEmail());
							} else if (selected_item_creation == 2) {
								LaunchGallery.launchBrowser(ChannelAbstractActivity.this,LSPServerURL.HTTP_REQUEST_SHOW_SHOW+"&",DataGetter.getInstance()
										.getActivatedUser().get(item).getEmail());
		 
								
							}
							
						dialog.cancel();
					}

					
				});
					
				
				
				dialog = builder.create();
				
				
				break;
				
			default:
				dialog = null;
			}
		}
		catch (Exception e ) { return null; }
		
		return dialog;
	}

	/**
	 * May return null; onConfigurationChanged checks for null before sending to it.
	 */
	public abstract Handler getItemListDetailHandler();
	
	/**
	 * Called while holding the lock on mListOfChannel, right after the channel has been removed
	 * from it.
	 */
	public abstract void onDelete();

	/**
	 * May return null; refresh skips sending when it does.
	 */
	public abstract Handler getItemListHandler();
}
