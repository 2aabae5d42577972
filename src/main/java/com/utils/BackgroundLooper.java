/*
 * Runs a named daemon thread with its own Looper and posts Runnables to it. start must be called
 * before post, and stop quits the loop.
 */
package com.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

public class BackgroundLooper {

	private String mName;

	private Semaphore mSemaphore;
	private Thread mThread;
	private Looper mLooper;
	private Handler mHandler;

	public BackgroundLooper(String name) {
		mName = name;
	}

	public void start() {
		mSemaphore = new Semaphore(0);

		mThread = new Thread(mName) {
			@Override
			public void run() {
				Looper.prepare();
				mLooper = Looper.myLooper();
				mHandler = new Handler();
				mSemaphore.release();
				Looper.loop();
			}
		};
		mThread.setDaemon(true);
		mThread.start();

		// Blocks until the new thread has created its Handler, so a post right after start never
		// sees it unset.
		mSemaphore.acquireUninterruptibly();
	}

	public boolean post(Runnable action) {
		return mHandler.post(action);
	}

	public void stop() {
		if  (mThread != null)
			mThread.interrupt();

		if  (mLooper != null)
			mLooper.quit();
	}

	public void stopAndWait() {
		stop();

		// Keeps joining after an interrupt until the looper thread has really ended.
		while  (mThread != null && mThread.isAlive())
			try {
				mThread.join();
			} catch  (InterruptedException e) {
				;
			}
	}
}
