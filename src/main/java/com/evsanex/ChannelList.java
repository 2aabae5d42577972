/*
 * Shows the user's channels in a list activity, keeps them in step with the server, and hosts the
 * dialogs for channel details, access codes, deletion, creation and feedback. rafraichir runs on a
 * worker thread that has its own Looper. For each activated user it parses that user's channel XML
 * with ParserChaine, then hands the removal of vanished channels to the UI thread through a
 * FutureTask and waits for it to finish. It then starts a ChannelGetterTask, given mHandler, for
 * each accepted channel that needs an update. mHandler closes a refresh once no channel in
 * listOfChannel is still refreshing, reloads the list from DorvaDorApplication, and may call
 * rafraichir again up to NB_MAX_REFRESH_AFTER_CRASH times. Static fields hold state shared by
 * every instance: the refresh flag, the pause flag, the channel last clicked (chaine_clic) that
 * menus and dialogs act on, and the last dialog built. The current listOfChannel object is the
 * lock for most reads and writes of the list.
 */
package com.evsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasazo.BrasaZo;
import com.welvolia.LaunchGallery;
import com.dorlelor.LSPHttpClient;
import com.database.DataGetter;
import com.dorvador.LaunchPlayer;
import com.dorvador.DorvaDorApplication;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.dorvador.widget.ActionBar;
import com.dorvador.widget.HomeAction;
import com.dorvador.widget.RefreshAction;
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
import com.utils.data.Channel;
import com.utils.thumbnails.ThumbnailFactory;
import com.utils.thumbnails.ThumbnailService;
import com.utils.thumbnails.URLThumbnailID;
import com.xml.ParserChaine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ChannelList extends DorvaDorListActivity
{
	/**
	 * Boolean intent extra read by buildDisplay. When it is true, ACT_USER_TO_REFRESH names the
	 * user passed to DataGetter.getUser, and only that user's channels are refreshed instead of
	 * every activated user's.
	 */
	public static final String								ACT_REFRESH_USER							= "refreshOneUser";
	public static final String								ACT_USER_TO_REFRESH							= "userToRefresh";
	/**
	 * mHandler treats both message codes the same way. Either one can close a refresh, but only
	 * while refresh_encours is true; otherwise it just triggers a redraw.
	 */
	public static final int									CHANNEL_LIST_REFRESH						= 10000;
	public static final int									CHANNEL_LIST_END_REFRESH					= 20000;
	/**
	 * Dialog ids passed to showLSPDialog. CANT_LAUNCH_NO_CHAN, SUPPR_ERROR, NO_SD and
	 * CODE_INCORRECT_SIZE are shown at once through LSPDialogManager; the rest go through
	 * showDialog and onCreateDialog. Dialog ids and request codes live in separate spaces, so
	 * sharing the value 11 with REQUEST_CODE_VIEWER causes no clash.
	 */
	private static final int								ID_DIALOG_SUPPR								= 0;
	private static final int								ID_DIALOG_SUPPR_ERROR						= 1;
	private static final int								ID_DIALOG_DETAIL_CHANNEL					= 2;
	private static final int								ID_DIALOG_CANT_LAUNCH_NO_CHAN				= 4;
	public static final int									ID_DIALOG_CHANNEL_CODE						= 7;
	private static final int								ID_DIALOG_CHANNEL_CODE_INCORRECT_SIZE		= 8;
	private static final int								ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL		= 9;
	private static final int								ID_DIALOG_CHANNEL_CREATE_CHANNEL			= 11;
	private static final int								ID_DIALOG_SUPPR_COMPLETELY					= 12;
	private static final int								ID_DIALOG_FEEDBACK							= 13;
	private static final int								ID_DIALOG_CHANNEL_CREATE_SELECT_USER		= 14;
	/**
	 * Static, so it is shared by every instance. beginRefresh sets it and mHandler clears it when
	 * the last channel stops refreshing; while it is true, rafraichir only shows a toast.
	 */
	public static boolean									refresh_encours								= false;
	/**
	 * True from onPause until the next onResume.
	 */
	public static boolean									inPause										= false;
	/**
	 * Remembers which entry of the creation dialog was picked: 0 subscribe to a public channel, 1
	 * device gallery, 2 web. The user-selection dialog reads it to choose the URL to open, and it
	 * handles only 0 and 2.
	 */
	private static int										selected_item_creation						= 0;
	/**
	 * Request codes matched in onActivityResult. A result of 100 from any of these three screens
	 * makes this activity finish with result 100 as well.
	 */
	private static final int								REQUEST_CODE_VIEWER							= 11;
	private static final int								REQUEST_CODE_PARAM							= 20;
	private static final int								REQUEST_CODE_COMMENTS						= 36;
	/**
	 * beginRefresh shows this dialog when external storage is not mounted, but the refresh still
	 * goes ahead.
	 */
	private static final int								ID_DIALOG_NO_SD								= 6;
	/**
	 * rafraichir starts a refresh only while nb_refresh_done_after_crash is below this cap.
	 * mHandler raises the counter each time it re-runs rafraichir because needToRefreshAgain is
	 * set, and resets it to 0 when a refresh ends with no re-run asked for. Example: with the
	 * counter at 4 and a re-run requested, the handler raises it to 5 and calls rafraichir, which
	 * then starts nothing.
	 */
	private static final int								NB_MAX_REFRESH_AFTER_CRASH					= 5;
	/**
	 * Each instance adds itself here in onCreate, before super.onCreate runs.
	 */
	public static ArrayList<Activity>						thisactivity								= new ArrayList<Activity>();

	/**
	 * Holds the dialog built most recently by onCreateDialog or by the SUPPR_ERROR branch of
	 * showLSPDialog. The detail image's click listener cancels it before launching the channel.
	 */
	private static Dialog									dialog										= null;
	/**
	 * Set by list clicks, long clicks, showDialogDetail and activateChannel. The context menu and
	 * most dialog callbacks read it only when they run, so they act on whichever channel was
	 * clicked last.
	 */
	private static Channel									chaine_clic;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	private static ChannelList								activity;
	/**
	 * onCreate points this at the application's thumbmailServiceImagette. It stays null until the
	 * first onCreate.
	 */
	private static ThumbnailService							thumbmailService;
	/**
	 * Width of the default display in pixels, stored by onCreate.
	 */
	private static int										largeurScreen;
	/**
	 * Built in onCreate over the list object that listOfChannel held at that moment.
	 */
	private ChaineAdapter									adapter;
	/**
	 * Replaced by DorvaDorApplication.getLignechaine in several places, so each synchronized block
	 * locks whichever list object is current when the block is entered.
	 */
	private ArrayList<Channel>								listOfChannel;
	/**
	 * Set when the channel list came back empty or the first parsed entry was null; mHandler reads
	 * it to decide whether to call rafraichir again.
	 */
	private boolean											needToRefreshAgain;
	/**
	 * Counts automatic re-runs of rafraichir for the current refresh, checked against
	 * NB_MAX_REFRESH_AFTER_CRASH.
	 */
	private int												nb_refresh_done_after_crash;

	/**
	 * Built with the no-argument Handler constructor while the activity is being constructed, so
	 * it is bound to that thread's Looper and handleMessage runs there. Every message first
	 * cancels the background service's alarm and ends with a redraw through refresh().
	 */
	private final Handler									mHandler									= new Handler()
																										{
																											@Override
																											public void handleMessage(
																													final Message msg)
																											{
																												try
																												{
																													if (ChannelList.this
																															.getBackgroundService() != null)
																													{
																														ChannelList.this
																																.getBackgroundService()
																																.cancelAlarm();
																													}
																													// Only an end message, or a ChannelGetterTask message,
																													// received while a refresh is running can finish it.
																													// Any other message, or a late one, only reaches the
																													// list redraw at the bottom.
																													if ((msg.what == CHANNEL_LIST_END_REFRESH || msg.what == CHANNEL_LIST_REFRESH)
																															&& refresh_encours)
																													{
																														// A single channel still flagged as refreshing keeps
																														// the refresh open. With N ChannelGetterTasks
																														// running, only a message that arrives after all N
																														// have cleared their flag closes it.
																														boolean refreshFinish = true;
																														synchronized (ChannelList.this.listOfChannel)
																														{
																															for (final Channel forChan : ChannelList.this.listOfChannel)
																															{
																																if (forChan
																																		.isRefreshing())
																																{
																																	refreshFinish = false;
																																	break;
																																}
																															}
																														}
																														if (refreshFinish)
																														{
																															// Updates the notification, clears the running flag
																															// and hides the progress spinner before the list is
																															// reloaded.
																															ChannelList.this
																																	.showNotification();
																															refresh_encours = false;
																															ChannelList.this
																																	.setProgressBarIndeterminateVisibility(false);
																															ChannelList.this.onUserInteraction();
																															// Rebuilds the application's channel list and order,
																															// then switches this activity to the new list
																															// object. Every step below works on that new list.
																															DorvaDorApplication
																																	.updateListOfchannel();
																															DorvaDorApplication
																																	.updateOrder();
																															ChannelList.this.listOfChannel = DorvaDorApplication
																																	.getLignechaine();
																															ChannelList.this
																																	.refresh();
																															// Once the cap is reached, no more re-runs are made.
																															// Below the cap, a pending re-run raises the counter
																															// and restarts the refresh for all activated users.
																															if (ChannelList.this.nb_refresh_done_after_crash >= NB_MAX_REFRESH_AFTER_CRASH)
																															{
																																ChannelList.this.needToRefreshAgain = false;
																															}
																															else if (ChannelList.this.needToRefreshAgain
																																	&& (ChannelList.this.nb_refresh_done_after_crash < NB_MAX_REFRESH_AFTER_CRASH))
																															{
																																ChannelList.this.nb_refresh_done_after_crash++;
																																ChannelList.this
																																		.rafraichir(DataGetter
																																				.getInstance()
																																				.getActivatedUser());
																															}
																															// Runs only when no re-run was started. It redraws,
																															// resets the counter, and offers the no-channel
																															// dialog if the reloaded list is empty.
																															if (!ChannelList.this.needToRefreshAgain)
																															{
																																ChannelList.this
																																		.refresh();
																																// we are not in an critic situation,
																																// we can so reset restarting position
																																ChannelList.this.nb_refresh_done_after_crash = 0;
																																if (ChannelList.this.listOfChannel
																																		.isEmpty())
																																{
																																	ChannelList.this
																																			.showLSPDialog(ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL);
																																}
																															}
																															// Cleared in every case. A re-run started above must
																															// set it again, through deleteOldChannels or through
																															// the empty-list branch of rafraichir, to ask for
																															// another one.
																															ChannelList.this.needToRefreshAgain = false;
																														}
																													}
																													// Reached by every message, including late ones and
																													// ones with other codes, so the list is always
																													// redrawn.
																													ChannelList.this
																															.refresh();
																												}
																												catch (final Exception e)
																												{}
																											}
																										};

	/**
	 * Init globals variables, and display the activity list.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// A window feature has to be requested before any content view is set, so this comes
		// before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		ChannelList.thisactivity.add(this);
		super.onCreate(savedInstanceState);
		try
		{
			ChannelList.activity = this;
			// Reads the display width once and stores it in the static largeurScreen for
			// getLargeurScreen.
			final DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ChannelList.setLargeurScreen(metrics.widthPixels);
			this.setProgressBarIndeterminateVisibility(false);
			// If inflating the layout or building the action bar runs out of memory, both
			// thumbnail caches are purged and setup continues without the action bar being
			// completed.
			try
			{
				this.setContentView(R.layout.list_chaine);
				this.setTitle(R.string.title_chaine_activity);
				final ActionBar actbar = (ActionBar) this.findViewById(R.id.actionbar);
				actbar.setTitle(R.string.title_channellist);
				// The refresh action gets a reference to this activity, and the preferences action
				// starts Option for a result under REQUEST_CODE_PARAM.
				final RefreshAction act = new RefreshAction();
				act.setChannelList(this);
				actbar.setHomeAction(new HomeAction(this));
				actbar.addAction(new ActionBar.IntentAction(this, new Intent(this, Option.class),
						R.drawable.ic_menu_preferences_small, REQUEST_CODE_PARAM, 0));
				actbar.addAction(act);
			}
			catch (final OutOfMemoryError e1)
			{
				DorvaDorApplication.thumbmailServiceImagette.purgeAll();
				DorvaDorApplication.thumbmailService.purgeAll();
				System.gc();
			}
			ChannelList.thumbmailService = DorvaDorApplication.thumbmailServiceImagette;
			this.listOfChannel = DorvaDorApplication.getLignechaine();
			// The adapter wraps the list read on the line above. needToRefreshAgain and the re-run
			// counter start clear for each creation.
			this.adapter = new ChaineAdapter(this, R.layout.list_item_chaine, this.listOfChannel);
			this.needToRefreshAgain = false;
			this.nb_refresh_done_after_crash = 0;
			// A footer row follows the channel rows and opens the create-channel dialog. Because
			// of it, a position equal to or above listOfChannel.size() belongs to the footer,
			// which is why the item listeners check the position before indexing.
			final LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = li.inflate(R.layout.list_item_chaine_own, null, false);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					ChannelList.this.showLSPDialog(ID_DIALOG_CHANNEL_CREATE_CHANNEL);
				}
			});
			// The footer is added before setListAdapter, because older platform versions accept
			// footer views only before an adapter is set.
			this.getListView().addFooterView(view);
			this.setListAdapter(this.adapter);
			this.buildDisplay();
		}
		catch (final OutOfMemoryError e1)
		{
			// If setup runs out of memory outside the inner guard, both caches are purged, garbage
			// collection is requested, and the whole of onCreate runs again with the same bundle.
			DorvaDorApplication.thumbmailService.purgeAll();
			DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			System.gc();
			this.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			// Both thumbnail caches are emptied on every resume, and the list is reloaded from the
			// application before it is redrawn.
			DorvaDorApplication.thumbmailService.purgeAll();
			DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			ChannelList.inPause = false;
			this.listOfChannel = DorvaDorApplication.getLignechaine();
			this.refresh();
			// Shows the loading notification while a refresh is running, and showNotification
			// otherwise.
			if (ChannelList.refresh_encours)
			{
				this.showNotificationLoading();
			}
			else
			{
				this.showNotification();
			}
			this.refresh();
			// While the list is visible, the background service is stopped and its alarm
			// cancelled.
			if (this.getBackgroundService() != null)
			{
				this.getBackgroundService().stopBackground();
				this.getBackgroundService().cancelAlarm();
			}
			this.onUserInteraction();
			super.onResume();
			this.refresh();
		}
		catch (final Exception e)
		{}
	}

	@Override
	protected void onPause()
	{
		// Marks the list as paused for code that reads the public static flag.
		ChannelList.inPause = true;
		super.onPause();
	}

	/**
	 * Free array adapter.
	 */
	@Override
	protected void onDestroy()
	{
		// Empties the adapter and detaches it from the list view before the activity is torn down.
		this.adapter.clear();
		this.setListAdapter(null);
		super.onDestroy();
	}

	/**
	 * Create the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// The submenu ids 1, 2, 4, 5, 6 and 7 are the values that onOptionsItemSelected switches
		// on.
		final SubMenu lecture = menu.addSubMenu(Menu.NONE, 1, Menu.NONE, R.string.menu_channelOverview);
		lecture.setIcon(MenuDrawableCache.getInstance().getDrawableChanOvrview(this));
		final SubMenu spect = menu.addSubMenu(Menu.NONE, 2, Menu.NONE, R.string.menu_spect);
		spect.setIcon(MenuDrawableCache.getInstance().getDrawableCompte(this));
		final SubMenu param = menu.addSubMenu(Menu.NONE, 4, Menu.NONE, R.string.menu_pram);
		param.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));
		final SubMenu coms = menu.addSubMenu(Menu.NONE, 5, Menu.NONE, R.string.menu_commentary);
		coms.setIcon(MenuDrawableCache.getInstance().getDrawableComentary(this));
		final SubMenu feedback = menu.addSubMenu(Menu.NONE, 6, Menu.NONE, R.string.feedback_button_title);
		feedback.setIcon(MenuDrawableCache.getInstance().getDrawableFeedBack(this));
		final SubMenu quit = menu.addSubMenu(Menu.NONE, 7, Menu.NONE, R.string.menu_quit);
		quit.setIcon(MenuDrawableCache.getInstance().getDrawableClose(this));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Associate menu items contract.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean res = false;
		switch (item.getItemId())
		{
			case ID_DIALOG_CHANNEL_CREATE_CHANNEL:

				res = true;
				break;
			case ID_DIALOG_SUPPR_COMPLETELY:
				res = true;
			break;

		}
		switch (item.getItemId())
		{
			// Passes only the accepted channels to BrasaZo under the extra "ListeImage". It then
			// sets result 100 and finishes, so this list leaves the back stack.
			case 1:
				final Intent channelOver = new Intent(this, BrasaZo.class);
				final ArrayList<Channel> localListChan = new ArrayList<Channel>();
				for (final Channel chanTemp : this.listOfChannel)
				{
					if (chanTemp.isAccepted())
					{
						localListChan.add(chanTemp);
					}
				}
				channelOver.putExtra("ListeImage", localListChan);
				this.setResult(100);
				this.startActivity(channelOver);
				this.finish();
				res = true;
				break;
			// The user viewer is started for a result; its result codes 100 and 101 are handled in
			// onActivityResult.
			case 2:
				final Intent spectIntent = new Intent(this, ViewUserActivity.class);
				this.startActivityForResult(spectIntent, REQUEST_CODE_VIEWER);
				res = true;
				break;
			// Refreshes the channels of all activated users.
			case 3:
				this.rafraichir(DataGetter.getInstance().getActivatedUser());
				res = true;
				break;
			case 4:
				final Intent optionItent = new Intent(this, Option.class);
				this.startActivityForResult(optionItent, REQUEST_CODE_PARAM);
				res = true;
				break;
			case 5:
				final Intent commentIntent = new Intent(this, Listcommentary.class);
				this.startActivityForResult(commentIntent, REQUEST_CODE_COMMENTS);
				res = true;
				break;
			case 6:
				this.showLSPDialog(ID_DIALOG_FEEDBACK);
				res = true;
				break;
			// Sets result 100, sends the task to the background and finishes.
			case 7:
				this.setResult(100);
				this.moveTaskToBack(true);
				this.finish();
				res = true;
				break;
		}
		return res;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// LaunchGallery sees every result first, including the gallery pick started from the
		// creation dialog, before the request codes below are checked.
		LaunchGallery.getInstance().onActivityResult(requestCode, resultCode, data, this);
		if (requestCode == REQUEST_CODE_VIEWER)
		{
			// Result 101 from the viewer only redraws; result 100 closes this activity with the
			// same result.
			if (resultCode == 101)
			{
				this.refresh();
			}
			if (resultCode == 100)
			{
				this.setResult(100);
				this.finish();
			}
		}
		if (requestCode == REQUEST_CODE_PARAM)
		{
			if (resultCode == 100)
			{
				this.setResult(100);
				this.finish();
			}
		}
		if (requestCode == REQUEST_CODE_COMMENTS)
		{
			if (resultCode == 100)
			{
				this.setResult(100);
				this.finish();
			}
		}
	}

	/**
	 * Wires the list's click, long-click and context-menu handlers, reloads the channel list, and
	 * starts the first refresh when needed. Any exception here is swallowed, leaving the list as
	 * it stood.
	 */
	private void buildDisplay()
	{
		try
		{
			// Cleared so that a context menu opened before any long click shows no channel items.
			ChannelList.chaine_clic = null;
			this.getListView().setClickable(true);
			this.getListView().setLongClickable(true);
			this.getListView().setItemsCanFocus(true);
			this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Returning false leaves the long click unconsumed, so the list view goes on to build
			// the context menu. The menu listener then reads the channel stored here.
			this.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
						final long id)
				{
					synchronized (ChannelList.this.listOfChannel)
					{
						if (position < ChannelList.this.listOfChannel.size())
						{
							ChannelList.chaine_clic = ChannelList.this.listOfChannel.get(position);
						}
						return false;
					}
				}
			});
			// A plain click launches the screensaver starting at the clicked channel's database
			// id, and only when that channel is accepted.
			this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
				{
					synchronized (ChannelList.this.listOfChannel)
					{
						if (position < ChannelList.this.listOfChannel.size())
						{
							ChannelList.chaine_clic = ChannelList.this.listOfChannel.get(position);
							// launch this channel only if it's accepted
							if (ChannelList.chaine_clic.isAccepted())
							{
								ChannelList.this.launchScreenSaver(DataGetter.getInstance().getID(
										ChannelList.chaine_clic.getId(), ChannelList.chaine_clic.getSpectateur()
												.getEmail()));
							}
						}
					}
				}
			});
			// Builds the menu from chaine_clic. For example, an accepted, editable channel that
			// has a code gets items 1, 8, 2, 4, 5 and 6, while a channel that is not accepted gets
			// 2, 4 and 7, plus 8 and 5 when those apply.
			this.getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
			{
				@Override
				public void onCreateContextMenu(final ContextMenu menu, final View v,
						final ContextMenu.ContextMenuInfo menuInfo)
				{
					if (ChannelList.chaine_clic != null)
					{
						if (ChannelList.chaine_clic.isAccepted())
						{
							menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_lancer);
						}
						if (ChannelList.chaine_clic.isEditable())
						{
							menu.add(Menu.NONE, 8, Menu.NONE, R.string.menu_diffuser);
						}
						menu.add(Menu.NONE, 2, Menu.NONE, R.string.det_title);
						menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_suppr);
						if (ChannelList.chaine_clic.isHasCode())
						{
							menu.add(Menu.NONE, 5, Menu.NONE, R.string.menu_code);
						}
						if (ChannelList.chaine_clic.isAccepted())
						{
							menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_desactivate);
						}
						else
						{
							menu.add(Menu.NONE, 7, Menu.NONE, R.string.menu_activate);
						}
					}
				}
			});
			// The lock is taken on the current list, which is then replaced inside the block by
			// the freshly rebuilt one.
			synchronized (this.listOfChannel)
			{
				final Intent intent = this.getIntent();
				DorvaDorApplication.updateListOfchannel();
				this.listOfChannel = DorvaDorApplication.getLignechaine();
				this.refresh();
				// refresh a single user if the intent asks for it
				if (intent.getBooleanExtra(ChannelList.ACT_REFRESH_USER, false))
				{
					final ArrayList<User> temp = new ArrayList<User>();
					// The user may not be found; rafraichir skips null entries in the list it
					// receives.
					final User user = DataGetter.getInstance().getUser(
							intent.getStringExtra(ChannelList.ACT_USER_TO_REFRESH));
					temp.add(user);
					this.rafraichir(temp);
				}
				else
				{
					// On first display, an empty list triggers a refresh for every activated user.
					if (this.listOfChannel.isEmpty())
					{
						this.rafraichir(DataGetter.getInstance().getActivatedUser());
					}
				}
			}
		}
		catch (final Exception e)
		{}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			// Launches the screensaver from its own start position, since no channel id is passed.
			case 1: // launch
				this.launchScreenSaver(null);
				return true;
			case 2: // show details
				this.showLSPDialog(ID_DIALOG_DETAIL_CHANNEL);
				break;
			// Id 3 is not added to the context menu here and does nothing.
			case 3: // update
				break;
			case 4: // suppr
				this.showLSPDialog(ChannelList.ID_DIALOG_SUPPR);
				break;
			case 5: // show code
				this.showLSPDialog(ChannelList.ID_DIALOG_CHANNEL_CODE);
				break;
			// Deactivation only applies to an accepted channel that is not refreshing. It updates
			// the database before the in-memory flag, then redraws.
			case 6:// desative chan
				if (!ChannelList.chaine_clic.isRefreshing() && ChannelList.chaine_clic.isAccepted())
				{
					DataGetter.getInstance().updateCheck(false, ChannelList.chaine_clic.getId(),
							ChannelList.chaine_clic.getSpectateur().getEmail());
					ChannelList.chaine_clic.setAccepted(false);
					this.refresh();
				}
				break;
			case 7: // active
				this.activateChannel(ChannelList.chaine_clic);
				break;
			case 8: // diffuser
				// Opens the publish page in a browser, with the account's auth string and the
				// channel id appended to the request URL.
				final Intent i = new Intent("android.intent.action.VIEW");
				final Uri u = Uri.parse(LSPServerURL.HTTP_REQUEST_PUBLISH_CHANNELS + "encryptedAccountId="
						+ ChannelList.chaine_clic.getSpectateur().getAuth_string() + "&encryptedChannelId="
						+ ChannelList.chaine_clic.getId());
				i.setData(u);
				this.startActivity(i);
				break;
			// Ids not handled here go to the superclass. The handled ids fall through to return
			// true.
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Open a custom AlertDialog.
	 * Here is a list of som of our dialogs.
	 * 
	 * @param id
	 *            the asked dialog.
	 */
	private void showLSPDialog(final int id)
	{
		// Four simple dialogs are shown right away with buttons that do nothing. Any other id goes
		// to showDialog unless the activity is finishing. showDialog caches the dialog by id, so
		// onCreateDialog builds it again only after removeDialog has been called for that id.
		switch (id)
		{
			case ChannelList.ID_DIALOG_CANT_LAUNCH_NO_CHAN:
				LSPDialogManager.simpleDialog(this, R.string.diag_cant_launch, R.string.diag_cant_launch_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{}
						});
			break;
			case ChannelList.ID_DIALOG_SUPPR_ERROR:
				ChannelList.dialog = LSPDialogManager.simpleDialog(this, R.string.suppr_chaines_error,
						R.string.suppr_chaines_error_OK, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{}
						});
			break;
			case ID_DIALOG_NO_SD:
				LSPDialogManager.simpleDialog(this, R.string.info_dialog_noSD, R.string.info_dialog_noSD_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{}
						});
			break;
			case ID_DIALOG_CHANNEL_CODE_INCORRECT_SIZE:
				LSPDialogManager.simpleDialog(this, R.string.info_dialog_CodeSizeIncorrectTitle,
						R.string.info_dialog_CodeSizeIncorrectMessage, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{}
						});
			break;
			default:
				if (!this.isFinishing())
				{
					this.showDialog(id);
				}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// Reset first, so an id with no branch below returns null.
		ChannelList.dialog = null;
		try
		{
			switch (id)
			{
				// The delete confirmation is only cancelled, never removed, so the cached dialog
				// is reused. That works because its buttons read chaine_clic when they are
				// clicked.
				case ChannelList.ID_DIALOG_SUPPR:
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						builder.setMessage(R.string.suppr_chaines);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.suppr_chaines_OK, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{
								if (dialog != null)
								{
									dialog.cancel();
								}
								// An editable channel whose type is not "personal" leads to a
								// second dialog that asks whether to delete it from the server as
								// well. Any other channel is unsubscribed and deleted locally at
								// once.
								if (ChannelList.chaine_clic.isEditable()
										&& !ChannelList.chaine_clic.getType().equals("personal"))
								{
									ChannelList.this.showLSPDialog(ID_DIALOG_SUPPR_COMPLETELY);
								}
								else
								{
									// The server request runs on its own thread once the device id
									// arrives. The local database row, the channel's folder and
									// the list entry are removed right away without waiting for
									// it.
									ChannelList.this.unsubscribeChannel(ChannelList.chaine_clic.getSpectateur().getEmail(), ChannelList.chaine_clic.getSpectateur().getAuth_string(), ChannelList.chaine_clic.getId());
									DataGetter.getInstance().delete_channelAndPict(
											ChannelList.chaine_clic.getId(),
											ChannelList.chaine_clic.getSpectateur().getEmail());
									DorvaDorApplication.deleteFolderFromChannel(ChannelList.this,
											ChannelList.chaine_clic);
									synchronized (ChannelList.this.listOfChannel)
									{
										try
										{
											ChannelList.this.listOfChannel.remove(ChannelList.chaine_clic);
										}
										catch (final Exception e)
										{}
										ChannelList.this.refresh();
									}
								}
							}
						});
						builder.setNegativeButton(R.string.suppr_chaines_NOK, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{
								if (dialog != null)
								{
									dialog.cancel();
								}
							}
						});
						ChannelList.dialog = builder.create();
					}
					catch (final Exception e2)
					{}
				}
				break;
				// Both closing paths remove the detail dialog, so the next showDialogDetail builds
				// it again with the newly selected channel.
				case ChannelList.ID_DIALOG_DETAIL_CHANNEL:
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						builder.setCancelable(true);
						builder.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(final DialogInterface dialog)
							{
								ChannelList.this.removeDialog(ChannelList.ID_DIALOG_DETAIL_CHANNEL);
							}
						});
						ChannelList.dialog = this.dialog_detail_channel(builder);
					}
					catch (final Exception e2)
					{}
				}
				break;
				case ChannelList.ID_DIALOG_CHANNEL_CODE:
				{
					// The typed code lives in the inflated layout. Because the negative button
					// only cancels, the cached dialog keeps its text for the next time it is
					// shown.
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						builder.setTitle(R.string.info_dialog_ChannelCodeTitle);
						final View core_message = this.getLayoutInflater().inflate(R.layout.channel_code, null);
						final EditText code = (EditText) core_message.findViewById(R.id.code_text);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.info_dialog_ChannelCode_ok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int id)
									{
										// The dialog is removed before the code is checked. An
										// empty code, a code longer than four characters, or no
										// selected channel leads to the size dialog instead.
										// Example: "12345" has length 5 and is rejected.
										ChannelList.this.removeDialog(ChannelList.ID_DIALOG_CHANNEL_CODE);
										// Attention il faut s'assurer que le code ne soit pas vide
										// et inferieur à 4 cara et supérieur à 1
										if (code.length() >= 1 && code.length() <= 4 && ChannelList.chaine_clic != null)
										{
											// Stores the code against the channel's database id,
											// then refreshes that single channel if it is not
											// already refreshing and its owner is active.
											DataGetter.getInstance().updatedateCode(
													ChannelList.chaine_clic.getIdOfBD(),
													code.getText().toString());
											if (!ChannelList.chaine_clic.isRefreshing()
													&& ChannelList.chaine_clic.getSpectateur().isActiver())
											{
												ChannelList.this.rafraichirOneChannel(ChannelList.chaine_clic);
											}
										}
										else
										{
											ChannelList.this
													.showLSPDialog(ID_DIALOG_CHANNEL_CODE_INCORRECT_SIZE);
										}
									}
								});
						builder.setNegativeButton(R.string.info_dialog_ChannelCode_Nok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int id)
									{
										if (dialog != null)
										{
											dialog.cancel();
										}
									}
								});
						builder.setView(core_message);
						ChannelList.dialog = builder.create();
					}
					catch (final Exception e2)
					{}
				}
				break;
				case ChannelList.ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL:
				{
					// The three buttons are labelled from resources and each removes the dialog.
					// The neutral one opens the subscribe page for the first stored user, the
					// positive one retries the refresh, and the negative one only closes.
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						builder.setMessage(R.string.info_dialog_have_no_chan);
						builder.setCancelable(true);
						builder.setNeutralButton(R.string.info_dialog_have_no_chan_ok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int id)
									{
										ChannelList.this.removeDialog(ChannelList.ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL);
										final ArrayList<User> listOfUsers = DataGetter.getInstance().getUser();
										final String url = LSPServerURL.HTTP_REQUEST_CHANNEL_SUBSCRIBE
												+ listOfUsers.get(0).getAuth_string();
										ChannelList.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								});
						builder.setPositiveButton(R.string.info_dialog_have_no_chan_Neut,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										ChannelList.this.removeDialog(ChannelList.ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL);
										ChannelList.this.rafraichir(DataGetter.getInstance().getActivatedUser());
									}
								});
						builder.setNegativeButton(R.string.info_dialog_have_no_chan_Nok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										ChannelList.this.removeDialog(ChannelList.ID_DIALOG_CHANNEL_USERS_HAVENO_CHANNEL);
									}
								});
						ChannelList.dialog = builder.create();
					}
					catch (final Exception e2)
					{}
				}
				break;
				case ChannelList.ID_DIALOG_CHANNEL_CREATE_CHANNEL:
				{
					// The item order fixes the meaning of the index in the click handler: 0
					// subscribe public, 1 device gallery, 2 web.
					final CharSequence[] items =
					{ ChannelList.this.getString(R.string.subscribpubchannel),
							ChannelList.this.getString(R.string.fromdevice),
							ChannelList.this.getString(R.string.fromweb) };
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						builder.setTitle(ChannelList.this.getString(R.string.titlepopupdeviceweb));
						builder.setCancelable(true);
						builder.setPositiveButton(R.string.okpopupdeviceweb, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int which)
							{
								dialog.cancel();
							}
						});
						builder.setItems(items, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int item)
							{
								// subscribe to a public channel
								if (item == 0)
								{
									selected_item_creation = 0;
									// With exactly one activated user, the browser opens at once
									// with that user's email. With zero or several users, the
									// user-selection dialog opens and reads
									// selected_item_creation.
									if (DataGetter.getInstance().getActivatedUser().size() == 1)
									{
										LaunchGallery.launchBrowser(ChannelList.this,
												LSPServerURL.HTTP_REQUEST_SUBSCRIE_PUBLIC_CHANNEL, DataGetter
														.getInstance().getActivatedUser().get(0).getEmail());
									}
									else
									{
										ChannelList.this.showLSPDialog(ChannelList.ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
									}
								}
								// create from the device gallery
								else if (item == 1)
								{
									selected_item_creation = 1;
									LaunchGallery.getInstance().launchgallery(ChannelList.this);
								}
								// create from the web
								else if (item == 2)
								{
									selected_item_creation = 2;
									if (DataGetter.getInstance().getActivatedUser().size() == 1)
									{
										LaunchGallery.launchBrowser(ChannelList.this,
												LSPServerURL.HTTP_REQUEST_SHOW_SHOW + "&", DataGetter.getInstance()
														.getActivatedUser().get(0).getEmail());
									}
									else
									{
										ChannelList.this.showLSPDialog(ChannelList.ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
									}
								}
								// The creation dialog is closed after any choice.
								dialog.cancel();
							}
						});
						ChannelList.dialog = builder.create();
					}
					catch (final Exception e2)
					{}
				}
				break;
				// The positive answer asks the server to delete the whole channel as well as the
				// subscription. The negative answer only unsubscribes and deletes locally, and
				// sends no deleteChannel request.
				case ChannelList.ID_DIALOG_SUPPR_COMPLETELY:
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						builder.setMessage(R.string.delete_completely_mess);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.delete_completely_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{
								if (dialog != null)
								{
									dialog.cancel();
								}
								// The channel is read now, as the shared field may change before the callbacks run.
								final Channel chaine_clic = ChannelList.chaine_clic;
								ChannelList.this.getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>()
								{
									@Override
									public void onResult(final String deviceID)
									{
										ChannelList.this.unsubscribeChannel(chaine_clic.getSpectateur().getEmail(), chaine_clic.getSpectateur().getAuth_string(), chaine_clic.getId());
										new Thread(new Runnable()
										{
											@Override
											public void run()
											{
												// Each query value is URL-encoded in UTF-8, and
												// deleteChannel is sent as true. The connection
												// manager is shut down after the attempt, whether or
												// not it failed.
												final org.apache.http.client.HttpClient httpClient = LSPHttpClient
														.getInstance().getHttpClient();
												try
												{
													final HttpGet get = new HttpGet(
															LSPServerURL.HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL
																	+ "directorEmail="
																	+ URLEncoder.encode(
																			chaine_clic.getDirecteur()
																					.toString(), "utf-8")
																	+ "&directorId="
																	+ URLEncoder.encode(chaine_clic
																			.getSpectateur().getAuth_string(), "utf-8")
																	+ "&channelId="
																	+ URLEncoder.encode(
																			chaine_clic.getId(), "utf-8")
																	+ "&deviceId="
																	+ URLEncoder.encode(deviceID, "utf-8")
																	+ "&deleteChannel="
																	+ URLEncoder.encode("true", "utf-8"));
													httpClient.execute(get);
												}
												catch (final Exception e)
												{
													e.printStackTrace();
												}
												finally
												{
													httpClient.getConnectionManager().shutdown();
												}
												// The local removal is posted back to the UI thread
												// once the network attempt is over, and it runs even
												// if the request threw.
												ChannelList.this.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														DataGetter.getInstance()
																.delete_channelAndPict(
																		chaine_clic.getId(),
																		chaine_clic.getSpectateur()
																				.getEmail());
														DorvaDorApplication.deleteFolderFromChannel(
																ChannelList.this, chaine_clic);
														synchronized (ChannelList.this.listOfChannel)
														{
															ChannelList.this.listOfChannel
																	.remove(chaine_clic);
															ChannelList.this.refresh();
														}
													}
												});
											}
										}).start();
									}
								});
							}
						});
						builder.setNegativeButton(R.string.delete_completely_no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int id)
							{
								if (dialog != null)
								{
									dialog.cancel();
								}
								ChannelList.this.unsubscribeChannel(ChannelList.chaine_clic.getSpectateur().getEmail(), ChannelList.chaine_clic.getSpectateur().getAuth_string(), ChannelList.chaine_clic.getId());
								DataGetter.getInstance().delete_channelAndPict(
										ChannelList.chaine_clic.getId(),
										ChannelList.chaine_clic.getSpectateur().getEmail());
								DorvaDorApplication.deleteFolderFromChannel(ChannelList.this,
										ChannelList.chaine_clic);
								synchronized (ChannelList.this.listOfChannel)
								{
									ChannelList.this.listOfChannel.remove(ChannelList.chaine_clic);
									ChannelList.this.refresh();
								}
							}
						});
						ChannelList.dialog = builder.create();
					}
					catch (final Exception e2)
					{}
				}
				break;
				case ID_DIALOG_FEEDBACK:
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						// setCancelable(false) is set here, but dialog_new_feedback calls
						// setCancelable(true) on the same builder afterwards.
						builder.setCancelable(false);
						ChannelList.dialog = this.dialog_new_feedback(builder);
					}
					catch (final Exception e2)
					{}
				}
				break;
				case ID_DIALOG_CHANNEL_CREATE_SELECT_USER:
					// One entry is built per activated user, at the moment the dialog is created.
					final ArrayList<User> lUsers = DataGetter.getInstance().getActivatedUser();
					final CharSequence[] items_users = new String[lUsers.size()];
					int index = 0;

					for (final User user : lUsers)
					{

						// Entries follow the order of lUsers, which the click handler indexes with
						// the chosen position.
						items_users[index] = user.getEmail();
						index++;
					}

					final CharSequence[] list_item = items_users;
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					try
					{
						builder.setTitle(ChannelList.this.getString(R.string.create_channel_select_user_title));
						builder.setCancelable(true);
						// The click handlers close the dialog with cancel, which fires this
						// listener. The dialog is then removed, so the user list is rebuilt the
						// next time it is shown.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(final DialogInterface dialog)
							{
								ChannelList.this.removeDialog(ChannelList.ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
							}
						});
						builder.setPositiveButton(R.string.create_channel_select_user_nok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										dialog.cancel();
									}
								});
						builder.setItems(list_item, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog, final int item)
							{
								// 0 opens the public subscription page and 2 opens the web
								// creation page, each with the chosen user's email. Any other
								// value opens nothing.
								if (ChannelList.selected_item_creation == 0)
								{
									LaunchGallery.launchBrowser(ChannelList.this,
											LSPServerURL.HTTP_REQUEST_SUBSCRIE_PUBLIC_CHANNEL, lUsers.get(item).getEmail());
								}
								else if (ChannelList.selected_item_creation == 2)
								{
									LaunchGallery.launchBrowser(ChannelList.this,
											LSPServerURL.HTTP_REQUEST_SHOW_SHOW + "&", lUsers.get(item).getEmail());
								}
								dialog.cancel();
							}
						});
						ChannelList.dialog = builder.create();
					}
					catch (final Exception e)
					{}
				break;
			}
			// A failure in any branch makes the method return null.
			return ChannelList.dialog;
		}
		catch (final Exception e2)
		{
			return null;
		}
	}

	/**
	 * Returns at once. The server request is sent only after the agent delivers the device id, on
	 * a new thread, with email, auth string, channel id and device id each URL-encoded. Its
	 * response is ignored and errors are only printed.
	 */
	private void unsubscribeChannel(final String email, final String authString, final String channelId)
	{
		ChannelList.this.getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>()
		{
			@Override
			public void onResult(final String deviceID)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						final org.apache.http.client.HttpClient httpClient = LSPHttpClient.getInstance()
								.getHttpClient();
						try
						{
							final HttpGet get = new HttpGet(LSPServerURL.HTTP_REQUEST_USER_REMOVE
									+ "e=" + URLEncoder.encode(email, "utf-8") +
									"&k=" + URLEncoder.encode(authString, "utf-8") +
									"&i=" + URLEncoder.encode(channelId, "utf-8") +
									"&d=" + URLEncoder.encode(deviceID, "utf-8"));
							httpClient.execute(get);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							httpClient.getConnectionManager().shutdown();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Fills the detail layout from chaine_clic as it is when the dialog is built. The icon is
	 * downloaded on a worker thread at size 64 and set on the UI thread only if it decodes to a
	 * bitmap.
	 */
	private Dialog dialog_detail_channel(final AlertDialog.Builder builder)
	{
		// first init custum title layout
		builder.setCustomTitle(this.getLayoutInflater().inflate(R.layout.title_details, null));
		// next init the message layout
		final View core_message = this.getLayoutInflater().inflate(R.layout.core_details, null);
		final ImageView img = (ImageView) core_message.findViewById(R.id.cdet_imgdetail);
		final TextView title = (TextView) core_message.findViewById(R.id.cdet_title);
		final TextView descp = (TextView) core_message.findViewById(R.id.cdet_descp);
		final TextView cdet_direc = (TextView) core_message.findViewById(R.id.cdet_real);
		final TextView cdet_spec = (TextView) core_message.findViewById(R.id.cdet_spec);
		final TextView cdet_type = (TextView) core_message.findViewById(R.id.cdet_type);
		final TextView cdet_abo = (TextView) core_message.findViewById(R.id.cdet_abo);
		final TextView cdet_maj = (TextView) core_message.findViewById(R.id.cdet_maj);
		// get the image async
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// chaine_clic is read on the worker thread, so the icon comes from whichever
					// channel is selected when the thread runs.
					final URLThumbnailID icon = new URLThumbnailID(ChannelList.chaine_clic.getIcon(), 64);
					final Bitmap tmp = ThumbnailFactory.decodeStream(icon.getInputStream(), 64, false, false, false);
					ChannelList.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (img != null)
							{
								if (tmp != null)
								{
									img.setImageBitmap(tmp);
								}
							}
						}
					});
				}
				catch (final IOException e)
				{
					Log.e("tag", "dialog thumb error : " + e);
				}
				catch (final Exception e)
				{
					Log.e("tag", "dialog thumb excepteion error : " + e);
				}
			}
		}).start();
		// set up text views
		title.setText(ChannelList.chaine_clic.getTitle());
		descp.setText(ChannelList.chaine_clic.getDescription());
		cdet_direc.setText(" " + ChannelList.chaine_clic.getDirecteur());
		cdet_spec.setText(" " + ChannelList.chaine_clic.getSpectateur().getEmail());
		// get type
		int temps_type = R.string.channel_public;
		// The type label defaults to public. It becomes private or personal only for the exact
		// strings "private" and "personal"; for example, "Private" with a capital letter still
		// shows as public.
		if (ChannelList.chaine_clic.getType().equals("private"))
		{
			temps_type = R.string.channel_private;
		}
		else if (ChannelList.chaine_clic.getType().equals("personal"))
		{
			temps_type = R.string.channel_personal;
		}
		cdet_type.setText(" " + this.getString(temps_type));
		// Both the subscription date and the last build date are formatted through
		// DorvaDorApplication.transformDate.
		cdet_abo.setText(" " + DorvaDorApplication.transformDate(ChannelList.chaine_clic.getPubDate()));
		cdet_maj.setText(" " + DorvaDorApplication.transformDate(ChannelList.chaine_clic.getLastBuild()));
		// Tapping the image of an accepted channel cancels the last stored dialog and launches
		// that channel.
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (ChannelList.chaine_clic.isAccepted())
				{
					if (ChannelList.dialog != null)
					{
						ChannelList.dialog.cancel();
					}
					ChannelList.this.launchScreenSaver(DataGetter.getInstance().getID(
							ChannelList.chaine_clic.getId(), ChannelList.chaine_clic.getSpectateur().getEmail()));
				}
			}
		});
		builder.setView(core_message);
		// bouton OK
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int id)
			{
				ChannelList.this.removeDialog(ID_DIALOG_DETAIL_CHANNEL);
			}
		});
		return builder.create();
	}

	/**
	 * Sets the selected channel, then shows the detail dialog through the cached-dialog path.
	 */
	public void showDialogDetail(final Channel lachaine)
	{
		ChannelList.chaine_clic = lachaine;
		this.showLSPDialog(ChannelList.ID_DIALOG_DETAIL_CHANNEL);
	}

	/**
	 * Needs at least one channel in the list, accepted or not. A null id starts the screensaver
	 * without the IdChannelDebut extra. Result 100 is set, but this activity is not finished here.
	 */
	public void launchScreenSaver(final String iD)
	{
		synchronized (this.listOfChannel)
		{
			if (this.listOfChannel.size() > 0)
			{
				if (this.getBackgroundService() != null)
				{
					this.getBackgroundService().cancelAlarm();
				}
				final Intent veilleur = new Intent(this, Veilleur.class);
				if (iD != null)
				{
					veilleur.putExtra("IdChannelDebut", iD);
				}
				this.setResult(100);
				veilleur.putExtra("information_To_Display", true);
				this.startActivity(veilleur);
			}
			else
			{
				this.showLSPDialog(ChannelList.ID_DIALOG_CANT_LAUNCH_NO_CHAN);
			}
		}
	}

	/**
	 * Rafraichir la liste.
	 * 
	 * @param lUser
	 *            les utilisateurs dont les chaines sont à rafraichir,
	 *            il est câblé pour supporter plusieurs utilisateurs.
	 */
	public void rafraichir(final ArrayList<User> lUser)
	{
		try
		{
			// While a refresh is running, only the toast is shown and nothing new starts.
			if (ChannelList.refresh_encours)
			{
				Toast.makeText(this, this.getString(R.string.toast_refreshencours), Toast.LENGTH_LONG).show();
			}
			// A refresh starts only when none is running, the device is online and the re-run
			// counter is below the cap. When online but at the cap, nothing happens.
			if (!ChannelList.refresh_encours && DorvaDorApplication.isOnline(this)
					&& (this.nb_refresh_done_after_crash < NB_MAX_REFRESH_AFTER_CRASH))
			{
				Toast.makeText(this, this.getString(R.string.toast_patience), Toast.LENGTH_LONG).show();
				this.beginRefresh();
				final ParserChaine pc = new ParserChaine();
				final Thread thread_list_update = new Thread("Channel List Update")
				{
					@Override
					public void run()
					{
						// Prepares a Looper for the worker thread, so the Handler created near the
						// end of run() has a queue to post to.
						Looper.prepare();
						final ArrayList<String> chanToUpdateInXml = new ArrayList<String>();
						if (lUser != null)
						{
							for (final User users : lUser)
							{
								// Parsing fills chanInXml with the user's channels from the XML
								// and adds ids to download to chanToUpdateInXml. The latter
								// accumulates across all users in the loop.
								if (users != null && users.isActiver())
								{ // traite si les utilisateurs sont autorisé
									// à se connecter.
									final ArrayList<Channel> chanInXml = new ArrayList<Channel>();
									pc.parserChaine(users, ChannelList.this.listOfChannel,
											chanInXml, chanToUpdateInXml);
									// supprime les chaines qui ne sont plus dans
									// le XML, et attend la liste rechargée que lit le téléchargement
									final FutureTask<Void> deletion = new FutureTask<Void>(new Runnable()
									{
										@Override
										public void run()
										{
											ChannelList.this.deleteOldChannels(chanInXml, users);
										}
									}, null);
									// The deletion runs on the UI thread while this thread blocks
									// in get() until it is done. Any exception from the wait is
									// ignored, and the loop moves on.
									ChannelList.this.runOnUiThread(deletion);
									try
									{
										deletion.get();
									}
									catch (final Exception e)
									{}
								}
							}
							// dowload chaines
							synchronized (ChannelList.this.listOfChannel)
							{
								// Nested loops: for each listed channel, each id to update, and
								// each user, a task starts when the channel is accepted, not
								// refreshing, matches the id and belongs to that user.
								if (!ChannelList.this.listOfChannel.isEmpty())
								{
									boolean oneChannellaunch = false;
									for (final Channel chan : ChannelList.this.listOfChannel)
									{
										for (final String chanIDToUpdate : chanToUpdateInXml)
										{
											if (chan.isAccepted()
													&& !chan.isRefreshing()
													&& chan.getId().equals(chanIDToUpdate))
											{
												for (final User users : lUser)
												{
													if (users != null
															&& users.getEmail().equals(
																	chan.getSpectateur().getEmail())
															&& !chan.isRefreshing())
													{
														// The flag is set before the task starts, so a
														// repeated id or user skips the channel. Example:
														// ids "a","a" start one task for channel a.
														// mHandler's scan also relies on this flag.
														chan.setRefreshing(true);
														new ChannelGetterTask(null, chan, ChannelList.this.mHandler)
																.execute(new Void[0]);
														oneChannellaunch = true;
													}
												}
											}
										}
									}
									// Cleared after the download loop.
									chanToUpdateInXml.clear();
									// no task launched: end the refresh now
									if (!oneChannellaunch)
									{
										ChannelList.this.mHandler.sendEmptyMessage(CHANNEL_LIST_END_REFRESH);
									}
								}
								else
								{
									// An empty list after parsing asks mHandler to re-run the
									// refresh, then ends the current one.
									ChannelList.this.needToRefreshAgain = true;
									ChannelList.this.mHandler.sendEmptyMessage(CHANNEL_LIST_END_REFRESH);
								}
							}
							// Reached only when lUser is not null. The queued quit ends the loop
							// once the messages posted before it are handled.
							new Handler().post(new Runnable()
							{
								@Override
								public void run()
								{
									Looper.myLooper().quit();
								}
							});
							// Blocks the worker until the quit posted just above runs.
							Looper.loop();
						}
					}
				};
				// If the thread cannot be started, the activity finishes with result 100.
				try
				{
					thread_list_update.start();
				}
				catch (final Exception e1)
				{
					this.setResult(100);
					this.finish();
				}
			}
			else if (!DorvaDorApplication.isOnline(this))
			{
				// Offline: clears any pending re-run and sends an end message. That message closes
				// a refresh only if one is marked as running.
				this.needToRefreshAgain = false;
				this.mHandler.sendEmptyMessage(CHANNEL_LIST_END_REFRESH);
			}
		}
		catch (final Exception e1)
		{}
	}

	public void rafraichirOneChannel(final Channel chan)
	{
		try
		{
			// beginRefresh runs even when no task is started. The else branch below hides the
			// progress bar and posts an end message so the handler can close the refresh.
			this.beginRefresh();
			if (!chan.isRefreshing() && DorvaDorApplication.isOnline(this))
			{
				new ChannelGetterTask(null, chan, this.mHandler).execute(new Void[0]);
			}
			else
			{
				this.setProgressBarIndeterminateVisibility(false);
				this.mHandler.sendEmptyMessage(CHANNEL_LIST_END_REFRESH);
			}
		}
		catch (final Exception e)
		{}
		// Redraws whether or not a task was started.
		this.refresh();
	}

	/**
	 * Marks a refresh as running and prepares the UI for it. The no-storage dialog does not stop
	 * the steps that follow.
	 */
	private void beginRefresh()
	{
		// check sd card
		final String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(storageState))
		{
			this.showLSPDialog(ID_DIALOG_NO_SD);
		}
		// The flag is set before any task starts, so a message from an early-finishing task is not
		// ignored by mHandler.
		ChannelList.refresh_encours = true;
		this.setProgressBarIndeterminateVisibility(true);
		// Stops the background service and its alarm for the length of the refresh, then posts the
		// loading notification.
		if (this.getBackgroundService() != null)
		{
			this.getBackgroundService().cancelAlarm();
			this.getBackgroundService().stopBackground();
		}
		this.showNotificationLoading();
	}

	/**
	 * Rafraichie l'affichage.
	 */
	public void refresh()
	{
		try
		{
			// Redraws by sending a message to the adapter's own handler, so it can be called from
			// worker threads. If the adapter is still null, the resulting exception is ignored.
			this.adapter.getmHandler().sendEmptyMessage(654231);
		}
		catch (final Exception e)
		{}
	}

	/**
	 * Get thumbnail service.
	 */
	public static ThumbnailService getThumbmailService()
	{
		// Returns the service set by the latest onCreate, or null before any.
		return ChannelList.thumbmailService;
	}

	public void activateChannel(final Channel chan)
	{
		try
		{
			// Acts only on a channel that is not refreshing, is not accepted yet and whose owner
			// is active; any other channel is left unchanged.
			ChannelList.chaine_clic = chan;
			if (!ChannelList.chaine_clic.isRefreshing() && ChannelList.chaine_clic.getSpectateur().isActiver()
					&& !ChannelList.chaine_clic.isAccepted())
			{
				String code = DataGetter.getInstance().getCode(ChannelList.chaine_clic.getId(),
						ChannelList.chaine_clic.getSpectateur().getEmail());
				// A channel that needs a code, with no stored code or the literal "null", opens
				// the code dialog instead of being activated.
				if (ChannelList.chaine_clic.isHasCode()
						&& (code == null || code.equals("null")))
				{
					this.showLSPDialog(ChannelList.ID_DIALOG_CHANNEL_CODE);
				}
				else
				{
					// Otherwise it is marked accepted in the database and in memory, the list is
					// redrawn, and that channel alone is refreshed.
					DataGetter.getInstance().updateCheck(true, ChannelList.chaine_clic.getId(),
							ChannelList.chaine_clic.getSpectateur().getEmail());
					ChannelList.chaine_clic.setAccepted(true);
					this.refresh();
					this.rafraichirOneChannel(ChannelList.chaine_clic);
				}
			}
		}
		catch (final Exception e)
		{}
	}

	/**
	 * Supprime les chaines qui ne sont plus dans le XML.
	 * 
	 * @param chanInXml
	 * @param user
	 */
	private void deleteOldChannels(final ArrayList<Channel> chanInXml, final User user)
	{
		try
		{
			// Runs on the UI thread, called from rafraichir.
			synchronized (this.listOfChannel)
			{
				// Deletion runs when the XML held no channels, or when its first entry is not null
				// and the device is online. Example: the user has A and B and the XML lists only
				// A, so B is deleted; an empty XML deletes all of that user's channels.
				if (chanInXml.isEmpty()
						|| (!chanInXml.isEmpty() && chanInXml.get(0) != null && DorvaDorApplication
								.isOnline(this)))
				{
					for (final Channel chan : this.listOfChannel)
					{
						boolean existInXml = false;
						for (final Channel chanXML : chanInXml)
						{
							if (chan != null && chanXML != null && chan.getId().equals(chanXML.getId())
									&& chan.getSpectateur().getEmail().equals(chanXML.getSpectateur().getEmail()))
							{
								existInXml = true;
								break;
							}
						}
						try
						{
							// Only channels owned by this user are deleted, and channels are
							// matched by both id and owner email. The list is rebuilt afterwards
							// from the application rather than edited here.
							if (!existInXml && chan.getSpectateur().getEmail().equals(user.getEmail()))
							{
								DataGetter.getInstance().delete_channelAndPict(chan.getId(),
										chan.getSpectateur().getEmail());
							}
						}
						catch (final Exception e)
						{}
					}
					this.needToRefreshAgain = false;
					DorvaDorApplication.updateListOfchannel();
					DorvaDorApplication.updateOrder();
					this.refresh();
				}
				else if (chanInXml.get(0) == null)
				{
					this.needToRefreshAgain = true;
				}
				chanInXml.clear();
			}
		}
		catch (final Exception e)
		{}
	}

	/**
	 * Notify the hiding background activity.
	 */
	private void showNotificationLoading()
	{
		// Posts an ongoing notification under the app_name id. Cancelling that id before notify
		// replaces any earlier notification from this screen.
		final int image = R.drawable.loading_icon;
		final String ns = Context.NOTIFICATION_SERVICE;
		final NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(ns);
		@SuppressWarnings({ "deprecation" }) final Notification notification = new Notification(image,
				"", System.currentTimeMillis());
		// Tapping it opens LaunchPlayer in a new task with isNotificationLaunch set.
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same request.
		final Intent notifIntent = new Intent(this, LaunchPlayer.class);
		notifIntent.setAction(Intent.ACTION_MAIN);
		notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifIntent.putExtra("isNotificationLaunch", true);
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The text reports the disconnected state when the device is offline.
		String infoText = this.getString(R.string.descrp_desync);
		if (!DorvaDorApplication.isOnline(this))
		{
			infoText = this.getString(R.string.deconnect);
		}
		notification.setLatestEventInfo(this, this.getText(R.string.app_name) + " : "
				+ this.getText(R.string.deb_sync), infoText, contentIntent);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.cancel(R.string.app_name);
		mNotificationManager.notify(R.string.app_name, notification);
	}

	/**
	 * Methode to open a feedback dialog.
	 */
	private Dialog dialog_new_feedback(final AlertDialog.Builder builder)
	{
		// Builds the feedback form. Sending removes the dialog, so the form starts empty next
		// time; cancelling keeps the cached dialog and its text.
		builder.setTitle(R.string.feedback_button_title);
		final View core_message = this.getLayoutInflater().inflate(
				R.layout.dialog_feedback, null);
		builder.setCancelable(true);
		builder.setView(core_message);
		builder.setPositiveButton(R.string.feedback_button_send, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				ChannelList.this.removeDialog(ID_DIALOG_FEEDBACK);
				final String message = ((EditText) core_message.findViewById(R.id.feedback_edit)).getText().toString();
				final boolean is_Anonymous = ((CheckBox) core_message.findViewById(R.id.feedback_annonymous))
						.isChecked();
				// Anonymous feedback, or feedback with no activated user, is sent with the literal
				// sender "null". Otherwise the first activated user's email is used.
				String sender = "null";
				if (!is_Anonymous && DataGetter.getInstance().getActivatedUser() != null)
				{
				sender = DataGetter.getInstance().getActivatedUser().get(0).getEmail();
				}
				// Nothing is sent when the message is empty or the device is offline. Otherwise
				// the fixed ids, coordinates 100 and 100, the sender and a fixed recipient are
				// passed along.
				if ((message.length() > 0) && DorvaDorApplication.isOnline(ChannelList.this))
				{
					ChannelList.this.sendCommentary("1c553bb433109b710aa36f09aa260fee", "1c553bb433109b710aa36f09aa260fee", "1c553bb433109b710aa36f09aa260fee", message, 100, 100, sender, "contact@feedback.example");
				}
			}
		});
		builder.setNegativeButton(R.string.feedback_button_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				if (dialog != null)
				{
					dialog.cancel();
				}
			}
		});
		return builder.create();
	}

	/**
	 * send feedback to server
	 * 
	 * @param channelID
	 * @param pictID
	 * @param showID
	 * @param message
	 * @param x
	 * @param y
	 * @param sender
	 * @param receipient
	 */
	private void sendCommentary(final String channelID, final String pictID, final String showID, final String message,
			final int x, final int y, final String sender, final String receipient)
	{
		// Returns at once. The request is sent from a new thread after the device id arrives, and
		// its response is not read.
		this.getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>()
		{
			@Override
			public void onResult(final String deviceID)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						final org.apache.http.client.HttpClient httpClient = LSPHttpClient.getInstance()
								.getHttpClient();
						try
						{
							// Turns off HTTP keep-alive for the whole process before sending.
							System.setProperty("http.keepAlive", "false");
							String commentToSend;
							// The message, sender and recipient are URL-encoded. The device id and
							// the three ids are appended as they are.
							commentToSend = LSPServerURL.HTTP_REQUEST_OFFLINE_COMMENTARY + "deviceId=" + deviceID
									+ "&channelId=" + channelID +
									"&showId=" + showID + "&pictureId=" + pictID + "&message="
									+ URLEncoder.encode(message, "utf-8") +
									"&coordX=" + x + "&coordY=" + y + "&sender=" + URLEncoder.encode(sender, "utf-8");
							commentToSend += "&recipient=" + URLEncoder.encode(receipient, "utf-8");
							final HttpGet httget = new HttpGet(commentToSend);
							httpClient.execute(httget);
						}
						catch (final FileNotFoundException e)
						{
							e.printStackTrace();
							Log.e("Commentary_clist", "send to server fnfe: " + e);
							return;
						}
						catch (final UnknownHostException e)
						{
							e.printStackTrace();
							Log.e("Commentary_clist", "send to server uhe : " + e);
							return;
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							Log.e("Commentary_clist", "send to server e : " + e);
							return;
						}
						finally
						{
							// The finally block runs even after the return in each catch, so the
							// connection manager is always shut down and "over" is logged.
							httpClient.getConnectionManager().shutdown();
							Log.e("Commentary_clist", "send to server over");
						}
					}
				}).start();
			}
		});
	}

	/**
	 * @param largeurScreen
	 *            the largeurScreen to set
	 */
	public static void setLargeurScreen(final int largeurScreen)
	{
		// Called from onCreate with the display width in pixels.
		ChannelList.largeurScreen = largeurScreen;
	}

	/**
	 * @return the largeurScreen
	 */
	public static int getLargeurScreen()
	{
		// Returns 0 until the first onCreate has stored a width.
		return ChannelList.largeurScreen;
	}
}
