/*
 * Exercises live play both ways through device message broadcasts. As director, startDirecting
 * stores an account, taps the live icon and sends a first message; each picture change, each
 * message and the final terminate then goes out as a ChannelLivePlay payload, read back through
 * sent() and last(). As slave, fromDevice broadcasts payloads as if they came from another device;
 * the slideshow follows the director's pictures, draws its messages and sends its own comment back
 * to the director only. setUp clears the agent's sent list and the observers' director, refused
 * devices and device list because these are singletons that outlive a test.
 */
package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.database.DataGetter;
import com.dorvador.R;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.ralranor.LivePlayDirectorObserver;
import com.ralranor.LivePlaySlaveObserver;
import com.ralranor.ModManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J17, J18: live play from the running slideshow, as director and as slave. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

	private Slideshow host;
	private ScreenSaver screen;

	@Before
	public void setUp() throws Exception {
		CapptainAgent.clearSentMessages();
		LivePlaySlaveObserver.getInstance().setDirectorDeviceID(null);
		LivePlaySlaveObserver.getInstance().clearRefusedDevice();
		LivePlayDirectorObserver.getInstance().clearListOfdevicesID();
		host = new Slideshow();
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		screen = host.slideshow(list);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void directorSendsEachPictureAndMessageToTheChannelsDevicesAndTerminateOnQuit() {
		startDirecting("Hello all");
		View picture = ModManager.getModel().getImage_disp();
		// The first message goes out URL-encoded, a space as '+' and '@' as %40, with coordX and
		// coordY both 50.
		assertEquals("<ChannelLivePlay channelId=\"" + Slideshow.HOLIDAYS + "\" showId=\"0000000000000000000000000000d011\" pictureId=\"0000000000000000000000000000e111\" message=\"Hello+all\" coordX=\"50\" coordY=\"50\" sender=\"anonymous%40device.invalid\"/>", sent().get(0));

		// DPAD_RIGHT moves to the next picture; that payload carries only the channel, show and
		// picture ids, with no message or coordinates.
		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(Slideshow.playUntil(() -> sent().size() >= 2, 5000));
		assertEquals("<ChannelLivePlay channelId=\"" + Slideshow.HOLIDAYS + "\" showId=\"0000000000000000000000000000d011\" pictureId=\"0000000000000000000000000000e112\"/>", last());

		// a tap on the picture: the message dialog, its text sent on the same picture
		tap(picture, 100, 200);
		ShadowLooper.idleMainLooper();
		AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.liveDirecComment_text)).setText("Look");
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Slideshow.playUntil(() -> last().contains("message=\"Look\""), 5000));
		// A tapped message carries coordinates taken from the tap, so only the part of the payload
		// up to coordX is compared.
		assertTrue(last(), last().startsWith("<ChannelLivePlay channelId=\"" + Slideshow.HOLIDAYS + "\" showId=\"0000000000000000000000000000d011\" pictureId=\"0000000000000000000000000000e112\" message=\"Look\" coordX=\""));

		// the live icon again: terminate, normal play
		ModManager.getModel().performClick();
		// With the overlay open again, the live icon ends directing: a terminate payload for the
		// channel and module 600.
		tap(picture, LSPImageView.Live_ICON_TOP_LEFT + 5, LSPImageView.Live_ICON_TOP + 5);
		assertEquals("<ChannelLivePlay channelId=\"" + Slideshow.HOLIDAYS + "\" state=\"terminate\"/>", last());
		assertEquals(600, ModManager.getCurrentModule());
	}

	@Test
	public void aSlavesCommentOnTheDirectorsPictureIsDrawnThere() {
		startDirecting("");
		// Play runs before the count is taken, so only payloads caused by the incoming comment
		// could raise it.
		Slideshow.play(2000);
		int before = sent().size();
		fromDevice("alice-tablet", "<PictureComment channelId=\"" + Slideshow.HOLIDAYS + "\" showId=\"0000000000000000000000000000d011\" pictureId=\"0000000000000000000000000000e111\" message=\"Wonderful\" coordX=\"30\" coordY=\"30\" sender=\"alice%40example.org\"/>");
		assertTrue(com.dorvador.Host.texts(screen.getWindow().getDecorView()).contains("Wonderful"));
		// The comment came from the only device the director sends to, so an unchanged count means
		// it was not echoed back.
		assertEquals("the slave that wrote it is not sent its own comment", before, sent().size());
	}

	@Test
	public void slaveFollowsTheDirectorAndSendsItsCommentBack() {
		String park = "0000000000000000000000000000d022";
		// The first payload from a device starts slave mode on the named picture, and that device
		// becomes the director.
		fromDirector("<ChannelLivePlay channelId=\"" + Slideshow.CITY_WALKS + "\" showId=\"" + park + "\" pictureId=\"0000000000000000000000000000e222\"/>");
		assertTrue(Slideshow.playUntil(() -> ModManager.getCurrentModule() == 603 && "Parks / Pond".equals(Slideshow.current()), 10000));
		assertEquals("director-device", LivePlaySlaveObserver.getInstance().getDirectorDeviceID());
		Slideshow.play(10000);
		// Ten seconds of play must leave the picture unchanged, since only the director's payloads
		// move it.
		assertEquals("only the director moves the picture", "Parks / Pond", Slideshow.current());

		// the director moves on, then writes on the picture
		fromDirector("<ChannelLivePlay channelId=\"" + Slideshow.CITY_WALKS + "\" showId=\"" + park + "\" pictureId=\"0000000000000000000000000000e221\"/>");
		Slideshow.play(1000);
		assertEquals("Parks / Fountain", Slideshow.current());
		// The %20 and %40 escapes are decoded, so the drawn text holds plain spaces.
		fromDirector("<ChannelLivePlay channelId=\"" + Slideshow.CITY_WALKS + "\" showId=\"" + park + "\" pictureId=\"0000000000000000000000000000e221\" message=\"See%20the%20fountain\" coordX=\"40\" coordY=\"40\" sender=\"alice%40example.org\"/>");
		assertTrue(com.dorvador.Host.texts(screen.getWindow().getDecorView()).contains("See the fountain"));
		// a comment with the word "state" in it is a comment, not the end of the live play
		fromDirector("<ChannelLivePlay channelId=\"" + Slideshow.CITY_WALKS + "\" showId=\"" + park + "\" pictureId=\"0000000000000000000000000000e221\" message=\"A%20state%20park\" coordX=\"60\" coordY=\"60\" sender=\"alice%40example.org\"/>");
		assertEquals(603, ModManager.getCurrentModule());
		assertTrue(com.dorvador.Host.texts(screen.getWindow().getDecorView()).contains("A state park"));

		// a tap: the comment dialog; its text goes back to the director
		ModManager.getModel().performClick();
		// In slave mode a click on the model opens the comment dialog instead of the overlay.
		AlertDialog comment = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) comment.findViewById(R.id.liveSlaveComment_text)).setText("Lovely");
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		List<CapptainAgent.SentMessage> sent = CapptainAgent.getSentMessages();
		// Exactly one message is sent, to the director alone, as a PictureComment on the picture
		// the director last set.
		assertEquals(1, sent.size());
		assertEquals("director-device", sent.get(0).to);
		assertTrue(sent.get(0).payload, sent.get(0).payload.startsWith("<PictureComment channelId=\"" + Slideshow.CITY_WALKS + "\" showId=\"" + park + "\" pictureId=\"0000000000000000000000000000e221\" message=\"Lovely\" coordX=\""));

		fromDirector("<ChannelLivePlay channelId=\"" + Slideshow.CITY_WALKS + "\" state=\"terminate\"/>");
		assertEquals(600, ModManager.getCurrentModule());
		Slideshow.play(8000);
		// After terminate and eight seconds of normal play the picture has moved off the last live
		// one.
		assertTrue("normal play again", !"Parks / Fountain".equals(Slideshow.current()));
	}

	private static void fromDirector(String payload) {
		fromDevice("director-device", payload);
	}

	private static void fromDevice(String from, String payload) {
		android.content.Intent message = new android.content.Intent(CapptainAgent.ACTION_DEVICE_MESSAGE);
		message.putExtra(CapptainAgent.EXTRA_FROM, from);
		message.putExtra(CapptainAgent.EXTRA_PAYLOAD, payload);
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(message);
		// Idling the main looper delivers the broadcast before the caller checks its effect.
		ShadowLooper.idleMainLooper();
	}

	/** Logged in, the live icon in the overlay, the first message: live play to the channel's devices. */
	private void startDirecting(String firstMessage) {
		// logged in: the account is stored as RegistrationEndActivity stores it
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "Alice");
		ModManager.getModel().performClick();
		tap(ModManager.getModel().getImage_disp(), LSPImageView.Live_ICON_TOP_LEFT + 5, LSPImageView.Live_ICON_TOP + 5);
		// Polls until the latest dialog is the one holding the first-message field, then fills it.
		assertTrue(Slideshow.playUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().findViewById(R.id.liveDirecToSlave_text) != null, 10000));
		AlertDialog start = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) start.findViewById(R.id.liveDirecToSlave_text)).setText(firstMessage);
		start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Slideshow.playUntil(() -> !sent().isEmpty(), 10000));
		// Module 602 is what the tests expect once directing has started.
		assertEquals(602, ModManager.getCurrentModule());
	}

	/** The payloads sent to the channel's other device, oldest first; none to anyone else. */
	private static List<String> sent() {
		List<String> payloads = new ArrayList<String>();
		for (CapptainAgent.SentMessage message : CapptainAgent.getSentMessages()) {
			// Each sent message must be addressed to the channel's other device; a message to
			// anyone else fails the test here.
			assertEquals("alice-tablet", message.to);
			payloads.add(message.payload);
		}
		return payloads;
	}

	private static String last() {
		List<String> sent = sent();
		// Throws an index error when nothing has been sent yet.
		return sent.get(sent.size() - 1);
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
