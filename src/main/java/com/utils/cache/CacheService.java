/*
 * Serves decoded bitmaps for ImageId keys from an in-memory weak map. On a miss it reads the disk
 * copy on a worker thread, and can then queue a download on ThreadTask. The pending list, the
 * broken list and the bitmap map are static and handed to ThreadTask, so each constructor call
 * replaces them for every user. start must run before queued downloads proceed. A lookup that
 * misses returns null at once. The bitmap arrives later, and the id's Handler gets message 0 so
 * the caller can ask again.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;


public class CacheService {
	
	/**
	 * Directory of persisted image files, each named by its URL-encoded image URL; it is assigned
	 * from outside this class.
	 */
	static public String urlcachedirectory;

	/**
	 * Ids whose download failed; lookups return null for them until cleantasks empties this list.
	 */
	private static List<ImageId> broken;
	private static List<ImageId> todownload;
	private static WeakHashMap<ImageId, Bitmap> cache;
	
	private ThreadTask threadtask;

	public CacheService() {
		broken 			= new ArrayList<ImageId>();
		todownload 		= new ArrayList<ImageId>();
		cache 			= new WeakHashMap<ImageId, Bitmap>(16, 0.75f);
		threadtask 		= new ThreadTask(todownload, broken, cache);
	}


	public synchronized void start() {
		threadtask.start();
	}


	public synchronized void stop() {
		threadtask.stop();
	}


	/**
	 * Returns the in-memory bitmap or null. On a miss it starts a disk lookup that may queue a
	 * download, and a later handler message signals when to call again.
	 */
	public synchronized Bitmap decodePicture(ImageId value) {
		Bitmap result 	= null;

		if (value == null) {
			return result;
		} else if (broken.contains(value)) {
			return result;
		} else {
			result = (Bitmap) cache.get(value);
			if (result == null) {
				getFileDisk(value, true);
				return result;
			} else {
				return result;
			}
		}
	}

	
	/**
	 * Same as the one-argument form, except decode chooses whether a disk miss queues a download,
	 * and an OutOfMemoryError while starting the lookup is swallowed so null is returned.
	 */
	public synchronized Bitmap decodePicture(ImageId value, boolean decode) {
		Bitmap result 	= null;

		if (value == null) {
			return result;
		} else if (broken.contains(value)) {
			return result;
		} else {
			result = (Bitmap) cache.get(value);
			if (result == null) {
				try{
				getFileDisk(value, decode);
				}catch (OutOfMemoryError e) {
					
				}
				return result;
			} else {
				return result;
			}
		}
	}
	
	
	/**
	 * Each call starts a new thread. The map update happens under this service's monitor, the same
	 * one the synchronized lookups hold.
	 */
	public void getFileDisk(final ImageId value , final boolean decode) {
		if (value != null) {
			Thread testtask = new Thread() {
				
				@Override
				public void run() {
					File directorycache;
					Bitmap bmp 		= null;
					
					directorycache 	= new File(urlcachedirectory);
					directorycache.mkdirs();

					File file = new File(directorycache, URLEncoder.encode(value.getUrl()));

					// A directory at the file's path means there is nothing to decode, so no
					// download is queued either.
					if (file.exists() && !file.isFile()) {
						return;
					} else if (file.exists() && file.isFile()) {
						// Decoding is tried up to three times: plainly, after a gc, then after
						// clearing the memory cache and another gc. A third failure leaves bmp
						// null.
						try {
							bmp = BitmapFactory.decodeFile(urlcachedirectory + "/" + URLEncoder.encode(value.getUrl()));
						} catch (OutOfMemoryError e) {
							System.gc();
							try {
								bmp = BitmapFactory.decodeFile(urlcachedirectory + "/" + URLEncoder.encode(value.getUrl()));
							} catch (OutOfMemoryError ee) {
								clearMemoryCache();
								System.gc();
								try {
									bmp = BitmapFactory.decodeFile(urlcachedirectory + "/" + URLEncoder.encode(value.getUrl()));
								} catch (OutOfMemoryError e2) {
									bmp = null;
								}
							}
						}
						if(bmp!=null){
							synchronized (CacheService.this) {
								cache.put(value, bmp);
							}
							value.getHandler().sendEmptyMessage(0);
						}
						
						// Moves the file to most-recently-used in the persistent list; this runs
						// even when decoding failed.
						GestionCachePersistant.getImg(new PairCache(URLEncoder.encode(value.getUrl()), file.length()));
					} else {
						// not on disk yet: queue a download
						if (decode) {
							threadtask.addTask(value);
						}
						return;
					}
				}
			};
			testtask.start();
		}
	}


	/**
	 * Also empties the pending and broken lists, so previously failed ids will be tried again.
	 */
	public void clearMemoryCache() {
		cleantasks();
		synchronized (this) {
			cache.clear();
		}
		System.gc();
	}


	public boolean clearPersistantCache() {
		File dir = new File(urlcachedirectory);
		return deleteDir(dir);
	}


	public void cleantasks() {
		synchronized (todownload) {
			todownload.clear();
			broken.clear();
		}
	}


	/**
	 * Deletes depth-first and returns false as soon as one child cannot be removed, leaving the
	 * remaining entries in place.
	 */
	private boolean deleteDir(File dir) {

		boolean deleted = false;

		if (dir != null) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return deleted;
					}
				}
			}
			deleted = dir.delete();
		}
		return deleted;
	}
}
