/*
 * Screen listing the stored comments and flash notifications. Each resume reads both lists from
 * SerializationFlash and SerializationCommentary into a new ListcommentaryAdapter and publishes it
 * in the static adapt field, so CommentaryManager and FlashManager can signal it. The same resume
 * cancels two notifications and resets the receivers' unread counters, and onPause clears adapt
 * again. The options menu leads to the viewer, settings and channel screens and can empty both
 * stored lists. A child that returns RESULT_OK_CHANNEL closes this screen as well.
 */
package com.lanretra;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.ixvavex.ChannelViewsActivity;
import com.veltatec.LiveMessageReceiver;
import com.dorvador.DorvaDorApplication;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.syretec.DorvaDorListActivity;
import com.melrarel.LifeShowReceiver;
import com.seldario.Option;
import com.selvevia.ViewUserActivity;
import com.utils.data.Channel;

import java.util.ArrayList;

public class Listcommentary extends DorvaDorListActivity
{
	
	private final static int REQUEST_CODE_VIEWER = 11;
	private final static int REQUEST_CODE_PARAM = 20;
	private final static int RESULT_OK_CHANNEL = 100;
	private final static int OPTION_MENU_1_QUIT = 6;
	/**
	 * Shared with CommentaryManager, FlashManager and the empty-messages item. It is null whenever
	 * this screen is not resumed, so every sender checks it before using its handler.
	 */
	public static ListcommentaryAdapter adapt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_commentary);
		setTitle(R.string.listcommentarytitle);
	}
	@Override
    protected void onPause()
    {
		super.onPause();
    	// Clearing adapt stops the managers from posting to a list that is no longer shown.
    	adapt=null;
    	
    	if(getBackgroundService() != null)
		{
    		getBackgroundService().cancelAlarm();
		}
    	
    }
	
	
	@Override
    protected void onResume()
    {
		super.onResume();
		
		onUserInteraction();
		
		// Opening the list counts as reading it: two notifications are cancelled, and the counters
		// in LiveMessageReceiver and LifeShowReceiver go back to 0 below.
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(3204416);
		mNotificationManager.cancel(987654321);

		
		
		// A new adapter is built from the files on every resume, so entries added while paused
		// appear.
		adapt = new ListcommentaryAdapter (SerializationFlash.deserialiser(this), SerializationCommentary.deserialiser(this),this);
		setListAdapter(adapt);
		
		LiveMessageReceiver.commentary_received=0;
		LifeShowReceiver.nbNotifCUpdate = 0;
		
		if(getBackgroundService() != null)
		{
			getBackgroundService().cancelAlarm();
		}
		
		onUserInteraction();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == REQUEST_CODE_VIEWER&&resultCode == RESULT_OK_CHANNEL)
		{
			//close activity
			setResult(RESULT_OK_CHANNEL);
			finish();
		}
		
		if(requestCode == REQUEST_CODE_PARAM&&resultCode == RESULT_OK_CHANNEL)
		{
			//close activity
			setResult(RESULT_OK_CHANNEL);
			finish();
		}
		
		// Any child returning RESULT_OK_CHANNEL closes this screen; the two checks above also pass
		// that result on to this screen's caller.
		if(resultCode == RESULT_OK_CHANNEL)
		{
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		

		// The ids added here are FIRST+1, +3, +6 and +7, and onOptionsItemSelected dispatches on
		// the same values.
		SubMenu spect = menu.addSubMenu(Menu.NONE, Menu.FIRST+1, 0, R.string.menu_spect);
		spect.setIcon(MenuDrawableCache.getInstance().getDrawableCompte(this));
		
		SubMenu param = menu.addSubMenu(Menu.NONE, Menu.FIRST+3, 0, R.string.menu_pram);
		param.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));
		
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST+6, Menu.NONE, R.string.menu_chaine);
		item.setIcon(R.drawable.ic_menu_channellist_small);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		MenuItem emptyed = menu.add(Menu.NONE, Menu.FIRST+7, Menu.NONE, R.string.menu_remove_messages);
		emptyed.setIcon(R.drawable.ic_menu_empty_small);
		emptyed.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent spectIntent;
		
		switch (item.getItemId()) 
		{
			case Menu.FIRST:
				
				Intent channelOverview = new Intent(this, ChannelViewsActivity.class);
				
				ArrayList<Channel> listChan = new ArrayList<Channel>();
				
				DorvaDorApplication.updateListOfchannel();
				
				for(Channel chanTemp : DorvaDorApplication.getLignechaine())
				{
					if(chanTemp.isAccepted())
					{
						listChan.add(chanTemp);
					}
				}
				
				// The result asks the caller to close too, and this screen finishes after starting
				// the channel overview.
				setResult(RESULT_OK_CHANNEL);
				startActivity(channelOverview);
				finish();
				return true;
				
			case Menu.FIRST+1:
				
				spectIntent = new Intent(this, ViewUserActivity.class);
				startActivityForResult(spectIntent, REQUEST_CODE_VIEWER);
				return true;
				
				
				
			case Menu.FIRST+3:
				Intent optionItent = new Intent (this, Option.class);
				startActivityForResult(optionItent, REQUEST_CODE_PARAM);
				return true;
				
				
			case Menu.FIRST+6:
				
				Intent listechaine = new Intent(this, ChannelViewsActivity.class);
				// Unlike the FIRST case, this screen stays open after starting the channel list.
				setResult(RESULT_OK_CHANNEL);
				startActivity(listechaine);
				return true;
			
			case Menu.FIRST+7:
				// Overwrites both stored lists with empty ones, then sends message 0 to the
				// adapter's handler, as the managers do after adding an entry.
				ArrayList<Commentary> Com = new ArrayList<Commentary>();
				ArrayList<Commentary> Flash = new ArrayList<Commentary>();
				
				SerializationCommentary.seralization(Com, this);
				SerializationFlash.seralization(Flash, this);
				
				if (adapt != null)
			       {
					adapt.handler.sendEmptyMessage(0);
			       }
				
				return true;
			
			
			case OPTION_MENU_1_QUIT:
				setResult(RESULT_OK_CHANNEL);
				this.moveTaskToBack(true);
				finish();
				return true;
				
			case android.R.id.home:
				
				Intent channelOver = new Intent(this, ChannelViewsActivity.class);
				
				ArrayList<Channel> listChan_back;
				ArrayList<Channel> listOfChannel_back;
				
				listChan_back = new ArrayList<Channel>();
				
				listOfChannel_back = DorvaDorApplication.getLignechaine();
				
				// The overview starts only when there is at least one channel, with the accepted
				// ones passed as the "ListeImage" extra; otherwise the method falls through to
				// return false.
				if(listOfChannel_back.size() != 0)
				{
					for(Channel chanTemp : listOfChannel_back)
					{
						if(chanTemp.isAccepted())
						{
							listChan_back.add(chanTemp);
						}
					}
					
					channelOver.putExtra("ListeImage", listChan_back);
		    		
					startActivity(channelOver);
					return true;
				}
				
		}
		
		
		return false;
	}
	
}
