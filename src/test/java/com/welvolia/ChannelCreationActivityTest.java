/*
 * Drives ChannelCreationActivity under Robolectric against the server that
 * Host.newDeviceWithServer returns before each test, and stops that server after each test. Each
 * test registers a user through DataGetter and builds the activity from a share intent whose
 * EXTRA_STREAM holds media-store or folder URIs. It then clicks screen and dialog buttons, and
 * asserts through Host.idleUntil that the spinners and the server's state reach the expected
 * values. The helpers write real PNG files so the activity has pictures to copy, read the device
 * id that picture URLs embed, and fetch server pages over HTTP.
 */
package com.welvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.database.DataGetter;
import com.dorvador.Host;
import com.dorvador.R;
import com.dorvador.stub.ServerState;
import com.dorvador.stub.StubServer;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Uploading shared pictures into the producer's channels (J28). */
@RunWith(RobolectricTestRunner.class)
public class ChannelCreationActivityTest {

	/**
	 * Producer whose channels the tests list, and whose channels ownChannel and channelsOwnedBy
	 * look up on the server.
	 */
	private static final String ALICE = "alice@example.org";
	private static final String ALICE_KEY = "alice-secret-key";
	/**
	 * Id of a channel the tests expect alice to own on the server; the delete test removes it.
	 */
	private static final String HOLIDAYS = "0000000000000000000000000000c001";

	private StubServer server;

	@Before
	public void startServer() throws IOException {
		// The tests rely on this server starting with three channels for alice, since the channel
		// spinner is expected to reach a count of 3 before any action.
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		// Runs after failing tests too, since JUnit always calls @After once the test has started.
		server.stop();
	}

