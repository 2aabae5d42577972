/*
 * Plays the viewer's side of a picture whose url points at another device. Setup shows that
 * picture in the slideshow; reading it finds no local file and sends one ask to owner-device.
 * fromOwner then delivers the owner's answer as device-message broadcasts, and the tests check
 * either the rebuilt file or the end of the wait. LSPPReceiver is a singleton, so setup stops any
 * earlier download first.
 */
package com.veltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.alrotec.ScreenSaver;
import com.alrotec.Veilleur;
import com.database.DataGetter;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.stub.StubServer;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.CapptainConnectionReceiver;
import com.utils.data.DataChannelsListParser;
import com.utils.thumbnails.LSPURLThumbnailID;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * The viewer's side of an lspp:// picture: the slideshow reaches a picture that only its owner's
 * device holds, asks the owner through the messaging stand-in, and rebuilds the file from the
 * owner's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTransferTest {

	static final String CITY = "0000000000000000000000000000c002";
	static final String SHOW = "0000000000000000000000000000d021";
	static final String FILE = "shared.png";
	static final String ASK = "<SendPicture ask showId=\"" + SHOW + "\" pictureID=\"" + FILE + "\" asker=\"anonymous@device.invalid\" />";

	private StubServer server;
	private Context app;
	private ActivityController<ScreenSaver> screen;

	@Before
	public void playTheSharedPicture() throws Exception {
		Host.newDevice();
		server = new StubServer();
		// The picture's url is set before the server starts, so the channel list the app loads
		// carries it.
		server.getState().picture("0000000000000000000000000000e211").url = "lspp://owner-device/" + SHOW + "/" + FILE;
		server.start();
		server.pointApp();
		app = RuntimeEnvironment.getApplication();
		CapptainAgent.clearSentMessages();
		// Clears a download left by an earlier test in the shared LSPPReceiver.
		LSPPReceiver.getInstance().stopCurrentDownload();
		// Broadcasts the connected action first, ahead of the launch and the ask.
		app.sendBroadcast(new Intent(CapptainConnectionReceiver.ACTION_CONNECTED));
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		// Discards the launcher's forward to the channel list; the slideshow is started directly
		// below.
		Shadows.shadowOf(launcher).getNextStartedActivity();
		new DataChannelsListParser(app, DataGetter.getInstance().getActivatedUser()).parser();

		Intent play = new Intent(app, Veilleur.class);
		play.putExtra("IdChannelDebut", DataGetter.getInstance().getID(CITY));
		play.putExtra("IdshowDebut", SHOW);
		play.putExtra("IdpictDebut", "0000000000000000000000000000e211");
		Activity veilleur = Robolectric.buildActivity(Veilleur.class, play).setup().get();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		Host.idleUntil(() -> true);
		// The ScreenSaver is built from the intent Veilleur started.
		screen = Robolectric.buildActivity(ScreenSaver.class, Shadows.shadowOf(veilleur).getNextStartedActivity()).setup();
		// The slideshow's picture source for the shared picture, as the player makes it.
		InputStream none = new LSPURLThumbnailID(screen.get(), "lspp://owner-device/" + SHOW + "/" + FILE, 480, SHOW, FILE, true).getInputStream();
		// No local file exists yet, so the stream is null and exactly one ask has gone to the
		// owner.
		assertNull(none);
		assertEquals(Collections.singletonList(ASK), sent());
	}

	@After
	public void stopServer() {
		// Takes the screen through pause, stop and destroy before the server stops.
		screen.pause().stop().destroy();
		server.stop();
	}

	private static List<String> sent() {
		List<String> payloads = new ArrayList<String>();
		for (CapptainAgent.SentMessage message : CapptainAgent.getSentMessages()) {
			// Only messages addressed to the owner count, and sent() keeps their order.
			if (message.to.equals("owner-device")) {
				payloads.add(message.payload);
			}
		}
		return payloads;
	}

	private void fromOwner(String payload) {
		Intent message = new Intent(CapptainAgent.ACTION_DEVICE_MESSAGE);
		message.putExtra(CapptainAgent.EXTRA_FROM, "owner-device");
		message.putExtra(CapptainAgent.EXTRA_PAYLOAD, payload);
		app.sendBroadcast(message);
		Host.idleUntil(() -> true);
	}

	private static String part(int i, String bytes) {
		return "<SendPicture part=\"" + i + "\" showId=\"" + SHOW + "\" pictureID=\"" + FILE + "\" byte=\"" + bytes + "\" />";
	}

	@Test
	public void theOwnersPartsRebuildThePictureInOrder() throws Exception {
		// 16000 bytes encode to 21336 Base64 characters, cut below into parts of 10000, 10000 and
		// 1336.
		byte[] picture = new byte[16000];
		new Random(7).nextBytes(picture);
		String base64 = Base64.encodeBytes(picture);
		fromOwner("<SendPicture start nbPart=\"3\" showId=\"" + SHOW + "\" pictureID=\"" + FILE + "\" />");
		// A part out of order is dropped; the owner's parts then come in order.
		fromOwner(part(1, base64.substring(10000, 20000)));
		fromOwner(part(0, base64.substring(0, 10000)));
		fromOwner(part(1, base64.substring(10000, 20000)));
		fromOwner(part(2, base64.substring(20000)));
		fromOwner("<SendPicture stop showId=\"" + SHOW + "\" pictureID=\"" + FILE + "\" />");

		File file = new File(Environment.getExternalStorageDirectory(), "DorvaDor/shows/" + SHOW + "/" + FILE);
		// The parts, decoded and joined in order, must match the picture byte for byte.
		assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
		// The stop message ends the download.
		assertFalse(LSPPReceiver.getInstance().isDownloadingPicture());
	}

	@Test
	public void noAnswerEndsTheWaitAfterTwoMinutes() {
		assertTrue(LSPPReceiver.getInstance().isDownloadingPicture());
		// After 119 s of main-looper time the wait is still open; 2 s more, 121 s in all, end it,
		// so the timeout lies above 119 s and at most 121 s.
		ShadowLooper.idleMainLooper(119, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(LSPPReceiver.getInstance().isDownloadingPicture());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(LSPPReceiver.getInstance().isDownloadingPicture());
	}
}
