/*
 * Handles Capptain push messages by searching the text for marker substrings in a fixed order.
 * Live-play and picture-comment messages go to LiveMessageReceiver, while channel-list updates,
 * content updates and account configuration are parsed with quote and index arithmetic. For list
 * updates and account configuration, the receiver starts a popup from the foreground activity.
 * When there is no foreground activity, or it is the screen saver, Veilleur or channel creation
 * screen, a numbered notification is posted instead. Content updates run a ChannelGetterTask whose
 * Handler either switches the screen saver to the updated channel or posts a flash notification.
 * The static counters and flag are shared by every instance.
 */
package com.melrarel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;

import com.valtelor.MajChannelRunnable;
import com.database.DataGetter;
import com.veltatec.LiveMessageReceiver;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.evsanex.ChannelGetterTask;
import com.lanretra.FlashManager;
import com.lanretra.Listcommentary;
import com.selretia.PopupActivityAConfigure;
import com.selretia.PopupActivityLUpdate;
import com.selvevia.User;
import com.ralranor.ModManager;
import com.alrotec.ScreenSaver;
import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.CapptainMessageReceiver;
import com.utils.data.Channel;

import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

public class LifeShowReceiver extends CapptainMessageReceiver {

	final public static String PARAM_CUPDATE_AUTHSTRING = "authString";
	final public static String PARAM_CUPDATE_MESSAGE = "message";
	final public static String PARAM_CUPDATE_SHOWID = "showId";
	final public static String PARAM_CUPDATE_CHANID = "channelId";
	final public static String PARAM_ACONFIGURE_AUTHSTRING = "authString";
	final public static String PARAM_ACONFIGURE_MAIL = "mail";
	/**
	 * These markers are matched with contains() anywhere in the message, not only at its start.
	 */
	final public static String CHANNEL_UPDATE_RECEPTION = "<ChannelListUpdate" ;
	final public static String CHANNEL_CONTENT_UPDATE_RECEPTION = "<ChannelContentUpdate";
	final public static String ACCOUNT_CONFIGURE = "<AccountConfigure";
	final public static String TYPE_OF_UPDATE = "typeOfUpdate";
	/**
	 * Each kind of notification has its own fixed id, so a new one replaces the previous
	 * notification of that kind instead of adding another.
	 */
	final public static int ID_NOTIF_ICON_ACONFIGURE = 666;
	final public static int ID_NOTIF_ICON_CUPDATE = 987654321 ;
	final public static int ID_NOTIF_ICON_LUPDATE = 123456789 ;

	private static final String UNAUTHORIZED_ACTIVTY_SCREEN = "com.alrotec.ScreenSaver";
	private static final String UNAUTHORIZED_ACTIVTY_VEILL = "com.alrotec.Veilleur";

	private static final String UNAUTHORIZED_ACTIVTY_CCREATION = "com.welvolia.ChannelCreationActivity";

	public static boolean ALLOW_UPDATE_REQUEST = false;

	/**
	 * Each counter is incremented before a notification of its kind is posted and is shown as that
	 * notification's number; nothing in this class lowers them.
	 */
	public static int nbNotifCUpdate = 0;
	public static int nbNotifLUpdate = 0;
	public static int nbNotifAConfigure = 0;

	/**
	 * Set to true when a list-update popup is started; while it stays true, listUpdate starts no
	 * further popup over an allowed activity.
	 */
	public static boolean hasAlredayAChanNotification = false;

	/**
	 * Assigned at the start of every push and read later by the content-update Handler, so that
	 * Handler sees the preferences as of the latest push.
	 */
	private SharedPreferences sharedPref ;

