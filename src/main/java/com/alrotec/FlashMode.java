/*
 * Declares a View subclass that adds nothing beyond its constructor.
 */
package com.alrotec;

import android.content.Context;
import android.view.View;

public class FlashMode  extends View
{
		public FlashMode(Context context)
		{
			super(context);
			
		}
}
