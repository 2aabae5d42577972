/*
 * Shows the channels a user can subscribe to and subscribes one of the device's activated users to
 * the channel they pick. onCreate sets up the progress bar and list; a launch URI makes its first
 * path segment the channel and opens the subscribe dialog at once, otherwise onResume calls
 * refreshList to fill the list. List clicks store the picked channel in chaine_clic, the shared
 * state read by the dialogs and by subscribeToChannel. Confirming picks the user, sends an HTTP
 * request on a worker thread, stores the channel through DataGetter and opens
 * ChannelViewsActivity. Menu screens that return result code 100 make this screen pass 100 on and
 * finish.
 */
package com.jallanix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvolia.LaunchGallery;
import com.ixvavex.ChannelViewsActivity;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.lanretra.Listcommentary;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorActivity;
import com.fenratia.LSPServerURL;
import com.seldario.Option;
import com.selvevia.User;
import com.selvevia.ViewUserActivity;
import com.utils.Log;
import com.utils.data.Channel;
import com.utils.thumbnails.ThumbnailFactory;
import com.utils.thumbnails.URLThumbnailID;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;

public class JallaNixActivity extends DorvaDorActivity
{

	/**
	 * These two are toggled as a pair: the progress bar shows while loading or subscribing, and
	 * the list shows otherwise.
	 */
	private ProgressBar mProgressBar;
	private ListView    mListView;

	/**
	 * Dialog ids for showLSPDialog. ID_DIALOG_NO_INTERNET is shown through LSPDialogManager; the
	 * other three go through showDialog and are built in onCreateDialog.
	 */
	private static final int ID_DIALOG_DETAIL_CHANNEL          		= 0;
	private static final int ID_DIALOG_SUBSCRIBE_CHANNEL       		= 1;
	private static final int ID_DIALOG_NO_INTERNET             		= 3;
	private static final int ID_DIALOG_CHANNEL_CREATE_SELECT_USER 	= 2;

	/**
	 * Request codes for screens opened from the menu. A result of 100 from any of them makes
	 * onActivityResult finish this screen too.
	 */
	private static final int REQUEST_CODE_VIEWER   				= 11;
	private static final int REQUEST_CODE_PARAM    				= 20;
	private static final int REQUEST_CODE_COMMENTS 				= 36;

	/**
	 * The channel the dialogs and subscription act on. List clicks or the launch URI set it, and
	 * dialog callbacks read it later.
	 */
	private ChannelToSubscribe chaine_clic;

