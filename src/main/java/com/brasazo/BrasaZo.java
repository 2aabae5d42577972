/*
 * Shows a home list of accepted channels, each row paired with a thumbnail adapter. From this list
 * the user can open the channel list, the screen saver, the account and options screens, local
 * comments and a feedback form. Each time the activity comes forward, onResume rebuilds the
 * channel and thumbnail lists, and build_display passes them to a BrowsingAdapter, whose static
 * task list, selection list and handler this class also changes. hideChannel keeps those four
 * per-row lists aligned by position. The static isStopped and launchFromScreen flags decide how
 * the back key behaves, and feedback is sent on a worker thread once the device id arrives.
 */
package com.brasazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welvolia.LaunchGallery;
import com.dorlelor.LSPHttpClient;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.dorvador.widget.ActionBar;
import com.dorvador.widget.HomeAction;
import com.dorvador.widget.ResumePlaybackAction;
import com.utils.data.Channel;
import com.evsanex.ChannelList;
import com.lanretra.Listcommentary;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorListActivity;
import com.fenratia.LSPServerURL;
import com.seldario.Option;
import com.selvevia.User;
import com.selvevia.ViewUserActivity;
import com.alrotec.Veilleur;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.Log;
import com.utils.UserTask;
import com.utils.thumbnails.ThumbnailID;
import com.xml.BrasaZoParser;

import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Simple home screen 
 */
public class BrasaZo extends DorvaDorListActivity
{
	/**
	 * Intent extra key for a serialized ArrayList<Channel>; onResume uses that list instead of the
	 * application's accepted channels when it is present and not empty.
	 */
	public static final String LIST_OF_IMAGES = "ListeImage";
	/**
	 * Boolean extra that onCreate copies into launchFromScreen; it defaults to false when absent.
	 */
	public static final String LAUNCH_FROM_SCREEN = "LaunchFromScreen";

	/**
	 * Placeholder adapter over one empty string; every row's thumbnail slot starts as this same
	 * instance, and hideChannel resets slots back to it.
	 */
	public static BrowGalleryAdaptor gadaptor_temp;

	/**
	 * Static, so it outlives this instance; onKeyDown clears it on the first back press that
	 * returns to the screen saver.
	 */
	public static boolean launchFromScreen;
	public static Activity linstance;

	// request codes
	private final static int REQUEST_CODE_VIEWER = 10;
	private final static int REQUEST_CODE_PARAM = 20;
	private final static int REQUEST_CODE_COMMENTS = 20;

	/**
	 * Shared set handed to the placeholder adapter and emptied in onDestroy.
	 */
	public static final HashSet<ThumbnailID> mBrokenThumbnailIDs = new HashSet<ThumbnailID>();

	/**
	 * One-element array used as the placeholder adapter's data; onResume sets its only entry to an
	 * empty string.
	 */
	public static String[] TAB_TEMP = new String[1];
	/**
	 * Set true by onPause and by both screen-saver launchers, false by onResume; hideChannel does
	 * nothing while it is true.
	 */
	public static boolean isStopped = false;
	private static final int ID_DIALOG_NO_INTERNET = 0;
	private static final int ID_DIALOG_FEEDBACK = 13;
	public static final int ID_DIALOG_CHANNEL_CREATE_CHANNEL = 1;
	private static final int ID_DIALOG_CHANNEL_CREATE_SELECT_USER = 14;
	private BrowsingAdapter adapter;
	private ArrayList<Channel> listOfChannel;
	private ArrayList<BrowGalleryAdaptor> listOfThumbnails;
	private DisplayMetrics metrics;
	private SharedPreferences sharedPref;
	/**
	 * Channel and row index recorded by the long-click listener, so the context menu handler knows
	 * which row to hide.
	 */
	private Channel chan_clic;
	private int positionClic;
	/**
	 * Any runnable posted here is removed in onDestroy.
	 */
	private final Handler veilleurHandler = new Handler();
	private Runnable run;

	/**
	 * Static choice from the create-channel dialog (0 public subscription, 1 device gallery, 2
	 * web), read later by the user-selection dialog to pick the URL.
	 */
	private static int selected_item_creation = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		linstance = this;
		// Window features must be requested before super.onCreate sets up the window.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setTitle(R.string.title_channelOverview_activity);
		
		// Only warns when offline; the rest of the screen still loads.
		if (!DorvaDorApplication.isOnline(this))	showLSPDialog(ID_DIALOG_NO_INTERNET);
		
