/*
 * Handler that schedules one MajChannelRunnable per activated user. Each first fires after that
 * user's refresh delay and then reschedules itself on this same handler. init clears its list
 * without removing callbacks already posted, so calling stopRefresh first is what cancels the
 * earlier runs.
 */
package com.valtelor;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.database.DataGetter;
import com.selvevia.User;

import java.util.ArrayList;

/*
 * thread gérant la mise à jour du contenu des chaines
 */
public class ThreadMAJChannels extends Handler
{
	/**
	 * Multiplier turning the stored refresh delay in seconds into milliseconds.
	 */
	public final static int TIME_CONVERT_REFRESH = 1000;
	private Context	mContext;
	private ArrayList<MajChannelRunnable> listOfRunnable;

	public ThreadMAJChannels(Context ctx)
	{
		mContext=ctx;
		listOfRunnable = new ArrayList<MajChannelRunnable>();
	}

	public void init()
	{
		listOfRunnable.clear();
		ArrayList<User> lUser = DataGetter.getInstance().getActivatedUser();
		if (lUser != null && lUser.size() > 0)
		{
			for (User _u : lUser)
			{
					int value = DataGetter.getInstance().getTimeforChannelRefresh(_u.getEmail());
					if (value != -1)
					{
						listOfRunnable.add(new MajChannelRunnable(mContext, _u, this));
						postAtTime(listOfRunnable.get(listOfRunnable.size()-1), SystemClock.uptimeMillis() + (value * TIME_CONVERT_REFRESH));
					}
			}
		}
	}

	public void stopRefresh()
	{
		for(MajChannelRunnable run : listOfRunnable)
		{
			removeCallbacks(run);
		}
		listOfRunnable.clear();
	}
}
