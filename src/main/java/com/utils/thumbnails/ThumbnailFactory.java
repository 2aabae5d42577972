/*
 * Decodes image streams into bitmaps whose longer side is bounded by maxDim, then either crops
 * them to the screen-saver screen size or scales them down to fit. decodeStream reads the bounds
 * first, rewinds the stream, and decodes with a sample size derived from those bounds. If a new
 * bitmap was produced, it recycles the intermediate one. When memory runs out, it empties both
 * application thumbnail caches and returns null.
 */
package com.utils.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.dorvador.DorvaDorApplication;
import com.alrotec.ScreenSaver;
import com.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class ThumbnailFactory {
	/**
	 * Keeps the aspect ratio while bringing the longer side down to maxDim: 800x600 with maxDim
	 * 200 gives h=600*200/800=150 and w=200, and the second test leaves 150 alone.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int maxDim) {
		int w=src.getWidth();
		int h=src.getHeight();
		
		if (w>maxDim) {
			h=h*maxDim/w;
			w=maxDim;
		}
		
		if (h>maxDim) {
			w=w*maxDim/h;
			h=maxDim;
		}
		
		return Bitmap.createScaledBitmap(src, w, h, true);
	}
	
	public static Bitmap adaptBitmap(Bitmap src, int screenWidth, int screenHeight, int maxDim) {
		int w=src.getWidth();
		int h=src.getHeight();
		int x=0;
		int y=0;
		int width=w;
		int height=h;
		Log.e("thumbnailfactory", "width : "+screenWidth+" height : "+screenHeight);
		
		// Crops only when both sides exceed the screen: 1920x1080 on a 1280x720 screen takes the
		// centre block at x=320, y=180. Anything else goes through resizeBitmap.
		if(w > screenWidth && h > screenHeight) {
			Log.e("thumbnailfactory", "indirect resize");
			// Crop the centre of the image to the screen size
			x = (int) (w - screenWidth) / 2;
			x = (x < 0) ? 0 : x;
			y = (int) (h - screenHeight) / 2;
			y = (y < 0) ? 0 : y;
			width = screenWidth;
			height = screenHeight;
			return Bitmap.createBitmap(src, x, y, width, height);
			
		}
		else
		{
			Log.e("thumbnailfactory", "direct resize");
			
			return resizeBitmap(src, maxDim);
		}
		
		
		
	}
	
	public static Bitmap decodeStream(InputStream is, int maxDim, boolean exactDim, boolean decodeOnlyIfResizing, boolean needToBeAdapted) {
   Bitmap bm = null;
		if (is==null)
			return null;
		
		InputStream bis=is;
		if (!is.markSupported()) {
			bis=new FullyBufferedInputStream(is, 128*1024);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[16384];
		
		if (Integer.parseInt(Build.VERSION.SDK) >= 5) 
		{
			AllowPurgeable.allowPurgeable(opts);
		}
        opts.inSampleSize=5;  
        opts.inJustDecodeBounds=true;
        
 try {
  	// With inJustDecodeBounds set, this call only fills outWidth and outHeight. Any failure closes
  	// the stream, empties both caches and returns null.
  	BitmapFactory.decodeStream(bis, null, opts);
  } catch (OutOfMemoryError e) {
  	closeQuietly(bis);
  	DorvaDorApplication.thumbmailService.purgeAll();
  	DorvaDorApplication.thumbmailServiceImagette.purgeAll();
  	return null;
  } catch(Exception ex) {
  	closeQuietly(bis);
  	DorvaDorApplication.thumbmailService.purgeAll();
  	DorvaDorApplication.thumbmailServiceImagette.purgeAll();
  	return null;
  }
  try {
	  // The bounds pass has consumed the stream, so it is rewound before the real decode. If
	  // rewinding fails, nothing is decoded.
	  bis.reset();
  } catch(IOException ex) {
		
  	ex.printStackTrace();
  	closeQuietly(bis);
  	return null;
  }
  
    // When decodeOnlyIfResizing is set and the image already fits in maxDim, the stream is closed
    // and null is returned.
    if (maxDim==0 || !decodeOnlyIfResizing || opts.outWidth>maxDim || opts.outHeight>maxDim) {
      try {
        if (maxDim!=0) {
          // The sample size is the integer ratio of the longer side to maxDim, so 1600x1200 with
          // maxDim 400 gives 4. A 0 for smaller images means no subsampling to BitmapFactory.
          int i=Math.max(opts.outWidth, opts.outHeight)/maxDim;
          opts.inSampleSize=i;
        }
        opts.inJustDecodeBounds=false;
        
        bm=BitmapFactory.decodeStream(bis, null, opts);
        try {
          bis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        
        Bitmap tmp = bm;
        if (bm !=null && !ScreenSaver.isStoped && ScreenSaver.isAdaptedSize && needToBeAdapted) {
      	  bm = adaptBitmap(tmp, ScreenSaver.largeurScreen, ScreenSaver.hauteurScreen, maxDim);
        	  // The resize may hand back the same bitmap when its size is unchanged, so tmp is
        	  // recycled only when a new one was made.
        	  if (bm != tmp) tmp.recycle();
        	  } else if (exactDim && maxDim!=0 && bm!=null) {
          if (bm.getWidth()>maxDim ||bm.getHeight()>maxDim) {
            bm = resizeBitmap(tmp, maxDim);
           tmp.recycle();
          }
        }
      } catch (OutOfMemoryError e) {
      	DorvaDorApplication.thumbmailService.purgeAll();
      	DorvaDorApplication.thumbmailServiceImagette.purgeAll();
      	System.gc();
      	
      	
        bm=null;
      } catch(Exception ex) {
      	
        bm=null;
      }
    } else {
      closeQuietly(bis);
    }
    
	  return bm;
	}
	
	public static Bitmap decodeByte(byte[] tab) {
		Bitmap bm = null;
		if(tab != null) {
		    bm = BitmapFactory.decodeByteArray(tab,0,tab.length);
		    
		}
		return bm;
	}
	
	private static void closeQuietly(InputStream s) {
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
