/*
 * Loads a channel's content on a background thread into lists that the caller shares and reads.
 * Each constructor stores its arguments and starts the thread at once. run first claims a single
 * static load slot, then empties the lists and both thumbnail caches and stops the model's
 * flipping. It then parses the channel XML and positions the flipper, either by show and picture
 * IDs or by indexes. On success it may restart flipping, and on failure it empties everything
 * again. Last, it frees the slot and sends END_CHANNEL_CONTENT_LOADING to the handler.
 */
package com.ralranor;

import android.os.Handler;
import android.os.Looper;

import com.database.DataGetter;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.syretec.DorvaDorActivityWithoutFragment;
import com.alrotec.ScreenSaver;
import com.utils.Log;
import com.utils.data.Channel;
import com.xml.ScreenSaverParser;

import java.util.ArrayList;

class ChanneLoaderTask extends Thread{
	
	private ArrayList<ArrayList<Couple<String,String>>> mlistOfURL;
	private ArrayList<ArrayList<String>> mlistOfName;
	private ArrayList<String> mlistOfThumbnails;
	private ArrayList<String> mlistOfShow;
	private ArrayList<Couple<String,String>> mlistOfShowName;
	private ArrayList<String> mlistOfShowSource;
	private DorvaDorActivityWithoutFragment mActivity;
	private ArrayList<Couple<Integer,Integer>> mListOfTransition;
	private Channel mChan;
	/**
	 * Chosen by the constructor that was called: false selects launchWithId, true selects
	 * launchWithPosition.
	 */
	private boolean modePos; // if it is set to true, the we use the position method else the pictId/showId method.
	private Handler mHandler;
	private AModule mFlipper;
	
	private String mShowID;
	private String mPictId;
	private int mShowPos;
	private int mPictPos;
	
	
	/**
	 * Shared by every task and guarded by the ChanneLoaderTask.class lock. It is set in
	 * tryStartLoad and cleared near the end of run, so at most one task fills the lists at a time.
	 */
	public static boolean isRunning = false ;
	
	/**
	 * Records the channel of the latest claimed load. launchWithId compares it with mChan before
	 * filling any list.
	 */
	private static Channel currentChannel;
	ArrayList<ArrayList<String>> mlistOfPictID;

	/**
	 * 
	 * Constructor : use to load the channel by IDs
	 * 
	 * */
    public ChanneLoaderTask(DorvaDorActivityWithoutFragment activity,
			ArrayList<ArrayList<Couple<String, String>>> listOfURL,
			ArrayList<ArrayList<String>> listOfName,
			ArrayList<ArrayList<String>> listOfPictID,
			ArrayList<String> listOfThumbnails,
			ArrayList<String> listOfShow,
			ArrayList<Couple<String, String>> listOfShowName,
			ArrayList<String> listOfShowSource,
			ArrayList<Couple<Integer,Integer>> listOfTransition,
			Channel chan, 
			Handler retour,
			AModule flipper,
			String showID, 
			String pictID) {
		
		mlistOfURL= listOfURL;
		mlistOfName = listOfName;
		mlistOfPictID = listOfPictID;
		mlistOfThumbnails = listOfThumbnails;
		mlistOfShow = listOfShow;
		mlistOfShowName = listOfShowName;
		mlistOfShowSource = listOfShowSource;
		mChan = chan;
		mHandler = retour;
		mFlipper = flipper;
		mShowID = showID;
		mPictId = pictID;
		mShowPos = 0;
		mPictPos = 0;
		modePos = false;
		mListOfTransition = listOfTransition;
		mActivity = activity;
		// The thread starts from inside the constructor, so callers must not call start() again,
		// since a second start throws IllegalThreadStateException.
		start();
		
	}
    
    /**
	 * 
	 * Constructor : use to load the channel by indexes
	 * 
	 * */
    public ChanneLoaderTask(DorvaDorActivityWithoutFragment activity,
			ArrayList<ArrayList<Couple<String, String>>> listOfURL,
			ArrayList<ArrayList<String>> listOfName,
			ArrayList<ArrayList<String>> listOfPictID,
			ArrayList<String> listOfThumbnails,
			ArrayList<String> listOfShow,
			ArrayList<Couple<String, String>> listOfShowName,
			ArrayList<String> listOfShowSource,
			ArrayList<Couple<Integer,Integer>> listOfTransition,
			Channel chan, 
			Handler retour,
			AModule flipper,
			int show, 
			int pict) {
		
		mlistOfURL= listOfURL;
		mlistOfName = listOfName;
		mlistOfPictID = listOfPictID;
		mlistOfThumbnails = listOfThumbnails;
		mlistOfShow = listOfShow;
		mlistOfShowName = listOfShowName;
		mlistOfShowSource = listOfShowSource;
		mChan = chan;
		mHandler = retour;
		mFlipper = flipper;
		mShowPos = show;
		mPictPos = pict;
		modePos = true;
		mActivity = activity;
		mListOfTransition = listOfTransition;
		start();
		
	}
	
