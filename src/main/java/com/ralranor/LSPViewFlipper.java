/*
 * A ViewFlipper that tracks its own flipping state and schedules a Switcher on its own Handler one
 * interval ahead. blockFlipping stops flipping, and startFlipping is ignored until
 * unBlockFlipping. Touches go to the ScreenSaver gesture detector first, and unconsumed down/up
 * pairs are turned into a click or a long click by press length.
 */
package com.ralranor;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.alrotec.ScreenSaver;
import com.utils.Log;

/**
 * Customize ViewFlipper class. 
 * Add a method to control the state of the flipper
 * 
 *
 */
public class LSPViewFlipper extends ViewFlipper{
	
	private static final int DEFAULT_INTERVAL = 3000;
	
	private Handler timer;
	private Switcher run;
	private boolean mFlippingStarted;
	private boolean mFlipperBlocked;
	private int mFlippingInterval;
	private long lastTimeClic;
	
	public LSPViewFlipper(Context context){
		super(context);
		timer = new Handler();
		mFlippingStarted = false;
		mFlipperBlocked = false;
		mFlippingInterval = DEFAULT_INTERVAL;
		run = new Switcher(timer, this);
	}
	
	@Override
	public boolean isFlipping(){
		return mFlippingStarted;
	}
	
	@Override
	public void setFlipInterval(int milliseconds){
		mFlippingInterval = milliseconds;
		// Applies the new interval immediately only when flipping, by stopping and starting again.
		restart();
	}
	
	public void defaultFlipInterval(){
		mFlippingInterval = DEFAULT_INTERVAL;
		restart();
	}
	
	private void restart(){
		if (isFlipping()){
			stopFlipping();
			startFlipping();
		}
	}
	
	@Override
	public int getFlipInterval(){
		return mFlippingInterval;
	}
	
	@Override
	public synchronized void startFlipping(){
		// Ignored while blocked, so the flipper stays stopped.
		if (!mFlipperBlocked){
			// Posts only on the first start, so repeated calls do not queue a second Switcher.
			if (!mFlippingStarted){
				timer.postAtTime(run,SystemClock.uptimeMillis() + mFlippingInterval);
			}
			mFlippingStarted = true;
			Log.e("flipper", "flipper start");
		}
	}
	
	@Override
	public synchronized void stopFlipping(){
		if (mFlippingStarted){
			timer.removeCallbacks(run);
		}
		mFlippingStarted = false;
	}
	
	protected synchronized void blockFlipping(){
		mFlipperBlocked = true;
		// The block flag is set before stopping, so a startFlipping call arriving next is ignored.
		stopFlipping();
	}
	
	protected synchronized void unBlockFlipping(){
		mFlipperBlocked = false;
	}
	
	public boolean ismFlipperBlocked() {
		return mFlipperBlocked;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!ScreenSaver.gestureDetector.onTouchEvent(ev)) {			
			
			if (ev.getAction() == MotionEvent.ACTION_DOWN){
				lastTimeClic = ev.getEventTime();				
			} 
			
			// Zero means no ACTION_DOWN has been seen yet. Every event other than ACTION_UP is
			// consumed.
			if (lastTimeClic != 0){
				if (ev.getAction() == MotionEvent.ACTION_UP){
					// For example, a press at 1000 ms released at 1800 ms lasts 800 ms, which is a
					// click. Released at 2200 ms, it lasts 1200 ms, which is a long click.
					if (ev.getEventTime() - lastTimeClic < 1000){
						return performClick();  
					}else{
						return performLongClick();
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
    }

}
