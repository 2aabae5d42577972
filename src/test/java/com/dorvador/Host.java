package com.dorvador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrotec.DownloadImgTask;
import com.alrotec.ScreenSaver;
import com.dorvador.stub.StubServer;
import com.ixvavex.ChannelAbstractActivity;
import com.melrarel.LifeShowReceiver;
import com.utils.cache.GestionCachePersistant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, for the tests and the start command: runs activities as Android would,
 * waits for the app's background work, and reads back what a screen shows.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main looper and lets the app's threads work until the condition holds (10 s at most). */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/**
	 * As idleUntil, with the main looper's clock moving on with real time, so that work the app
	 * posts for later (periodic refreshes, timers) runs as it would on a device (20 s at most).
	 */
	public static boolean waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
			last = now;
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Starts, as the system would, the activity that the given one asked for last. */
	public static Activity follow(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible text views under root, one a line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream file = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
	}

	/** A new device, as newDevice() makes it, pointed at a new stand-in web service, started. */
	public static StubServer newDeviceWithServer() throws IOException {
		newDevice();
		StubServer server = new StubServer();
		server.start();
		server.pointApp();
		return server;
	}

	/**
	 * Gives the app what a device starting it gives and Robolectric does not: the external
	 * storage mounted (the app keeps its feeds and pictures there), and the app's static state as
	 * a new process has it. Robolectric gives each test a new Application but keeps the app's
	 * classes, so their statics carry over from the tests run before in this JVM: the channel
	 * lists, the screens' flags (an earlier slideshow's download thread stops on isFinished), the
	 * device id an earlier test's agent gave, and the picture cache's bookkeeping (of files in an
	 * earlier test's cache folder, whose size soon makes it delete each new download). Every test
	 * that runs the app calls this first.
	 */
	public static void newDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		synchronized (DorvaDorApplication.getLignechaine()) {
			DorvaDorApplication.getLignechaine().clear();
		}
		set("com.ixvavex.ChannelAbstractActivity", "mListOfChannel", null);
		ChannelAbstractActivity.launchFromScreen = false;
		ChannelAbstractActivity.isStopped = false;
		set("com.ralranor.ChanneLoaderTask", "isRunning", false);
		ScreenSaver.isStoped = true;
		DownloadImgTask.isFinished = true;
		DorvaDorApplication.APPLICATION_DEVICE_ID = null;
		set("com.welvolia.ChannelCreationActivity", "DEVICEID", null);
		LifeShowReceiver.hasAlredayAChanNotification = false;
		GestionCachePersistant.limg.clear();
		GestionCachePersistant.compteur = 0;
	}

	/** Sets a static field this package cannot reach by name. */
	private static void set(String type, String field, Object value) {
		try {
			Field f = Class.forName(type).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