	@Test
	public void sharedImagesGoIntoANewChannelAndShow() throws Exception {
		// A registered, non-anonymous user is needed: refusalsOfTheScreen shows that the anonymous
		// user is told off and the screen closes.
		DataGetter.getInstance().enreg_user(ALICE, ALICE_KEY, "");
		ArrayList<Uri> images = new ArrayList<Uri>();
		// Each mediaImage call inserts its own media-store row and PNG file, so the upload has two
		// distinct pictures to send.
		images.add(mediaImage());
		images.add(mediaImage());
		// ACTION_SEND_MULTIPLE carries a list in EXTRA_STREAM; the other tests use ACTION_SEND
		// with a single Uri.
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
		// setup() takes the activity through create, start and resume, so its loading of the
		// channels has begun by the time it returns.
		ChannelCreationActivity screen = Robolectric.buildActivity(ChannelCreationActivity.class, share).setup().get();
		Spinner channels = (Spinner) screen.findViewById(R.id.chc_channel);
		Spinner shows = (Spinner) screen.findViewById(R.id.chc_show);
		// Three is the number of channels the fresh server holds for alice.
		assertTrue("alice's channels listed", Host.idleUntil(() -> channels.getCount() == 3));

		screen.findViewById(R.id.chc_img_add_channel).performClick();
		// The add button opens the dialog, and getLatestDialog returns it so its fields can be
		// filled.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.chanew_channelname)).setText("Weekend");
		((Spinner) dialog.findViewById(R.id.chanew_schanneltype)).setSelection(0);
		((EditText) dialog.findViewById(R.id.chanew_channeldescr)).setText("Two days away");
		((EditText) dialog.findViewById(R.id.chc_code)).setText("4321");
		// Type selection 0 is expected to give a "private" channel, as the server record checked
		// below shows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count goes from 3 to 4, and the new channel must also be the selected item; only the
		// start of the item's text is compared with the title.
		assertTrue("new channel chosen", Host.idleUntil(() -> channels.getCount() == 4 && channels.getSelectedItem().toString().startsWith("Weekend")));
		// Reads the server's own record of the channel, not the screen's copy.
		ServerState.Channel channel = ownChannel("Weekend");
		assertEquals("private", channel.type);
		assertEquals("4321", channel.code);

		screen.findViewById(R.id.chc_img_add_show).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.show_new_showname)).setText("Saturday");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new channel has no shows, so exactly one show listed means the new one.
		assertTrue("new show chosen", Host.idleUntil(() -> shows.getCount() == 1 && "Saturday".equals(shows.getSelectedItem())));
		// The only show of the new channel is the one just created, and its pictures list fills as
		// the upload runs.
		ServerState.Show show = channel.shows.get(0);

		((EditText) screen.findViewById(R.id.chc_description)).setText("Away");
		// The next button starts the upload of both shared pictures into the selected show.
		screen.findViewById(R.id.chc_img_suivant).performClick();
		assertTrue("both pictures sent", Host.idleUntil(() -> show.pictures.size() == 2));
		String prefix = "lspp://" + deviceId() + "/" + show.id + "/";
		for (ServerState.Picture picture : show.pictures) {
			assertTrue(picture.url, picture.url.startsWith(prefix) && picture.url.endsWith(".png"));
			File copy = new File(Environment.getExternalStorageDirectory(), "DorvaDor/shows/" + show.id + "/" + picture.url.substring(prefix.length()));
			assertTrue(copy + " copied", copy.isFile());
			// The description typed on the screen becomes the title of every uploaded picture.
			assertEquals("Away", picture.title);
		}

		// Invitations next, for this private channel and its code.
		assertTrue(Host.idleUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null));
		// getNextStartedActivity removes the intent that peekNextStartedActivity only looked at.
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(DiffuseActivity.class.getName(), next.getComponent().getClassName());
		// The invitation screen gets the new channel's id and the code typed in the dialog.
		assertEquals(channel.id, next.getStringExtra(DiffuseActivity.DIFFUSE_EXTRA_CHANNELID));
		assertEquals("4321", next.getStringExtra(DiffuseActivity.DIFFUSE_EXTRA_CODE));

		// The producer's channel list and the channel's feed show them.
		assertTrue(get("/spectator/channel/get.do?e=" + ALICE + "&k=" + ALICE_KEY).contains("<id>" + channel.id + "</id>"));
		// The feed is read with the channel id and its code, and must name each uploaded picture
		// in a url attribute.
		String feed = get("/webapi/channel/feed.do?channelId=" + channel.id + "&code=4321");
		for (ServerState.Picture picture : show.pictures) {
			assertTrue(feed, feed.contains("url=\"" + picture.url + "\""));
		}
	}

	@Test
	public void showAndChannelAreDeleted() throws Exception {
		DataGetter.getInstance().enreg_user(ALICE, ALICE_KEY, "");
		// Puts a show titled "From the phone" on the server, under the channel HOLIDAYS.
		ServerState.Show show = server.getState().addShow("0000000000000000000000000000d019", HOLIDAYS, "From the phone", "fade", 4000, "DorvaDor");
		// Tags the show with this device's id; the screen is then expected to select this show.
		show.sourceId = deviceId();
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, mediaImage());
		ChannelCreationActivity screen = Robolectric.buildActivity(ChannelCreationActivity.class, share).setup().get();
		Spinner shows = (Spinner) screen.findViewById(R.id.chc_show);
		assertTrue("the phone's show listed", Host.idleUntil(() -> "From the phone".equals(shows.getSelectedItem())));

		// The remove button asks for confirmation, and the positive button of that dialog
		// confirms.
		screen.findViewById(R.id.chc_img_remove_show).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Succeeds only once the server has no such show and the show spinner is empty.
		assertTrue("show deleted", Host.idleUntil(() -> server.getState().show(show.id) == null && shows.getCount() == 0));
		// The screen then reloads alice's channels: the channel is deleted once that reload is over.
		Spinner channels = (Spinner) screen.findViewById(R.id.chc_channel);
		// Keeps the latest request under /webapi/producer/channel/. The condition holds only when
		// that request is the get.do reload and the spinner again lists three channels, so the
		// channel delete cannot overlap the reload.
		assertTrue(Host.idleUntil(() -> {
			String last = "";
			for (String request : server.getRequests()) {
				if (request.startsWith("/webapi/producer/channel/")) {
					last = request;
				}
			}
			return last.startsWith("/webapi/producer/channel/get.do") && channels.getCount() == 3;
		}));

		screen.findViewById(R.id.chc_img_remove_channel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete takes alice's channels from 3 to 2.
		assertTrue("channel deleted", Host.idleUntil(() -> server.getState().channel(HOLIDAYS) == null && channels.getCount() == 2));
	}

	@Test
	public void imagesOfASharedFolderAreCopied() throws Exception {
		DataGetter.getInstance().enreg_user(ALICE, ALICE_KEY, "");
		ServerState.Show show = server.getState().addShow("0000000000000000000000000000d019", HOLIDAYS, "From the phone", "fade", 4000, "DorvaDor");
		show.sourceId = deviceId();
		// Two PNGs in one folder on external storage; the share carries the folder, not the files.
		File folder = new File(Environment.getExternalStorageDirectory(), "Album");
		png(new File(folder, "one.png"));
		png(new File(folder, "two.png"));
		// The single shared Uri resolves to a cursor whose DATA column is the folder path (see
		// sharedFolder).
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, sharedFolder(folder));
		ChannelCreationActivity screen = Robolectric.buildActivity(ChannelCreationActivity.class, share).setup().get();
		Spinner shows = (Spinner) screen.findViewById(R.id.chc_show);
		assertTrue(Host.idleUntil(() -> "From the phone".equals(shows.getSelectedItem())));

		screen.findViewById(R.id.chc_img_suivant).performClick();
		assertTrue("both pictures of the folder sent", Host.idleUntil(() -> show.pictures.size() == 2));
		// A folder that is copied must not raise the cant-copy toast.
		assertFalse(ShadowToast.showedToast(screen.getString(R.string.channelcreation_cant_copy)));
	}

	@Test
	public void refusalsOfTheScreen() throws Exception {
		// An anonymous user cannot publish: told so, the screen closes.
		DataGetter.getInstance().enreg_user(app().getString(R.string.emailanonym), app().getString(R.string.authstringanonym), "");
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, mediaImage());
		// The anonymous credentials are the app's own string resources.
		Activity anonymous = Robolectric.buildActivity(ChannelCreationActivity.class, share).setup().get();
		assertTrue(ShadowToast.showedToast(anonymous.getString(R.string.channel_no_credential)));
		// Refusal is checked by the toast text and by the activity finishing.
		assertTrue(anonymous.isFinishing());

		// A channel with neither name nor description is refused before any request.
		DataGetter.getInstance().enreg_user(ALICE, ALICE_KEY, "");
		// The same share intent is reused, now with alice registered.
		ChannelCreationActivity screen = Robolectric.buildActivity(ChannelCreationActivity.class, share).setup().get();
		Spinner channels = (Spinner) screen.findViewById(R.id.chc_channel);
		assertTrue(Host.idleUntil(() -> channels.getCount() == 3));
		// Clearing the requests after the channel load means the empty check below covers only the
		// dialog submit.
		server.clearRequests();
		screen.findViewById(R.id.chc_img_add_channel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(screen.getString(R.string.info_dialog_create_channel))));
		assertTrue(server.getRequests().toString(), server.getRequests().isEmpty());
		// Alice still owns three channels, so nothing was created.
		assertEquals(3, server.getState().channelsOwnedBy(ALICE).size());
	}

	private static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the first of alice's channels whose title matches. The AssertionError fails the test
	 * with the missing title instead of returning null.
	 */
	private ServerState.Channel ownChannel(String title) {
		for (ServerState.Channel channel : server.getState().channelsOwnedBy(ALICE)) {
			if (channel.title.equals(title)) {
				return channel;
			}
		}
		throw new AssertionError("no channel " + title);
	}

	private static String deviceId() {
		String[] id = new String[1];
		// CapptainAgent.getDeviceId calls the callback before it returns, so id[0] is already set
		// when it is read.
		CapptainAgent.getInstance(RuntimeEnvironment.getApplication()).getDeviceId(result -> id[0] = result);
		return id[0];
	}

	/** A small PNG, as a camera would add it to the media store. */
	private static Uri mediaImage() throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "picture.png");
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		// The insert yields a content Uri. The query on the next line reads back the DATA path
		// that the media-store row assigns, and the PNG is written there so the Uri leads to a
		// real file.
		Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor row = app().getContentResolver().query(uri, null, null, null, null)) {
			row.moveToFirst();
			png(new File(row.getString(row.getColumnIndex(MediaStore.Images.ImageColumns.DATA))));
		}
		return uri;
	}

	private static File png(File file) throws IOException {
		// Creates the missing parent folders, or the FileOutputStream below would fail.
		file.getParentFile().mkdirs();
		// A 16 by 12 image filled with one opaque color; PNG is lossless, so the quality value 100
		// has no effect on the output.
		Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A file manager's entry for a folder: its DATA column is the folder's path. */
	private static Uri sharedFolder(File folder) {
		// A fixed Uri that the shadow content resolver maps to the cursor registered below.
		Uri uri = Uri.parse("content://files.example/folder/1");
		Shadows.shadowOf(app().getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				// Reports one row, so a reader that moves to the first row goes on to read DATA.
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				// Only DATA is known (index 0); every other column gives -1.
				return MediaStore.Images.ImageColumns.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				// Returns the folder path whatever column index is asked for.
				return folder.getPath();
			}

			@Override
			public void close() {
			}
		});
		return uri;
	}

	private String get(String path) throws IOException {
		// Prefixes the path with the server host and reads the whole response body as UTF-8.
		try (InputStream in = new URL("http://" + server.getHost() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
