/*
 * Feeds a ViewPager one ListDetailFragment per channel. FragmentPagerAdapter calls getItem only
 * for positions it has no fragment for yet. getItemPosition returns POSITION_NONE, so on a
 * data-set change the pager treats every current page as removed.
 */
package com.ixvavex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.utils.data.Channel;

import java.util.ArrayList;

public class ChannelDetailPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Channel> mChannels;
	private Context mCtx;

	public ChannelDetailPagerAdapter(Context ctx, ArrayList<Channel> channels, FragmentManager fm) {
		super(fm);
		mCtx = ctx;
		mChannels = channels;
	}
	
	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The position runs from 0 to getCount()-1, so it always indexes an existing channel in
		// the shared list.
		Fragment fragment = new ListDetailFragment(mCtx, mChannels.get(position));
		Bundle bundle = new Bundle();
		// Arguments must be set before the fragment is attached, so the bundle is added here,
		// right after construction.
		bundle.putString("title", "tzest");
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) 
	{
	return FragmentPagerAdapter.POSITION_NONE;
	}
}
