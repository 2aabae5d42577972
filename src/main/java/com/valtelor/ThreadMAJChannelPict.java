/*
 * Handler that starts one self-rescheduling content refresh per channel with a positive refresh
 * delay. init rebuilds that set from the shared channel list, and stopRefresh removes every
 * pending one.
 */
package com.valtelor;

import android.os.Handler;
import android.os.SystemClock;

import com.dorvador.DorvaDorApplication;
import com.utils.data.Channel;

import java.util.ArrayList;

public class ThreadMAJChannelPict extends Handler
{
	private ArrayList<Channel>	listOfChannel;
	private ArrayList<MAJChannelContentRunnable> listOfRunnable = new ArrayList<MAJChannelContentRunnable>();

	public ThreadMAJChannelPict()
	{
		listOfChannel = DorvaDorApplication.getLignechaine();
	}

	public void init()
	{
		synchronized (listOfChannel)
		{
			listOfRunnable.clear();
			for (Channel chan : listOfChannel)
			{
				int time = chan.getRefresh();
				if (time > 0)
				{
					listOfRunnable.add(new MAJChannelContentRunnable(chan, this));
					// The first run fires after one full interval; for example, a refresh of 60
					// posts it 60000 ms from now.
					postAtTime(listOfRunnable.get(listOfRunnable.size() - 1), SystemClock.uptimeMillis() + (time * 1000));
				}
			}
		}
	}

	public void stopRefresh()
	{
		for (MAJChannelContentRunnable run : listOfRunnable)
		{
			removeCallbacks(run);
		}
		listOfRunnable.clear();
	}
}
