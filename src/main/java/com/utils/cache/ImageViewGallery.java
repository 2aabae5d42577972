/*
 * Image view fed by the shared cache service. setImageId shows the cached bitmap or a placeholder
 * and points the id's handler at this view. When that handler fires, the view asks the service
 * again, but only while GOTODECODE is true; otherwise it retries every 500 ms.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvador.DorvaDorApplication;

public class ImageViewGallery extends ImageView{

	/**
	 * One flag for all instances, switched by GallerySync.
	 */
	public static boolean GOTODECODE = true;
	
	private final Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			displaypicture();
		};
	};
	
	private ImageId		img;
	private boolean animation = true;
	
	public ImageViewGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewGallery(Context context) {
		super(context);
	}
	
	public void desactivateAnimation(){
		animation = false;
	}
	
	public void activateAnimation(){
		animation = true;
	}
	
	private void displaypicture(){
		Bitmap btm;
		if(GOTODECODE){
			btm = DorvaDorApplication.cacheservice.decodePicture(img, true);
			if(btm != null){
				setImageBitmap(btm);
				invalidate();
				if(animation)launchAnimation();
				// The tag records whether a real bitmap is shown: "notnull" or "null".
				img.setTag("notnull");
			}
		}
		// decoding is paused while the gallery moves: try again later
		else handler.sendEmptyMessageDelayed(0, 500);
	}
	
	public void setImageId(ImageId img, boolean decode, int ressourcenotdispo){
		
		if(img == null)
			return;
		this.img = img;
		// Redirects the id's handler to this view, so a finished disk read or download calls
		// displaypicture.
		img.setHandler(handler);
		
		Bitmap btm;
		
		btm = DorvaDorApplication.cacheservice.decodePicture(img, decode);
		
		if(btm!=null){
			setImageBitmap(btm);
			img.setTag("notnull");
		}else{
			setImageResource(ressourcenotdispo);
			img.setTag("null");
		}
	}
	
	public void launchAnimation(){
	}
}