	/**
	 * UriChannelId is the channel id taken from the launch URI. While fromUri is true, onResume
	 * does not load the list and a subscription skips the local insert.
	 */
	private String UriChannelId = null;
	private boolean fromUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.public_channel_subscription);
			mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
			mListView = (ListView) findViewById(R.id.listView);
			mProgressBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			this.setTitle(R.string.title_public_channel_subscription_list);
		}
		catch (OutOfMemoryError e)
		{
			// If inflating runs out of memory, both thumbnail caches are purged and a collection
			// is requested before the same setup is tried once more. A second OutOfMemoryError is
			// not caught.
			DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			DorvaDorApplication.thumbmailService.purgeAll();
			System.gc();
			setContentView(R.layout.public_channel_subscription);
			mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
			mListView = (ListView) findViewById(R.id.listView);
			this.setTitle(R.string.title_public_channel_subscription_list);
			mProgressBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		// When offline, the notice is shown and finish is requested, but the rest of onCreate
		// still runs.
		if (!DorvaDorApplication.isOnline(this))
		{
			showLSPDialog(ID_DIALOG_NO_INTERNET);
			finish();
		}

		fromUri = false;

		UriChannelId = null;
		try
		{
			// For example, a URI whose path is /abc123 gives channel id "abc123". A URI with no
			// path segments makes get(0) throw, and the catch below returns the screen to normal
			// list mode.
			Uri uri = getIntent().getData();
			if (uri != null)
			{
				String scheme = uri.getScheme();
				String host = uri.getHost();
				UriChannelId = uri.getPathSegments().get(0);
				Log.e("tag", "channelId to find " + UriChannelId);
				fromUri = true;
				// Only the id is set on this channel before the subscribe dialog opens for it.
				ChannelToSubscribe tmp = new ChannelToSubscribe();
				tmp.setChannelId(UriChannelId);
				chaine_clic = tmp;
				showLSPDialog(ID_DIALOG_SUBSCRIBE_CHANNEL);
			}
		}
		catch (Exception e)
		{
			Log.e("tag", "error parsing uri : " + e);
			UriChannelId = null;
			fromUri = false;
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Skipped on a URI launch so that a list load does not replace the subscribe flow.
		if (!fromUri)
		{
			refreshList();
		}
	}

	/**
	 * Clears fromUri so that later subscriptions also store the channel locally, then asks
	 * WebServiceCaller for the list. A null list shows the no-internet notice and finishes the
	 * screen.
	 */
	public void refreshList()
	{
		fromUri = false;
		WebServiceCaller.getInstance().parse(new SubscriberRespone()
		{

			@Override
			public void channelLoaded(final ArrayList<ChannelToSubscribe> list)
			{
				if (list != null)
				{
					Looper.prepare();
					// Views may only be changed on the UI thread, so the adapter and listeners are
					// installed through runOnUiThread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mProgressBar.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mListView.setAdapter(new PublicChannelSubscriptionAdapter(JallaNixActivity.this, list));
							mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
							{

								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
								{
									// The bounds check keeps a click on a position outside the
									// list from throwing. Returning false reports the long click
									// as not consumed.
									if (position < list.size())
									{
										// A long click opens the details dialog for the item; a
										// short click below opens the subscribe dialog.
										chaine_clic = list.get(position);
										showLSPDialog(ID_DIALOG_DETAIL_CHANNEL);
									}
									return false;
								}
							});

							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id)
								{
									if (position < list.size())
									{
										chaine_clic = list.get(position);
										showLSPDialog(ID_DIALOG_SUBSCRIBE_CHANNEL);
									}
								}
							});
						}
					});
				}
				else
				{
					showLSPDialog(ID_DIALOG_NO_INTERNET);
					finish();
				}
			}
		});

	}

	/**
	 * ID_DIALOG_NO_INTERNET gets a simple dialog with an empty OK handler. Other ids use the
	 * managed showDialog, which is skipped while the activity is finishing; any exception from it
	 * is only logged.
	 */
	protected void showLSPDialog(int id)
	{
		switch (id)
		{
			case ID_DIALOG_NO_INTERNET:
				LSPDialogManager.simpleDialog(
					JallaNixActivity.this,
					R.string.info_dialog_noIntenert, R.string.info_dialog_noIntenert_ok,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
				break;

			default:
				if (!isFinishing())
				{
					try
					{
						showDialog(id);
					}
					catch (Exception e)
					{
						Log.e("PublicChannelSubscription", "error displaying dialog : "+ e);
					}
				}
			break;
		}
	}

	/**
	 * Builds the three managed dialogs. An unknown id, or an exception while building, falls
	 * through to super.onCreateDialog. Each dialog is removed with removeDialog rather than
	 * dismissed, so the next showDialog rebuilds it for the current chaine_clic instead of reusing
	 * the cached one.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		try
		{
			switch (id)
			{

				case ID_DIALOG_SUBSCRIBE_CHANNEL:
					AlertDialog.Builder builder_add = new AlertDialog.Builder(this);

					builder_add.setMessage(getString(R.string.title_public_channel_subscription_add_message));
					builder_add.setCancelable(true);
					builder_add.setOnCancelListener(new DialogInterface.OnCancelListener()
					{

						@Override
						public void onCancel(DialogInterface dialog)
						{
							if (dialog != null)
							{
								removeDialog(ID_DIALOG_SUBSCRIBE_CHANNEL);
							}
						}
					});
					builder_add.setPositiveButton(getString(R.string.title_public_channel_subscription_add_yes), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (dialog != null)
							{
								removeDialog(ID_DIALOG_SUBSCRIBE_CHANNEL);
							}
							if (DataGetter.getInstance() == null)
							{
								showLSPDialog(ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
							}

							// With exactly one activated user, that user subscribes at once. A
							// null list, an empty one or several users open the user picker
							// instead.
							if (DataGetter.getInstance().getActivatedUser() != null && DataGetter.getInstance().getActivatedUser().size() == 1)
							{
								subscribeToChannel(chaine_clic, DataGetter.getInstance().getActivatedUser().get(0));
							}
							else
							{
								showLSPDialog(ID_DIALOG_CHANNEL_CREATE_SELECT_USER);
							}
						}
					});
					builder_add.setNegativeButton(getString(R.string.title_public_channel_subscription_add_no), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (dialog != null)
							{
								removeDialog(ID_DIALOG_SUBSCRIBE_CHANNEL);
							}
							// Declining on a URI launch leaves for the channel views, since no
							// list was loaded on this screen.
							if (fromUri)
							{
								startActivity(new Intent(JallaNixActivity.this, ChannelViewsActivity.class));
								finish();
							}
						}
					});
					AlertDialog alert_add = builder_add.create();

					return alert_add;

				case ID_DIALOG_DETAIL_CHANNEL:
					AlertDialog.Builder builder_addc = new AlertDialog.Builder(this);
					builder_addc.setCancelable(true);
					builder_addc.setOnCancelListener(new DialogInterface.OnCancelListener()
					{

						@Override
						public void onCancel(DialogInterface dialog)
						{
							removeDialog(ID_DIALOG_DETAIL_CHANNEL);
						}
					});
					return dialog_detail_channel(builder_addc);

				case ID_DIALOG_CHANNEL_CREATE_SELECT_USER:
					// Labels are the users' emails in the same order as lUsers, so the chosen
					// index maps straight back to its User. With no activated users, only the
					// cancel button is shown.
					final ArrayList<User> lUsers = DataGetter.getInstance().getActivatedUser();
					final CharSequence[] items_users = new String[lUsers.size()];
					int index = 0;
					for (User user : lUsers)
					{
						items_users[index] = user.getEmail();
						index++;
					}

					final CharSequence[] list_item = items_users;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
						public void onClick(DialogInterface dialog, int id)
						{
							// This button only cancels, which runs onCancel and removes the
							// dialog.
							dialog.cancel();
						}
					});

					builder.setItems(list_item, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int item)
						{
							// The dialog is cancelled, and so removed, before the subscription
							// starts for the chosen user.
							dialog.cancel();
							subscribeToChannel(chaine_clic, lUsers.get(item));
						}
					});
					return builder.create();
				}
		}
		catch (Exception e)
		{
			// falls back to the default dialog creation below
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Checks connectivity, and logs and stops on a null channel or user. Otherwise it swaps the
	 * list for the progress bar and runs the request on a new thread, because Android forbids
	 * network access on the main thread.
	 */
	private void subscribeToChannel(final ChannelToSubscribe chan, final User user)
	{
		if (!DorvaDorApplication.isOnline(this))
		{
			showLSPDialog(ID_DIALOG_NO_INTERNET);
		}
		else
		{
			if (chan == null || user == null)
			{
				Log.e("subscriber", "chan null : " + (chan == null) + " user null : " + (user == null));
			}
			else
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						Looper.prepare();

						if (DorvaDorApplication.isOnline(JallaNixActivity.this))
						{
							HttpURLConnection connection = null;
							try
							{
								// Appends parameters i, k and e, each URL-encoded as UTF-8, to the
								// base address from LSPServerURL. For example, channel id "a b"
								// becomes "i=a+b".
								String address = LSPServerURL.HTTP_REQUEST_ADD_PUBLIC_CHANNEL + "i=" + URLEncoder.encode(chan.getChannelId(), "UTF-8") + "&k=" + URLEncoder.encode(user.getAuth_string(), "UTF-8") + "&e=" + URLEncoder.encode(user.getEmail(), "UTF-8");
								Log.e("subscriber", "subscribe channel : " + chan.getChannelId());
								URL url = new URL(address);
								connection = (HttpURLConnection) url.openConnection();
								connection.connect();
								// The response is decoded as ISO-8859-1, its lines are joined
								// without separators and the result is trimmed.
								Charset charset = Charset.forName("ISO_8859_1");
								CharsetDecoder charsetDecoder = charset.newDecoder();

								InputStream is = connection.getInputStream();
								BufferedReader r = new BufferedReader(new InputStreamReader(is, charsetDecoder));
								StringBuilder baf = new StringBuilder();
								String inputLine;
								while ((inputLine = r.readLine()) != null)
								{
									baf.append(inputLine);
								}
								String myString = baf.toString().trim();

								if (baf.length() > 1)
								{
									baf.delete(0, baf.length() - 1);
								}
								baf.setLength(0);
								baf = new StringBuilder();

								is.close();
								r.close();
								// Both branches store the channel unless the screen was launched
								// from a URI, then open ChannelViewsActivity with refreshOneUser
								// set and finish this screen.
								if (myString.contains("error"))
								{
									if(!fromUri)
									{
										addChannelInApplication(chan, user);
									}

									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{

												// Starting the next screen and finishing this one
												// are posted to the UI thread because this code runs
												// on the worker.
												Intent channelViews = new Intent(JallaNixActivity.this, ChannelViewsActivity.class);
												channelViews.putExtra("refreshOneUser", true);
												startActivity(channelViews);
												finish();

										}
									});
								}
								else
								{
									if(!fromUri)
									{
										addChannelInApplication(chan, user);
									}

									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{

												Intent channelViews = new Intent(JallaNixActivity.this, ChannelViewsActivity.class);
												channelViews.putExtra("refreshOneUser", true);
												startActivity(channelViews);
												finish();

										}
									});
								}
							}
							catch (MalformedURLException e)
							{
								Log.e("subscriber", "malformed " + e);
								restoreListAfterFailure();
							}
							catch (UnknownHostException e)
							{
								Log.e("subscriber", "Unkonow " + e);
								restoreListAfterFailure();
							}
							catch (FileNotFoundException e)
							{
								Log.e("subscriber", "fileNotFound " + e);
								restoreListAfterFailure();
							}
							catch (IOException e)
							{
								Log.e("subscriber", "ioexception " + e);
								restoreListAfterFailure();
							}
							catch (Exception e)
							{
								Log.e("screensaver", "exception " + e);
								restoreListAfterFailure();
							}
							finally
							{
								if (connection != null)
									connection.disconnect();
							}
						}

						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();

			}

		}
	}

	/**
	 * Called from the worker thread, so it posts the work to the UI thread. It shows the list
	 * again and then the no-internet notice.
	 */
	private void restoreListAfterFailure()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				showLSPDialog(ID_DIALOG_NO_INTERNET);
			}
		});
	}

	/**
	 * Returns true only when a channel with this id is held under a spectator whose email differs
	 * from the given one. Entries for the same email do not count: with channel "42" held by a@x,
	 * ("42", "b@x") gives true and ("42", "a@x") gives false. The list is locked while it is
	 * iterated.
	 */
	private boolean existChannel(String chID, String email)
	{
		boolean exists = false;
		if (!DorvaDorApplication.getLignechaine().isEmpty())
		{
			synchronized (DorvaDorApplication.getLignechaine())
			{
				for (Channel chaine : DorvaDorApplication.getLignechaine())
				{
					if (chaine.getId().equals(chID))
					{
						if (!chaine.getSpectateur().getEmail().equals(email))
						{
							exists = true;
							break;
						}
					}
				}
			}
		}
		return exists;
	}

	/**
	 * Marks the channel not accepted when another user already holds it or when it has a code,
	 * then inserts it through DataGetter. Booleans are passed as the strings "true" or "false" via
	 * String.valueOf.
	 */
	private void addChannelInApplication(ChannelToSubscribe current_chaine, User user)
	{
		if (existChannel(current_chaine.getChannelId(), user.getEmail()))
		{
			current_chaine.setAccepted(false);
		}
		if (current_chaine.isHasCode())
		{
			current_chaine.setAccepted(false);
		}


		DataGetter.getInstance().insertTabChaine(current_chaine.getChannelId(), user.getEmail(), current_chaine.getTitle(), current_chaine.getAuthor(), current_chaine.getChannelIconUrl(), current_chaine.getType(),
			current_chaine.getChannelUrl(), String.valueOf(current_chaine.isDownloadable()), 666, String.valueOf(current_chaine.isHidden()), String.valueOf(current_chaine.isAccepted()),
			current_chaine.getDescription(), current_chaine.getPubDate(), current_chaine.getLastBuild(), "null", current_chaine.getLastPlayShow(), current_chaine.getLastPlayPicture(),
			String.valueOf(current_chaine.isHasCode()), 99, String.valueOf(current_chaine.isEditable()), "true");

	}

	/**
	 * Fills the details dialog from chaine_clic. The text fields are set at once, while the icon
	 * is fetched at size 64 on a background thread and set on the UI thread. An icon failure is
	 * only logged, which leaves the image view as inflated.
	 */
	private Dialog dialog_detail_channel(AlertDialog.Builder builder)
	{
		LayoutInflater infl = getLayoutInflater();
		builder.setCustomTitle(infl.inflate(R.layout.title_details, null));
		LayoutInflater inf = getLayoutInflater();

		View core_message = inf.inflate(R.layout.core_details_subscrip, null);

		final ImageView img = (ImageView) core_message.findViewById(R.id.cdet_imgdetail);
		TextView title = (TextView) core_message.findViewById(R.id.cdet_title);
		TextView descp = (TextView) core_message.findViewById(R.id.cdet_descp);
		TextView cdet_direc = (TextView) core_message.findViewById(R.id.cdet_real);
		TextView cdet_type = (TextView) core_message.findViewById(R.id.cdet_type);
		TextView cdet_abo = (TextView) core_message.findViewById(R.id.cdet_abo);
		TextView cdet_maj = (TextView) core_message.findViewById(R.id.cdet_maj);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					URLThumbnailID icon = new URLThumbnailID(chaine_clic.getChannelIconUrl(), 64);
					final Bitmap tmp = ThumbnailFactory.decodeStream(icon.getInputStream(), 64, false, false, false);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (img != null && tmp != null)
							{
								img.setImageBitmap(tmp);
							}
						}
					});
				}
				catch (IOException e)
				{
					Log.e("tag", "dialog thumb error : " + e);
				}
				catch (Exception e)
				{
					Log.e("tag", "dialog thumb excepteion error : " + e);
				}
			}
		}).start();

		title.setText(chaine_clic.getTitle());
		descp.setText(chaine_clic.getDescription());
		cdet_direc.setText(" " + chaine_clic.getAuthor());
		// Type "private" and type "personal" get their own labels; any other value shows the
		// public label. A null type makes equals throw, which onCreateDialog's catch turns into no
		// details dialog.
		int temps_type = R.string.channel_public;
		if (chaine_clic.getType().equals("private"))
		{
			temps_type = R.string.channel_private;
		}
		else if (chaine_clic.getType().equals("personal"))
		{
			temps_type = R.string.channel_personal;
		}
		cdet_type.setText(" " + getString(temps_type));
		cdet_abo.setText(" " + DorvaDorApplication.transformDate(chaine_clic.getPubDate()));
		cdet_maj.setText(" " + DorvaDorApplication.transformDate(chaine_clic.getLastBuild()));

		builder.setView(core_message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				removeDialog(ID_DIALOG_DETAIL_CHANNEL);
			}
		});
		return builder.create();
	}

	/**
	 * Ids 2, 4 and 5 are submenus with cached icons, and ids 1 and 3 are icon-only items. Value 1
	 * in setShowAsAction is MenuItem.SHOW_AS_ACTION_IF_ROOM. These ids must match the cases in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		SubMenu spect = menu.addSubMenu(0, 2, 0, R.string.menu_spect);
		spect.setIcon(MenuDrawableCache.getInstance().getDrawableCompte(this));
		SubMenu param = menu.addSubMenu(0, 4, 0, R.string.menu_pram);
		param.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));
		SubMenu coms = menu.addSubMenu(0, 5, 0, R.string.menu_commentary);
		coms.setIcon(MenuDrawableCache.getInstance().getDrawableComentary(this));

		MenuItem itemchannellist = menu.add(0, 1, 0, "");
		itemchannellist.setIcon(R.drawable.ic_menu_channellist_small);
		itemchannellist.setShowAsAction(1);

		MenuItem actualiser = menu.add(0, 3, 0, "");
		actualiser.setIcon(R.drawable.ic_menu_refresh_small);
		actualiser.setShowAsAction(1);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Unknown ids return false so that default menu handling continues.
		boolean retour = true;
		switch (item.getItemId())
		{
			case 1:
				Intent listechaine = new Intent(this, ChannelViewsActivity.class);
				setResult(100);
				startActivity(listechaine);
				finish();
			break;

			case 2:
				Intent spectIntent = new Intent(this, ViewUserActivity.class);
				startActivityForResult(spectIntent, REQUEST_CODE_VIEWER);
			break;
			case 3:
				// The progress bar is shown again here because refreshList hides it only once the
				// list arrives.
				mProgressBar.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				refreshList();
			break;
			case 4:
				Intent optionItent = new Intent(this, Option.class);
				startActivityForResult(optionItent, REQUEST_CODE_PARAM);
			break;

			case 5:
				Intent commentIntent = new Intent(this, Listcommentary.class);
				startActivityForResult(commentIntent, REQUEST_CODE_COMMENTS);
			break;

			case 6:
				setResult(100);
				moveTaskToBack(true);
				finish();
			break;

			case android.R.id.home:
				Intent listechaine2 = new Intent(this, ChannelViewsActivity.class);
				setResult(100);
				startActivity(listechaine2);
				finish();
			break;
			default:
				retour = false;
				break;

		}

		return retour;
	}

	/**
	 * Every result is first forwarded to LaunchGallery. A result of 100 from any of the three menu
	 * screens is passed on with setResult before this screen finishes, so whatever started it also
	 * receives 100.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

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

}
