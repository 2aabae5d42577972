/*
 * Tracks persisted image files in least-recently-used order, oldest first, with a running byte
 * total capped at 10 MiB. Going over the cap triggers eviction.
 */
package com.utils.cache;

import java.io.File;
import java.util.ArrayList;


public class GestionCachePersistant {
	
	public static ArrayList<PairCache> limg 	= new ArrayList<PairCache>();
	
	public static final long MAX_SIZE 			= 10*1024*1024;
	/**
	 * Running byte total of files added through addImg; getImg only reorders and never changes it.
	 */
	public static long compteur 	= 0;

	
	public static void addImg(PairCache pair){
		if(pair==null) return;
		
		limg.add(pair);
		compteur = compteur + pair.getSize();
		
		// over the limit: drop the oldest files until half the limit is freed,
		// then delete any file in the directory that is no longer tracked
		if( compteur > MAX_SIZE){
			// Example: the total reaches 11 MiB. Files are deleted from the front until more than
			// 5 MiB is freed, or the list runs out. The total then drops by the measured bytes
			// deleted.
			long toremove = (MAX_SIZE/2);
			int cpt = 0;
			for(PairCache p : limg){
				File f = new File(CacheService.urlcachedirectory + "/" + p.getUrl());
				toremove = toremove - f.length();
				f.delete();
				++cpt;
				if(toremove<0) {
					break;
				}
			}
			
			for(int i = 0; i<cpt ; i++)
				limg.remove(0);
			
			compteur = compteur - (MAX_SIZE/2 - toremove);
			
			File dir = new File(CacheService.urlcachedirectory);
			String[] children = dir.list();
			for(int i=0; i < children.length; i++){
				// Files in the directory that match no listed entry under PairCache equality are
				// deleted.
				if(limg.indexOf(new PairCache(children[i],0))==-1){
					new File(dir, children[i]).delete();
				}
			}
		}
	}
	
	/**
	 * Moves a matching entry to the end, marking it newest, or appends a new one; any exception is
	 * ignored.
	 */
	public static void getImg(PairCache pair){
		try{
		if(pair==null) return;
		int index = limg.indexOf(pair);
		if(index!=-1){
			limg.remove(index);
			limg.add(pair);
		}else{
			limg.add(pair);
		}
		}catch (Exception e) {
			
		}
	}
}
