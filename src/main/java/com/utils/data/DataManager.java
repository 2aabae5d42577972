package com.utils.data;

import android.content.Context;
import android.os.Looper;

import com.selvevia.User;
import com.utils.wsaccess.DataGenericManager;
import com.utils.wsaccess.DataResponseListener;

import java.util.ArrayList;

/**
 * Single shared entry point that starts data requests on background threads.
 */
public class DataManager {

	/** The instance. */
	private static DataManager linstance;
	/** Identifier of the channel list request */
	private static final int CHANNEL_LIST = 0;

	/** Structure de stockage des requetes */
	private DataGenericManager pm[];

	/** The Constant NB_TYPE. */
	private static final int NB_TYPE = 3;

	/**
	 * Instantiates a new data manager.
	 */
	private DataManager() {
		super();
		// One slot for each request type, so idType must be 0 to NB_TYPE - 1.
		pm = new DataGenericManager[NB_TYPE];
		linstance = this;
	}

	/**
	 * Gets the single instance of DataManager.
	 * 
	 * @return single instance of DataManager
	 */
	public static DataManager getInstance() {
		// The constructor stores itself in linstance, so later calls return that same object.
		return linstance == null ? new DataManager() : linstance;
	}

	/**
	 * Loads the list of channels of the given users.
	 */
	public void getDataListOfChannels(Context ctx, ArrayList<User> lUser,
			DataResponseListener res) {
		// A new manager and parser on every call. It is not stored in pm, so each call loads
		// again.
		DataGenericManager datamanager = new DataGenericManager("ChannelsList",
				new DataChannelsListParser(ctx, lUser), 0L);
		memoryCallwithId(res, datamanager);
	}

	/**
	 * Memory call.
	 * 
	 * @param res
	 *            the res
	 * @param idType
	 *            the id type
	 * @param datamanager
	 *            the datamanager
	 */
	private void memoryCall(DataResponseListener res, final int idType,
			DataGenericManager datamanager) {
		final DataGenericManager mdatamanager = datamanager;
		final DataResponseListener mres = res;
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					if (pm[idType] != null) {
						pm[idType].compute(mres);
					} else {
						pm[idType] = mdatamanager;
						pm[idType].load(mres);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Memory callwith id.
	 * 
	 * @param res
	 *            the res
	 * @param datamanager
	 *            the datamanager
	 */
	private void memoryCallwithId(DataResponseListener res,
			DataGenericManager datamanager) {
		final DataGenericManager mdatamanager = datamanager;
		final DataResponseListener mres = res;
		new Thread(new Runnable() {
			public void run() {
				// Prepares a Looper on the worker thread, since Android refuses to create a
				// Handler on a thread without one.
				Looper.prepare();
				try {
					mdatamanager.load(mres);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Removes the memory cache.
	 */
	public void removeMemoryCache() {
		// Forgets cached managers; the next memoryCall of each type uses load instead of compute.
		pm = new DataGenericManager[NB_TYPE];
	}

}
