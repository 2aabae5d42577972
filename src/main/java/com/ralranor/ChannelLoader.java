package com.ralranor;

import android.os.Handler;

import com.dorvador.Couple;
import com.syretec.DorvaDorActivityWithoutFragment;
import com.utils.Log;
import com.utils.data.Channel;

import java.util.ArrayList;

/**
 * ChannelLoader class allows to load a channel in background. You can give to the loader one or more channel to load.
 * Loads are started after a short delay. Every time before a load, an automatic clean of the possible previous loading is done.
 * 
 * */
public class ChannelLoader extends Handler{
	
	/**
	 * Same list instances that are handed to every task, which clears and refills them in place.
	 */
	private ArrayList<ArrayList<Couple<String,String>>> mlistOfURL;
	private ArrayList<ArrayList<String>> mlistOfName;
	private ArrayList<String> mlistOfThumbnails;
	private ArrayList<String> mListOfShow;
	private ArrayList<Couple<String, String>> mListOfShowName;
	private ArrayList<String> mListOfShowSource;
	private DorvaDorActivityWithoutFragment mActivity;
	private ArrayList<Couple<Integer,Integer>> mListOfTransition;
	private AModule mFlipper;
	/**
	 * Set only by kill(). After that, every loadChannel call does nothing, and nothing resets it.
	 */
	private boolean isKilled;
	
	private ArrayList<ArrayList<String>> mlistOfPictID;
	
	/**
	 * Delay in milliseconds (2500 ms) between a loadChannel call and the runnable that starts the
	 * task.
	 */
	private static final int TIME_BEFORE_LAUNCH_TASK = 2500;
	
	/**
	 * Only the latest pending load is kept. Calls made within the delay replace each other, so
	 * only the last one runs.
	 */
	private Runnable mRunnable;
	/**
	 * 
	 * Constructor of Chanel Loader.
	 * 
	 * @param listOfURL
	 * @param listOfName
	 * @param listOfThumbnails
	 * @param listOfShow
	 * @param listOfShowName
	 * @param flipper
	 * @param listOfTransition
	 */
    public ChannelLoader(DorvaDorActivityWithoutFragment activity,
			ArrayList<ArrayList<Couple<String, String>>> listOfURL,
			ArrayList<ArrayList<String>> listOfName,
			ArrayList<ArrayList<String>> listOfPictID,
			ArrayList<String> listOfThumbnails,
			ArrayList<String> listOfShow,
			ArrayList<Couple<String, String>> listOfShowName,
			ArrayList<String> listOfShowSource,
			ArrayList<Couple<Integer, Integer>> listOfTransition,
			AModule flipper) {
		
		// With no Looper argument the handler binds to the constructing thread's looper. That
		// thread must have one, and the runnables run on it.
		super();
		 
		mlistOfURL = listOfURL;
		mlistOfName = listOfName;
		mlistOfThumbnails = listOfThumbnails;
		mFlipper = flipper;
		mlistOfPictID = listOfPictID;
		mListOfShow = listOfShow;
		mListOfShowName = listOfShowName;
		mListOfShowSource = listOfShowSource;
		
		isKilled = false;
		mListOfTransition = listOfTransition;
		
		mRunnable = null;
		mActivity = activity;
	}
	
	/**
	 * Load the channel
	 * 
	 * @param chan
	 * 				The channel to load
	 * @param retour
	 * 				The handler that will be used to inform about the state of the loading
	 * @param showID
	 * 				The id of the show to set after loading the channel.
	 * @param pictID
	 * 				The id of the picture to set after loading the channel.
	 */
	public void loadChannel(Channel chan, Handler retour,
			String showID, String pictID){
		// Drops any load still waiting for its delay before queuing this one.
		cancelLoad();
		if (!isKilled){
			Log.e("tag", "loadchan 1 : " + chan.getTitle());
			mRunnable = new ChannelLoaderRunnable(mActivity, mlistOfURL, mlistOfName, mlistOfPictID, mlistOfThumbnails, mListOfShow, mListOfShowName, mListOfShowSource, mListOfTransition, chan, retour, mFlipper, showID, pictID);
			postDelayed(mRunnable,  TIME_BEFORE_LAUNCH_TASK);
		}
		
	}
	
	/**
	 * 
	 * Load the channel. (Old)
	 * 
	 * @param	chan	
	 * 					The channel to load
	 * @param	retour	
	 * 					The handler to use to inform
	 * 
	 * @param	show		
	 * 					The position of show to load
	 * @param	pict	
	 * 					The position of the picture
	 * 					
	 */
	public void loadChannel(Channel chan, Handler retour, int show, int pict){
		cancelLoad();
		cancelLoad();
		if (!isKilled){
			Log.e("tag", "loadchan 2 : " + chan.getTitle());
			mRunnable = new ChannelLoaderRunnable(mActivity, mlistOfURL, mlistOfName, mlistOfPictID, mlistOfThumbnails, mListOfShow, mListOfShowName, mListOfShowSource, mListOfTransition, chan, retour, mFlipper, show, pict);
			postDelayed(mRunnable,  TIME_BEFORE_LAUNCH_TASK);
			
		}
		
	}
	
	/**
	 * Use to clean the cancel the load and make the loader unable to load anything else.
	 */
	public void kill(){
		cancelLoad();
		isKilled = true;
	}
	
	/***
	 * Use to clean the running loading.
	 */
	public void cancelLoad(){
		// removeCallbacks removes only a runnable that has not run yet. A task thread it has
		// already started keeps going.
		if (mRunnable != null){
			synchronized (mRunnable){
				removeCallbacks(mRunnable);
				mRunnable = null;
			}
		}
		
	}
	
}
