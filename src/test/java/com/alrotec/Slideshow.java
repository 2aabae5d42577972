package com.alrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.stub.StubServer;
import com.ixvavex.ChannelAbstractActivity;
import com.ralranor.ModManager;
import com.utils.data.Channel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The slideshow tests' host: the stand-in server, the channel list opened as a user opens it
 * (LaunchPlayer), the device on mains power, the activities followed as the system starts them,
 * and the clock moved on as the slideshow's timers need.
 */
public final class Slideshow {

	public static final String HOLIDAYS = "0000000000000000000000000000c001";
	public static final String CITY_WALKS = "0000000000000000000000000000c002";

	public final StubServer server = new StubServer();
	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	/** Holidays loses its access code, so both seeded channels of the anonymous account play. */
	public Slideshow() throws Exception {
		server.getState().channel(HOLIDAYS).code = null;
		server.start();
		server.pointApp();
	}

	/** LaunchPlayer followed to the channel list, once every channel's feed is saved; the device is plugged in. */
	public Activity channelList() {
		Host.newDevice();
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		Activity list = follow(launcher);
		Host.idleUntil(() -> {
			synchronized (DorvaDorApplication.getLignechaine()) {
				if (DorvaDorApplication.getLignechaine().isEmpty()) {
					return false;
				}
				for (Channel c : DorvaDorApplication.getLignechaine()) {
					if (c.isRefreshing() || c.isAccepted() && !DorvaDorApplication.isChannelSynchronized(c.getId())) {
						return false;
					}
				}
				return true;
			}
		});
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		return list;
	}

	/** Starts, as the system would, the activity that the given one asked for last. */
	public Activity follow(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Veilleur followed to the slideshow, once its first picture is there. */
	public ScreenSaver slideshow(Activity from) {
		Activity veilleur = follow(from);
		ShadowLooper.idleMainLooper();
		ScreenSaver screen = (ScreenSaver) follow(veilleur);
		playUntil(() -> ModManager.getModel() != null && !ModManager.getModel().getCurrentPictID().isEmpty(), 20000);
		return screen;
	}

	/** Moves the clock on by ms, 100 ms a step, giving the app's threads time between steps. */
	public static void play(long ms) {
		for (long t = 0; t < ms; t += 100) {
			step();
		}
	}

	/** Moves the clock on until the condition holds, at most ms. */
	public static boolean playUntil(BooleanSupplier condition, long ms) {
		for (long t = 0; t < ms; t += 100) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step();
		}
		return condition.getAsBoolean();
	}

	private static void step() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** "show / picture" on screen now. */
	public static String current() {
		return ModManager.getModel().getCurrentShowName() + " / " + ModManager.getModel().getPictureCurrentName();
	}

	/** The pictures shown, in order, over ms of play (each once, as it comes). */
	public static List<String> watch(long ms) {
		List<String> seen = new ArrayList<String>();
		for (long t = 0; t < ms; t += 100) {
			String now = ModManager.getModel().getPictureCurrentName();
			if (!ModManager.getModel().getCurrentPictID().isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now))) {
				seen.add(now);
			}
			step();
		}
		return seen;
	}

	/** Pauses and destroys what was started (the slideshow keeps static state), stops the server. */
	public void close() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		ScreenSaver.isStoped = true;
		server.stop();
	}
}
