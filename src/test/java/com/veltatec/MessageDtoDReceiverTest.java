/*
 * Plays the owner's side: a viewer device asks for a picture stored under this device's shows
 * folder, and the test reads back the messages the app sends in answer; a last test sends live
 * play and comment messages instead. Before each test a server starts, the channel list is parsed
 * and a 23000-byte random picture is written. fromViewer delivers a payload as a device-message
 * broadcast from viewer-device and lets the queued work run. assertSentToTheViewer launches the
 * sender activity the ask started and rebuilds the file from the messages it sent.
 */
package com.veltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.database.DataGetter;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.stub.StubServer;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.ixvavex.ChannelViewsActivity;
import com.lanretra.Commentary;
import com.lanretra.SerializationCommentary;
import com.selretia.PopupActivityLivePlay;
import com.utils.data.DataChannelsListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.iharder.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Messages from another device, delivered by the messaging stand-in to MessageDtoDReceiver: the
 * owner's side of a picture transfer, and live messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDtoDReceiverTest {

	static final String CITY = "0000000000000000000000000000c002";
	static final String SHOW = "0000000000000000000000000000d021";
	static final String FILE = "mine.jpg";

	private StubServer server;
	private Context app;
	private Intent listIntent;
	/**
	 * Filled from a Random seeded with 3 in startApp, so every run writes the same bytes.
	 */
	private byte[] picture = new byte[23000];

	@Before
	public void startApp() throws Exception {
		server = Host.newDeviceWithServer();
		app = RuntimeEnvironment.getApplication();
		CapptainAgent.clearSentMessages();
		// The launcher finishes in onCreate: it never comes to the front.
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).create().get();
		// Kept so the tests that need the channel list in front can build it from the intent the
		// launcher started.
		listIntent = Shadows.shadowOf(launcher).getNextStartedActivity();
		// Loads the activated user's channel list before any message arrives.
		new DataChannelsListParser(app, DataGetter.getInstance().getActivatedUser()).parser();
		// The picture this device published: only here, under the shows folder.
		File file = new File(Environment.getExternalStorageDirectory(), "DorvaDor/shows/" + SHOW + "/" + FILE);
		// mkdirs creates DorvaDor/shows/<show id> under external storage.
		file.getParentFile().mkdirs();
		new Random(3).nextBytes(picture);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void fromViewer(String payload) {
		Intent message = new Intent(CapptainAgent.ACTION_DEVICE_MESSAGE);
		message.putExtra(CapptainAgent.EXTRA_FROM, "viewer-device");
		message.putExtra(CapptainAgent.EXTRA_PAYLOAD, payload);
		app.sendBroadcast(message);
		Host.idleUntil(() -> true);
	}

	private static final String ASK = "<SendPicture ask showId=\"" + SHOW + "\" pictureID=\"" + FILE + "\" asker=\"viewer@example.org\" />";

	/** The sender started for the ask sends start, the parts in order and stop to the viewer: the parts make the file. */
	private void assertSentToTheViewer() throws Exception {
		// Read from the application's shadow, which holds the next activity the app started.
		Intent sender = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SenderActivity.class.getName(), sender.getComponent().getClassName());
		assertEquals("viewer-device", sender.getStringExtra(SenderActivity.EXTRA_DEVICEID));
		Robolectric.buildActivity(SenderActivity.class, sender).setup();
		// Six messages are expected: start, four parts and stop. The 23000 bytes encode to 30668
		// Base64 characters, which the start message must declare as four parts.
		assertTrue(Host.idleUntil(() -> CapptainAgent.getSentMessages().size() == 6));

		List<CapptainAgent.SentMessage> sent = CapptainAgent.getSentMessages();
		assertEquals("<SendPicture start nbPart=\"4\" showId=\"" + SHOW + "\" pictureID=\"" + FILE + "\" />", sent.get(0).payload);
		StringBuilder base64 = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			String part = sent.get(i).payload;
			assertTrue(part.startsWith("<SendPicture part=\"" + (i - 1) + "\""));
			// Appends the text between byte=" (6 characters, hence the + 6) and the last quote, so
			// the parts join in the order they were sent.
			base64.append(part, part.indexOf("byte=\"") + 6, part.lastIndexOf('"'));
		}
		assertEquals("<SendPicture stop showId=\"" + SHOW + "\" pictureID=\"" + FILE + "\" />", sent.get(5).payload);
		for (CapptainAgent.SentMessage message : sent) {
			assertEquals("viewer-device", message.to);
		}
		// Decoding the joined parts must give back the exact bytes written in startApp.
		assertArrayEquals(picture, Base64.decode(base64.toString()));
	}

	@Test
	public void anAskWithNothingInFrontIsSentByTheSender() throws Exception {
		// No screen has been built, so the ask arrives with nothing in front.
		fromViewer(ASK);
		assertSentToTheViewer();
	}

	@Test
	public void anAskWithTheChannelListInFrontIsSentToo() throws Exception {
		// setup brings the list to the resumed state before the ask.
		ActivityController<ChannelViewsActivity> list = Robolectric.buildActivity(ChannelViewsActivity.class, listIntent).setup();
		fromViewer(ASK);
		assertSentToTheViewer();
	}

	@Test
	public void liveMessagesFromAnotherDeviceAreHandled() {
		ActivityController<ChannelViewsActivity> list = Robolectric.buildActivity(ChannelViewsActivity.class, listIntent).setup();
		fromViewer("<ChannelLivePlay channelId=\"" + CITY + "\" showId=\"" + SHOW + "\" pictureId=\"0000000000000000000000000000e211\"/>");
		Intent popup = Shadows.shadowOf(list.get()).getNextStartedActivity();
		assertEquals(PopupActivityLivePlay.class.getName(), popup.getComponent().getClassName());
		// The popup carries the sending device's id as fromDID.
		assertEquals("viewer-device", popup.getStringExtra("fromDID"));

		fromViewer("<PictureComment channelId=\"" + CITY + "\" showId=\"" + SHOW + "\" pictureId=\"0000000000000000000000000000e211\" message=\"Hello\" coordX=\"10\" coordY=\"10\" sender=\"viewer%40example.org\"/>");
		// The comment is read back from the app's stored commentaries, where the newest is last.
		ArrayList<Commentary> stored = SerializationCommentary.deserialiser(app);
		assertEquals("Hello", stored.get(stored.size() - 1).getMessage());
	}
}
