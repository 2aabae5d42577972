/*
 * Builds the list view, puts a ChannelsListAdapter over the shared channel list on it, and checks
 * the accepted flag of the clicked row before calling the activity. On tablets it picks the first
 * accepted channel, queues an auto-click for it in the adapter, and posts a refresh so that click
 * fires when the row is bound.
 */
package com.ixvavex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvador.R;
import com.utils.data.Channel;

import java.util.ArrayList;

/**
 * Hosts the channel list and forwards accepted selections to the activity as
 * IxvaVexInterface.
 */
public class ChannelsListFragment extends Fragment {

	private static final int DELAY = 5000;
	/**
	 * Static, so it is shared by all instances, and a fragment made with the no-argument
	 * constructor reuses the list passed most recently.
	 */
	private static ArrayList<Channel> mListOfChannel;
	boolean mDualPane;
	int mCurCheckPosition = 0;
	private ListView myList;
	private boolean onTablet;
	private ChannelsListAdapter mAdapter;

	public ChannelsListFragment() {

	}

	public ChannelsListFragment(ArrayList<Channel> listOfChannel, boolean ontablet) {
		mListOfChannel = listOfChannel;
		onTablet = ontablet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout myLayout;
		try {
			myLayout = (LinearLayout) inflater.inflate(R.layout.channelsviewslist, null);
		} catch (Exception e) {
			// If inflation fails, the default Fragment implementation is used, which gives no
			// view.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		myList = (ListView) myLayout.findViewById(R.id.list);
		mAdapter = new ChannelsListAdapter(getActivity(), R.layout.channelsviewlist_item, mListOfChannel, onTablet);
		myList.setAdapter(mAdapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tag is the adapter's snapshot list, set in getView.
				if (((ArrayList<Channel>) arg1.getTag()).get(arg2).isAccepted()) {
					mAdapter.currentChekedItem(arg2);
					((IxvaVexInterface) getActivity()).showDetailFragment((ArrayList<Channel>) arg1.getTag(), arg2);
				} else {
					Toast.makeText(getActivity(), getString(R.string.disable_channel_play), Toast.LENGTH_LONG).show();
				}
			}
		});

		// With accepted flags [false, true, true], pos becomes 1 and row 1 clicks itself when it
		// is bound after the refresh.
		if (onTablet) {
			int pos = -1;
			for (int i = 0; i < mListOfChannel.size(); i++) {
				if (mListOfChannel.get(i).isAccepted()) {
					pos = i;
					break;
				}
			}
			if (pos !=  -1) {
				mAdapter.setItemSelected(pos);
				mAdapter.getHandler().sendEmptyMessage(ChannelsListAdapter.MSG_REFRESH_ADAPTOR);
			}
		}
		return myLayout;
	}

	public Handler getHandler() {
		// Returns null until onCreateView has built the adapter.
		return mAdapter == null ? null : mAdapter.getHandler();
	}
}