	@Override
	public void run(){
    	
    	Looper.prepare(); // prevent can't create handler inside thread that has not called Looper.prepare()
		
    	// If the screensaver is stopped or another load holds the slot, everything below is
    	// skipped: the lists keep their content and no END message is sent.
    	if (tryStartLoad()){
	    	currentChannel = mChan;
	    	
	    	// The lists are shared with the caller. They are emptied here, and both caches are
	    	// purged, before the parser fills them again.
	    	// clear all datas
	    	mlistOfURL.clear();
	    	mlistOfShowSource.clear();
			mlistOfName.clear();
			mlistOfPictID.clear();
			mlistOfThumbnails.clear();
			mlistOfShow.clear();
			mlistOfShowName.clear();
			mListOfTransition.clear();
			
			DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			DorvaDorApplication.thumbmailService.purgeAll();
			
			// Flipping is stopped before the lists are refilled so the slideshow does not advance
			// through lists that are empty, and changeChannel is reset along with it.
			if (ModManager.getModel() != null && ModManager.getModel().isFlipping()){
				ModManager.getModel().stopFlipping();
				ModManager.getModel().changeChannel = false;
			}

			// The "new" mark is cleared both on the object and in the database, keyed by channel
			// ID and the viewer's email.
			if (mChan.isNew()){
				mChan.setNew(false);
				DataGetter.getInstance().updateNew(false, mChan.getId(), mChan.getSpectateur().getEmail());
			}
			
			boolean result;
			if (modePos){
				result = launchWithPosition();
			} 
			else{
				result = launchWithId();
			}
			
			// A failed parse leaves the lists and caches empty, so the caller never sees content
			// from the previous channel.
			if (!result){
				// clear all datas
		    	mlistOfURL.clear();
				mlistOfName.clear();
				mlistOfPictID.clear();
				mlistOfThumbnails.clear();
				mlistOfShow.clear();
				mlistOfShowName.clear();
				mListOfTransition.clear();
				mlistOfShowSource.clear();
				DorvaDorApplication.thumbmailServiceImagette.purgeAll();
				DorvaDorApplication.thumbmailService.purgeAll();
			}
			else{
				if (mChan.getType().equals("public")){
				}
				// Flipping restarts only when a model exists, it is not already flipping, and
				// neither the second nor the third view mode is active.
				if (ModManager.getModel() != null && !ModManager.getModel().isFlipping()){
					// Launch slideshow if it was open only
					if (!ScreenSaver.modeSecondView && !ScreenSaver.modeThirdView){
						ModManager.getModel().startFlipping();	
					}
				}
			}
			
			// This is the same lock that the static synchronized tryStartLoad uses, so clearing
			// the flag cannot interleave with another task's check.
			synchronized (ChanneLoaderTask.class) {
				isRunning = false;
			}
			
			// Sent only after the lists are either fully filled or emptied, so the receiver can
			// read them.
			mHandler.sendEmptyMessage(AModule.END_CHANNEL_CONTENT_LOADING);
    	}
    	// The looper is quit first, so Looper.loop() returns and the thread ends, including when the
    	// load was skipped.
    	Looper.myLooper().quit();
    	Looper.loop();
	}

	/**
	 * The check and the set happen atomically under the class lock. For example, if two tasks
	 * start close together, the first gets true and the second gets false and leaves the lists
	 * untouched.
	 */
	private static synchronized boolean tryStartLoad() {
		if (ScreenSaver.isStoped || isRunning) {
			return false;
		}
		isRunning = true;
		return true;
	}

	/**
	 * Parses the channel's XML, found by its database ID. The lists are filled only if parsing
	 * succeeded and this task's channel is still the current one. The show index that matches
	 * mShowID and the picture index that matches mPictId become the flipper's positions. The
	 * return value reflects the parse alone.
	 */
	private boolean launchWithId() {
		ScreenSaverParser parser = new ScreenSaverParser(mChan.getIdOfBD());
		boolean action = DorvaDorApplication.parseXmlFromSDCard(mActivity, parser, mChan);
		Log.e("tag", "lwid pict : " + mPictId + " showid : " + mShowID);
		
		if(action && currentChannel.equals(mChan)){
			
			// getPictures fills the URL lists and returns the index of the show matching mShowID,
			// which becomes the flipper's show position.
			int showpos = parser.getPictures(mlistOfURL, mShowID);
			mFlipper.setPosition_show(showpos);
			mFlipper.setPosition_im(parser.getPicturePosition(mlistOfPictID, mShowID, mPictId));
			
			parser.getPicturesName(mlistOfName);
			parser.getThumbnails(mlistOfThumbnails);
			parser.getListOfShows(mlistOfShow, mlistOfShowName, mlistOfShowSource);
			parser.getListOfTransitions(mListOfTransition);
		}
        // The parser is cleared whether or not parsing succeeded.
        parser.clear();
        
        return action;
	}

	/**
	 * Parses the channel the same way, but the flipper positions come directly from the
	 * constructor's indexes. getPicturePosition is still called, but its return value is
	 * discarded.
	 */
	private boolean launchWithPosition() {
		ScreenSaverParser parser = new ScreenSaverParser(mChan.getIdOfBD());
		boolean action = DorvaDorApplication.parseXmlFromSDCard(mActivity, parser, mChan);
		if(action){
			
			parser.getPictures(mlistOfURL, mShowID);
			mFlipper.setPosition_show(mShowPos);
			mFlipper.setPosition_im(mPictPos);
			
			parser.getPicturePosition(mlistOfPictID, mShowID, mPictId);
			
			parser.getPicturesName(mlistOfName);
			parser.getThumbnails(mlistOfThumbnails);
			parser.getListOfTransitions(mListOfTransition);
			parser.getListOfShows(mlistOfShow, mlistOfShowName, mlistOfShowSource);
			
		}
        parser.clear();
        
        return action;
	}
	
	
	
}
