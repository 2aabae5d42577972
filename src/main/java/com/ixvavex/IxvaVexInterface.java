/*
 * Activity callbacks for opening a channel's details or showing an empty state.
 */
package com.ixvavex;

import com.utils.data.Channel;

import java.util.ArrayList;

public interface IxvaVexInterface {
	
	public void showDetailFragment(ArrayList<Channel> channels, int position);
	
	public void showNoData();
}
