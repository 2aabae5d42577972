/*
 * Drives normal play over simulated time. One test checks the order in which pictures come across
 * shows and channels, the wrap back to the first channel, and the picture files saved on disk.
 * Another checks how D-pad keys and flings move between pictures and channels. A third checks that
 * Back saves the position, reports it to the server, stores it locally, and that the next start
 * resumes there. setUp only builds the host; each test calls start() to reach a playing
 * ScreenSaver, and tearDown closes everything that was started.
 */
package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import com.database.DataGetter;
import com.dorvador.stub.ServerState;
import com.ralranor.ModManager;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** J7 normal playback (module 600) and J19 continuous play. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private Slideshow host;

	@Before
	public void setUp() throws Exception {
		host = new Slideshow();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Opens the list as a user does, asks it for the slideshow with Menu.NONE, and returns once
	 * the first picture is set.
	 */
	private ScreenSaver start() {
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		return host.slideshow(list);
	}

	@Test
	public void playsShowAfterShowThenWrapsToTheFirstChannelAndSavesThePictures() {
		start();
		// watch records each name once, as it arrives. Holidays has five pictures and City walks
		// four, so the tenth entry is Beach again, which proves the wrap. Only the first ten are
		// compared, so whatever 50 s shows after that does not matter.
		assertEquals(Arrays.asList("Beach", "Harbour", "Sunset", "Market", "Lighthouse", "Square", "Bridge", "Fountain", "Pond", "Beach"),
				Slideshow.watch(50000).subList(0, 10));
		// Pictures are saved as DorvaDor/shows/<show id>/<picture id>.png on external storage; one
		// file from each Holidays show is checked.
		File shows = new File(Environment.getExternalStorageDirectory(), "DorvaDor/shows");
		assertTrue(new File(shows, "0000000000000000000000000000d011/0000000000000000000000000000e111.png").isFile());
		assertTrue(new File(shows, "0000000000000000000000000000d022/0000000000000000000000000000e222.png").isFile());
	}

	@Test
	public void keysAndFlingsMovePictureAndChannel() {
		ScreenSaver screen = start();
		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("Day 1 / Harbour", Slideshow.current());
		// A leftward fling (dx -200) steps forward, like the right key.
		fling(screen, -200, 0);
		assertEquals("Day 1 / Sunset", Slideshow.current());
		// Not asserted in between: the rightward fling goes back from Sunset to Harbour, and the
		// left key then reaches Beach.
		fling(screen, 200, 0);
		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("Day 1 / Beach", Slideshow.current());

		// Down switches channel. The wait lasts until City walks is current and a picture id is
		// set, at most 10 s, before its first picture is read.
		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		Slideshow.playUntil(() -> "City walks".equals(ModManager.getModel().getCurrentChannel().getTitle()) && !ModManager.getModel().getCurrentPictID().isEmpty(), 10000);
		assertEquals("Old town / Square", Slideshow.current());
		// Finger moves 250 px down.
		fling(screen, 0, 250);
		Slideshow.playUntil(() -> "Holidays".equals(ModManager.getModel().getCurrentChannel().getTitle()) && !ModManager.getModel().getCurrentPictID().isEmpty(), 10000);
		assertEquals("Holidays", ModManager.getModel().getCurrentChannel().getTitle());
	}

	@Test
	public void backSavesThePositionReportsItAndTheNextStartResumesThere() {
		ScreenSaver screen = start();
		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back finishes the ScreenSaver.
		assertTrue(screen.isFinishing());
		// The position reaches the server's record for the anonymous account some time after Back,
		// so this polls for up to 5 s.
		assertTrue(Slideshow.playUntil(() -> host.server.getState().lastPlayed("anonymous@device.invalid") != null, 5000));
		ServerState.LastPlayed last = host.server.getState().lastPlayed("anonymous@device.invalid");
		assertEquals(Slideshow.HOLIDAYS, last.channelId);
		assertEquals("0000000000000000000000000000d011", last.showId);
		// The saved picture is the one the right key reached, not the first picture of the show.
		assertEquals("0000000000000000000000000000e112", last.pictureId);
		// The same channel is stored locally as the last played, by its row id.
		assertEquals(DataGetter.getInstance().getID(Slideshow.HOLIDAYS), DataGetter.getInstance().getLastPlayedChannel());

		// Everything started is closed and ModManager.endFlipper is called before the same host
		// launches again. Harbour on screen then shows the start resumed at the saved picture
		// instead of Beach.
		host.close();
		ModManager.endFlipper();
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		host.slideshow(list);
		assertEquals("Day 1 / Harbour", Slideshow.current());
	}

	/** A fling across the middle of the slideshow, by dx, dy pixels in 100 ms. */
	private static void fling(ScreenSaver screen, float dx, float dy) {
		// The gesture is centred on (160, 230): it starts half the vector before the centre and
		// ends half after. For dx -200 it runs x 260 → 60 in five 20 ms moves, then lifts at 100
		// ms, about 2000 px/s.
		long t = SystemClock.uptimeMillis();
		float x = 160 - dx / 2;
		float y = 230 - dy / 2;
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
