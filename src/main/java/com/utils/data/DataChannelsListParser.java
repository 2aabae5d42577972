package com.utils.data;

import android.content.Context;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.selvevia.User;
import com.utils.wsaccess.Data;
import com.utils.wsaccess.DataParser;
import com.xml.ParserChaine;

import java.util.ArrayList;

/**
 * The Class DataChannelsListParser parse all channels.
 */
public class DataChannelsListParser extends DataParser {

	/** The l user. */
	private ArrayList<User> mUser;

	private Context mContext;

	/**
	 * Instantiates a new data channels list parser.
	 * 
	 * @param ctx
	 *            the ctx
	 * @param luser
	 *            the luser
	 */
	public DataChannelsListParser(Context ctx, ArrayList<User> luser) {
		// The list is kept by reference and may be null; parser() then just returns the stored
		// channels.
		mUser = luser;
		mContext = ctx;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.utils.wsaccess.DataParser#parser()
	 */
	@Override
	public Data parser() {

		DataListChannels data = new DataListChannels();
		// Reloads the stored channels first, so parserChaine compares against the current store.
		DorvaDorApplication.updateListOfchannel();
		data.setListOfChannel(DorvaDorApplication.getLignechaine());

		ParserChaine pc = new ParserChaine();

		ArrayList<String> chanToUpdateInXml = new ArrayList<String>();

		if (mUser != null) {

			for (User users : mUser) {
				// Null and inactive users are skipped, and their stored channels are left as they
				// are.
				if (users != null && users.isActiver()) {

					// A fresh list for each user, so deleteOldChannels only compares against that
					// user's parsed channels.
					ArrayList<Channel> chanInXml = new ArrayList<Channel>();
					pc.parserChaine(users, data.getListOfChannel(), chanInXml,
							chanToUpdateInXml);
					deleteOldChannels(data.getListOfChannel(), chanInXml, users);
				}
			}

		}

		// Reloads and reorders after any deletions, so the returned data shows them.
		DorvaDorApplication.updateListOfchannel();
		DorvaDorApplication.updateOrder();
		data.setListOfChannel(DorvaDorApplication.getLignechaine());
		data.setListOfChannelToUpdate(chanToUpdateInXml);

		return data;
	}

	/**
	 * Deletes stored channels of user that no longer appear in chanInXml. A match needs the same
	 * id and the same spectator email, and channels with refresh 666 are never deleted.
	 */
	private void deleteOldChannels(ArrayList<Channel> listOfChannel,
			ArrayList<Channel> chanInXml, User user) {
		try {
			if (chanInXml.isEmpty() || (!chanInXml.isEmpty()
					&& chanInXml.get(0) != null
					&& DorvaDorApplication.isOnline(mContext))) {
				// Skip deletion when offline or when the first parsed
				// channel is null
				for (Channel chan : listOfChannel) {
					boolean existInXml = false;
					for (Channel chanXML : chanInXml) {
						// same id and same spectateur e-mail
						if (chan != null
								&& chanXML != null
								&& chan.getId().equals(chanXML.getId())
								&& chan.getSpectateur()
										.getEmail()
										.equals(chanXML.getSpectateur()
												.getEmail())) {
							existInXml = true;
							break;
						}
					}
					// A failure on one channel is ignored so the remaining channels are still
					// checked.
					try {
						if (!existInXml // not exist in XML means has been
										// deleted
								&& chan.getSpectateur().getEmail()
										.equals(user.getEmail())
								// the chan belongs to the spect
								&& chan.getRefresh() != 666) {
							// refresh 666 marks a channel that must be kept
							DataGetter.getInstance().delete_channelAndPict(
									chan.getId(),
									chan.getSpectateur().getEmail());
						}
					} catch (Exception e) {
					}
				}
				DorvaDorApplication.updateListOfchannel();
				DorvaDorApplication.updateOrder();
			} else {
				chanInXml.get(0);
			}
			chanInXml.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
