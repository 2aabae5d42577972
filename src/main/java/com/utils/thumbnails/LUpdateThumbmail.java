package com.utils.thumbnails;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.HashSet;

/**
 * Waits for thumbnails of the service and notifies a handler when one is
 * created or fails.
 */
public class LUpdateThumbmail implements
		ThumbnailService.OnThumbnailCreationListener {

	private HashSet<ThumbnailID> mBroken;
	private Handler mRefresh;
	private int msg_to_display;

	/**
	 * broken is shared with the caller, which sees failed IDs added to it. refresh may be null,
	 * and then no message is sent.
	 */
	public LUpdateThumbmail(HashSet<ThumbnailID> broken, Handler refresh, int msg_to_display) {
		mBroken = broken;
		mRefresh = refresh;
		this.msg_to_display = msg_to_display ;
	}

	/*
	 * A thumbnail was created, the handler is asked to refresh the display
	 */
	public void onThumbnailCreated(ThumbnailID req, final Bitmap thumbnail) {
		if (mRefresh != null) {
			// Only the configured message code is sent; the bitmap is not passed on.
			mRefresh.sendEmptyMessage(msg_to_display);
		}

	}

	@Override
	public void onThumbnailCreationFailed(ThumbnailID req, Exception error) {

		mBroken.add(req);
		if (mRefresh != null) {
			// Failures always send -1, so the handler can tell them from msg_to_display.
			mRefresh.sendEmptyMessage(-1);

		}
	}
}
