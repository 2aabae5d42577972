package com.ralranor;

import android.content.Context;

import com.lanretra.Commentary;
import com.lanretra.SerializationCommentary;
import com.alrotec.ScreenSaver;

import java.util.ArrayList;

/**
 * The module for the lanretra. Most of same functionalities that ModuleFlash.
 * To see the operation of the lanretra, see ScreenSaver and ModuleFlash.
 *
 */
public class ModuleCommentary extends ModuleFlash {
	/**
	 * Makes endLoadingChannel do its work once per module instance.
	 */
	private boolean enLoadingExecute ;
	public ModuleCommentary(Context context, AModule modele, int position_channel, String showId, String pictID) {
		super(context, modele, position_channel, showId, pictID);
		
		getModel().image_disp.setActivateMode(8520);

		enLoadingExecute = false;
	}
	

	

	/**
	 * Overrides ModuleFlash's version without calling super, so flash comments are not pruned in
	 * this mode.
	 */
	@Override
	public void endLoadingChannel() {
		if (!enLoadingExecute) {
			((ScreenSaver) getContext()).launchInSecondViewWithComms();
			mModele.changeChannel = false;
			ArrayList<Commentary> list = SerializationCommentary.deserialiser(getContext());
			ArrayList<Commentary> list_to_serialize = new ArrayList<Commentary>();
			// draw the comments of the current picture, keep the others stored
			for (int i = list.size()-1;
					i >= 0  ; i--) {
				Commentary com1 = list.get(i);
				// Comments for the current show and picture are drawn and then dropped from
				// storage, so each one is shown once.
				if (com1.getShowid().equals(mModele.getCurrentShowID()) && com1.getImageid().equals(mModele.getCurrentPictID()))
					mModele.getImage_disp().drawCommentary(com1.getFrom(), com1.getMessage(), com1.getTo(), com1.getXpourcent(), com1.getYpourcent(), true);
				else
					list_to_serialize.add(0, com1);
			}
			SerializationCommentary.seralization(list_to_serialize, getContext());
		}
		// Set outside the if, so every later call skips the body.
		enLoadingExecute = true;
	}
}
