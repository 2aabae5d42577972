/*
 * Refreshes one user's channels. run parses the server listing into chanInXml and, when the user
 * is activated, deletes that user's local channels missing from it. It then re-posts itself after
 * the user's refresh delay in seconds, unless the delay is -1 or no handler was given.
 */
package com.valtelor;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.selvevia.User;
import com.utils.data.Channel;
import com.xml.ParserChaine;

import java.util.ArrayList;

public class MajChannelRunnable implements Runnable
{

	private User						mUser;
	private Handler					mHandler;
	private ArrayList<Channel>	listOfChannel;
	private ArrayList<Channel>	chanInXml;
	private Context	mContext;

	public MajChannelRunnable(Context ctx, User user, Handler handler)
	{
		mUser = user;
		mHandler = handler;
		listOfChannel = DorvaDorApplication.getLignechaine();
		chanInXml = new ArrayList<Channel>();
		mContext = ctx;
	}

	@Override
	public void run()
	{
		new ParserChaine().parserChaine(mUser, listOfChannel, chanInXml, new ArrayList<String>());
		if (mUser.isActiver())
		{
			deleteOldChannels(mContext);
		}

		if (mHandler != null)
		{

			int value = DataGetter.getInstance().getTimeforChannelRefresh(mUser.getEmail());
			// A value of -1 from the database means no further refresh; for example, 30 re-runs
			// this 30000 ms later.
			if (value != -1)
			{
				mHandler.postAtTime(this, SystemClock.uptimeMillis() + (value * 1000));
			}
		}
	}

	private void deleteOldChannels(Context ctx)
	{
		// Holds the shared channel list's lock for the whole comparison, so other code locking the
		// same list cannot walk it while channels are deleted.
		synchronized (listOfChannel)
		{
			// When the server lists no channel for this user, chanInXml is empty and every channel
			// of this user is deleted; a failed fetch leaves a null first entry and deletes none.
			if (chanInXml.isEmpty() || (!chanInXml.isEmpty() && chanInXml.get(0) != null && DorvaDorApplication.isOnline(ctx)))
			{
				// on verifie si i doit être supprimé
				for (Channel chan : listOfChannel)
				{
					boolean exist = false;
					for (Channel chanXML : chanInXml)
					{
						// A channel matches only when both its id and its viewer's email match, so
						// the same id under another account counts as absent.
						if (chan.getId().equals(chanXML.getId()) && chan.getSpectateur().getEmail().equals(chanXML.getSpectateur().getEmail()))
						{
							exist = true;
							break;
						}
					}
					// Only this user's channels are deleted; channels of other accounts in the
					// shared list are skipped.
					if (!exist && chan.getSpectateur().getEmail().equals(mUser.getEmail()))
					{
						DataGetter.getInstance().delete_channelAndPict(chan.getId(), chan.getSpectateur().getEmail());
					}
				}
				DorvaDorApplication.updateListOfchannel();
				DorvaDorApplication.updateOrder();
			}
			// Cleared on every call, so the next comparison sees only the next parse.
			chanInXml.clear();
		}
	}
}
