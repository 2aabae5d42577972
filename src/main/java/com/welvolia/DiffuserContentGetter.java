/*
 * Background task that downloads and parses channel and viewer XML for a DiffuseActivity.
 * onPreExecute opens a progress dialog. doInBackground parses off the UI thread through
 * DorvaDorApplication.parseXmlFromURL with its ParserDiffuser. On success, onPostExecute copies
 * the parsed results into the caller's lists and refreshes the activity's channel spinner.
 */
package com.welvolia;

import android.os.AsyncTask;

import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.dorvador.Triple;
import com.xml.ParserDiffuser;

import java.util.ArrayList;

public class DiffuserContentGetter extends AsyncTask<Void, Void, Boolean> {

	private ArrayList<Triple<String, String, String>> mListOfChannels;
	private ArrayList<String> mListOfViewers;
    public DiffuserContentGetter(DiffuseActivity activity, String url,ArrayList<Triple<String, String, String>> listOfChannels,ArrayList<String> listofViewers) {
        mUrl = url;
        mActivity = activity;
        mListOfChannels = listOfChannels;
        mListOfViewers = listofViewers;
    }

    @Override
    protected void onPreExecute() {
        mActivity.displayProgressDialog(R.string.chc_progress_message);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The Boolean result is handed to onPostExecute on the UI thread.
        return DorvaDorApplication.parseXmlFromURL(mParser, mUrl);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When parsing fails, the lists are left untouched and the spinner is not updated; the
        // progress dialog closes either way.
        if (result) {
            // Each list is filled while holding that list's own monitor, so code synchronizing on
            // the same list object never sees it half-filled.
            synchronized (mListOfChannels) {
				mParser.getListOfChannels(mListOfChannels);
			}
            synchronized (mListOfViewers) {
            	mParser.getListOfViewers(mListOfViewers);	
			}
           
            // The parser is cleared only after both lists have been filled from it.
            mParser.clear();
            mActivity.initSpinnerOfChannels();
        }
        mActivity.cancelProgressDialog();
    }

    private String mUrl;
    private DiffuseActivity mActivity;
    /**
     * Each task owns its own parser; an AsyncTask instance can execute only once.
     */
    private ParserDiffuser mParser = new ParserDiffuser();

}
