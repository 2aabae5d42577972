/*
 * An ImageView that can size itself to a fraction of the screen width while keeping its
 * background's aspect ratio. Callers invoke buildView after a background drawable is set.
 */
package com.selvevia;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageViewAdaptable extends ImageView {

	public ImageViewAdaptable(Context context) {
		super(context);
	}

	public ImageViewAdaptable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ImageViewAdaptable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width is coefwidth times the display width; height scales the background's intrinsic height
	 * by the same factor using integer division. Example: display 720, coef 0.3, background 100x50
	 * gives width 216 and height 216*50/100 = 108.
	 */
	public void buildView(double coefwidth, Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int h = 0, w = 0;
		h = this.getBackground().getIntrinsicHeight();
		w = this.getBackground().getIntrinsicWidth();
		h = ((int) (width * coefwidth) * h) / w;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((coefwidth) * width), h);
		this.setLayoutParams(params);
	}

}
