/*
 * Shows every channel in the list passed to the constructor as one page of a ViewPager. It
 * inflates a layout that holds the pager and attaches a ChannelDetailPagerAdapter to it, so the
 * adapter decides the page count and builds each page.
 */
package com.ixvavex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvador.R;
import com.utils.data.Channel;

import java.util.ArrayList;

public class ChannelDetailFragment extends Fragment {
	public ChannelDetailFragment()
	{
		super();
	}
	public ChannelDetailFragment(ArrayList<Channel> channels, int position)
	{
		super();
		// The list is stored by reference and later handed unchanged to the pager adapter, so the
		// fragment and the adapter share one list object.
		mChannels = channels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		RelativeLayout myLayout;
		myLayout = (RelativeLayout) inflater.inflate(R.layout.detail_list_layout, null);
		
		// one page per channel
		
		if (mChannels == null) {
			// The adapter's getCount calls size() on this list, so a null list is replaced by an
			// empty one, which gives a pager with zero pages.
			mChannels = new ArrayList<Channel>();
		}
		ViewPager pager = (ViewPager) myLayout.findViewById(R.id.viewPager);
		pager.setAdapter(new ChannelDetailPagerAdapter(getActivity(), mChannels, getFragmentManager()));
		
		v = myLayout;
		return v;
	}
	
	private ArrayList<Channel> mChannels;
}
