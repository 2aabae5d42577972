/*
 * Switches the shared ImageViewGallery.GOTODECODE flag off while the gallery is touched, redrawn
 * or animating, and back on when motion ends, so gallery images defer decoding during movement.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.Gallery;


public class GallerySync extends Gallery {

	/**
	 * When the delayed message fires, decoding is turned back on.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageViewGallery.GOTODECODE = true;
		}
	};

	public GallerySync(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GallerySync(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GallerySync(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down and up change the flag; move events leave it as the redraw logic set it.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			ImageViewGallery.GOTODECODE = false;
		else if(event.getAction() == MotionEvent.ACTION_UP)
			ImageViewGallery.GOTODECODE = true;	
		return super.onTouchEvent(event);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		ImageViewGallery.GOTODECODE = true;
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		ImageViewGallery.GOTODECODE = false;
	}
	
	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		// pause decoding while scrolling, resume 100 ms after the last redraw
		ImageViewGallery.GOTODECODE = false;
		// Removing the pending message before posting again restarts the 100 ms delay on each
		// redraw, so decoding resumes only once redraws stop.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 100);
		return super.invalidateChildInParent(location, dirty);
	}

}
