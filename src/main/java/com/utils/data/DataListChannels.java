package com.utils.data;

import com.utils.wsaccess.Data;

import java.util.ArrayList;

/**
 * The Class DataListChannels.
 * 
 */
public class DataListChannels extends Data {

	/** The list of channel. */
	private ArrayList<Channel> mListOfChannel;

	/** The list of channel to update. */
	private ArrayList<String> mListOfChannelToUpdate;

	/**
	 * Instantiates a new data list channels.
	 */
	public DataListChannels() {
		// Both lists start empty, not null. The getters return the live lists.
		super();
		mListOfChannel = new ArrayList<Channel>();
		mListOfChannelToUpdate = new ArrayList<String>();
	}

	/**
	 * Gets the list of channel.
	 * 
	 * @return the list of channel
	 */
	public ArrayList<Channel> getListOfChannel() {
		return mListOfChannel;
	}

	/**
	 * Sets the list of channel.
	 * 
	 * @param list
	 *            the new list of channel
	 */
	public void setListOfChannel(ArrayList<Channel> list) {
		this.mListOfChannel = list;
	}

	/**
	 * Gets the list of channel to update.
	 * 
	 * @return the list of channel to update
	 */
	public ArrayList<String> getListOfChannelToUpdate() {
		return mListOfChannelToUpdate;
	}

	/**
	 * Sets the list of channel to update.
	 * 
	 * @param list
	 *            the new list of channel to update
	 */
	public void setListOfChannelToUpdate(ArrayList<String> list) {
		this.mListOfChannelToUpdate = list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.utils.wsaccess.Data#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Always false, even when both lists are empty.
		return false;
	}
}
