package com.ralranor;

import android.os.Handler;
import android.os.SystemClock;

import com.alrotec.ScreenSaver;

/**
 * Runnable used to maintain Toast displayed
 *
 */
public class ToastRunnable implements Runnable {
	/**
	 * private handler used
	 */
	private Handler mHandler;
	/**
	 * model used
	 */
	private AModule mModele;

	/**
	 * Constructor
	 * @param handler
	 * 			the handler
	 * @param model
	 * 			the model
	 */
	public ToastRunnable(Handler handler, AModule model) {
		mHandler = handler;
		mModele = model;
	}

	/**
	 * while the toast is supposed to be there,
	 * we display it.
	 */
	@Override
	public void run() {
		// Re-shows the toast every 2500 ms while loading in second or third view; otherwise it
		// clears loading, hides the toast and stops rescheduling.
		if (!ScreenSaver.isStoped && (ScreenSaver.modeSecondView || ScreenSaver.modeThirdView)) {
			if (mModele.isLoading)
				mModele.toast.show();
			mHandler.postAtTime(this, SystemClock.uptimeMillis() + 2500);
		} else {
			mModele.isLoading = false;
			mModele.toast.cancel();
			mHandler.removeCallbacks(this);
		}
	}
}
