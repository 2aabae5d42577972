/*
 * Main channel-list screen. onCreate puts a ChannelLoadingFragment in R.id.init and either builds
 * the list from the existing mListOfChannel or calls loadData. loadData asks DataManager for the
 * users' channels. Its listener runs refreshChannels on the calling thread, then posts loadView
 * and removal of the progress dialog to the UI thread. myBoolean records whether the activity is
 * resumed; while paused, loadView defers its commit through pendingListView and onResume replays
 * it. Channel selection opens a detail pane or ChannelDetailViewActivity, and a delete marks the
 * list for reload on the next resume.
 */
package com.ixvavex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.database.DataGetter;
import com.dorvador.R;
import com.selvevia.User;
import com.utils.ProgressDialogFragment;
import com.utils.data.Channel;
import com.utils.data.DataListChannels;
import com.utils.data.DataManager;
import com.utils.wsaccess.Data;
import com.utils.wsaccess.DataResponseListener;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelViewsActivity extends ChannelAbstractActivity implements IxvaVexInterface {

	/**
	 * This is the result code ChannelDetailViewActivity sets after a delete, compared against
	 * resultCode in onActivityResult.
	 */
	public static final int REQUEST_CODE_DELETE = 2540;
	public static final int REQUEST_CODE_DETAIL = 15461;
	
	/**
	 * Each instance adds itself to this list in onCreate.
	 */
	public static ArrayList<Activity> thisactivity = new ArrayList<Activity>();

	
	
	private ChannelsListFragment mListFragment;
	private ListDetailFragment mDetailFragment;
	/**
	 * Set by onDelete and consumed by the next onResume, which reloads the data and resets it.
	 */
	private boolean hasToRefresh = false;
	private ProgressDialogFragment progressbar;
	private ChannelLoadingFragment loading_fragment;
	/**
	 * This is true between onCreate/onResume and onPause. loadView reads it to decide whether to
	 * commit now or defer.
	 */
	private AtomicBoolean myBoolean =null;
	/**
	 * Set when loadView could not commit while paused, so onResume can rebuild the list with
	 * mListOfChannel.
	 */
	private boolean pendingListView = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		
		thisactivity.add(this);
		
		mDetailFragment = null;

		setContentView(R.layout.channelsviewactivityxml);
		setTitle(R.string.title_channellist);
		
		myBoolean = new AtomicBoolean();
		myBoolean.set(true);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		loading_fragment = new ChannelLoadingFragment();
		fragmentTransaction.replace(R.id.init, loading_fragment);
		fragmentTransaction.commitAllowingStateLoss();

		// mListOfChannel is inherited. When it already holds channels, no fetch is needed.
		if ( mListOfChannel != null)
		{
			loadView(mListOfChannel);
		}
		else
		{
			loadData(null);
		}
	}

	protected void onPause() {
		super.onPause();
		myBoolean.set(false);
		
	};

	protected void onResume() {
		super.onResume();
		
		if(myBoolean==null)
			myBoolean = new AtomicBoolean();
		
		myBoolean.set(true);

		// This replays a list view that was built while paused.
		if (pendingListView && mListOfChannel != null)
		{
			loadView(mListOfChannel);
		}

		// Nothing here removes the "refreshOneUser" extra, so while it is true every resume
		// reloads the data.
		if (getIntent().getBooleanExtra("refreshOneUser", false) || hasToRefresh)
		{
			loadData(null);
			hasToRefresh = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// state is deliberately not saved
	}

	/**
	 * Loads the channels of the given users, or of all activated users when null.
	 * 
	 * @param lUser
	 */
	private void loadData(ArrayList<User> lUser) {
		// A null argument means all activated users from DataGetter. If that is also null, the
		// call only logs.
		ArrayList<User> myUsers;
		if (lUser == null) {
			myUsers = DataGetter.getInstance().getActivatedUser();
		} else {
			myUsers = lUser;
		}
		if (myUsers == null) {
			Log.e("tag","no user");
		
		} else {
			setProgressBarIndeterminateVisibility(true);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// Existing list and detail fragments are removed so that stale content is not shown
			// during the fetch. The loading placeholder in R.id.init stays.
			Fragment list = getSupportFragmentManager().findFragmentById(
					R.id.core);
			if (list!=null)
			{
				fragmentTransaction.remove(list);
			}
			
			Fragment detail = getSupportFragmentManager().findFragmentById(
					R.id.detail);
			if (detail!=null)
			{
				fragmentTransaction.remove(detail);
			}
			fragmentTransaction.commitAllowingStateLoss();

			// The "progress" tag prevents a second dialog when a load is already showing one.
			// progressbar keeps the reference that the callback removes.
			if (getSupportFragmentManager().findFragmentByTag("progress")==null)
			{
				ProgressDialogFragment progress = ProgressDialogFragment
						.newInstance(getString(R.string.toast_patience),
								getString(R.string.message_loading_liveplay_director));
				progress.setCancelable(false);
				progress.show(getSupportFragmentManager(), "progress");
				progressbar = progress;
			}
			
			// The listener needs a final reference to the users so refreshChannels can match
			// channel spectators by email.
			final ArrayList<User> list1 = myUsers;
			DataManager.getInstance().getDataListOfChannels(this,myUsers, new DataResponseListener() {

				@Override
				public void olddataloaded(Data dat) {
				}

				@Override
				public void finaldataloaded(final Data dat) 
				{
					if (dat != null)
					{
						DataListChannels data = ((DataListChannels) dat); 
						// refreshChannels runs on whichever thread delivers the callback, before
						// any UI work is posted.
						refreshChannels(data.getListOfChannel(), data.getListOfChannelToUpdate(), list1);
						
						ChannelViewsActivity.this.runOnUiThread(
								new Runnable() {
									public void run() {
										loadView(((DataListChannels) dat).getListOfChannel());
										setProgressBarIndeterminateVisibility(false);
									}
								});
					}
					else
					{
						Log.e("tag","no data to load");
					}
					// Removal of the progress dialog is posted even when no data came back. Posts
					// run in call order, so the list is shown before the dialog goes away.
					ChannelViewsActivity.this.runOnUiThread(
							new Runnable() {
								public void run() {
									try{
									 if (progressbar!=null)
										{
											FragmentTransaction trans = ChannelViewsActivity.this.getSupportFragmentManager().beginTransaction();
											trans.remove(progressbar);
											
											trans.commitAllowingStateLoss();
										}
									}catch (Exception e) {
										
										
									}
								}
							});
					
				}
			});
			
		}
	}

	private void loadView(ArrayList<Channel> dat) 
	{
	
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		
		// mListOfChannel is updated before the commit check, so a deferred view can be rebuilt
		// from it in onResume.
		mListOfChannel= dat;
		View detailsFrame = findViewById(R.id.detail);
		// A visible R.id.detail frame means a two-pane layout, which is passed to the list
		// fragment.
		mListFragment = new ChannelsListFragment(mListOfChannel, detailsFrame
				.getVisibility()==View.VISIBLE);
		fragmentTransaction.remove(loading_fragment);
		fragmentTransaction.replace(R.id.core, mListFragment);
	
		try{
			// The commit happens only when the activity is not finishing and is resumed. Otherwise
			// pendingListView is set so onResume retries.
			if (!isFinishing() && myBoolean!=null &&  myBoolean.get()) 
			{
				fragmentTransaction.commitAllowingStateLoss();
				pendingListView = false;
			}
			else
			{
				pendingListView = true;
			}
		}catch (Exception e) {
			
		}
		setProgressBarIndeterminateVisibility(false);

		
	}
	
	private void refreshChannels(ArrayList<Channel> listOfChannel, ArrayList<String> chanToUpdateInXml,  ArrayList<User> lUser) 
	{
		// A channel gets rafraichirOneChannel only if it is accepted, not already refreshing, its
		// id is in chanToUpdateInXml, and its spectator's email matches one of lUser. Example:
		// channels A (id "1", accepted) and B (id "2"), update list ["1"], and a user matching A's
		// spectator: only A is refreshed and endRefresh is not called. With no match, or an empty
		// channel list, endRefresh runs instead.
		try{
			// The whole pass holds the channel list's monitor.
			synchronized (listOfChannel) {
			
				if (!listOfChannel.isEmpty()) 
				{
					boolean oneChannellaunch = false;
					for (Channel chan : listOfChannel) {
						for (final String chanIDToUpdate : chanToUpdateInXml) 
						{
							if (chan.isAccepted() && !chan.isRefreshing()
									&& chan.getId().equals(chanIDToUpdate)) 
							{
								for (User users : lUser) 
								{
									if (users != null
											&& users.getEmail().equals(
													chan.getSpectateur().getEmail())
											&& !chan.isRefreshing()) 
									{
									
										rafraichirOneChannel(chan);
										oneChannellaunch = true;
									}
								}
							}
						}
					}
					// The id list is emptied after every pass, whether or not a refresh started.
					chanToUpdateInXml.clear();
					if (!oneChannellaunch)
					{
						endRefresh();
					}
				} else {
					endRefresh();
				}
			}
		}catch (ConcurrentModificationException e) {
			// A ConcurrentModificationException during the pass ends the screen with result 100.
			setResult(100);
			finish();
		}
	}

	@Override
	public void rafraichir(ArrayList<User> lUser) 
	{
		super.rafraichir(lUser);
		// The reload is limited to the given users.
		loadData(lUser);
	}
	
	@Override
	public void showDetailFragment(ArrayList<Channel> channels, int position) 
	{
		View detailsFrame = findViewById(R.id.detail);
		// A visible detail frame shows the detail in place. Otherwise a separate activity is
		// started.
		if (detailsFrame.getVisibility() == View.VISIBLE) 
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			mDetailFragment =  new ListDetailFragment(this, channels.get(position));
				 
			fragmentTransaction.replace(R.id.detail, mDetailFragment);
			if (!isFinishing())
			{
				fragmentTransaction.commitAllowingStateLoss();
			}
			
			runOnUiThread(new Runnable() 
			{
				public void run() {
					try{
						if (mListFragment!=null)
						{
							// The list fragment is notified through its handler on the UI thread.
							// Failures such as a missing handler are ignored.
							mListFragment.getHandler().sendEmptyMessage(654230);
						}
					}catch (Exception e) {
						
					}
				}
			});
			
		} else {
			Intent detailIntent = new Intent(this, ChannelDetailViewActivity.class);
			detailIntent.putExtra(ChannelDetailViewActivity.KEY_CHANNEL_DETAIL, channels.get(position));
				// It is started for a result so that a delete in the detail screen comes back
				// through onActivityResult.
				startActivityForResult(detailIntent, REQUEST_CODE_DETAIL);
			
		}
	}

	@Override
	public void showNoData() 
	{
		
		if (mDetailFragment != null)
		{
			mDetailFragment.hide();
		}

	}

	@Override
	public Handler getItemListHandler() {
		return mListFragment==null?null:mListFragment.getHandler();
	}

	@Override
	public void onDelete() {
		// Only a flag is set. onActivityResult runs before onResume, so returning from the detail
		// screen reloads right away.
		hasToRefresh = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_CODE_DETAIL:
			if (resultCode==REQUEST_CODE_DELETE)
			{
				onDelete();
			}
			break;
			default:
				break;
				
		}
	}

	@Override
	public Handler getItemListDetailHandler() {
		return mDetailFragment==null?null:mDetailFragment.getHandler();
	}

	
}
