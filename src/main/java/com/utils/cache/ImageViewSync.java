/*
 * Image view that shows a bitmap from the shared cache service or a placeholder resource. It
 * redraws when the id's handler is messaged after a disk read or download. Unlike ImageViewGallery
 * it has no pause flag: each message asks the service again, using the decode choice saved by
 * setImageId.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvador.DorvaDorApplication;

public class ImageViewSync extends ImageView{

	private final Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			displaypicture();
		};
	};
	
	private ImageId		img;
	
	private int width;
	private int height;
	
	private int		ressourcenondispo;
	private boolean	decode;
	private boolean needToapply;
	private boolean animation = true;
	
	public ImageViewSync(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewSync(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewSync(Context context) {
		super(context);
	}
	
	public void desactivateAnimation(){
		animation = false;
	}
	
	public void activateAnimation(){
		animation = true;
	}
	
	/**
	 * A miss here starts another disk lookup; nothing changes on screen until a later message
	 * finds the bitmap in memory.
	 */
	private void displaypicture(){
		Bitmap btm;
		
		btm = DorvaDorApplication.cacheservice.decodePicture(img, decode);
		if(btm != null){
			setImageBitmap(btm);
			invalidate();
			if(animation)launchAnimation();
			img.setTag("notnull");
		}
	}
	
	public void setImageId(ImageId img, boolean decode, int ressourcenotdispo){
		
		if(img == null)
			return;
		
		this.img = img;
		this.decode = decode;
		this.ressourcenondispo = ressourcenotdispo;
		
		// Set before the lookup, so a message from the disk or download thread reaches this view.
		img.setHandler(handler);
		Bitmap btm;

		
		btm = DorvaDorApplication.cacheservice.decodePicture(img, decode);
		
		
		// Any exception while setting the image leads to one more try after a gc; a second failure
		// is only printed.
		try
		{
		if(btm!=null){
			setImageBitmap(btm);
			img.setTag("notnull");
		}else{
			setImageResource(ressourcenotdispo);
			img.setTag("null");
		}
		}catch (Exception e) {
			e.printStackTrace();
			System.gc();
			try
			{
			if(btm!=null){
				setImageBitmap(btm);
				img.setTag("notnull");
			}else{
				setImageResource(ressourcenotdispo);
				img.setTag("null");
			}
			}catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void launchAnimation(){
	}
}
