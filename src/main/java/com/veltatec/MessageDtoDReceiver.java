/*
 * Handles incoming device-to-device messages whose text arrives in the "payload" extra, with the
 * sender in "from". While the "is_player_closed" preference is true, every message is dropped.
 * Live-play and picture-comment messages go to LiveMessageReceiver when the "sett_live" setting
 * allows. SendPicture messages are split into chunk, start, stop and ask steps: the first three
 * feed LSPPReceiver's file assembly, and an ask starts a send through LSPPSender from the screen
 * in front, or through SenderActivity. Field values are cut out of the payload at fixed offsets
 * around key names.
 */
package com.veltatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvador.R;
import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.evriza.capptain.android.sdk.activity.CapptainListActivity;
import com.evriza.capptain.android.sdk.activity.CapptainPreferenceActivity;

public class MessageDtoDReceiver extends BroadcastReceiver{

	public static final String SEND_PICTURE 		= "SendPicture";
	public static final String PARAM_SENDING_START 	= "start";
	public static final String PARAM_SENDING_STOP 	= "stop";
	public static final String PARAM_SENDING_BYTE 	= "byte";
	public static final String PARAM_SENDING_SHOWID 	= "showId";
	public static final String PARAM_SENDING_PICTUREID = "pictureID";
	public static final String PARAM_SENDING_NUMBER_PART 	= "part";
	public static final String PARAM_SENDING_TOTAL_PART 	= "nbPart";
	public static final String PARAM_SENDING_ASK = "ask";
	public static final String PARAM_SENDING_ASKER_NAME = "asker";
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String from = intent.getStringExtra("from");
		String payload = intent.getStringExtra("payload");
		SharedPreferences sharedPref  =  PreferenceManager.getDefaultSharedPreferences(context);
		boolean live_on = sharedPref.getBoolean("sett_live", true);
		
