/*
 * Drives a registered user's comment through the running slideshow and checks the three places it
 * lands: the comment the stub server receives, the text drawn on the screen, and the list that
 * SerializationCommentary reads back with current=true. setUp opens the slideshow from the channel
 * list and stores an account. Each test then goes through openCommentDialog, which clicks for the
 * overlay, taps the comment icon and taps the picture. ACTIVATED_COMMENTS is static, so it is
 * cleared both before and after each test to keep one test's comment mode out of the next.
 */
package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.database.DataGetter;
import com.dorvador.Host;
import com.dorvador.R;
import com.dorvador.stub.ServerState;
import com.lanretra.Commentary;
import com.lanretra.SerializationCommentary;
import com.ralranor.ModManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J14: a registered user's comment on a picture, sent, drawn and kept in the slideshow's store. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private Slideshow host;
	private ScreenSaver screen;

	@Before
	public void setUp() throws Exception {
		host = new Slideshow();
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		screen = host.slideshow(list);
		// logged in: the account is stored as RegistrationEndActivity stores it
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "Alice");
		LSPImageView.ACTIVATED_COMMENTS = false;
	}

	@After
	public void tearDown() {
		LSPImageView.ACTIVATED_COMMENTS = false;
		host.close();
	}

	@Test
	public void commentIsSentDrawnAndKept() {
		AlertDialog dialog = openCommentDialog();
		((EditText) dialog.findViewById(R.id.Commentary_text)).setText("Nice light");
		// The positive button sends the comment; idling the main looper runs the work it posted
		// before the server state is polled.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(Slideshow.playUntil(() -> !host.server.getState().comments().isEmpty(), 5000));
		ServerState.Comment sent = host.server.getState().comments().get(0);
		assertEquals("Nice light", sent.message);
		assertEquals(Slideshow.HOLIDAYS, sent.channelId);
		assertEquals("0000000000000000000000000000d011", sent.showId);
		assertEquals("0000000000000000000000000000e111", sent.pictureId);
		// The sender expected here is the device address, not the account stored in setUp.
		assertEquals("anonymous@device.invalid", sent.sender);

		assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Nice light"));
		// With current=true the list comes from the running slideshow's own store, so exactly one
		// entry means the comment was kept once.
		List<Commentary> kept = SerializationCommentary.deserialiser(screen, true);
		assertEquals(1, kept.size());
		assertEquals("Nice light", kept.get(0).getMessage());
		assertEquals("0000000000000000000000000000e111", kept.get(0).getImageid());
	}

	@Test
	public void emptyCommentIsSentAndKeptAsTheOthers() {
		AlertDialog dialog = openCommentDialog();
		// The text field is left as it is, so an empty message takes the same path as a written
		// one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(Slideshow.playUntil(() -> !host.server.getState().comments().isEmpty(), 5000));
		assertEquals("", host.server.getState().comments().get(0).message);
		assertEquals(1, SerializationCommentary.deserialiser(screen, true).size());
	}

	/** Tap (overlay), comment icon (comments on), tap on the picture: the comment dialog. */
	private AlertDialog openCommentDialog() {
		ModManager.getModel().performClick();
		View picture = ModManager.getModel().getImage_disp();
		// The +5 offsets put the tap just inside the comment icon's top-left corner, on the
		// overlay that the previous click opened.
		tap(picture, LSPImageView.Comment_ICON_TOP_LEFT + 5, LSPImageView.Comment_ICON_TOP + 5);
		assertTrue(LSPImageView.ACTIVATED_COMMENTS);
		// With comments on, a tap away from the icons opens the dialog; the looper is idled so the
		// dialog exists before getLatestDialog reads it.
		tap(picture, 150, 300);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void tap(View view, float x, float y) {
		// DOWN, then UP 50 ms later at the same point, dispatched straight to the view, is read as
		// a tap; no MOVE is sent between them.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
