/*
 * One scenario checks the BrasaZo browsing screen against the StubServer on a new device. The
 * launcher creates the account and ChannelList loads both channels. The screen must then show one
 * row, the accepted channel with a four-picture gallery. Its action bar, thumbnails, row tap,
 * options menu and context menu must each do what they say. Started activities are read from the
 * shadow's queue and never run. The screen is paused and resumed between steps, and its row waited
 * for again. The server stops in finally, even when an assertion fails.
 */
package com.brasazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.alrotec.Veilleur;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.evsanex.ChannelList;
import com.utils.data.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrasaZoTest {

	@Test
	public void showsARowPerAcceptedChannelAndDoesWhatItsMenusSay() throws Exception {
		Host.newDevice();
		StubServer server = new StubServer();
		server.start();
		try {
			server.pointApp();
			// The first start makes the anonymous account; the channel list loads its channels and feeds.
			Robolectric.buildActivity(LaunchPlayer.class).setup();
			Robolectric.buildActivity(ChannelList.class, new Intent(RuntimeEnvironment.getApplication(), ChannelList.class)).setup();
			// Waits until ChannelList has finished refreshing and both seeded channels are in the
			// shared list.
			assertTrue(Host.idleUntil(() -> !ChannelList.refresh_encours && DorvaDorApplication.getLignechaine().size() == 2));

			ActivityController<BrasaZo> controller = Robolectric.buildActivity(BrasaZo.class,
					new Intent(RuntimeEnvironment.getApplication(), BrasaZo.class)).setup();
			BrasaZo browsing = controller.get();
			ShadowActivity shadow = Shadows.shadowOf(browsing);
			ListView rows = browsing.getListView();
			// One row, the accepted public channel; the coded one waits for its code.
			assertTrue(Host.idleUntil(() -> rows.getChildCount() == 1
					&& ((Gallery) rows.getChildAt(0).findViewById(R.id.browsing_gallery)).getCount() == 4));
			String shown = Host.texts(rows);
			assertTrue(shown, shown.contains("City walks") && !shown.contains("Holidays"));
			// The adapter's first item is the Channel itself, used below to check the ids put in
			// the intents.
			Channel city = (Channel) rows.getAdapter().getItem(0);

			// Action bar: the add-channel dialog, then the channel list.
			ViewGroup bar = (ViewGroup) browsing.findViewById(R.id.actionbar);
			// Child 3 of the action bar opens a dialog whose first entry is the public-channel
			// subscription; child 2 starts ChannelList.
			bar.getChildAt(3).performClick();
			AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(browsing.getString(R.string.subscribpubchannel), add.getListView().getAdapter().getItem(0));
			add.dismiss();
			bar.getChildAt(2).performClick();
			assertEquals(ChannelList.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

			// A thumbnail starts the slideshow at its picture.
			Gallery gallery = (Gallery) rows.getChildAt(0).findViewById(R.id.browsing_gallery);
			// The first thumbnail asks Veilleur for this channel's database id and its first
			// picture's id.
			gallery.performItemClick(gallery.getChildAt(0), 0, 0);
			Intent atPicture = shadow.getNextStartedActivity();
			assertEquals(Veilleur.class.getName(), atPicture.getComponent().getClassName());
			assertEquals(city.getIdOfBD(), atPicture.getStringExtra("IdChannelDebut"));
			assertEquals("0000000000000000000000000000e211", atPicture.getStringExtra("IdpictDebut"));
			// Paused and resumed as if returning from the started activity; the row is then waited
			// for before the next gesture.
			controller.pause().resume();
			Host.idleUntil(() -> rows.getChildCount() == 1);

			// A short tap on the row starts it at the channel; the menu's "launch" with no channel.
			View row = rows.getChildAt(0);
			long now = SystemClock.uptimeMillis();
			// Down and up 100 ms apart at the same point count as a click, not a long press.
			row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(city.getIdOfBD(), shadow.getNextStartedActivity().getStringExtra("IdChannelDebut"));
			// Options item 0 launches with an empty channel id, meaning no particular channel.
			shadow.clickMenuItem(0);
			assertEquals("", shadow.getNextStartedActivity().getStringExtra("IdChannelDebut"));
			controller.pause().resume();
			Host.idleUntil(() -> rows.getChildCount() == 1);

			// Context menu "hide": the row goes and the channel is no longer accepted.
			rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
			// Context item 4 after the long-click is hide. The loop then checks all channels,
			// including Holidays, which was never accepted.
			browsing.onContextItemSelected(new RoboMenuItem(4));
			assertTrue(Host.idleUntil(() -> rows.getChildCount() == 0));
			for (Channel chan : DorvaDorApplication.getLignechaine()) {
				assertFalse(chan.getTitle(), chan.isAccepted());
			}
		} finally {
			// Stops the server even when an assertion above failed.
			server.stop();
		}
	}
}
