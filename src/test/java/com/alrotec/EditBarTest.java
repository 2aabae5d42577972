/*
 * Checks each button of the edit bar that the slideshow shows on a channel owned by the stored
 * account. holidays() is the shared start: it opens the slideshow from the channel list, checks
 * that the expected channel and first picture are on screen, and clicks to bring up the bar. One
 * test follows edit, add and share to the intents and screens they start. The other sends the
 * update and the three deletions and reads their effect back from the StubServer state. choose
 * picks a row of the latest list dialog, so it must come right after the click that opens that
 * dialog.
 */
package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.Spinner;

import com.database.DataGetter;
import com.dorvador.Host;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.fenratia.LSPServerURL;
import com.ralranor.ModManager;
import com.welvolia.DiffuseActivity;
import com.welvolia.ChannelCreationActivity;
import com.welvolia.LaunchGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The slideshow's edit bar on a channel of its owner (J12). */
@RunWith(RobolectricTestRunner.class)
public class EditBarTest {

	private Slideshow host;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		host = new Slideshow();
		server = host.server;
		// The key stored here is the one the notify request later has to carry as directorId.
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Alice's slideshow started from her channel list, its first picture there, a tap: the fourth view and its bar. */
	private ScreenSaver holidays() {
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		ScreenSaver screen = host.slideshow(list);
		assertEquals(Slideshow.HOLIDAYS, ModManager.getModel().getCurrentChannel().getId());
		assertEquals("Day 1 / Beach", Slideshow.current());
		ModManager.getModel().performClick();
		// isShown is true only when the bar and all its ancestors are visible, so this proves the
		// click brought up the overlay and its bar.
		assertTrue("edit bar shown", screen.findViewById(R.id.s2v_bot_update).isShown());
		return screen;
	}

	private static void choose(int item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The row index is passed as both position and id, which selects that entry as a user tap
		// would; no row view is needed, hence null.
		dialog.getListView().performItemClick(null, item, item);
	}

	@Test
	public void editAddAndShareOpenTheirScreens() {
		ScreenSaver screen = holidays();
		String show = "0000000000000000000000000000d011";

		screen.findViewById(R.id.s2v_bot_edit).performClick();
		// getNextStartedActivity takes started intents in order, so each button's intent is read
		// right after its own click.
		Intent edit = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, edit.getAction());
		// The show id must be the first parameter of the edit URL and be followed by '&', so a
		// longer id cannot match; the data string doubles as the failure message.
		assertTrue(edit.getDataString(), edit.getDataString().startsWith(LSPServerURL.HTTP_REQUEST_EDIT_CHANNEL + "encryptedShowId=" + show + "&"));

		screen.findViewById(R.id.s2v_bot_add).performClick();
		// Row 0 of the add menu opens the web page for adding pictures, and its URL must name this
		// channel; row 1, below, picks from the device.
		choose(0);
		Intent web = Shadows.shadowOf(screen).getNextStartedActivity();
		assertTrue(web.getDataString(), web.getDataString().startsWith(LSPServerURL.HTTP_REQUEST_ADD_PICTURE_DIR_BAR) && web.getDataString().contains("&encryptedChannelId=" + Slideshow.HOLIDAYS));

		// From the device: the picker on the current show, then the upload screen on this channel.
		screen.findViewById(R.id.s2v_bot_add).performClick();
		choose(1);
		// The activity that follows the row 1 choice must be the gallery launcher, given the
		// current show id as "showid".
		Activity gallery = host.follow(screen);
		assertEquals(LaunchGalleryActivity.class, gallery.getClass());
		assertEquals(show, gallery.getIntent().getStringExtra("showid"));
		Intent pick = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult hands back a picked image URI as if the picker returned it, after which
		// the gallery must start the upload screen on this channel.
		Shadows.shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent upload = Shadows.shadowOf(gallery).getNextStartedActivity();
		assertEquals(ChannelCreationActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(Slideshow.HOLIDAYS, upload.getStringExtra(ChannelCreationActivity.DEFAULT_CHANNEL_ID));
		// The upload screen is built from that very intent so its extras reach it; idleUntil then
		// waits for the spinner to hold three channels with this one selected.
		ChannelCreationActivity creation = Robolectric.buildActivity(ChannelCreationActivity.class, upload).setup().get();
		Spinner channels = (Spinner) creation.findViewById(R.id.chc_channel);
		assertTrue(Host.idleUntil(() -> channels.getCount() == 3 && channels.getSelectedItem().toString().startsWith("Holidays")));

		// A private channel is shared by inviting viewers.
		screen.findViewById(R.id.s2v_bot_share).performClick();
		Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(DiffuseActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(Slideshow.HOLIDAYS, share.getStringExtra("diffuse_channelID"));
	}

	@Test
	public void updateAndDeletionsReachTheServiceForWhatIsOnScreen() {
		ScreenSaver screen = holidays();
		String show = ModManager.getModel().getCurrentShowID();
		String picture = ModManager.getModel().getCurrentPictID();
		// The picture must exist first, so that its later absence on the server proves the
		// deletion.
		assertNotNull(server.getState().picture(picture));

		screen.findViewById(R.id.s2v_bot_update).performClick();
		// The expected toast is the two string resources with " Camera " between them.
		String done = screen.getString(R.string.message_loading_update_edit_chan_success_p1) + " Camera " + screen.getString(R.string.message_loading_update_edit_chan_success_p2);
		assertTrue("subscribers told", Host.idleUntil(() -> ShadowToast.showedToast(done)));
		// The notify request must carry the stored key as directorId and the current show id;
		// matching '&' on both sides of showId keeps a longer id from passing.
		assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("/webapi/producer/channel/album/admin/notify.do?directorId=alice-secret-key&") && r.contains("&showId=" + show + "&")));

		screen.findViewById(R.id.s2v_bot_delete).performClick();
		// Row 0 deletes only the picture on screen, so the show keeps its other two pictures.
		choose(0);
		assertTrue("picture deleted", Host.idleUntil(() -> server.getState().picture(picture) == null));
		assertEquals("the show keeps its other pictures", 2, server.getState().show(show).pictures.size());

		screen.findViewById(R.id.s2v_bot_delete).performClick();
		// Row 1 deletes the whole show and leaves one show on the channel; row 2 below then
		// deletes the channel itself.
		choose(1);
		assertTrue("show deleted", Host.idleUntil(() -> server.getState().show(show) == null));
		assertEquals(1, server.getState().channel(Slideshow.HOLIDAYS).shows.size());

		screen.findViewById(R.id.s2v_bot_delete).performClick();
		choose(2);
		assertTrue("channel deleted", Host.idleUntil(() -> server.getState().channel(Slideshow.HOLIDAYS) == null));
	}
}