	/*
	 * Function of Capptain Message treatment
	 * (non-Javadoc)
	 * @see com.evriza.capptain.android.sdk.CapptainMessageReceiver#onPushMessageReceived(android.content.Context, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onPushMessageReceived(Context ctx, String messageId,
			String message, String replyTo) {
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

		boolean live_on      = sharedPref.getBoolean("sett_live",    true);

		// Branch order matters: a message is handled by the first marker it contains, and a
		// live-play message with "sett_live" off falls through to the later checks.
		if(message.contains("ChannelLivePlay") && live_on)
		{
			LiveMessageReceiver.getInstace().useLiveMessage(ctx,message,replyTo);
		}

		else if(message.contains(CHANNEL_UPDATE_RECEPTION))
		{
			String mess = getListUpdateMessage(message);
			String auth_string = getListUpdateUser(message);
			User user = DataGetter.getInstance().getUserByAUTH_STRING(auth_string);
			// A decoded message with a known user leads to the popup path, no message with an
			// active user refreshes the channel list, and an unknown auth string is ignored.
			if( mess != null && user != null)
			{
				listUpdate(auth_string,mess,ctx);
			}
			else if(mess == null && user != null)
			{
				if( user.isActiver() )
					{
						// The Handler binds to the calling thread's Looper, so this thread must
						// have one, and the runnable runs only after this callback returns.
						Handler ch_maj = new Handler();
						Runnable r = new MajChannelRunnable(ctx, user ,null);
						ch_maj.post(r);
						
					}
			} 

		}
		else if(message.contains(CHANNEL_CONTENT_UPDATE_RECEPTION))
		{
			String chID = getContentUpdateChanID(message);

			//TEST D'HABILITATION DE MISE A JOUR

			if (DorvaDorApplication.isChannelExist(chID) && DataGetter.getInstance().existCID(chID) && DataGetter.getInstance().isAccepted(chID) )
			{
				contentUpdate(chID,getContentUpdateShowID(message),ctx);
			}

		}
		else if(message.contains(ACCOUNT_CONFIGURE))
		{
			
			String temp = message.substring(message.indexOf("\"")+1);
			String email = temp.substring(0,temp.indexOf("\""));
			temp = temp.substring(temp.indexOf("\"")+1);
			temp = temp.substring(temp.indexOf("\"")+1);
			String auth = temp.substring(0,temp.indexOf("\"")) ;
			
			
			User user = DataGetter.getInstance().getUser(email);

			// Only an email with no stored user leads to a configure prompt.
			if(user == null)
			{
				accountConfigure(auth,email,ctx);
			}


		}
		else if(message.contains("PictureComment"))
		{
			LiveMessageReceiver.getInstace().useLiveMessage(ctx,message,replyTo);
		}

	}

	/*
	 * fonction permettant la popup signalant une configuration de compte
	 */
	private void accountConfigure(String auth, String email,Context ctx) { 

		// The popup starts directly only over an allowed foreground activity. With none, or over
		// the screen saver, Veilleur or channel creation screen, a notification is posted instead.
		final Activity activity = (Activity)CapptainActivityManager.getInstance().getCurrentActivity().get();
		if(activity == null || activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_SCREEN)
				|| activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_VEILL)
				|| activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_CCREATION))
		{
			String title = ctx.getString(R.string.info_dialog_acconfigure_title);

			Intent i = new Intent(ctx, PopupActivityAConfigure.class);
			i.putExtra(TYPE_OF_UPDATE, CHANNEL_UPDATE_RECEPTION);
			i.putExtra(PARAM_ACONFIGURE_AUTHSTRING, auth);
			i.putExtra(PARAM_ACONFIGURE_MAIL, email);

			nbNotifAConfigure++;
			showNotification(ctx,i,ctx.getString(R.string.info_dialog_acconfigure_message) + " " + email +" ?",ID_NOTIF_ICON_ACONFIGURE,title,nbNotifAConfigure);				

		}
		else
		{
			Intent i = new Intent(activity, PopupActivityAConfigure.class);
			i.putExtra(TYPE_OF_UPDATE, CHANNEL_UPDATE_RECEPTION);
			i.putExtra(PARAM_ACONFIGURE_AUTHSTRING, auth);
			i.putExtra(PARAM_ACONFIGURE_MAIL, email);

			activity.startActivity(i);	 
		}

	}

	/*
	 * fonction permettant la popup signalant une configuration des chaines
	 */
	private void listUpdate(String auth_string, String message,Context ctx) { 

		final Activity activity = (Activity)CapptainActivityManager.getInstance().getCurrentActivity().get();
		

		User user = DataGetter.getInstance().getUserByAUTH_STRING(auth_string);
		// The caller has already checked that this auth string maps to a user. Inactive users get
		// neither a popup nor a notification.
		if(user.isActiver())
		{
			if(activity == null || activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_SCREEN)
					|| activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_VEILL)
					|| activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_CCREATION))
			{
				String title = ctx.getString(R.string.info_dialog_UpdateChanTitle) + " " + user.getEmail();

				Intent i = new Intent(ctx, PopupActivityLUpdate.class);
				i.putExtra(TYPE_OF_UPDATE, CHANNEL_UPDATE_RECEPTION);
				i.putExtra(PARAM_CUPDATE_MESSAGE, message);
				i.putExtra(PARAM_CUPDATE_AUTHSTRING, auth_string);

				nbNotifLUpdate++;
				showNotification(ctx,i,message,ID_NOTIF_ICON_LUPDATE,title,nbNotifLUpdate);				

			}
			else
			{

					if(!hasAlredayAChanNotification)
					{
						hasAlredayAChanNotification = true;
						
						Intent i = new Intent(activity, PopupActivityLUpdate.class);
						i.putExtra(TYPE_OF_UPDATE, CHANNEL_UPDATE_RECEPTION);
						i.putExtra(PARAM_CUPDATE_MESSAGE, message);
						i.putExtra(PARAM_CUPDATE_AUTHSTRING, auth_string);
						activity.startActivity(i);	
					}
			}
		}
	}
	
	/*
	 * fonction qui va effectuer la mise a jour du contenu d'une chaine
	 */
	private void contentUpdate( final String chanID, final String showID,final Context ctx) {
		
			final Activity activity = (Activity)CapptainActivityManager.getInstance().getCurrentActivity().get();
		

			// Ensures only the first qualifying Handler message acts, even if the task sends
			// several.
			final AtomicBoolean atombool = new AtomicBoolean() ;

			atombool.set(false);


			 Handler channel_maj = new Handler() {
				/*
				 * Handler of the ChannelGetterTask
				 * (non-Javadoc)
				 * @see android.os.Handler#handleMessage(android.os.Message)
				 */
				@Override
				public void handleMessage (Message msg){
					// Any NullPointerException in this body is caught and discarded, so that
					// message is dropped without effect.
					try {

						boolean flashMode    = sharedPref.getBoolean("sett_flash",   true);
					
					
					// Only a message whose what equals 10000 is acted on, and only once per task
					// run.
					if(msg.what == 10000 && !atombool.get()){
						
						atombool.set(true);
						
						//rafraichissement de l'affichage tout en recevant les messages

						DorvaDorApplication.updateListOfchannel();
						
						if(flashMode){
													
							
							
							// The screen saver is switched in place only when it is in front, not
							// loading, and not in slave or director mode, with the channel
							// accepted. It must also be showing a different channel or an editable
							// current one, and in flash mode the current channel must be editable.
							if(activity != null && activity.getLocalClassName().equals(UNAUTHORIZED_ACTIVTY_SCREEN)
									&& (!chanID.equals(((ScreenSaver)activity).getCurrentChanID()) || 
										(chanID.equals(((ScreenSaver)activity).getCurrentChanID()) && ((ScreenSaver)activity).getCurrentChanEditable()))
									&& !((ScreenSaver)activity).isTaskInLoad()
									&& DataGetter.getInstance().isAccepted(chanID)
									&& (!((ScreenSaver)activity).isInFlashMode() || 
										(((ScreenSaver)activity).isInFlashMode() && ((ScreenSaver)activity).getCurrentChanEditable()))
									&& !(((ScreenSaver)activity).isInSlaveMode())
									&& !(((ScreenSaver)activity).isInDirectorMode()))
							{
												
								// channel_deb ends as the position of chanID in the model list,
								// for example 1 for "B" in [A, B, C]; if the id is absent, it
								// equals the list size.
								int channel_deb = 0;
								for(Channel chan : ModManager.getModel().getList_of_channel())
								{
									if(chan.getId().equals(chanID))
									{
										break;
									}
									channel_deb++;
								}
		
								if(ModManager.getModel() != null)
								{
									// The module is set before activateModule opens the channel at
									// channel_deb on showID.
									ModManager.setCurrentModule(601);
									ModManager.activateModule(channel_deb, showID, "",false );
								}
							}
							else
							{

								
								// Otherwise an accepted channel gets a flash entry and a
								// notification that opens Listcommentary.
								if(DataGetter.getInstance().isAccepted(chanID)){
									
									//adding notification o FlashManager ;
									FlashManager.getInstance().addFlashNotif(ctx, chanID, showID);

									Intent i = new Intent(ctx, Listcommentary.class);
									String title =DataGetter.getInstance().getTitleWithChanID(chanID); 
									String message =ctx.getText(R.string.info_dialog_UpdateContent_coreP1) + " " + title+ " " + ctx.getText(R.string.info_dialog_UpdateContent_coreP2); 

									nbNotifCUpdate++;
									showNotification(ctx,i,message,ID_NOTIF_ICON_CUPDATE,ctx.getString(R.string.info_dialog_UpdateContent_Title),nbNotifCUpdate);
								}
							}
						}
					}
					}catch (NullPointerException e) {}
				}};

				// Locks the shared channel list while searching it. The task starts for the first
				// channel with this id that is accepted and not already refreshing. If none
				// matches, nothing runs and the Handler is never used.
				synchronized (DorvaDorApplication.getLignechaine()) {
					for (Channel chan : DorvaDorApplication.getLignechaine()) {

						if (chan.getId().equals(chanID) && !chan.isRefreshing() && chan.isAccepted()) {
							// Cleared right before the task starts, so its first 10000 message is
							// acted on.
							atombool.set(false);
							new ChannelGetterTask(null,chan, channel_maj).execute();
							break;
						}
					}
				}

	}

	
	/*
	 * Parsage du message recu
	 */
	
	private String getListUpdateMessage(String message)
	{
		String mess = null;
		if(message.contains(PARAM_CUPDATE_MESSAGE))
		{
			// The start skips the key, the equals sign and the opening quote. In authString="abc"
			// message="Hi%21"/> it lands on H and ends at the last quote, and "Hi%21" decodes to
			// "Hi!". Returns null when there is no message key.
			int deb_mess = message.indexOf(PARAM_CUPDATE_MESSAGE) + "\"".length()+1;
			int end_mess = message.lastIndexOf('"');
			mess = URLDecoder.decode( message.substring(deb_mess + PARAM_CUPDATE_MESSAGE.length(), end_mess));
		}
		return mess;
	}
	
	private String getListUpdateUser(String message)
	{
		// The start skips authString=". When a message key follows, the end is two characters
		// before that key, at the closing quote, so authString="abc" message=... yields "abc";
		// otherwise it ends at the last quote.
		int deb_auth = message.indexOf(PARAM_CUPDATE_AUTHSTRING) + "\"".length()+ 1;
		int end_auth = message.lastIndexOf('"');
		
		if(message.contains(PARAM_CUPDATE_MESSAGE))end_auth = message.indexOf(PARAM_CUPDATE_MESSAGE)-"\"".length()- 1;
		String auth_string = message.substring(deb_auth + PARAM_CUPDATE_AUTHSTRING.length(), end_auth);

		
		return auth_string;
	}
	
	private String getContentUpdateChanID(String message)
	{
		// Same layout as getListUpdateUser: channelId="42" showId="7" yields "42", and without
		// showId it reads up to the last quote.
		int deb_chid = message.indexOf(PARAM_CUPDATE_CHANID) + "\"".length()+ 1;
		int end_chid = message.lastIndexOf('"');
		if(message.contains(PARAM_CUPDATE_SHOWID))end_chid = message.indexOf(PARAM_CUPDATE_SHOWID)-"\"".length()- 1;

		return message.substring(deb_chid + PARAM_CUPDATE_CHANID.length(), end_chid);
	}
	
	private String getContentUpdateShowID(String message)
	{
		String showID = "";
		if(message.contains(PARAM_CUPDATE_SHOWID))
		{
			// The +1 plus the length of "message" (7) equals the 8 characters of showId=", so
			// showId="7"/> yields "7". Returns an empty string when showId is absent.
			int deb_show = message.indexOf(PARAM_CUPDATE_SHOWID)+"\"".length();
			int end_show = message.lastIndexOf('"');

			showID = message.substring(deb_show + PARAM_CUPDATE_MESSAGE.length(), end_show);
		}

		return showID;
	}
	
	
	/*
	 * fonction qui produit des notification lorsque ce n'est pas le cas de produire une popup
	 */
	public void showNotification(Context ctx, Intent intent, String message, int id_notif,String title,int nbNotif) {
		// We create the notification
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

		// Cancel the previous notification with this id.
		mNotificationManager.cancel(id_notif);

		int icon = R.drawable.stat_notify_chat;        // icon from resources
		CharSequence tickerText = ""; 
		long when = System.currentTimeMillis();         // notification time
		Context context = ctx;      // application Context
		CharSequence contentTitle = title;  // message title

		Notification notification = new Notification(icon, tickerText, when);

		// Marks the launch as a new task, which starting an activity from a Context that is not an
		// Activity requires.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 with FLAG_UPDATE_CURRENT makes intents for the same activity class match
		// regardless of extras, so a newer notification's extras replace those behind an older one
		// that points at that class.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The text is parsed as HTML, so any markup in the message is rendered.
		notification.setLatestEventInfo(context, contentTitle, Html.fromHtml(message), contentIntent); 
		notification.number = nbNotif;
		mNotificationManager.notify(id_notif, notification);
	}


}
