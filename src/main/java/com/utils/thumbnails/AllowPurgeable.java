package com.utils.thumbnails;

import android.graphics.BitmapFactory;

/**
 * Marks bitmap decoding options as purgeable.
 */
public class AllowPurgeable {
	static void allowPurgeable(BitmapFactory.Options opt) {
		// Lets the system reclaim the decoded pixels under memory pressure and decode them again
		// later.
		opt.inPurgeable = true;
	}

}
