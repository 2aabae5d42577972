/*
 * Checks what the slideshow screen opens around the picture on show. A tap toggles an overlay, and
 * while the overlay is up its gallery jumps to a picture and keeps it there. Menu item 4 opens a
 * details dialog whose original image starts an image viewer, and a long press starts the same
 * viewer. Items 1 and 5 start the channel overview and the settings. setUp brings each test to a
 * playing ScreenSaver through the Slideshow host, and the clock moves only when Slideshow.play or
 * playUntil steps it.
 */
package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvador.Host;
import com.dorvador.R;
import com.ixvavex.ChannelViewsActivity;
import com.ralranor.ModManager;
import com.seldario.Option;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** J8: the overlay a tap opens, its gallery, the menus and the picture details. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

	/**
	 * Built fresh for each test and closed in tearDown, so the slideshow's static state and the
	 * server do not carry over between tests.
	 */
	private Slideshow host;
	private ScreenSaver screen;

	@Before
	public void setUp() throws Exception {
		host = new Slideshow();
		Activity list = host.channelList();
		// Menu.NONE on the channel list asks for the slideshow; slideshow() follows that intent
		// through Veilleur and waits up to 20 s for the first picture.
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		screen = host.slideshow(list);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void tapShowsTheOverlayAndItsGalleryJumpsToAPicture() {
		// The first click on the model puts the screen into its second-view mode, which shows the
		// overlay naming the current show and picture.
		ModManager.getModel().performClick();
		assertTrue(screen.isModeSecondView());
		assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Beach - Day 1"));
		Gallery gallery = (Gallery) screen.findViewById(R.id.fourth_gallery);
		// Five entries, the Holidays pictures in play order: Beach, Harbour, Sunset, Market,
		// Lighthouse.
		assertEquals(5, gallery.getAdapter().getCount());
		// Position 3, counted from 0, is Market, so the jump crosses from Day 1 into Day 2.
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		assertEquals("Day 2 / Market", Slideshow.current());
		// In normal play, 20 s is more than three of the roughly 6 s picture steps seen below, so
		// an unchanged picture shows the overlay holds it.
		Slideshow.play(20000);
		assertEquals("the overlay holds the picture", "Day 2 / Market", Slideshow.current());

		// A second tap closes the overlay and play resumes from the held picture: within 6 s it
		// steps once, from Market to Lighthouse.
		ModManager.getModel().performClick();
		assertTrue(!screen.isModeSecondView());
		Slideshow.play(6000);
		assertEquals("Day 2 / Lighthouse", Slideshow.current());
	}

	@Test
	public void detailsShowThePictureAndTheOriginalOpensInAViewer() {
		screen.onOptionsItemSelected(new RoboMenuItem(4));
		Dialog details = ShadowDialog.getLatestDialog();
		// Waits up to 5 s for the author field to fill before the fields are read; if it never
		// fills, the equality checks below fail.
		Slideshow.playUntil(() -> ((TextView) details.findViewById(R.id.detPict_author)).getText().toString().contains("alice"), 5000);
		assertEquals("Beach", text(details, R.id.detPict_title));
		assertEquals("At the beach", text(details, R.id.detPict_descp));
		assertEquals("alice@example.org", text(details, R.id.detPict_author));
		assertEquals("Day 1", text(details, R.id.detPict_emmission));
		assertEquals("Holidays", text(details, R.id.detPict_chan));
		assertNotNull("the show's source image", ((ImageView) details.findViewById(R.id.detPict_source)).getDrawable());

		// viewerOpened also requires the file to exist with some content, so the poll lasts until
		// it has been written, at most 5 s.
		details.findViewById(R.id.detPict_imgoriginal).performClick();
		assertTrue(Slideshow.playUntil(() -> viewerOpened(), 5000));
	}

	@Test
	public void longPressOpensTheOriginal() {
		ModManager.getModel().performLongClick();
		assertTrue(Slideshow.playUntil(() -> viewerOpened(), 5000));
	}

	@Test
	public void menuOpensTheChannelOverviewAndTheSettings() {
		// getNextStartedActivity removes the intent it returns, so the second call below sees only
		// the settings intent.
		screen.onOptionsItemSelected(new RoboMenuItem(1));
		Intent overview = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(ChannelViewsActivity.class.getName(), overview.getComponent().getClassName());
		assertTrue(overview.getBooleanExtra("LaunchFromScreen", false));

		screen.onOptionsItemSelected(new RoboMenuItem(5));
		Intent settings = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Option.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("LaunchFromScreen", false));
	}

	private boolean viewerOpened() {
		Intent viewer = Shadows.shadowOf(screen).peekNextStartedActivity();
		return viewer != null && Intent.ACTION_VIEW.equals(viewer.getAction()) && "image/*".equals(viewer.getType())
				&& viewer.getData().getPath().endsWith("/DorvaDor/originals/Holidays/0000000000000000000000000000e111.png")
				&& new java.io.File(viewer.getData().getPath()).length() > 0;
	}

	/**
	 * Trimmed, so padding around a field's text does not affect the comparison.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString().trim();
	}
}