		setProgressBarIndeterminateVisibility(false);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		positionClic = 0;

		if (getBackgroundService() != null) getBackgroundService().cancelAlarm();	
		
		// ajout de la vue
		setContentView(R.layout.brasazo);
		// Must be read before onKeyDown or the screen-saver launchers use the flag.
		launchFromScreen = getIntent().getBooleanExtra(LAUNCH_FROM_SCREEN, false);
		ActionBar actbar = (ActionBar) findViewById(R.id.actionbar);
		
		actbar.setTitle(R.string.title_channelover);
		
		actbar.setHomeAction(new HomeAction(this, false));
		
		Intent listechaine = new Intent(BrasaZo.this, ChannelList.class);
		// Result 100 is the code this screen also forwards from its children in onActivityResult,
		// finishing itself in turn.
		setResult(100);
		actbar.addAction(new ActionBar.IntentAction(this, listechaine, R.drawable.ic_menu_channellist_small, 0, 100));
		
		ResumePlaybackAction resume = new ResumePlaybackAction();
		// The resume action keeps a reference to this activity so it can call back into it.
		resume.setBrasaZo(this);
		actbar.addAction(resume);
	}

	

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * 
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Ids match those added in onCreateOptionsMenu; id 1 has no entry there but is still
		// handled here.
		boolean res = true;
		switch (item.getItemId())
		{
			case 0:
				// A null channel makes the screen saver start with an empty channel id.
				launchScreenSaver(null);
				break;
			case 1:// launch channel list
				Intent listechaine = new Intent(BrasaZo.this, ChannelList.class);
				setResult(100);
				startActivity(listechaine);
				// Finishing after the start removes this screen from the back stack.
				finish();
				break;
			case 2:
				Intent spectIntent = new Intent(BrasaZo.this, ViewUserActivity.class);
				setResult(12);
				startActivityForResult(spectIntent, REQUEST_CODE_VIEWER);
				break;
			case 3:
				Intent optionItent = new Intent(BrasaZo.this, Option.class);
				setResult(12);
				startActivityForResult(optionItent, REQUEST_CODE_PARAM);
				break;
			case 4: // launch local commentaries
				Intent commentIntent = new Intent(BrasaZo.this, Listcommentary.class);
				startActivityForResult(commentIntent, REQUEST_CODE_COMMENTS);
				break;
			case 5:// provide feedback
				showLSPDialog(ID_DIALOG_FEEDBACK);
				break;
			case 6:
				setResult(12);
				// Quit moves the whole task to the background, then finishes with result 12.
				moveTaskToBack(true);
				finish();
				break;
			default:
				// Unknown ids return false so normal menu processing continues.
				res = false;
				break;

		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SubMenu item0 = menu.addSubMenu(0, 0, 0, R.string.menu_lancer);
		item0.setIcon(MenuDrawableCache.getInstance().getDrawableLaunch(this));

		SubMenu item2 = menu.addSubMenu(0, 2, 0, R.string.menu_spect);
		item2.setIcon(MenuDrawableCache.getInstance().getDrawableCompte(this));

		SubMenu item3 = menu.addSubMenu(0, 3, 0, R.string.menu_pram);
		item3.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));

		SubMenu item4 = menu.addSubMenu(0, 4, 0, R.string.menu_commentary);
		item4.setIcon(MenuDrawableCache.getInstance().getDrawableComentary(this));
		
		SubMenu item5 = menu.addSubMenu(0, 5, 0, R.string.feedback_button_title);
		item5.setIcon(MenuDrawableCache.getInstance().getDrawableFeedBack(this));

		SubMenu item6 = menu.addSubMenu(0, 6, 0, R.string.menu_quit);
		item6.setIcon(MenuDrawableCache.getInstance().getDrawableQuit(this));

		return super.onCreateOptionsMenu(menu);
	}



	/**
	 * Show a LSP created dialog. Call this method instead of showDialog.
	 * 
	 * @param id
	 *            Dialog's id
	 * @see Activity#onCreateDialog(int, Bundle)
	 */
	public void showLSPDialog(int id)
	{
		// The no-internet notice goes through the dialog manager; every other id becomes a managed
		// dialog built by onCreateDialog.
		switch (id)
		{
			case ID_DIALOG_NO_INTERNET:
				LSPDialogManager.simpleDialog(this, R.string.info_dialog_noIntenert, R.string.info_dialog_noIntenert_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						return;
					}
				});
				break;

			default:
				// Calling showDialog on a finishing activity is not allowed
				if (!isFinishing())
				{
					// Managed dialogs are built once by onCreateDialog and reused on later calls
					// unless removed.
					showDialog(id);
				}
				break;
		}
	}

	/** create a dialog */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			
			case ID_DIALOG_CHANNEL_CREATE_CHANNEL:
			{
				// The order of these entries fixes the indexes 0, 1 and 2 tested in the click
				// listener.
				final CharSequence[] items = { getString(R.string.subscribpubchannel), getString(R.string.fromdevice), getString(R.string.fromweb) };				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.titlepopupdeviceweb));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.okpopupdeviceweb, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						if (item == 0)
						{
							selected_item_creation = 0;
							// With exactly one activated user the browser opens at once with that
							// email; with none or several the user first picks from the selection
							// dialog.
							if(DataGetter.getInstance().getActivatedUser() != null && DataGetter.getInstance().getActivatedUser().size() == 1)
							{
								LaunchGallery.launchBrowser(BrasaZo.this,LSPServerURL.HTTP_REQUEST_SUBSCRIE_PUBLIC_CHANNEL,DataGetter.getInstance().getActivatedUser().get(0).getEmail());
							}
							else
							{
								showLSPDialog(ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
							}
						}
						else if (item == 1)
						{
							selected_item_creation = 1;
							// The gallery's result comes back through onActivityResult, which
							// forwards it to LaunchGallery.
							LaunchGallery.getInstance().launchgallery(BrasaZo.this);
						}
						else if (item == 2)
						{
							selected_item_creation = 2;
							if (DataGetter.getInstance().getActivatedUser().size() == 1)
							{
								LaunchGallery.launchBrowser(BrasaZo.this, LSPServerURL.HTTP_REQUEST_SHOW_SHOW + "&", DataGetter.getInstance().getActivatedUser().get(0).getEmail());
							}
							else
							{
								showLSPDialog(ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
							}
						}
						// The choice dialog closes after any pick, including when the selection
						// dialog opens next.
						dialog.cancel();
					}
				});
				dialog = builder.create();
				break;
			}
				
			case ID_DIALOG_FEEDBACK:
			{
				AlertDialog.Builder dialog_feedback = new AlertDialog.Builder(this);
				dialog_feedback.setCancelable(false);
				dialog = dialog_new_feedback(dialog_feedback);
				break;
			}
			case ID_DIALOG_CHANNEL_CREATE_SELECT_USER:
			{
				// Managed dialogs are created once and reused, so the dialog is removed when it closes
				// and the click handler indexes the same list of users that it shows.
				final ArrayList<User> lUsers = DataGetter.getInstance().getActivatedUser();
				// Sized to the user count; an empty list gives a dialog with no entries, only the
				// button.
				CharSequence[] items_users = new CharSequence[lUsers.size()];
				int index = 0;
				for(User user : lUsers)
				{
					// Entries are filled in list order, so a tapped index maps straight to the
					// same index in lUsers.
					items_users[index] = user.getEmail();
					index++;
				}
				final CharSequence[] list_item = items_users;
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.create_channel_select_user_title));
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						removeDialog(ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
					}
				});
				builder.setPositiveButton(R.string.create_channel_select_user_nok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				builder.setItems(list_item, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						// Only choices 0 and 2 open this dialog; with any other value a tap just
						// closes it.
						if(selected_item_creation == 0)
						{
							LaunchGallery.launchBrowser(BrasaZo.this,LSPServerURL.HTTP_REQUEST_SUBSCRIE_PUBLIC_CHANNEL,lUsers.get(item).getEmail());
						}
						else if(selected_item_creation == 2)
						{
							LaunchGallery.launchBrowser(BrasaZo.this, LSPServerURL.HTTP_REQUEST_SHOW_SHOW + "&", lUsers.get(item).getEmail());
						}
						// cancel fires the cancel listener, which removes the dialog so the next
						// opening lists the current users.
						dialog.cancel();
					}
				});
				dialog = builder.create();
				break;
			}
			
			default:
				// Unknown ids yield null, which the platform treats as no dialog.
				dialog = null;
				break;
		}
		return dialog;
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
	}


	@Override
	protected void onResume()
	{
		// Cleared first so hideChannel and the back key treat the screen as active again.
		isStopped = false;
		super.onResume();
		
		showNotification();

		// The list is rebuilt on every resume, so channels hidden elsewhere drop out the next time
		// the screen appears.
		listOfChannel = (ArrayList<Channel>) getIntent().getSerializableExtra(LIST_OF_IMAGES);

		if (listOfChannel == null || listOfChannel.size() <= 0)
		{
			listOfChannel = new ArrayList<Channel>();
			
			for (Channel chan : DorvaDorApplication.getLignechaine())
			{
				// Only channels marked accepted are shown.
				if (chan.isAccepted())	listOfChannel.add(chan);				
			}
		}

		TAB_TEMP[0] = "";
		gadaptor_temp = new BrowGalleryAdaptor(this, TAB_TEMP, null, DorvaDorApplication.thumbmailServiceImagette, mBrokenThumbnailIDs);
		listOfThumbnails = new ArrayList<BrowGalleryAdaptor>();
		// One placeholder per channel keeps listOfThumbnails index-aligned with listOfChannel;
		// three channels give three references to the same gadaptor_temp.
		for (int i = 0; i < listOfChannel.size(); i++)
		{
			listOfThumbnails.add(gadaptor_temp);
		}

		// The lists above must be filled before build_display creates the adapter from them.
		build_display();
		onUserInteraction();
	}

	@Override
	protected void onPause()
	{
		isStopped = true;
		// The list background is cleared while the screen is paused.
		this.getListView().setBackgroundResource(0);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Log.i("tag", "msgdestroy");
		super.onDestroy();
		// stop le screen saver automatique
		veilleurHandler.removeCallbacks(run);
		
		// Cancels every pending parse task in the shared static list; null slots, left by
		// hideChannel, are skipped.
		if (BrowsingAdapter.listOfTask.size() > 0)
		{
			for (UserTask<Channel, Void, BrasaZoParser> task : BrowsingAdapter.listOfTask)	{	if (task != null)	task.cancel(true);	} 
		}

		// These static collections outlive the activity, so they are emptied here so a later
		// instance starts with empty lists.
		BrowsingAdapter.listOfTask.clear();
		listOfThumbnails.clear();
				
		DorvaDorApplication.thumbmailServiceImagette.purgeAll();
		DorvaDorApplication.thumbmailService.purgeAll();

		BrowsingAdapter.lastSelectedThumbnail.clear();
		
		// adapter is always set by build_display, which onResume calls.
		adapter.clear();listOfChannel = null;
		
		mBrokenThumbnailIDs.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to LaunchGallery first; then result 100 from the viewer, options or
		// comments screen finishes this one with 100, passing the code up the stack.
		LaunchGallery.getInstance().onActivityResult(requestCode, resultCode, data, this);
		
		if (requestCode == REQUEST_CODE_VIEWER && resultCode == 100)
		{
			setResult(100);
			finish();
		}

		if (requestCode == REQUEST_CODE_PARAM && resultCode == 100)
		{
			setResult(100);
			finish();
		}

		if (requestCode == REQUEST_CODE_COMMENTS && resultCode == 100)
		{
			setResult(100);
			finish();
		}
	}

	private void build_display()
	{
		showProgressBar(true);
		// Index of the last played channel, or 0 when none matches.
		int positionLC = getPositionLastPlayedChannel();

		getListView().setItemsCanFocus(true);

		// The adapter receives the two parallel lists and the row to highlight.
		adapter = new BrowsingAdapter(this, R.layout.elembrowsingmode, listOfChannel, listOfThumbnails, positionLC, getListView());

		getListView().setAdapter(adapter);

		// Scrolls to the last played channel, so it is visible when the screen opens.
		getListView().setSelection((positionLC));

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Positions past the channel list leave chan_clic and positionClic unchanged;
				// returning false lets the context menu still open.
				if (position < listOfChannel.size())
				{
					chan_clic = listOfChannel.get(position);
					positionClic = position;
				}
				return false;
			}
		});

		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// Only id 4 is offered, matching the hide case in onContextItemSelected.
				menu.add(0, 4, 0, R.string.menu_masquer);
			}
		});

		// Signals the adapter's shared handler after the list is set up.
		BrowsingAdapter.mHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
				break;

			case 4:

				// Falls through to the next case's break, so a hide also returns true.
				hideChannel(positionClic, chan_clic);

			case 2:
				;
				break;
			case 3:
				;
				break;
			default:
				// Ids outside 1 to 4 go to the default handling.
				return super.onContextItemSelected(item);
		}

		return true;
	}

	private void hideChannel(int position, Channel chan)
	{
		if (isStopped)
			return;

		// Each of the four per-row lists must contain position before any of them is changed.
		if (BrowsingAdapter.lastSelectedThumbnail.size() > 0 && position < BrowsingAdapter.listOfTask.size() && position < listOfThumbnails.size() && position < BrowsingAdapter.lastSelectedThumbnail.size())
		{
			synchronized (listOfThumbnails)
			{
				if (chan != null)
				{
					// The hidden state is also saved through updateCheck with the channel's id and
					// its owner's email.
					chan.setAccepted(false);
					
   					DataGetter.getInstance().updateCheck(chan.isAccepted(), chan.getId(), chan.getSpectateur().getEmail());

					synchronized (BrowsingAdapter.listOfTask)
					{
						// Every row from the hidden one to the end has its task cancelled and its
						// thumbnail and selection reset, because those rows move up one place. For
						// example, hiding row 1 of 4 resets slots 1 to 3, then removes slot 1,
						// leaving three rows whose slots 1 and 2 hold the placeholder.
						for (int i = position; i < listOfThumbnails.size(); i++)
						{
							if (BrowsingAdapter.listOfTask.get(i) != null)
								BrowsingAdapter.listOfTask.get(i).cancel(true);
							
							listOfThumbnails.set(i, gadaptor_temp);
							BrowsingAdapter.listOfTask.set(i, null);
							BrowsingAdapter.lastSelectedThumbnail.set(i, 0);
						}

						// The channel is removed by value and the other three lists by index,
						// leaving all four the same length.
						listOfChannel.remove(chan);
						BrowsingAdapter.lastSelectedThumbnail.remove(position);

						BrowsingAdapter.listOfTask.remove(position);
						listOfThumbnails.remove(position);

						// Signals the adapter to refresh after the removal.
						BrowsingAdapter.mHandler.sendEmptyMessage(0);
						
						synchronized (DorvaDorApplication.getLignechaine())
						{
							// Locked on the application's channel list while it refreshes.
							DorvaDorApplication.updateListOfchannel();
						}
					}
				}
			}
		}
	}

	private int getPositionLastPlayedChannel()
	{
		String idOfLastPlayed = DataGetter.getInstance().getLastPlayedChannel();
		int i = 0;
		for (Channel chan : listOfChannel)
		{
			// equals is called on the channel's id, so a null last-played id just never matches.
			if (chan.getIdOfBD().equals(idOfLastPlayed))
			{
				return i;
			}
			i++;
		}
		// An empty list or no match falls back to the first row.
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{

			// When opened from the screen saver, the first back press returns to it instead of
			// leaving.
			if (launchFromScreen && !isStopped)
			{
				launchFromScreen = false;
				isStopped = true;
				launchScreenSaver(null);
				return true;
			}
			else if (!launchFromScreen)
			{
				// Outside the screen-saver case, back simply closes this screen.
				finish();
				return true;
			}
			else if (!isStopped)
				return false;
		}
		// Reached for other keys, repeated back presses, or back when opened from the screen saver
		// while already stopped.
		return super.onKeyDown(keyCode, event);
	}

	public void launchScreenSaver(Channel chan)
	{
		// Marks the screen stopped before leaving, so hideChannel stays inactive until the next
		// resume.
		isStopped = true;
		Intent veilleur = new Intent(this, Veilleur.class);
		if (chan != null)
			veilleur.putExtra("IdChannelDebut", chan.getIdOfBD());
		else
			veilleur.putExtra("IdChannelDebut", "");
		veilleur.putExtra("modeSelection", 600);
		// Set to true only when this screen was not opened from the screen saver.
		veilleur.putExtra("information_To_Display", !launchFromScreen);
		setResult(100);
		startActivity(veilleur);
	}

	public void launchScreenSaverWithIDs(Channel chan, String pictID, String showID)
	{
		isStopped = true;
		Intent veilleur = new Intent(this, Veilleur.class);
		veilleur.putExtra("IdChannelDebut", chan.getIdOfBD());
		veilleur.putExtra("IdpictDebut", pictID);
		veilleur.putExtra("IdshowDebut", showID);
		// Unlike launchScreenSaver, this start names a picture and show and passes false for
		// CPlayAllow.
		veilleur.putExtra("CPlayAllow", false);
		veilleur.putExtra("modeSelection", 600);
		Log.e("tag", "id pict : " + pictID + " showid : " + showID);
		veilleur.putExtra("information_To_Display", !launchFromScreen);

		setResult(100);
		startActivity(veilleur);
	}
	
	private Dialog dialog_new_feedback(AlertDialog.Builder builder)
	{
		builder.setTitle(R.string.feedback_button_title);
		final View core_message = getLayoutInflater().inflate(R.layout.dialog_feedback, null);

		builder.setCancelable(true);
		builder.setView(core_message);
		builder.setPositiveButton(R.string.feedback_button_send, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The dialog is removed first so the next opening inflates a fresh, empty form.
				removeDialog(ID_DIALOG_FEEDBACK);
				String message = ((EditText) core_message.findViewById(R.id.feedback_edit)).getText().toString();
				boolean is_Anonymous = ((CheckBox) core_message.findViewById(R.id.feedback_annonymous)).isChecked();
				
				// Anonymous feedback, or feedback with no activated user, sends the literal text
				// "null"; otherwise the first activated user's email.
				String sender = "null";
				ArrayList<User> activatedUsers = DataGetter.getInstance().getActivatedUser();
				// Anonymous feedback, or feedback with no activated user, sends the literal text
				// "null" as sender; otherwise the first activated user's email is used.
				if(!is_Anonymous && activatedUsers != null && !activatedUsers.isEmpty())	sender = activatedUsers.get(0).getEmail();
														
				// An empty message or an offline device drops the feedback without notice.
				if (message.length() > 0 && DorvaDorApplication.isOnline(BrasaZo.this))
				{
					// The same fixed identifier fills channel, picture and show, with coordinates
					// 100 and 100.
					sendCommentary("1c553bb433109b710aa36f09aa260fee", "1c553bb433109b710aa36f09aa260fee", "1c553bb433109b710aa36f09aa260fee", message, 100, 100, sender, "contact@feedback.example");
				}
			}
		});

		builder.setNegativeButton(R.string.feedback_button_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel just closes the form; its typed text is not sent.
				if (dialog != null)
					dialog.cancel();
			}
		});

		return builder.create();
	}
	

	/**
	 * Send commentary to LSP server
	 * 
	 * @param message
	 */
	private void sendCommentary(final String channelID, final String pictID, final String showID, final String message, final int x, final int y,final String sender ,final String receipient)
	{
		// The device id arrives through a callback, so the request is built only after it is
		// known.
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() 
		{
			@Override
			public void onResult(final String deviceID) 
			{
				// The network request runs on its own thread rather than the UI thread.
				Thread t = new Thread(new Runnable()
				{

					public void run()
					{
						HttpClient httpClient = LSPHttpClient.getInstance().getHttpClient();
						HttpGet httget;
						try
						{
							// Turns off HTTP keep-alive for the whole process, not just this
							// request.
							System.setProperty("http.keepAlive", "false");
							// Message, sender and recipient are URL-encoded; the ids and
							// coordinates are inserted unchanged.
							final String commentToSend = LSPServerURL.HTTP_REQUEST_OFFLINE_COMMENTARY + "deviceId=" + deviceID 
									+"&channelId="+ channelID + "&showId="+ showID + "&pictureId="+  pictID + "&message="+ URLEncoder.encode(message, "utf-8") +
									"&coordX="+x +"&coordY="+y +"&sender="+ URLEncoder.encode(sender, "utf-8") +"&recipient="+ URLEncoder.encode(receipient, "utf-8");
							
							httget = new HttpGet(commentToSend);

							// The response is not read; only exceptions are logged.
							httpClient.execute(httget);
						}
						catch (FileNotFoundException fnfe)
						{
							fnfe.printStackTrace();
							Log.e("Commentary_clist", "send to server fnfe: " + fnfe);
						}
						catch (UnknownHostException uhe)
						{
							uhe.printStackTrace();
							Log.e("Commentary_clist", "send to server uhe : " + uhe);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Log.e("Commentary_clist", "send to server e : " + e);
						}
						finally
						{
							// The client's connection manager is shut down after every attempt,
							// whether it succeeded or failed.
							httpClient.getConnectionManager().shutdown();
							Log.e("Commentary_clist", "send to server over");
						}
					}
				});
				t.start();
			}
		});
	}
	
	public void showProgressBar(boolean load)
	{
		// Drives the indeterminate progress indicator requested in onCreate.
		setProgressBarIndeterminateVisibility(load);
	}

	public Channel getChan_clic() {
		return chan_clic;
	}

	public void setChan_clic(Channel chanClic) {
		chan_clic = chanClic;
	}
}
