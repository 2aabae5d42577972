/*
 * Parses one channel's stored XML into a BrasaZoParser and publishes the result as a
 * BrowGalleryAdaptor in a shared list of gallery slots. doInBackground hands the first Channel to
 * getThumbnailsForChannel, which may seed the parser with the last played show and picture IDs
 * from DataGetter. onPostExecute reads thumbnails, an int position and ID pairs from the parser,
 * writes the adaptor and position into the same index of the two caller-owned lists, and signals
 * BrowsingAdapter's handler. Each list is locked and bounds-checked while written, and the parser
 * and references are released afterwards.
 */
package com.brasazo;

import android.content.Context;
import android.preference.PreferenceManager;

import com.database.DataGetter;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.utils.data.Channel;
import com.utils.UserTask;
import com.xml.BrasaZoParser;

import java.util.ArrayList;

public class GalleryGetterTask extends UserTask<Channel, Void, BrasaZoParser>{
	private Context context;
	private ArrayList<BrowGalleryAdaptor> listOfThumbnails;
	/**
	 * Index of the slot this task fills in both listOfThumbnails and mArrayOfPosition.
	 */
	private int position;
	private ArrayList<Integer> mArrayOfPosition;
	
	public GalleryGetterTask(Context context, 
							 ArrayList<BrowGalleryAdaptor> listOfThumbnails,
							 int position,
							 ArrayList<Integer> positionArray){
		super();
		this.context = context;
		this.listOfThumbnails = listOfThumbnails;
		this.position = position;
		mArrayOfPosition = positionArray;
	}
	
	@Override
	public BrasaZoParser doInBackground(Channel... params) {
		// Only the first channel is used, and at least one must be passed or indexing params[0]
		// throws.
		return getThumbnailsForChannel(params[0]);
	}
	
	@Override
	public void onPostExecute(BrasaZoParser parser) {
		ArrayList<String> lThumbnails = new ArrayList<String>();
		// getThumbnails fills lThumbnails and returns the int that is later stored in
		// mArrayOfPosition at this task's slot.
		int pos = parser.getThumbnails(lThumbnails);
		String[] mes_thumbnails = lThumbnails.toArray(new String[lThumbnails.size()]);
		ArrayList<Couple<String, String>> ids = new ArrayList<Couple<String,String>>();
		parser.getIDs(ids);
		
		// When BrasaZo.isStopped is set, nothing is built or published, but the cleanup below
		// still runs.
		if(!BrasaZo.isStopped) {
			// Création du BrowsingGallery pour ce channel
			BrowGalleryAdaptor adaptor= new BrowGalleryAdaptor(context, mes_thumbnails, ids, 
											 DorvaDorApplication
											 .thumbmailServiceImagette,
											 BrasaZo.mBrokenThumbnailIDs);
	
			// If the list has fewer than position + 1 entries, the value is dropped instead of
			// throwing.
			synchronized (mArrayOfPosition) {
				if (position < mArrayOfPosition.size()) {
					mArrayOfPosition.set(position, pos);
				}
			}
			synchronized (listOfThumbnails) {
				if (position < listOfThumbnails.size()) {
					listOfThumbnails.set(position, adaptor);
				}
			}
			
			// Sent only after both lists hold this slot's new values.
			BrowsingAdapter.mHandler.sendEmptyMessage(0);
		}
		parser.clear();
		listOfThumbnails = null;
		lThumbnails.clear();
		mArrayOfPosition = null;
        System.gc();
	}

	private BrasaZoParser getThumbnailsForChannel(Channel chan) {
		// Parsing for the same Channel instance runs one task at a time.
		synchronized(chan) {
			String st_showID="";
	        String st_pict_ID="";
			
	        boolean continuousPlayOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sett_continuousPlay", true);
	        
			// With the "sett_continuousPlay" preference off (it defaults to true), both IDs stay
			// empty strings.
			if(continuousPlayOn) {
				st_showID = DataGetter.getInstance().getLastShowlay(chan.getIdOfBD());
				st_pict_ID = DataGetter.getInstance().getLastPictPlay(chan.getIdOfBD());
			}
			
			BrasaZoParser parser = new BrasaZoParser(st_showID, st_pict_ID);
			DorvaDorApplication.parseXmlFromSDCard(context, parser, chan);
			return parser;
		}
	}
}
