package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.widget.Spinner;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.fenratia.LSPServerURL;
import com.ixvavex.ChannelViewsActivity;
import com.ralranor.ModManager;
import com.utils.data.Channel;
import com.welvolia.ChannelCreationActivity;
import com.welvolia.LaunchGalleryActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The slideshow's edit bar on a channel of its owner (J12). */
@RunWith(RobolectricTestRunner.class)
public class EditBarTest {

	private static final String CITY_WALKS = "0000000000000000000000000000c002";

	private StubServer server;

	@Before
	public void startServer() throws IOException {
		Host.newDevice();
		server = new StubServer();
		server.start();
		server.pointApp();
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Alice's channel list loaded as after her login, the slideshow opened on the channel, a tap: the fourth view and its bar. */
	private ScreenSaver slideshow(String channelId) {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), ChannelViewsActivity.class).putExtra("refreshOneUser", true).putExtra("userToRefresh", "alice@example.org");
		Robolectric.buildActivity(ChannelViewsActivity.class, list).setup();
		boolean loaded = Host.idleUntil(() -> {
			DorvaDorApplication.updateListOfchannel();
			if (DorvaDorApplication.getLignechaine().size() != 3) {
				return false;
			}
			for (Channel channel : DorvaDorApplication.getLignechaine()) {
				if (channel.getId().equals(channelId)) {
					return channel.isAccepted() && !channel.isRefreshing();
				}
			}
			return false;
		});
		assertTrue(loaded);
		String idOfBD = null;
		for (Channel channel : DorvaDorApplication.getLignechaine()) {
			if (channel.getId().equals(channelId)) {
				idOfBD = channel.getIdOfBD();
			}
		}
		ScreenSaver.isStoped = true;
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		Intent play = new Intent(RuntimeEnvironment.getApplication(), Veilleur.class).putExtra("IdChannelDebut", idOfBD);
		Activity veilleur = Robolectric.buildActivity(Veilleur.class, play).setup().get();
		assertTrue(Host.idleUntil(() -> Shadows.shadowOf(veilleur).peekNextStartedActivity() != null));
		ScreenSaver screen = (ScreenSaver) Host.follow(veilleur);
		assertTrue(Host.idleUntil(() -> ModManager.getModel() != null && ModManager.getModel().getCurrentShowID() != null));
		assertEquals(channelId, ModManager.getModel().getCurrentChannel().getId());
		ModManager.getModel().performClick();
		Host.idleUntil(() -> true);
		assertTrue("edit bar shown", screen.findViewById(R.id.s2v_bot_update).isShown());
		return screen;
	}

	private static void choose(int item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
	}

	@Test
	public void editAddAndShareOpenTheirScreens() {
		ScreenSaver screen = slideshow(CITY_WALKS);
		String show = ModManager.getModel().getCurrentShowID();

		screen.findViewById(R.id.s2v_bot_edit).performClick();
		Intent edit = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, edit.getAction());
		assertTrue(edit.getDataString(), edit.getDataString().startsWith(LSPServerURL.HTTP_REQUEST_EDIT_CHANNEL + "encryptedShowId=" + show));

		screen.findViewById(R.id.s2v_bot_add).performClick();
		choose(0);
		Intent web = Shadows.shadowOf(screen).getNextStartedActivity();
		assertTrue(web.getDataString(), web.getDataString().startsWith(LSPServerURL.HTTP_REQUEST_ADD_PICTURE_DIR_BAR) && web.getDataString().contains("&encryptedChannelId=" + CITY_WALKS));

		// From the device: the picker, then the upload screen on this channel.
		screen.findViewById(R.id.s2v_bot_add).performClick();
		choose(1);
		Activity gallery = Host.follow(screen);
		assertEquals(LaunchGalleryActivity.class, gallery.getClass());
		Intent pick = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent upload = Shadows.shadowOf(gallery).getNextStartedActivity();
		assertEquals(ChannelCreationActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(CITY_WALKS, upload.getStringExtra(ChannelCreationActivity.DEFAULT_CHANNEL_ID));
		ChannelCreationActivity creation = Robolectric.buildActivity(ChannelCreationActivity.class, upload).setup().get();
		Spinner channels = (Spinner) creation.findViewById(R.id.chc_channel);
		assertTrue(Host.idleUntil(() -> channels.getCount() == 3 && channels.getSelectedItem().toString().startsWith("City walks")));

		// A public channel is shared by mail.
		screen.findViewById(R.id.s2v_bot_share).performClick();
		Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(CITY_WALKS));
	}

	@Test
	public void updateAndDeletionReachTheService() {
		ScreenSaver screen = slideshow(CITY_WALKS);

		screen.findViewById(R.id.s2v_bot_update).performClick();
		assertTrue("subscribers' update asked", Host.idleUntil(() -> server.getRequests().stream().anyMatch(r -> r.startsWith("/webapi/producer/channel/album/admin/notify.do?directorId=alice-secret-key&"))));

		screen.findViewById(R.id.s2v_bot_delete).performClick();
		choose(2);
		assertTrue("channel deleted", Host.idleUntil(() -> server.getState().channel(CITY_WALKS) == null));
	}
}
