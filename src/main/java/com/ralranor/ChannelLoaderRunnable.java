/*
 * A Runnable that ChannelLoader posts with a delay. When it runs, it flags the flipper as loading
 * and creates a ChanneLoaderTask, whose constructor starts the loading thread. The constructor
 * that was used fixes withInt, which decides whether the task receives show and picture indexes or
 * IDs. cancelLoad interrupts the thread that was last created here and drops the reference to it.
 */
package com.ralranor;

import android.os.Handler;

import com.dorvador.Couple;
import com.syretec.DorvaDorActivityWithoutFragment;
import com.utils.data.Channel;

import java.util.ArrayList;

class ChannelLoaderRunnable implements Runnable{
	
	private ArrayList<ArrayList<Couple<String,String>>> mlistOfURL;
	private ArrayList<ArrayList<String>> mlistOfName;
	private ArrayList<String> mlistOfThumbnails;
	private ArrayList<ArrayList<String>> mlistOfPictID;
	private AModule mFlipper;
	private Channel mChan;
	private Handler mRetour;
	private int mShow;
	private int mPict;
	private ArrayList<String> mListOfShow;
	private ArrayList<Couple<String, String>> mListOfShowName;
	private ArrayList<Couple<Integer,Integer>> mListOfTransition;
	private ArrayList<String> mListOfShowSource;
	/**
	 * Holds the loading thread created by run(), or null before the first run and after
	 * cancelLoad.
	 */
	private Thread run;
	/**
	 * true selects the index constructor of ChanneLoaderTask, and false selects the ID
	 * constructor.
	 */
	private boolean withInt;
	private String mShowID;
	private String mPictID;
	
	private DorvaDorActivityWithoutFragment mActivity;

	public ChannelLoaderRunnable(DorvaDorActivityWithoutFragment activity,
			ArrayList<ArrayList<Couple<String, String>>> listOfURL,
			ArrayList<ArrayList<String>> listOfName,
			ArrayList<ArrayList<String>> listOfPictID,
			ArrayList<String> listOfThumbnails,
			ArrayList<String> listOfShow,
			ArrayList<Couple<String, String>> listOfShowName,
			ArrayList<String> listOfShowSource,
			ArrayList<Couple<Integer, Integer>> listOfTransition,
			Channel chan,
			Handler retour,
			AModule flipper,
			String showID,
			String pictID) {
		
		mlistOfURL = listOfURL;
		mlistOfName = listOfName;
		mlistOfThumbnails = listOfThumbnails;
		mlistOfPictID = listOfPictID;
		mFlipper = flipper;
		mChan = chan;
		mRetour = retour;
		mShowID = showID;
		mPictID = pictID;
		mListOfShow = listOfShow;
		mListOfShowName = listOfShowName;
		mListOfTransition = listOfTransition;
		mListOfShowSource = listOfShowSource;
		withInt = false;
		mActivity = activity;
		
	}
	public ChannelLoaderRunnable(DorvaDorActivityWithoutFragment activity,
									ArrayList<ArrayList<Couple<String, String>>> listOfURL,
									ArrayList<ArrayList<String>> listOfName,
									ArrayList<ArrayList<String>> listOfPictID,
									ArrayList<String> listOfThumbnails,
									ArrayList<String> listOfShow,
									ArrayList<Couple<String, String>> listOfShowName,
									ArrayList<String> listOfShowSource,
									ArrayList<Couple<Integer, Integer>> listOfTransition,
									Channel chan,
									Handler retour,
									AModule flipper,
									int show, 
									int pict) {
		
		mlistOfURL = listOfURL;
		mlistOfName = listOfName;
		mlistOfThumbnails = listOfThumbnails;
		mlistOfPictID = listOfPictID;
		mFlipper = flipper;
		mListOfShow = listOfShow;
		mListOfShowName = listOfShowName;
		mChan = chan;
		mRetour = retour;
		mShow = show;
		mPict = pict;
		mListOfTransition = listOfTransition;
		mListOfShowSource = listOfShowSource;
		withInt = true;
		mActivity = activity;
	}
	
	@Override
	public void run() {
		// These flipper flags are set before the task thread exists, so they already hold when
		// that thread begins.
		mFlipper.isLoading = true;
		mFlipper.isFirstLaunchConsume = true;
		mFlipper.isLoaderCall = false;
		// Interrupts any thread this same instance started on an earlier run before a new one is
		// created.
		cancelLoad(); //Protect us from ANOTHER phantom call
		if (withInt){
			run = new ChanneLoaderTask(mActivity, mlistOfURL, mlistOfName, mlistOfPictID, mlistOfThumbnails, mListOfShow, mListOfShowName, mListOfShowSource, mListOfTransition, mChan, mRetour, mFlipper, mShow,mPict);
		} else {
			run = new ChanneLoaderTask(mActivity, mlistOfURL, mlistOfName, mlistOfPictID, mlistOfThumbnails, mListOfShow, mListOfShowName, mListOfShowSource, mListOfTransition, mChan, mRetour, mFlipper, mShowID, mPictID);
		}
		
	}
	
	public void cancelLoad(){
		
		// Does nothing when no thread was created. Otherwise it interrupts the thread, forgets it
		// and requests a garbage collection.
		if (run != null){
			run.interrupt();
			run = null;
			System.gc();
		}
		
	}
	
	

}
