/*
 * Loads a channel's thumbnail grid. It hides the header, then off the UI thread parses the
 * channel's XML feed from the network, passing the last played show and picture IDs when
 * continuous play is on. Results reach the list's GridViewAdapter through runOnUiThread from
 * doInBackground, not through onPostExecute, which does nothing. The task result is always null.
 */
package com.ixvavex;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.database.DataGetter;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.utils.data.Channel;
import com.xml.BrasaZoParser;

import java.util.ArrayList;

public class GridGetterTask extends AsyncTask<Void, Void, BrasaZoParser> {
	private Channel mChannel;
	private Activity context;
	private ListView mList;
	private ProgressBar mBar;
	RelativeLayout mHeader;

	public GridGetterTask(Activity context, Channel channel, ProgressBar progress, ListView list, RelativeLayout header) {
		this.context = context;
		mList = list;
		mBar = progress;
		mChannel = channel;
		mHeader = header;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public BrasaZoParser doInBackground(Void... params) {
		return getThumbnailsForChannel(mChannel, context);
	}

	@Override
	public void onPostExecute(BrasaZoParser parser) {
	}

	private BrasaZoParser getThumbnailsForChannel(Channel chan, Context ctx) {
		// Both IDs stay empty when continuous play is off.
		String st_showID = "";
		String st_pict_ID = "";
		// The preference defaults to true when it has never been set.
		boolean continuousPlayOn = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("sett_continuousPlay", true);
		if (continuousPlayOn) {
			// check last showlay play
			st_showID = DataGetter.getInstance().getLastShowlay(chan.getIdOfBD());

			// check last thumbnail play
			st_pict_ID = DataGetter.getInstance().getLastPictPlay(chan.getIdOfBD());
		}
		final BrasaZoParser parser = new BrasaZoParser(st_showID, st_pict_ID);
		DorvaDorApplication.parseXmlFromInternet(ctx, parser, chan);

		final ArrayList<String> lThumbnails = new ArrayList<String>();
		// The returned start index is converted to a row below; for example, a startPos of 7 with
		// 3 columns selects row 2.
		final int startPos = parser.getThumbnails(lThumbnails);
		final ArrayList<Couple<String, String>> ids = new ArrayList<Couple<String, String>>();
		parser.getIDs(ids);

		// Views may only be touched on the UI thread, so the list, bar and header are updated from
		// here.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((GridViewAdapter) mList.getAdapter()).setLists(lThumbnails, ids);
				mList.setVisibility(View.VISIBLE);
				mBar.setVisibility(View.GONE);
				mHeader.setVisibility(View.VISIBLE);
				mList.setSelection(startPos / GridViewAdapter.nbcollumn);
				
				((GridViewAdapter) mList.getAdapter()).notifyDataSetChanged();
			}
		});
		return null;
	}

}
