/*
 * Describes one image request: URL, target size, whether to keep it on disk, the Handler told when
 * it is ready, and priority and bandwidth shares. Equality and hash use only the URL, so requests
 * for one URL match each other in the map, the queue and the broken list. Ordering uses the
 * bandwidth share, which is how ThreadTask sorts its queue, smallest first.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;


public class ImageId implements Comparable<ImageId>{
	
	private String url;
	private int size;
	private boolean persistent;
	private Handler handler;
	private double priority;
	private double bandwith;
	private Object tag;
	
	/**
	 * Invalid inputs get defaults: a null URL becomes empty, size 0 or below becomes 1024, and a
	 * null handler becomes a new Handler on the calling thread's looper. Shares outside (0, 1]
	 * become 0.5.
	 */
	public ImageId(String url, int size, boolean persistent, Handler handler, double priority, double bandwith){
		if(url==null) url = "";
		if(size<=0) size = 1024;
		if(handler == null) handler = new Handler();
		if(priority <= 0.0D || priority > 1.0D) priority = 0.50D;
		if(bandwith <= 0.0D || bandwith > 1.0D) bandwith = 0.50D;
		
		this.url = url;
		this.size = size;
		this.persistent = persistent;
		this.handler = handler;
		this.priority = priority;
		this.bandwith = bandwith;
	}

	public URL getURL() throws IOException{
		return new URL(url);
	}
	
	/**
	 * Writes a PNG named by the URL-encoded URL, then records its size, which may evict older
	 * files. Failures are dropped silently.
	 */
	public void save(Bitmap bmp){
		if(bmp==null) return;
		
		if (persistent) {
			try {
				File directorycache = new File(CacheService.urlcachedirectory);
				directorycache.mkdirs();
				File file = new File(directorycache, URLEncoder.encode(url));
				FileOutputStream out = new FileOutputStream(file);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				} finally {
					out.close();
				}
				GestionCachePersistant.addImg(new PairCache(URLEncoder.encode(url), file.length()));
			} catch (FileNotFoundException e) {
				
			} catch (Exception e){
				
			}
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * Equality and hash depend on the URL, so keep it unchanged while the id is a map key or sits
	 * in a list.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageId other = (ImageId) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if(url==null) url = "";
		this.url = url;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		if(size<=0) size = 1024;
		
		this.size = size;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		if(handler==null)
			handler = new Handler();
		this.handler = handler;
	}
	
	public double getPriority() {
		return priority;
	}
	
	public Object getTag() {
		return tag;
	}
	
	public void setPriority(double priority) {
		if(priority <= 0.0D || priority > 1.0D) priority = 0.50D;
		
		this.priority = priority;
	}
	
	public double getBandwith() {
		return bandwith;
	}
	
	public void setBandwith(double bandwith) {
		if(bandwith <= 0.0D || bandwith > 1.0D) bandwith = 0.50D;
		this.bandwith = bandwith;
	}
	
	@Override
	public int compareTo(ImageId another) {
		if(bandwith < another.getBandwith()) return -1;
		else if(bandwith > another.getBandwith()) return 1;
		else return 0;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
