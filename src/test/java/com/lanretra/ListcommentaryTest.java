/*
 * Sets up a Slideshow host, stores one received comment and one flash notification, then opens the
 * comments list from the channel list's Menu.FIRST + 3 item. The tests tap one row each and check
 * which module, channel and picture the slideshow then plays. The received comment must be removed
 * from storage once it is drawn.
 */
package com.lanretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrotec.ScreenSaver;
import com.alrotec.Slideshow;
import com.dorvador.Host;
import com.dorvador.R;
import com.ralranor.ModManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** J26 the comments and flashes list, and the two modes it opens: J15 commentary (604) and J16 flash (601). */
@RunWith(RobolectricTestRunner.class)
public class ListcommentaryTest {

	private static final String MARKET_SHOW = "0000000000000000000000000000d012";
	private static final String MARKET = "0000000000000000000000000000e121";
	private static final String PARKS = "0000000000000000000000000000d022";

	private Slideshow host;
	private Activity comments;

	@Before
	public void setUp() throws Exception {
		// The comment and the flash are stored before the list opens, so it lists both from
		// storage.
		host = new Slideshow();
		Activity list = host.channelList();
		// received while the player was away, as LiveMessageReceiver and LifeShowReceiver store them
		CommentaryManager.getInstance().addCommentary(list, Slideshow.HOLIDAYS, MARKET_SHOW, MARKET, "", "Lovely market", "bob@example.org", null, 30, 40);
		FlashManager.getInstance().addFlashNotif(list, Slideshow.CITY_WALKS, PARKS);
		list.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 3));
		comments = host.follow(list);
	}

	@After
	public void tearDown() {
		// Closes the host after each test, so the next one starts fresh.
		host.close();
	}

	@Test
	public void commentRowPlaysThatPictureWithItsCommentsOnce() {
		row(comments, "Lovely market").performClick();
		ScreenSaver screen = host.slideshow(comments);
		// Plays until the comment text is drawn, with a 5000 limit.
		Slideshow.playUntil(() -> Host.texts(screen.getWindow().getDecorView()).contains("Lovely market"), 5000);
		assertEquals(604, ModManager.getCurrentModule());
		assertEquals("Day 2 / Market", Slideshow.current());
		assertTrue(screen.isModeSecondView());
		assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Lovely market"));
		// After the comment is shown, the stored received comments are empty.
		assertTrue("drawn once: no longer stored", SerializationCommentary.deserialiser(screen).isEmpty());
	}

	@Test
	public void flashRowPlaysTheUpdatedShow() {
		row(comments, "City walks").performClick();
		host.slideshow(comments);
		assertEquals(601, ModManager.getCurrentModule());
		// The flash row switches the model to City walks and plays its updated show.
		assertEquals("City walks", ModManager.getModel().getCurrentChannel().getTitle());
		assertEquals("Parks / Fountain", Slideshow.current());
	}

	/** The row of the list whose message contains text. */
	private static View row(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built from the adapter with no recycled view, so rows not laid out on
			// screen are found too.
			View row = adapter.getView(i, null, list);
			TextView message = (TextView) row.findViewById(R.id.text_com_com);
			if (message != null && message.getText().toString().contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