		SharedPreferences prefs  =  PreferenceManager.getDefaultSharedPreferences(context);
		if(!prefs.getBoolean("is_player_closed", false))
		{
			// A live message with live disabled falls to the SendPicture test and, lacking that
			// marker, is dropped.
			if((payload.contains("ChannelLivePlay")||payload.contains("PictureComment")) && live_on)
				LiveMessageReceiver.getInstace().useLiveMessage(context, payload, from);
			else if(payload.contains(SEND_PICTURE))
			{
				String showID = getSenderShowID(payload);
				String pictID = getSenderPictID(payload);
				final String asker = getAskerEmail(payload);
				// Steps are told apart by plain substring tests in this order, so a message
				// holding several keys is handled by the first one found.
				if(payload.contains(PARAM_SENDING_BYTE))
				{
					// The chunk data runs from two characters past the end of "byte" to the last
					// double quote; for text byte":ABC" the begin index is 6 and the end 9, giving
					// "ABC".
					int debfield = payload.indexOf(PARAM_SENDING_BYTE) + 2;
					int endfield = payload.lastIndexOf('\"');
					String temp = payload.substring(debfield + PARAM_SENDING_BYTE.length(), endfield);
					LSPPReceiver.getInstance().buildFile(from, temp, getSenderNumberPart(payload),showID,pictID);
				}
				else if(payload.contains(PARAM_SENDING_START))
				{
					// Start and stop are applied only while some activity is current; with none
					// the step is dropped.
					final Activity activity = CapptainActivityManager.getInstance().getCurrentActivity().get();
					if(null != activity)
						LSPPReceiver.getInstance().startReceiving(from,showID,pictID,getSenderTotalPart(payload));
				}
				else if(payload.contains(PARAM_SENDING_STOP))
				{
					final Activity activity = CapptainActivityManager.getInstance().getCurrentActivity().get();
					if(null != activity)
						LSPPReceiver.getInstance().endFileReceived(from,showID,pictID);
				}
				else if(payload.contains(PARAM_SENDING_ASK))
				{
					final Activity activity = CapptainActivityManager.getInstance().getCurrentActivity().get();
					// A screen in front that is none of the three Capptain types cannot send: the
					// SenderActivity below sends instead, as when nothing is in front.
					if(activity instanceof CapptainActivity || activity instanceof CapptainListActivity || activity instanceof CapptainPreferenceActivity)
					{
						// Each cast selects the sendPictureToDevice overload for that screen type;
						// the listener posts the toast through runOnUiThread so it shows on the UI
						// thread whatever thread reports the result.
						if(activity instanceof CapptainActivity)
							LSPPSender.getInstance().sendPictureToDevice((CapptainActivity)activity, from, showID, pictID, asker,new SenderListener() 
							{
								
								@Override
								public void onSendOver(final boolean isSend) 
								{
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() 
										{
											if(isSend)
											displaySendingToast(activity, asker);
											
										}
									});
									
								}
							});
						else if(activity instanceof CapptainListActivity)
							LSPPSender.getInstance().sendPictureToDevice((CapptainListActivity)activity, from, showID, pictID, asker,new SenderListener() 
							{
								
								@Override
								public void onSendOver(final boolean isSend) 
								{
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() 
										{
											if(isSend)
											displaySendingToast(activity, asker);
											
										}
									});
									
								}
							});
						else if(activity instanceof CapptainPreferenceActivity) 
							LSPPSender.getInstance().sendPictureToDevice((CapptainPreferenceActivity)activity, from, showID, pictID, asker,new SenderListener() 
							{
								
								@Override
								public void onSendOver(final boolean isSend) 
								{
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() 
										{
											if(isSend)
											displaySendingToast(activity, asker);
											
										}
									});
									
								}
							});
					}
					else
					{
						// FLAG_ACTIVITY_NEW_TASK is needed because a receiver Context is not an
						// Activity.
						Intent sender = new Intent(context,SenderActivity.class);
						sender.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sender.putExtra(SenderActivity.EXTRA_DEVICEID, from);
						sender.putExtra(SenderActivity.EXTRA_PICTUREID, pictID);
						sender.putExtra(SenderActivity.EXTRA_SHOWID, showID);
						sender.putExtra(SenderActivity.EXTRA_ASKER_NAME, asker);
						context.startActivity(sender);
					}
				}
			}
		}
		
	}
	
	/**
	 * A non-empty asker turns the text into the "send to" string, a space and the asker; otherwise
	 * the generic string is used.
	 */
	private void displaySendingToast(Activity activity,String asker)
	{
		String messToDisplay = activity.getString(R.string.toast_send_picture);
		if(null!= asker && asker.length()>0)
		{
			messToDisplay = activity.getString(R.string.toast_send_picture_to) + " " +asker;
		}
		Toast tt = Toast.makeText(activity, messToDisplay, Toast.LENGTH_LONG);
		tt.setGravity(Gravity.TOP, 50, 50);
		tt.show();
	}
	
	/**
	 * The ID lies between two characters past "showId" and two characters before "pictureID", so
	 * showId must come first; for showId":12,"pictureID the result is "12". Returns null when the
	 * key is absent.
	 */
	public String getSenderShowID(String message)
	{
		String result = null;
		if(message.contains(PARAM_SENDING_SHOWID))
		{
			int debfield = message.indexOf(PARAM_SENDING_SHOWID) + 2;
			
			int endfield = message.indexOf(PARAM_SENDING_PICTUREID) - 2;
			
			result = message.substring(debfield + PARAM_SENDING_SHOWID.length(), endfield);
		}
		return result;
	}
	
	/**
	 * The end depends on what follows: two characters before "byte" in a chunk, else before
	 * "asker", else the last double quote. Returns null when the key is absent.
	 */
	public String getSenderPictID(String message)
	{
		String result = null;
		if(message.contains(PARAM_SENDING_PICTUREID))
		{
			int debfield = message.indexOf(PARAM_SENDING_PICTUREID) + 2;
			
			int endfield = message.lastIndexOf('\"');
			
			if(message.contains(PARAM_SENDING_BYTE))
				endfield = message.indexOf(PARAM_SENDING_BYTE) - 2;
			else if(message.contains(PARAM_SENDING_ASKER_NAME))
				endfield = message.indexOf(PARAM_SENDING_ASKER_NAME) - 2;
			result = message.substring(debfield + PARAM_SENDING_PICTUREID.length(), endfield);
		}
		return result;
	}
	
	/**
	 * Returns "" rather than null when absent; the value runs to the last double quote.
	 */
	public String getAskerEmail(String message)
	{
		String result = "";
		if(message.contains(PARAM_SENDING_ASKER_NAME))
		{
			int debfield = message.indexOf(PARAM_SENDING_ASKER_NAME) + 2;
			
			int endfield = message.lastIndexOf('\"');
			
			result = message.substring(debfield + PARAM_SENDING_ASKER_NAME.length(), endfield);
		}
		return result;
	}
	
	/**
	 * Reads the chunk index between "part" and "showId", trimmed and parsed; -1 when absent, and
	 * non-numeric text throws NumberFormatException.
	 */
	public int getSenderNumberPart(String message)
	{
		int partNumber = -1;
		if(message.contains(PARAM_SENDING_NUMBER_PART))
		{
			int debfield = message.indexOf(PARAM_SENDING_NUMBER_PART) + 2;
			
			int endfield = message.indexOf(PARAM_SENDING_SHOWID) - 2;
			
			partNumber = Integer.parseInt(message.substring(debfield + PARAM_SENDING_NUMBER_PART.length(), endfield).trim());
		}
		return partNumber;
	}
	
	/**
	 * Same cut after "nbPart", giving the chunk count passed to startReceiving; -1 when absent.
	 */
	public int getSenderTotalPart(String message)
	{
		int totalPart = -1;
		if(message.contains(PARAM_SENDING_TOTAL_PART))
		{
			int debfield = message.indexOf(PARAM_SENDING_TOTAL_PART) + 2;
			
			int endfield = message.indexOf(PARAM_SENDING_SHOWID) - 2;
				
			totalPart = Integer.parseInt(message.substring(debfield + PARAM_SENDING_TOTAL_PART.length(), endfield).trim());
		}
		return totalPart;
	}

}
