package com.ralranor;

import android.content.Context;

import com.lanretra.Commentary;
import com.lanretra.SerializationFlash;
import com.utils.Log;

import java.util.ArrayList;

/**
 * The module for the lanretra. Most of same functionalities that ModuleNormal.
 * To see the operation of the lanretra, see ScreenSaver
 *
 */
public class ModuleFlash extends ModuleNormal {
	/**
	 * A separate flag from ModuleCommentary's private one, because each class guards its own
	 * endLoadingChannel.
	 */
	private boolean enLoadingExecute ;
	public ModuleFlash(Context context, AModule modele, int pos_chan, String showIDStart, String pictureIDStart) {
		super(context, modele, pos_chan, showIDStart, pictureIDStart, false);
		
		getModel().image_disp.setActivateMode(74110);
		enLoadingExecute = false;
	}
	
	
	/**
	 * The channel comes from the model's getPosition_ch(), and load results go to this module's
	 * handler.
	 */
	@Override
	public void loadChannel(int channel_position, String showIDStart, String pictIdStart, boolean ev_model) {

		Log.e("Flash", "load Channel");	
		getModel().loader.loadChannel(getModel().list_of_channel.get(getModel().getPosition_ch()),
				getHandler(), showIDStart, pictIdStart);
	}
	
	/**
     * Go to next Channel and load it
     */
	@Override
    public void nextChannelToDisplay() {
		// saveLastPlayed runs while position_ch still points at the channel being left.
		Log.e("Flash", "Displau next channel");
		getModel().saveLastPlayed(super.getContext());
		// first, go back to normal channel
		ModManager.setCurrentModule(ModManager.MODULE_NORMAL);
		// The mode is set to normal first, because activateModule builds the module from
		// mCurrentModule.
		getModel().position_ch++;
		// Wraps around. With 3 channels, position 2 goes to 0.
		if (getModel().position_ch >= getModel().list_of_channel.size())
	        getModel().position_ch = 0;
		// set module to normal and then, launch the normal execution.
		int channel_to_begin = getModel().position_ch;
		// activateModule quits this module and installs a ModuleNormal, with noAlarm set to true.
		ModManager.activateModule(channel_to_begin, ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentPictID(), true);
	    
	}
	
	/**
     * Go to prev Channel and load it
     */
	@Override
    public void previousChannelToDisplay() {
		Log.e("Flash", "Display prev channel");
		getModel().saveLastPlayed(super.getContext());
		ModManager.setCurrentModule(ModManager.MODULE_NORMAL);
		getModel().position_ch--;
		// Wraps to the last channel. With 3 channels, position 0 goes to 2.
		if (getModel().position_ch < 0)
            getModel().position_ch = getModel().list_of_channel.size() - 1;
		int channel_to_begin = getModel().position_ch;
		ModManager.activateModule(channel_to_begin, ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentPictID(), true);

	}


	/**
	 * Runs once. It rewrites the stored flash comments, keeping only those of other channels.
	 */
	@Override
	public void endLoadingChannel() {
		if (!enLoadingExecute) {
		Log.e("Flash", "flash end loading, display comment on show " + mModele.getCurrentShowID() + " and pict : " + mModele.getCurrentPictID());
		ArrayList<Commentary> list = SerializationFlash.deserialiser(getContext());
		
		// keep only the flash comments of other channels
		ArrayList<Commentary> list_to_serialize = new ArrayList<Commentary>();
		for (Commentary com1 : list) {
			if (com1.getChannelid().equals(mModele.getCurrentChannel().getId()))
				;
			else {
				Log.e("Flash", "flash serialize");
				list_to_serialize.add(com1);
			}
		}
		SerializationFlash.seralization(list_to_serialize, getContext());
		}
		enLoadingExecute = true;
	}
}
