/*
 * Re-posts itself on the given handler after each refresh interval, reading the interval under the
 * channel's lock; a refresh of zero or less ends the cycle.
 */
package com.valtelor;

import android.os.Handler;
import android.os.SystemClock;

import com.utils.data.Channel;

public class MAJChannelContentRunnable implements Runnable
{
	private Channel	mChan;
	private Handler	mHandler;

	public MAJChannelContentRunnable(Channel chan, Handler handler)
	{
		mChan = chan;
		mHandler = handler;
	}

	@Override
	public void run()
	{
		synchronized (mChan)
		{
			int time = mChan.getRefresh();
			if (time > 0)
			{
				// reschedule itself after the channel's refresh delay (in seconds)
				mHandler.postAtTime(this, SystemClock.uptimeMillis() + (time * 1000));

			}
		}
	}
}
