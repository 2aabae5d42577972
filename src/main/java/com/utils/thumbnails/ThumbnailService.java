package com.utils.thumbnails;

import android.graphics.Bitmap;
import android.os.Debug;

import com.dorvador.DorvaDorApplication;
import com.utils.LRUExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ThumbnailService {
	private LRUExecutor<ThumbnailDecoder> mExecutor;
	/**
	 * The true flag orders entries by access, so the first key is always the least recently used
	 * one.
	 */
	private Map<ThumbnailID, Bitmap> mBitmapCache=new LinkedHashMap<ThumbnailID, Bitmap>(16,0.75f,true);
	private int mMaxNbPixmaps;

	public ThumbnailService(int max_nb_bitmaps) {
		mMaxNbPixmaps=max_nb_bitmaps;
	}

	public synchronized void start() {
		if (mExecutor==null) {
			mExecutor=new LRUExecutor<ThumbnailDecoder>("ThumbnailService Executor",1,0);
			mExecutor.start();
		}
	}

	public synchronized void stop() {
		if (mExecutor != null) {
			mExecutor.stop();
			mExecutor=null;
		}
	}
	
	public synchronized Bitmap decode(ThumbnailID ucid, OnThumbnailCreationListener listener) {
		Bitmap bitmap = null;
		ThumbnailDecoder it=null;
		
		if (ucid.getURL()!=null && ucid.getURL().contains("lspp://")) {
			try {
				bitmap=ThumbnailFactory.decodeStream(ucid.getInputStream(), ucid.getSize(), true, false, ucid.needToBeAdapted());
			
			if (bitmap != null) {
				
				// Clears the cache so that it holds only this bitmap.
				purgeAll();
				mBitmapCache.put(ucid, bitmap);
			}
			} catch (IOException e) {
			bitmap = null;
			}
		} else {
			bitmap = mBitmapCache.get(ucid);
			if (bitmap==null) {
				it=new ThumbnailDecoder(ucid, listener);
				ThumbnailDecoder replaced=null;
				if (it!=null) {
					replaced=mExecutor.submit(it, 0);
				}
				// Keep the listeners of a pending decoder for the same thumbnail
				if (replaced!=null) {
					it.mListeners.addAll(replaced.mListeners);
				}
			}
		}
		return bitmap;
	}
	
	public synchronized void purge(URLThumbnailID ucid) {
		mBitmapCache.remove(ucid);
		// Decoders compare equal by thumbnail ID, so a fresh decoder with no listener is enough to
		// match and cancel the pending one.
		mExecutor.cancel(new ThumbnailDecoder(ucid, null));
	}
	
	public synchronized void purgeAll() {
		mBitmapCache.clear();
	}
	
	public interface OnThumbnailCreationListener {
		void onThumbnailCreated(ThumbnailID ucid,Bitmap pixmap);
		void onThumbnailCreationFailed(ThumbnailID ucid, Exception e);
	}
	
	private class ThumbnailDecoder implements Runnable {
		private ThumbnailID mThumbnailID; 
		private HashSet<OnThumbnailCreationListener> mListeners;
		
		ThumbnailDecoder(ThumbnailID t, OnThumbnailCreationListener l)  {
			mThumbnailID = t;
			mListeners = new HashSet<OnThumbnailCreationListener>();
			mListeners.add(l);
		}
		public void run() {
			Bitmap result=null;
			Exception ex=null;
			int cnt=0;
			// cnt counts out-of-memory failures and allows up to six attempts. Setting it to -1
			// ends the loop after a success or any other exception.
			while(cnt>=0 && cnt< 6) {
				try {
					int size = mThumbnailID.getSize();
			    	InputStream is = mThumbnailID.getInputStream();
					// An interrupt is raised as an exception, which is then reported to the
					// listeners as a failure.
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException("Interrupted operation");
					}
					System.gc();
					if(is==null) {
						result = null;
					} else {
				    	try {
							result=ThumbnailFactory.decodeStream(is, size, true, false, mThumbnailID.needToBeAdapted());
				    	} catch (OutOfMemoryError e) {
				    		DorvaDorApplication.thumbmailService.purgeAll();
				    		DorvaDorApplication.thumbmailServiceImagette.purgeAll();
				    		cnt++;
				    		continue;
				    	} 
					}  
			    	System.gc();
					cnt=-1;
				} catch(Exception e) {
					ex=e;
					cnt=-1;
				} catch(OutOfMemoryError e) {
					
					cnt++;
                       
						if(Debug.getNativeHeapFreeSize() > 300000) {
							byte[] b=new byte[75000];
							b[0] = 0;
						} else {	                       	
							// Reached when free native heap is 300000 bytes or less; both caches
							// are emptied before the next attempt.
							DorvaDorApplication.thumbmailService.purgeAll();
				    		DorvaDorApplication.thumbmailServiceImagette.purgeAll();
						}				    		
				}
			}
			HashSet<OnThumbnailCreationListener> listeners;
			synchronized(ThumbnailService.this) {
				// decode() changes mListeners under the same lock, so a copy is taken here and the
				// callbacks then run without holding it.
				listeners=new HashSet<OnThumbnailCreationListener>(mListeners);
			}
			if (result!=null) {
		    	synchronized(ThumbnailService.this) {
					// Evicts the least recently used entry when the cache is full: with a limit of
					// 3, the oldest of three entries makes room for the new one.
					if (mBitmapCache.size()==mMaxNbPixmaps) {
						Iterator<ThumbnailID> it=mBitmapCache.keySet().iterator();
						it.next();
						it.remove();
					}
					mBitmapCache.put(mThumbnailID, result);
		    	}
				Iterator<OnThumbnailCreationListener> it=listeners.iterator();
				while(it.hasNext()) {
					OnThumbnailCreationListener lit=it.next();
					lit.onThumbnailCreated(mThumbnailID,result);
				}
			} else {
				Iterator<OnThumbnailCreationListener> it=listeners.iterator();
				while(it.hasNext()) {
					OnThumbnailCreationListener lit=it.next();
					// Falls back to a generic exception naming the ID when decoding returned null
					// without throwing.
					lit.onThumbnailCreationFailed(mThumbnailID,(ex!=null)?(ex):
							(new Exception("Cannot decode image at '"+mThumbnailID.toString()+"'")));
				}
			}
			mExecutor.notifydownloadfinish();
		}
		
		@Override
		public boolean equals(Object o) {
			boolean equals;
			if (o==this) {
				equals=true;
			} else if (o instanceof ThumbnailDecoder){
				ThumbnailDecoder a=(ThumbnailDecoder)o;
				equals=mThumbnailID.equals(a.mThumbnailID);
			} else {
				equals=false;
			}
			return equals;
		}
		
		@Override
		public int hashCode() {
			return mThumbnailID.hashCode();
		}
	}
	
}
