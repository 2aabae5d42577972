/*
 * Director side of live play. It is a normal module whose displayed position is broadcast to the
 * registered slave devices as a ChannelLivePlay element carrying the channel, show and picture
 * IDs, plus an optional URL-encoded message with coordinates and sender. Each picture or show move
 * first clears the overlay and the director message, then moves through the superclass, then
 * rearms the inactivity timer. Nothing is sent until endLoadingChannel has sent the first position
 * and set enLoadingExecute. quitModule broadcasts a terminate element and clears the observers'
 * lists.
 */
package com.ralranor;

import android.content.Context;
import android.widget.Toast;

import com.dorvador.R;
import com.alrotec.ScreenSaver;
import com.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModuleLiveDirector extends ModuleNormal {

	 /**
	  * Armed in the constructor and again after each show or picture move; stopped in quitModule.
	  */
	 private InactivityHandler mInactivity;

	 /**
	  * Stays false until endLoadingChannel sends the first position. While it is false,
	  * sendMessageToDevices drops every message, and it also keeps endLoadingChannel from sending
	  * twice.
	  */
	 private boolean enLoadingExecute;

    public ModuleLiveDirector(Context context, AModule model,
                              int position_channel, String showId, String pictID) {
        super(context, model, position_channel, showId, pictID, false);
        mInactivity = new InactivityHandler(context);
        mInactivity.postActivityAction();
		enLoadingExecute = false;
    }


    /**
     * Display the last picture of the channel
     */
    @Override
    public synchronized void nextChannelToDisplay() {
        LivePlayDirectorObserver.getInstance().setMessage(null, 0, 0, "");
        // Instead of changing channel, jumps to the last picture of the last show. With 3 shows of
        // which the last has 5 pictures, this gives position_show 2 and position_im 4. With no
        // shows, position_show becomes -1 and the check skips display.
        getModel().position_show = getModel().mlistOfURL.size() - 1;
        if (getModel().position_show >= 0 && getModel().position_show < getModel().mlistOfURL.size()) {
            getModel().position_im = getModel().mlistOfURL.get(getModel().position_show).size() - 1;
            displayPicture(getModel().position_im);
            Toast.makeText(getContext(),
                    R.string.toast_lastPicture, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Display the first picture of the channel
     */
    @Override
    public synchronized void previousChannelToDisplay() {
        LivePlayDirectorObserver.getInstance().setMessage(null, 0, 0, "");
        // The previous-channel action jumps to the first picture of the first show.
        getModel().position_im = 0;
        getModel().position_show = 0;
        displayPicture(getModel().position_im);
        Toast.makeText(getContext(),
                R.string.toast_firstPicture, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set position to the begining of the next show. Used when an the channel ends
     */
    @Override
    public synchronized void nextShowtoDisplay(boolean jumpPub) {
    	// The old overlay and director message are reset before the superclass moves, because the
    	// move reaches displayPicture, which broadcasts at once.
    	getModel().getImage_disp().drawCommentary(null, null, null, 0, 0, false);
    	LivePlayDirectorObserver.getInstance().setMessage(null, 0, 0, "");
    	super.nextShowtoDisplay(jumpPub);
    	// Each navigation counts as activity and restarts the inactivity timer.
    	mInactivity.postActivityAction();
        
    }

    /**
     * show previous show
     */
    @Override
    public synchronized void previousShowtoDisplay(boolean jumpPub) {
    	getModel().getImage_disp().drawCommentary(null, null, null, 0, 0, false);
        LivePlayDirectorObserver.getInstance().setMessage(null, 0, 0, "");
    	super.previousShowtoDisplay(jumpPub);
    	mInactivity.postActivityAction();
    }
    
    /**
     * show next picture
     */
    @Override
    public synchronized void showNextPicture() {
        getModel().getImage_disp().drawCommentary(null, null, null, 0, 0, false);
        LivePlayDirectorObserver.getInstance().setMessage(null, 0, 0, "");
        super.showNextPicture();
        mInactivity.postActivityAction();
    }

    /**
     * show previous picture
     */
    @Override
    public synchronized void showPreviousPicture() {
        getModel().getImage_disp().drawCommentary(null, null, null, 0, 0, false);
        LivePlayDirectorObserver.getInstance().setMessage(null, 0, 0, "");
        super.showPreviousPicture();
    	mInactivity.postActivityAction();
    }
    
    @Override
    public void displayPicture(int whichChild) {
    	super.displayPicture(whichChild);
    	// Every picture shown, including those reached through superclass navigation, is reported
    	// to the slaves.
    	sendPosition();
    }
   
   
    /**
     * Send the current position (and message, if any) to the slaves.
     */
    private synchronized void sendPosition() {
    	String pictID = getModel().getCurrentPictID();
		// Picture IDs of zero or one character are not broadcast.
		if (pictID.length() > 1) {
			String mess = LivePlayDirectorObserver.getInstance()
					.getMessage();
			String messageToSend = "";
			// Without a message, the element carries only channelId, showId and pictureId.
			if (mess == null) {
				messageToSend = 
						"<ChannelLivePlay channelId=\""
								+ getModel().list_of_channel
										.get(getModel().position_ch)
										.getId() + "\" showId=\""
								+ getModel().getCurrentShowID()
								+ "\" pictureId=\"" + pictID
								+ "\"" + "/>";
				
			} else {
				Log.e("LiveMessage", "director send : " + mess);
				try {
					// The message and sender are URL-encoded so quotes and spaces cannot break the
					// attribute; for example, a"b becomes a%22b.
					messageToSend = "<ChannelLivePlay channelId=\""
							+ getModel().list_of_channel
									.get(getModel().position_ch).getId()
							+ "\" showId=\""
							+ getModel().getCurrentShowID() + "\" pictureId=\""
							+ pictID + "\" message=\""
							+ URLEncoder.encode(mess, "utf-8")
							+ "\" coordX=\""
							+ LivePlayDirectorObserver.getInstance()
									.getX()
							+ "\" coordY=\""
							+ LivePlayDirectorObserver.getInstance()
									.getY() + "\" sender=\"" 
									+ URLEncoder.encode(LivePlayDirectorObserver.getInstance()
									.getSender(), "utf-8") + "\"" + "/>";
					
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, messageToSend stays empty and that empty string is still
					// passed on; UTF-8 is always available in Java.
					e.printStackTrace();
				}
			

				
			}
			sendMessageToDevices(messageToSend);
		}
    	
    }


	@Override
	public void quitModule() {
        // The terminate element names only the current channel and carries state="terminate".
        String messageToSend = "<ChannelLivePlay channelId=\""
                + getModel().list_of_channel.get(getModel().position_ch).getId() 
        		+ "\" state=\"terminate\"" + "/>";
        sendMessageToDevices(messageToSend); 
        // Clears the director's device list and the slave observer's refused list so that a later
        // session starts empty.
        LivePlayDirectorObserver.getInstance().clearListOfdevicesID();
        LivePlaySlaveObserver.getInstance().clearRefusedDevice();
        mInactivity.quitInactivityHandler();
        getModel().getImage_disp().drawCommentary(null, null, null, 0, 0, false);
	}
	
	private void sendMessageToDevices(String message) {
		// Messages that arrive before the first endLoadingChannel send are dropped.
		if (enLoadingExecute) {
		Log.e("Director", "send message method : " + message);
		((ScreenSaver) getContext()).blockInSecondView();
		// every device except the redirected slave
		for (String device : LivePlayDirectorObserver.getInstance().getListOfdevicesID()) {
			
			
				// A null redirect ID means every device is sent the message; otherwise only the
				// redirected slave is skipped.
				if (LivePlayDirectorObserver.getInstance().getRedirectSlaveID() == null)
					((ScreenSaver) getContext()).getCapptainAgent().sendMessageToDevice(device, message, null);
				else {
					if (!LivePlayDirectorObserver.getInstance().getRedirectSlaveID().equals(device))
						((ScreenSaver) getContext()).getCapptainAgent().sendMessageToDevice(device, message, null);
				}
			
		}
		}
	}


	@Override
	public void endLoadingChannel() {
		if (!enLoadingExecute) {
		String pictID = getModel().getCurrentPictID();
		// Follows the same rules as sendPosition, but takes the message from getmFirstMessage and
		// the sender from the current channel's spectator email. If the picture ID is too short,
		// the flag stays false and a later call tries again.
		if (pictID.length() > 1) {
			String mess = LivePlayDirectorObserver.getInstance()
					.getmFirstMessage();
			String messageToSend = "";
			if (mess == null) {
				messageToSend = 
						"<ChannelLivePlay channelId=\""
								+ getModel().list_of_channel.get(getModel().position_ch).getId()
								+ "\" showId=\""
								+ getModel().getCurrentShowID() + "\" pictureId=\""
								+ pictID + "\"" + "/>";			
			} else {
				Log.e("LiveMessage", "director send : " + mess);
				try {
					messageToSend = "<ChannelLivePlay channelId=\""
							+ getModel().list_of_channel.get(getModel().position_ch).getId()
							+ "\" showId=\""
							+ getModel().getCurrentShowID() + "\" pictureId=\""
							+ pictID + "\" message=\""
							+ URLEncoder.encode(mess, "utf-8") 
							+ "\" coordX=\""
							+ LivePlayDirectorObserver.getInstance()
									.getX()
							+ "\" coordY=\""
							+ LivePlayDirectorObserver.getInstance()
									.getY() + "\" sender=\"" 
									+ URLEncoder.encode(mModele.getCurrentChannel().getSpectateur().getEmail(), "utf-8")
									+ "\"" + "/>";
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				

				
			}
			Log.e("Director", "send message end loading : " + messageToSend);
			// The flag is set before sending; otherwise sendMessageToDevices would drop this first
			// message.
			enLoadingExecute = true;
			sendMessageToDevices(messageToSend);
		}
	}
}

}
