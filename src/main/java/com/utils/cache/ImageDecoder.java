/*
 * Downloads one image, scales it so its longer side is at most the id's size, stores it in the
 * shared map and, for persistent ids, on disk. It runs on a thread started by ThreadTask, which
 * reserved the id's bandwidth share beforehand. Whether or not it succeeds, run returns that
 * share, wakes a blocked ThreadTask and sends the id's Handler message 0. Failed ids go to the
 * broken list.
 */
package com.utils.cache;

import com.dorvador.DorvaDorApplication;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;


public class ImageDecoder implements Runnable{
	
	private List<ImageId> broken;
	private List<ImageId> todownload;
	private WeakHashMap<ImageId, Bitmap> cache;
	private ThreadTask th;
	private Bandwith band;
	private ImageId id;
	private final int MAXRETRY = 3;
	
	/**
	 * Null arguments get fresh objects, which are then not shared with the service or dispatcher.
	 */
	public ImageDecoder(ImageId id, List<ImageId> todownload, List<ImageId> broken, WeakHashMap<ImageId, Bitmap> cache, Bandwith band, ThreadTask th){
		if(todownload==null)
			todownload = new ArrayList<ImageId>();
		if(broken==null)
			broken = new ArrayList<ImageId>();
		if(cache==null)
			cache = new WeakHashMap<ImageId, Bitmap>(16, 0.75f);
		if(band==null)
			band = new Bandwith();
		if(th == null)
			th = new ThreadTask(todownload, broken, cache);
		
		this.id = 			id;
		this.broken = 		broken;
		this.todownload = 	todownload;
		this.cache = 		cache;
		this.band = 		band;
		this.th = 			th;
	}
	
	
	public void run(){
		int retry = 0;
		Bitmap value = null;
		
		// Only OutOfMemoryError retries, after emptying the bitmap map, for up to three tries.
		// Success or any other exception sets retry above the limit to end the loop.
		while(retry<MAXRETRY){
			try{
				int size = id.getSize();
				URL url = id.getURL();
				System.gc();
				value = decode(url, size);
				System.gc();
				retry = MAXRETRY+1;
			}catch (OutOfMemoryError e) {
				++retry;
				// Locks the application's shared cache service object before touching the map.
				synchronized (DorvaDorApplication.cacheservice) {
					cache.clear();
				}
				Log.e("tag", "msg "+ e);
			}catch (Exception e) {
				retry = MAXRETRY+1;
			}
		}
		// On success the bitmap is cached and saved. In both branches the id leaves the pending
		// list.
		if(value!=null){
			synchronized (DorvaDorApplication.cacheservice) {
				cache.put(id, value);
			}
			id.save(value);
			todownload.remove(id);
		}else{
			todownload.remove(id);
			broken.add(id);
		}
		lessbandwith();
		th.finishonepicturedownload();
		id.getHandler().sendEmptyMessage(0);
	}

	private void lessbandwith(){
		// The Bandwith is shared with ThreadTask, which reserves under the same lock.
		synchronized (band) {
			band.setBandwith(band.getBandwith()-id.getBandwith());
		}
	}

	
	/**
	 * Opens the URL twice: first to read only the bounds, then to decode. inSampleSize is the
	 * longer side divided by size; for example, 2000x1500 with size 500 gives 4, decoding to about
	 * 500x375. A null decode result throws at getWidth, and run counts that as a failure.
	 */
	private Bitmap decode(URL url, int size){
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			
			// first pass reads only the dimensions to pick a sample size
			connection = (HttpURLConnection) url.openConnection();
			in = connection.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			options.inTempStorage = new byte[16 * 1024];
			options.inPurgeable = true;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			connection.disconnect();

			connection = (HttpURLConnection) url.openConnection();
			in = connection.getInputStream();
			options.inSampleSize = Math.max(options.outWidth,options.outHeight) / size;
			
			options.inTempStorage = new byte[16 * 1024];
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			
			int sizemax;
			
	        if(bitmap.getWidth() > bitmap.getHeight()) sizemax = bitmap.getWidth();
	        else sizemax = bitmap.getHeight();

	        // If sampling still left the longer side above size, the bitmap is scaled down and the
	        // oversize copy recycled.
	        if(size < sizemax){
	        	Bitmap temp = bitmap;
	        	bitmap = resizeBitmap(bitmap, size);
	        	temp.recycle();
	        }
		} catch (IOException e) {
			bitmap = null;
		} finally {
			if(in != null){
				try { in.close(); } catch (IOException e) { }
			}
			if(connection != null)
				connection.disconnect();
		}
		return bitmap;
	}

	/**
	 * Fits the bitmap within size by size, keeping its aspect ratio. With size 500, 800x600
	 * becomes 500x375. For 600x800, the first step gives 500x666 and the second gives 375x500.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap, int size) {
		int lowerBound = size;

		int rwidth = bitmap.getWidth();
		int rheight = bitmap.getHeight();
		
		if (rwidth > lowerBound) {
			int otemp = rheight * lowerBound / rwidth;
			rheight = otemp;
			rwidth = lowerBound;
		}
		
		if (rheight > lowerBound) {
			int otemp = rwidth * lowerBound / rheight;
			rwidth = otemp;
			rheight = lowerBound;
		}
		Bitmap btm = Bitmap.createScaledBitmap(bitmap, rwidth, rheight, true);
		
		return btm;
	}
}
