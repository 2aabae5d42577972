/*
 * Parses incoming live-play text messages by finding key names with indexOf and slicing the text
 * between them, then routes each message. A message containing the picture-comment key is a
 * comment from a participant. It is drawn on the open image when module 602 shows the same
 * channel, show and picture, and otherwise it is stored through CommentaryManager and a
 * notification is posted. A message containing the live-play key comes from a director. A state
 * key ends the session; otherwise, when no director is recorded or the sender is that director,
 * the device follows the director's picture, asks the user through a popup, or posts a
 * notification. Shared state lives in static fields and in the LivePlaySlaveObserver and
 * LivePlayDirectorObserver singletons, which these paths read and update.
 */
package com.veltatec;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.evsanex.ChannelGetterTask;
import com.lanretra.CommentaryManager;
import com.lanretra.Listcommentary;
import com.selretia.PopupActivityLivePlay;
import com.ralranor.LivePlayDirectorObserver;
import com.ralranor.LivePlaySlaveObserver;
import com.ralranor.ModManager;
import com.alrotec.ScreenSaver;
import com.alrotec.Veilleur;
import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.utils.Log;
import com.utils.data.Channel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LiveMessageReceiver
{
	// live play slave
	public static final String CHANNEL_LPLAY_RECEPTION_SLAVE = "PictureComment";
	/**
	 * Checked only after the picture-comment key, so a text holding both keys is treated as a
	 * comment.
	 */
	public static final String CHANNEL_LPLAY_RECEPTION = "ChannelLivePlay";
	/**
	 * Key names below are searched for in the raw message text, and several are also used as
	 * Intent extra names for the popup.
	 */
	public static final String PARAM_LPLAY_CHANID = "channelId";
	public static final String PARAM_LPLAY_SHOWID = "showId";
	public static final String PARAM_LPLAY_PICTID = "pictureId";
	public static final String PARAM_LPLAY_STATE = "state";
	public static final String PARAM_LPLAY_RECIPIENT = "recipient";
	public static final String XMPP_MESSAGE_START_LPLAY = "startLivePlay";
	public static final String TYPE_OF_XMPP_MESSAGE = "typeOfXMPPMessage";
	public static final String PARAM_LPLAY_FROM = "fromDID";
	public static final String PARAM_LPLAY_MESS = "message";
	public static final String PARAM_LPLAY_COORDX = "coordX";
	public static final String PARAM_LPLAY_COORDY = "coordY";
	public static final String PARAM_LPLAY_SENDER = "sender";
	
	public static final String LIVE_PLAY_SLAVE_QUIT = "LivePlaySlaveQuit";

	/**
	 * Compared against Activity.getLocalClassName() to tell whether the ScreenSaver screen is in
	 * front; quitLivePlay casts the activity to ScreenSaver only after this comparison matches.
	 */
	private static final String UNAUTHORIZED_ACTIVTY_SCREEN = "com.alrotec.ScreenSaver";
	
	/**
	 * Fixed notification IDs: each new notification of a kind cancels and replaces the previous
	 * one with the same ID.
	 */
	public static final int ID_NOTIF_ICON_LIVEPLAY = 3204419;
	public static final int ID_NOTIF_ICON_COMMENTARY = 3204416;
	
	/**
	 * Counts the comments stored by this class and is shown as the number on the comment
	 * notification; nothing in this class resets it.
	 */
	public static int commentary_received = 0;
	
	/**
	 * Set to the sending device when a channel refresh started by useLivePlaySlave finishes.
	 */
	public static String director_deviceID = null;

	private static LiveMessageReceiver instance = null;

	private LiveMessageReceiver()
	{
		// The constructor itself publishes the instance, so getInstace only has to call new.
		instance = this;
	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static LiveMessageReceiver getInstace()
	{
		if (instance == null)
		{
			new LiveMessageReceiver();
		}
		return instance;
	}

	public void useLiveMessage(Context context, String message, String from)
	{
		// from is the sending device ID, which is compared against the recorded director and the
		// refused-device list. Each field is extracted independently by position, and a missing or
		// malformed encoded value becomes null instead of aborting. Coordinates always come back
		// as integer strings, defaulting to "50".
		Log.e("LiveMessage", "received message : " + message);
		if (message.contains(CHANNEL_LPLAY_RECEPTION_SLAVE))
		{
			String chanID = getChanID(message);
			String showID = getShowID(message);
			String pictID = getPictID(message);
			String mess = "";
			try {
				// URLDecoder.decode throws NullPointerException when the key is absent and
				// IllegalArgumentException on a bad percent escape; any such failure sets mess to
				// null, which blocks the direct draw below.
				mess = java.net.URLDecoder.decode(getMessage(message), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				mess = null;
			}
			catch(Exception e)
			{
				mess = null;
			}
						
			String x = getCoordinateX(message);
			String y = getSlaveCoordinateY(message); 
			
			String sender = "";
			try {
				sender = java.net.URLDecoder.decode(getSlaveSender(message), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				sender = null;
			}
			catch (IllegalArgumentException e)
			{
				sender = null;
			}
			
			// Only comment messages carry a recipient; it becomes null on a decode failure and is
			// passed unchanged to drawing and storage.
			String recipient = "";
			try {

				recipient = java.net.URLDecoder.decode(getSlaveRecipient(message), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				recipient = null;
			}
			catch (IllegalArgumentException e)
			{
				recipient = null;
			}
			
			Log.e("LiveMessage", "live comment receive : " + message);
			// A comment is drawn directly only when module 602 is current and the model shows
			// exactly the channel, show and picture it refers to; every other case, including a
			// null comment, falls through to storage.
			if(ModManager.getModel() != null && ModManager.getCurrentModule() == 602 && pictID != null && chanID != null && showID != null && mess != null
					&& ModManager.getModel().getCurrentChannel().getId().equals(chanID) && ModManager.getModel().getCurrentShowID().equals(showID)
							&& ModManager.getModel().getCurrentPictID().equals(pictID))
			{ 
				Log.e("LiveMessage", "display comment send by slave");
				useLiveMsgSendFromSlave(context, from, chanID, showID, pictID, mess, x, y, sender, recipient);
			}
			else
			{
				Log.e("tag commentary 2", "msg else");
				boolean canDisplayComs = true;
			    // Stored only for a channel the application knows. parseInt on x and y cannot
			    // throw here, because getCoordinateX and getSlaveCoordinateY return only strings
			    // that have already parsed.
			    if(DorvaDorApplication.isChannelExist(chanID) && canDisplayComs)
			    {
			    	Log.e("tag","msg"+chanID);
			    	CommentaryManager.getInstance().addCommentary(context, chanID, showID, pictID, "", mess, sender, recipient, Integer.parseInt(x), Integer.parseInt(y));
			    	commentary_received++;
			    	Intent intent = new Intent(context, Listcommentary.class);
					String messageToShow = context.getString(R.string.notif_comment_mess) + " " + sender;
					String title = context.getString(R.string.notif_comment_title);
					// Uses the overload without auto-cancel, and commentary_received becomes the
					// count on the notification.
					showNotification(context, LiveMessageReceiver.ID_NOTIF_ICON_COMMENTARY, intent, messageToShow, title, commentary_received);
			    }
			}
		}
		else if(message.contains(CHANNEL_LPLAY_RECEPTION))
		{
			String chanID = getChanID(message);
			// True when a state key is present, whatever its value; such a message ends a session
			// instead of joining one.
			boolean livePlayOver = getState(message);
			String showID = getShowID(message);
			String pictID = getPictID(message);
			String mess = "";
			try {
				mess = java.net.URLDecoder.decode(getMessage(message), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				mess = null;
			}
			catch (IllegalArgumentException e)
			{
				mess = null;
			}
						
			String x = getCoordinateX(message);
			String y = getCoordinateY(message); 
			
			String sender = "";
			try {
				sender = java.net.URLDecoder.decode(getDirectorSender(message), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				sender = null;
			}
			catch (IllegalArgumentException e)
			{
				sender = null;
			}
			// An empty sender is passed on instead of null, unlike in the comment branch.
			if(sender == null) sender = "";
				
			Log.e("LiveMessage", "play finish : " + livePlayOver);
			Log.e("LiveMessage", "device null : " + (LivePlaySlaveObserver.getInstance().getDirectorDeviceID() == null));
			Log.e("LiveMessage", "device refuse : " + LivePlaySlaveObserver.getInstance().isRefuseDevice(from, chanID));
			if(LivePlaySlaveObserver.getInstance().getDirectorDeviceID() != null)
				Log.e("LiveMessage", "device id eq : " + LivePlaySlaveObserver.getInstance().getDirectorDeviceID().equals(from));
			Log.e("LiveMessage", "accepted : " + DataGetter.getInstance().isAccepted(chanID));
			// A state message is handled before any acceptance check; quitLivePlay makes its own
			// checks on screen, module, channel and sender.
			if(livePlayOver)
			{
				quitLivePlay(from, chanID);
			}
			else if(!LivePlaySlaveObserver.getInstance().isRefuseDevice(from, chanID) && (LivePlaySlaveObserver.getInstance().getDirectorDeviceID() == null || LivePlaySlaveObserver.getInstance().getDirectorDeviceID().equals(from)) && 
					chanID != null && showID != null && pictID != null && pictID.length() > 1 && DataGetter.getInstance().isAccepted(chanID))
			{
				
				// Reached only when the sender is not refused for this channel, no director is
				// recorded or the sender is that director, all three IDs are present, the picture
				// ID is longer than one character and the channel is accepted.
				Log.e("LiveMessage", "call use liveslave");
				// The recipient is always null for director messages.
				useLivePlaySlave(context, from, chanID, showID, pictID, mess, x, y, sender, null);
			}
		}
	}
	
	/*
	 * Called when messages are from directors. 
	 */
	private void useLivePlaySlave(final Context ctx, final String from, final String channelID, final String showID, final String pictID, final String mess, final String x, final String y, final String sender, String recipient)
	{
		Log.e("LiveMessage", "use message");
		// The branches depend on the foreground activity: the ScreenSaver screen, any other
		// screen, or none. When the channel is not accepted, only the ScreenSaver branch can act.
		final Activity activity = CapptainActivityManager.getInstance().getCurrentActivity().get();
		Log.e("LiveMessage", "activity : " + (activity == null));		

		Log.e("LiveMessage", "allias : " + CapptainActivityManager.getInstance().getCurrentActivityAlias());	
		//TODO convertir cette condition en utilisant le bon nom de classe
		if(activity != null && activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_SCREEN))
		{
			Log.e("LiveMessage", "class name : " + activity.getLocalClassName());
			Log.e("LiveMessage", "salve good screen");
			// While module 602 is current, the sender is added to the refused list for this
			// channel, so useLiveMessage ignores its later messages for that channel.
			if(ModManager.getCurrentModule() == 602)
			{
				Log.e("LiveMessage", "device refused but its impossible");
				LivePlaySlaveObserver.getInstance().addRefusedDevice(from, channelID);
			}
			else
			{
				Log.e("LiveMessage", "slave recognized");
				Log.e("LiveMessage", "director id : " + LivePlaySlaveObserver.getInstance().getDirectorDeviceID());
				// Already following this director in module 603: only the picture and its comment
				// are updated, and only when the selected channel is the one in the message.
				if(ModManager.getCurrentModule() == 603 && LivePlaySlaveObserver.getInstance().getDirectorDeviceID() != null && LivePlaySlaveObserver.getInstance().getDirectorDeviceID().equals(from))
				{						
					Log.e("LiveMessage", "slave recognized fully");
					if(((Channel)ModManager.getModel().getList_of_channel().get(ModManager.getModel().getPosition_ch())).getId().equals(channelID))
					{
						Log.e("LiveMessage", "change pict live slave");
						ModManager.getModel().loadPicutre(channelID, showID, pictID);
						// Coordinates are parsed only when there is a comment; without one, the
						// drawing call still runs with 0, 0.
						int myX = 0;
						int myY = 0;
						if(mess != null)
						{
							myX = Integer.parseInt(x);
							myY = Integer.parseInt(y);							
						}
						final String mess_to_send = mess;
						ModManager.getModel().getImage_disp().drawCommentary(sender, mess_to_send, recipient, myX, myY, true);
						Log.e("LiveMessage", "slave draw sthg x " + myX + " y " + myY);
					}
				}
				//TODO : mettre la condition de la classe name dans une classe de constante
				else if(ModManager.getModel() != null && ModManager.getModel().getList_of_channel() != null)
				{
					// we search the channel
					int position = 0;
					// position counts every entry before the first accepted match. When nothing
					// matches, position ends at the list size, but channelFind stays false, so
					// that value is never used.
					boolean channelFind = false;
					
					for(Channel chan : ModManager.getModel().getList_of_channel())
					{
						if(chan.getId().equals(channelID) && chan.isAccepted())
						{
							channelFind = true;
							break;
						}
						position++;
					}
					final int finalPos = position;
					if(channelFind)
					{
						/*
						 * The channel data is refreshed first, then the live play module is started.
						 */
						Handler endChanMaj = new Handler()
						{
							// Runs when ChannelGetterTask signals completion; the no-argument
							// Handler is bound to the Looper of the thread that created it.
							public void handleMessage(Message msg)
							{
								director_deviceID = from;
								if(ModManager.getModel() != null)
								{
									// Switches to module 603 only if it is not already current. It
									// saves the last played position first, then records the
									// director and queues the first comment, and only then lets
									// activateModule open the channel at finalPos.
									if(ModManager.getCurrentModule() != 603)
									{
										ModManager.getModel().saveLastPlayed(activity);
										LivePlaySlaveObserver.getInstance().setDirectorDeviceID(from);
										int myX = 0;
										int myY = 0;
										if(mess != null)
										{
											myX = Integer.parseInt(x);
											myY = Integer.parseInt(y);
										}
										LivePlayDirectorObserver.getInstance().setmFirstMessage(mess, myX, myY);
										
										ModManager.setCurrentModule(603);
										ModManager.activateModule(finalPos, showID, pictID, true);
									}
								}
							}
						};
						// The list is locked while searching, so the refresh starts for the first
						// accepted, not-refreshing entry with this ID. If that channel is already
						// refreshing, no task starts and the handler is not called from here.
						synchronized(ModManager.getModel().getList_of_channel())
						{
							for(Channel chan : ModManager.getModel().getList_of_channel())
							{
								if(chan.getId().equals(channelID) && !chan.isRefreshing() && chan.isAccepted())
								{
									new ChannelGetterTask(null, chan, endChanMaj).execute();
									break;
								}
							}								
						}
					}
				}
			}
		}
		else if(activity != null && DataGetter.getInstance().isAccepted(channelID))
		{
			Log.e("LiveMessage", "2-class name : " + activity.getLocalClassName());
			// Another screen is in front, so the user is asked through a popup that carries the
			// IDs, the sender device and the comment text, with an empty string when there is no
			// comment.
			Intent i = new Intent(ctx, PopupActivityLivePlay.class);	
			i.putExtra(TYPE_OF_XMPP_MESSAGE, XMPP_MESSAGE_START_LPLAY);
			i.putExtra(PARAM_LPLAY_CHANID, channelID);
			i.putExtra(PARAM_LPLAY_SHOWID, showID);
			i.putExtra(PARAM_LPLAY_PICTID, pictID);
			i.putExtra(PARAM_LPLAY_FROM, from);
			if(mess == null)
			{
				i.putExtra(PARAM_LPLAY_MESS, "");
			}
			else
			{
				i.putExtra(PARAM_LPLAY_MESS, mess);			
			}
			int myX = 0;
			int myY = 0;
			if(mess != null)
			{
				myX = Integer.parseInt(x);
				myY = Integer.parseInt(y);
			}
			// The first comment and its position are stored in LivePlayDirectorObserver before the
			// popup starts.
			LivePlayDirectorObserver.getInstance().setmFirstMessage(mess, myX, myY);
			activity.startActivity(i);
		}
		else if(activity == null && DataGetter.getInstance().isAccepted(channelID))
		{
			Log.e("LiveMessage", "class name null");
			// No activity is in front: a notification opens Veilleur with the channel's database
			// ID, the show and picture to start on, and mode 603.
			Intent veilleur = new Intent(ctx,Veilleur.class);
			veilleur.putExtra("IdChannelDebut", DataGetter.getInstance().getID(channelID));
			veilleur.putExtra("IdshowDebut", showID);
			veilleur.putExtra("IdpictDebut", pictID);
			veilleur.putExtra("information_To_Display", true);
			veilleur.putExtra("modeSelection", 603);
			// The director is recorded at once, so while it stays set useLiveMessage accepts
			// further live-play messages only from this sender.
			LivePlaySlaveObserver.getInstance().setDirectorDeviceID(from);
			//Start the function with the notification 

			String DBid = DataGetter.getInstance().getID(channelID);
			// The title is the popup prompt, a space, the channel title looked up by its database
			// ID, then a space and a question mark.
			String nameChannel = ctx.getString(R.string.livePlayPopup_title) + " "
					+ DataGetter.getInstance().getTitle(DBid) + " ?";
			String messageToShow = "";
			if(mess != null)
			{
				messageToShow = mess;
			}
			
			// Uses the auto-cancel overload so the notification disappears once tapped; the count
			// shown is always 1.
			showNotification(ctx, LiveMessageReceiver.ID_NOTIF_ICON_LIVEPLAY, veilleur, messageToShow, nameChannel, 1, true);
			int myX = 0;
			int myY = 0;
			if(mess != null)
			{
				myX = Integer.parseInt(x);
				myY = Integer.parseInt(y);
			}
			LivePlayDirectorObserver.getInstance().setmFirstMessage(mess, myX, myY);
			// Schedules the timeout alarm through LivePlaySlaveObserver once the notification has
			// been posted.
			LivePlaySlaveObserver.getInstance().postTimeOutAlarm(ctx);
		}
	}
	
	/*
	 * Called when messages are from trainee or participant devices. 
	 */
	private void useLiveMsgSendFromSlave(Context ctx, String from, String channelID, String showID, String pictID, String mess, String x, String y, String sender, String recipient)
	{	
		// The only caller passes a non-null comment, so the coordinate parsing below always runs.
		Activity activity = CapptainActivityManager.getInstance().getCurrentActivity().get();
		
		Log.e("LiveMessage", "slave activity : " + (activity == null));		
		Log.e("LiveMessage", "slave allias : " + CapptainActivityManager.getInstance().getCurrentActivityAlias());			
		//TODO convertir cette condition en utilisant le bon nom de classe
		if(activity != null && activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_SCREEN))
		{
			int myX = 0;
			int myY = 0;
			 
			if(mess != null)
			{
				myX = Integer.parseInt(x);
				myY = Integer.parseInt(y);
			}
			
			Log.e("LiveMessage", "director draw sthg : " + mess + " x " + myX + " y " + myY);
			// The comment is recorded with its sender device and name, the view switches to the
			// image position, and then the comment is drawn.
			LivePlayDirectorObserver.getInstance().setMessage(mess, myX, myY, from, sender);
			ModManager.getModel().setDisplayedChild(ModManager.getModel().getPosition_im());
			ModManager.getModel().getImage_disp().drawCommentary(sender, mess, recipient, myX, myY, true);
		}
		else
		{
			boolean canDisplayComs = true;
			// Off the ScreenSaver screen, the comment is kept for the comment list and announced
			// the same way as in useLiveMessage.
			if(DorvaDorApplication.isChannelExist(channelID) && canDisplayComs)
			{
				Log.e("tag commentary 2", "msg else : " + mess);
				CommentaryManager.getInstance().addCommentary(ctx, channelID, showID, pictID, "", mess, sender, recipient, Integer.parseInt(x), Integer.parseInt(y));
				commentary_received++;
				Intent intent = new Intent(ctx, Listcommentary.class);
				String messageToShow = ctx.getString(R.string.notif_comment_mess) + " " + sender;
				String title = ctx.getString(R.string.notif_comment_title);
				showNotification(ctx, LiveMessageReceiver.ID_NOTIF_ICON_COMMENTARY, intent, messageToShow, title, commentary_received);
			}
		}
	}

	/*
	 * Quit the LivePlay mode for participants and trainees.
	 */
	private void quitLivePlay(String from, String channelId)
	{
		// Leaves live play only when the ScreenSaver is in front in module 603, the selected
		// channel is the one named and the sender is the recorded director; anything else is
		// ignored.
		Activity activity = CapptainActivityManager.getInstance().getCurrentActivity().get();
		if(activity != null && activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_SCREEN) && ModManager.getCurrentModule() == 603)
		{
			if(((Channel)ModManager.getModel().getList_of_channel().get(ModManager.getModel().getPosition_ch())).getId().equals(channelId) && 
					from.equals(LivePlaySlaveObserver.getInstance().getDirectorDeviceID()))
			{
				((ScreenSaver)activity).quitLivePlay();
				// Clearing the director lets useLiveMessage accept a new one, and removing the
				// refusal lets this sender start a session on the channel again.
				LivePlaySlaveObserver.getInstance().setDirectorDeviceID(null);
				LivePlaySlaveObserver.getInstance().removeRefusedDevice(from, channelId);
				Log.e("LiveMessage","mode slave quit from LiveMessageReceiver");
			}
		}
		
	}
	
	/**
	 * Values are sliced by position: a value starts two characters past the end of its key and
	 * ends two characters before the next key. For example, with channelId at index 10, its nine
	 * letters end at 19 and the value starts at 21; with showId at index 30, the value ends before
	 * index 28.
	 */
	private String getChanID(String message)
	{
		String result = null;
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_CHANID))
		{
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_CHANID) + 2;
			int endfield;
			// In a state message the state key's position replaces showId as the end; without
			// either key, the value runs to the last double quote.
			if(message.contains(LiveMessageReceiver.PARAM_LPLAY_SHOWID) || getState(message))
			{
				endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_SHOWID) - 2;
				if(getState(message))
				{
					endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_STATE) - 2;
				}
			}
			else
			{
				endfield = message.lastIndexOf('\"');
			}
			// field returns null when a bound is missing or out of order, for example when the
			// later key is absent and indexOf gives -1.
			result = field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_CHANID.length(), endfield);
		}
		return result;
	}
	
	private boolean getState(String message)
	{
		// Only the presence of the key is checked, not its value. The key counts only when it
		// comes before the "message" key, so comment text is not taken for it.
		int statePos = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_STATE);
		int messPos = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_MESS);
		return statePos >= 0 && (messPos < 0 || statePos < messPos);
	}
	
	/**
	 * Guards the substring: a negative start, an end before the start, or an end past the text
	 * yields null instead of an exception.
	 */
	private String field(String message, int begin, int end)
	{
		if(begin < 0 || end < begin || end > message.length())
		{
			return null;
		}
		return message.substring(begin, end);
	}
	
	/**
	 * Any value that does not parse as an int, including null, becomes "50", so later parseInt
	 * calls on coordinates cannot fail.
	 */
	private String coordinate(String value)
	{
		try
		{
			Integer.parseInt(value);
			return value;
		}
		catch (NumberFormatException e)
		{
			return "50";
		}
	}
	
	/**
	 * The show ID runs up to two characters before pictureId.
	 */
	private String getShowID(String message)
	{
		String result = null;
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_SHOWID))
		{
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_SHOWID) + 2;
			int endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_PICTID) - 2;
			result = field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_SHOWID.length(), endfield);
		}		
		return result;
	}
	
	/**
	 * The picture ID ends before the message key when one is present, otherwise at the last double
	 * quote.
	 */
	private String getPictID(String message)
	{
		String result = null;
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_PICTID))
		{
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_PICTID) + 2;
			int endfield = message.lastIndexOf('\"');
			if(message.contains(LiveMessageReceiver.PARAM_LPLAY_MESS))
			{
				endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_MESS) - 2;
			}
			result = field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_PICTID.length(), endfield);
		}			
		return result;
	}
	
	/**
	 * The comment text ends before coordX when that key is present, otherwise at the last double
	 * quote; it is still URL-encoded at this point.
	 */
	private String getMessage(String message)
	{
		String result = null;
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_MESS))
		{		
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_MESS) + 2;
			int endfield = message.lastIndexOf('\"');
			if(message.contains(LiveMessageReceiver.PARAM_LPLAY_COORDX))
			{	
				endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_COORDX) - 2;
			}
			result = field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_MESS.length(), endfield);
		}	
		return result;
	}	
	
	/**
	 * X lies between coordX and coordY. When coordY is missing, the end is -3 and field gives
	 * null, which coordinate turns into "50".
	 */
	private String getCoordinateX(String message)
	{
		String result = "50";
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_COORDX))
		{		
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_COORDX) + 2;
			int endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_COORDY) - 2;
			result = coordinate(field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_COORDX.length(), endfield));
		}	
		return result;
	}
	
	/**
	 * Y in director messages ends two characters before the sender key, just as
	 * getSlaveCoordinateY does for comments.
	 */
	private String getCoordinateY(String message)
	{
		String result = "50";
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_COORDY))
		{		
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_COORDY) + 2;
			int endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_SENDER) - 2;
			result = coordinate(field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_COORDY.length(), endfield));
		}	
		return result;
	}
	
	/**
	 * Director messages put the sender last, so it runs to the last double quote.
	 */
	private String getDirectorSender(String message)
	{
		String result = null;
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_SENDER))
		{		
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_SENDER) + 2;
			int endfield = message.lastIndexOf('\"');
			result = field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_SENDER.length(), endfield);
		}	
		return result;
	}	
	
	private String getSlaveCoordinateY(String message)
	{
		String result = "50";
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_COORDY))
		{		
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_COORDY) + 2;
			int endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_SENDER) - 2;
			result = coordinate(field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_COORDY.length(), endfield));
		}	
		return result;
	}
	
	/**
	 * In comments the sender is followed by the recipient when one is present; otherwise it runs
	 * to the last double quote.
	 */
	private String getSlaveSender(String message)
	{
		String result = null;
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_SENDER))
		{		
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_SENDER) + 2;
			int endfield = message.lastIndexOf('\"');
			if(message.contains(LiveMessageReceiver.PARAM_LPLAY_RECIPIENT))
			{	
				endfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_RECIPIENT) - 2;
			}
			result = field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_SENDER.length(), endfield);
		}	
		return result;
	}
	
	/**
	 * The recipient, when present, is the last value and ends at the last double quote.
	 */
	private String getSlaveRecipient(String message)
	{
		String result = null;
		if(message.contains(LiveMessageReceiver.PARAM_LPLAY_RECIPIENT))
		{		
			int debfield = message.indexOf(LiveMessageReceiver.PARAM_LPLAY_RECIPIENT) + 2;
			int endfield = message.lastIndexOf('\"');
			result = field(message, debfield + LiveMessageReceiver.PARAM_LPLAY_RECIPIENT.length(), endfield);
		}	
		return result;
	}	
	
	/**
	 * Replaces any notification with the same ID, using a fixed icon, an empty ticker and the
	 * current time. Request code 0 with FLAG_UPDATE_CURRENT means an existing matching pending
	 * intent gets its extras replaced instead of a second one being made.
	 */
	private void showNotification(Context ctx, int id_notif, Intent intent, String message, String title, int nbOfNotif) 
	{

		String ns = Context.NOTIFICATION_SERVICE; 
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns); 
	
		// Cancel last notification with same ID_NOTIF
		mNotificationManager.cancel(id_notif);
	
		// pick an icon for the notification
		int icon = R.drawable.stat_notify_chat;

		CharSequence tickerText = "";
			
		// Create a new notification.
		
		Notification notification = new Notification(icon,
					tickerText, System.currentTimeMillis());	
		// FLAG_ACTIVITY_NEW_TASK is required because the intent may be started from a context that
		// is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
		intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		// The title is URL-decoded once more before display; the message text is shown as given.
		notification.setLatestEventInfo(ctx, java.net.URLDecoder.decode(title),
					message,
					contentIntent);	
		// number is the count shown on the notification, such as the running comment total.
		notification.number = nbOfNotif;
		
		mNotificationManager.notify(id_notif, notification);

	}	
	
	/**
	 * Behaves like the other overload, except that FLAG_AUTO_CANCEL removes the notification when
	 * the user taps it.
	 */
	private void showNotification(Context ctx, int id_notif, Intent intent, String message, String title, int nbOfNotif, boolean autocancel) 
	{

		String ns = Context.NOTIFICATION_SERVICE; 
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns); 
	
		// Cancel last notification with same ID_NOTIF
		mNotificationManager.cancel(id_notif);
	
		// pick an icon for the notification
		int icon = R.drawable.stat_notify_chat;
		
		Notification notification = new Notification(icon, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
		intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(ctx, java.net.URLDecoder.decode(title),
				message,
				contentIntent);
		notification.number = nbOfNotif;
		
		mNotificationManager.notify(id_notif, notification);

	}	
}
