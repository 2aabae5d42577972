/*
 * Holds process-wide values captured once by init: the application context, the main thread, a
 * Handler bound to the main looper, and the app's version name and code. Every getter returns null
 * or zero until init has run.
 */
package com.evriza.capptain.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class ServiceContext {
	
	private static Context context;
	private static Thread mainThread;
	private static Handler mainHandler;
	private static String versionName;
	private static int versionCode;
	
	public static void init(Context context_) {
		// Only the first call takes effect; later calls, even with another context, change
		// nothing.
		if (context == null) {
			context = context_.getApplicationContext();
			final Looper myLooper = Looper.getMainLooper();
			mainThread = myLooper.getThread();
			mainHandler = new Handler(myLooper);
			try {
				final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
			} catch(PackageManager.NameNotFoundException e) {
				// If the app's own package info can't be found, the version falls back to an empty
				// name and code 0.
				versionName = "";
				versionCode = 0;
			}
		}
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static Thread getMainThread() {
		return mainThread;
	}
	
	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static int getVersionCode() {
		return versionCode;
	}
	
	/**
	 * Requires init first; returns the character form of the first signature of the named package.
	 */
	public static String getSignature(String packageName) throws PackageManager.NameNotFoundException {
		final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				packageName, 
				PackageManager.GET_SIGNATURES);
		return packageInfo.signatures[0].toCharsString();
	}
}
