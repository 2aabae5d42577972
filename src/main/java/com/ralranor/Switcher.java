package com.ralranor;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runnable to manage LSPViewFlipper auto flipping
 *
 */
class Switcher implements Runnable {
    /**
     * Handler used
     */
    private Handler mHandler;
    /**
     * LSPViewFlipper watched 
     */
    private LSPViewFlipper mFlipper;

    /**
     * @param handler
     * 		Handler used by this runnable
     * @param flipper
     * 		LSPViewFlipper watched 
     */
    public Switcher(Handler handler, LSPViewFlipper flipper) {
        mHandler = handler;
        mFlipper = flipper;
    }

    @Override
    public void run() {
        // Reschedules itself only while flipping, so stopping the flipper ends the loop at the
        // next run; each step waits one flip interval from now.
        if (mFlipper.isFlipping()) {
            mFlipper.showNext();
            mHandler.postAtTime(this, SystemClock.uptimeMillis() + mFlipper.getFlipInterval());
        }
    }
}
