/*
 * ImageView that draws its bitmap shifted 15 pixels left. After setTextToDisplay it instead draws
 * a white 13-pixel line of text at (2, 15) in place of the image.
 */
package com.alrotec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

class ShowSourceImageView extends ImageView {
	private boolean hasImageToDisplay = true;
	private String textToDisplay = "";

	public ShowSourceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowSourceImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		hasImageToDisplay = true;
	}

	public void setTextToDisplay(String text) {
		// Resource 0 clears the current image, leaving only the text drawn in onDraw.
		super.setImageResource(0);
		textToDisplay = text;
		hasImageToDisplay = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!hasImageToDisplay) {
			Paint p = new Paint();
			p.setColor(0xFFFFFFFF);
			p.setTextSize(13);
			canvas.drawText(textToDisplay, 2, 15, p);
		} else
			canvas.translate(-15, 0);
		super.onDraw(canvas);
	}

}
