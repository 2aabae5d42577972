/*
 * Runs a dispatcher thread that takes ids from the shared pending list, wraps each in an
 * ImageDecoder and starts it on its own thread. It launches only while the running downloads'
 * bandwidth shares sum to at most 1.0. The list's monitor guards it and is waited on when the list
 * is empty or the next id would exceed the budget. addTask wakes the dispatcher when the list was
 * empty, and finishonepicturedownload wakes it when it is blocked. start must run before downloads
 * begin; stop interrupts the dispatcher.
 */
package com.utils.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;


public class ThreadTask{

	/**
	 * Id currently being dispatched, read again by the bandwidth check.
	 */
	private ImageId cletask;
	private Thread  launchtask;
	private Thread 	thgtask;

	private List<ImageId> broken;
	private List<ImageId> tasks;
	private WeakHashMap<ImageId, Bitmap> cache;

	/**
	 * Set while the dispatcher waits for bandwidth, so a finishing download knows to notify it.
	 */
	private boolean blocked;

	/**
	 * Sum of the shares of downloads now running; ImageDecoder lowers it when each one finishes.
	 */
	private Bandwith bandepassanteth;

	public ThreadTask(List<ImageId> tasks, List<ImageId> broken,
			WeakHashMap<ImageId, Bitmap> cache) {
		
		if (tasks == null)
			tasks = new ArrayList<ImageId>();
		if (broken == null)
			broken = new ArrayList<ImageId>();
		if (cache == null)
			cache = new WeakHashMap<ImageId, Bitmap>(16, 0.75f);

		this.tasks = tasks;
		this.broken = broken;
		this.cache = cache;

		bandepassanteth = new Bandwith();
		blocked = false;
	}

	public void start() {
		thgtask = new Thread("ThreadTask") {

			@Override
			public void run() {
				ImageDecoder thetask = null;
				while (true) {
					synchronized (tasks) {
						// Sleeps when nothing is queued and no decoder is waiting to launch.
						if (tasks.isEmpty() && thetask==null) {
							try {
								tasks.wait();
							} catch (InterruptedException e) {
								return;
								
							}
						} else if (thetask==null){
							try {
								// Takes the head, which after sorting has the smallest share.
								cletask = tasks.get(0);
								thetask = new ImageDecoder(cletask, tasks, broken, cache, bandepassanteth, ThreadTask.this);
								try {
									tasks.remove(0);
								} catch (Exception e2) {

								}
							} catch (Exception e1) {
								continue;
							}
						} else{
							// waiting for a running download to free bandwidth
							try {
								if (bandepassanteth.getBandwith() + cletask.getBandwith() > 1.0) {
									blocked = true;
									tasks.wait();
								}
							} catch (InterruptedException e) {
								return;
								
							}
						}
					}
					if(thetask!=null){
						// launch only while the total bandwidth share stays within 1.0
						if (cletask != null && bandepassanteth.getBandwith() + cletask.getBandwith()<=1.0) {
							launchtask = new Thread(new ThreadLaunchTask(thetask, cletask), String.valueOf(bandepassanteth.getBandwith())){
								
								@Override
								public void run() {
									super.run();
								}
								
							};
							// Reserved before start and given back by ImageDecoder: 0.5 + 0.5 =
							// 1.0 still launches, a third 0.5 waits.
							// Locked as ImageDecoder locks its give-back, so neither update is lost.
							synchronized (bandepassanteth) {
								bandepassanteth.setBandwith(cletask.getBandwith() + bandepassanteth.getBandwith());
							}
							synchronized (tasks) {
								thetask = null;
							}
							launchtask.start();
						}
					}
				}
			}
		};
		thgtask.start();
	}

	public void stop() {
		if (thgtask != null)
			thgtask.interrupt();
	}

	/**
	 * An id already queued under the same URL is ignored; the list is re-sorted by share on each
	 * add.
	 */
	public void addTask(ImageId imgid) {
		if(imgid==null) return;
		
		synchronized (tasks) {
			if (!tasks.contains(imgid)){
				boolean isempty;
				isempty = tasks.isEmpty();
				tasks.add(imgid);
				try{
				Collections.sort(tasks);
				}catch (Exception e) {
					
				}
				// Only an empty-to-nonempty change wakes the dispatcher; otherwise it is either
				// busy or waiting for bandwidth.
				if (isempty) tasks.notifyAll();
			}
		}
	}

	public void finishonepicturedownload() {
		synchronized (tasks) {
			if (blocked) {
				try{
					blocked = false;
					tasks.notifyAll();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs the decoder so that an OutOfMemoryError on its thread is dropped; the id argument is
	 * not kept.
	 */
	class ThreadLaunchTask implements Runnable{

		private Runnable runable;
		
		public ThreadLaunchTask(Runnable runable, ImageId objet) {
			this.runable = runable;
		}

		@Override
		public void run() {
			try{
				runable.run();
			}catch (OutOfMemoryError e) {
				
			}
		}
	}
}
