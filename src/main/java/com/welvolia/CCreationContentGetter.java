/*
 * Fetches and parses the channel-creation XML at a URL off the UI thread, showing the activity's
 * progress dialog meanwhile. On success it copies the parsed channels, codes and shows into the
 * caller's lists, clears the parser and asks the activity to rebuild its channel spinner. The
 * dialog is closed in either case.
 */
package com.welvolia;

import android.os.AsyncTask;
import android.util.Log;

import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Triple;
import com.xml.ParserChannelCreation;

import java.util.ArrayList;

public class CCreationContentGetter extends AsyncTask<Void, Void, Boolean>
{
	private ChannelCreationActivity			mActivity;
	private ParserChannelCreation				mParser;

	private String															mUrl;
	private ArrayList<String>										mListOfCode;
	private ArrayList<Triple<String, String, Integer>>	mListOfChannels;
	private ArrayList<ArrayList<Couple<String, String>>>		mListOfShows;

	public CCreationContentGetter(ChannelCreationActivity activity, String url, ArrayList<Triple<String, String, Integer>> listOfChannels,
																ArrayList<ArrayList<Couple<String, String>>> listOfShows, ArrayList<String> listOfCode,
																String deviceID)
	{
		mParser = new ParserChannelCreation(deviceID);
		Log.e("tag", "share url : " + url);
		mUrl = url;
		mActivity = activity;
		mListOfCode = listOfCode;
		mListOfChannels = listOfChannels;
		mListOfShows = listOfShows;
	}

	@Override
	protected void onPreExecute()
	{
		mActivity.displayProgressDialog();
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Runs on the background thread; the boolean from parseXmlFromURL decides which branch
		// onPostExecute takes.
		return DorvaDorApplication.parseXmlFromURL(mParser, mUrl);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (result)
		{
			// Locks are taken in a fixed nesting: shows outermost, then channels, then codes.
			synchronized (mListOfShows)
			{
				synchronized (mListOfChannels)
				{
					mParser.getListOfChannels(mListOfChannels);
				}
				synchronized (mListOfCode)
				{
					mParser.getListOfCode(mListOfCode);
				}
				mParser.getListOfShows(mListOfShows);
				// Cleared only after all three lists have been filled from it.
				mParser.clear();
			}
			mActivity.buildSpinnerChannels();
			mActivity.cancelProgressDialog();
		}
		else
		{
			mActivity.cancelProgressDialog();
		}
	}
}
