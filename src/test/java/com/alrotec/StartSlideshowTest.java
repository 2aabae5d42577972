/*
 * Covers the ways a slideshow starts and Veilleur's gate in front of it. The list's launch menu
 * plays every accepted channel. A login replaces the anonymous account and the list reloads before
 * launch. A grid cell or a channel's play button in the detail view starts at that picture or
 * channel. When no channel can play, a dialog leads back to the list. Launch empties the session
 * comments. setUp builds the host and its server; each test opens the list itself.
 */
package com.alrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.R;
import com.ixvavex.ChannelViewsActivity;
import com.lanretra.Commentary;
import com.lanretra.SerializationCommentary;
import com.ralranor.ModManager;
import com.selvevia.RegistrationEndActivity;
import com.utils.data.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J6: the slideshow started from the channel list, through Veilleur's power and channel gate. */
@RunWith(RobolectricTestRunner.class)
public class StartSlideshowTest {

	private Slideshow host;

	@Before
	public void setUp() throws Exception {
		host = new Slideshow();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void launchMenuPlaysEveryAcceptedChannelFromItsFirstPicture() {
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		host.slideshow(list);
		// Two channels, because the host cleared Holidays' access code and both seeded channels
		// are then accepted.
		assertEquals(2, ModManager.getModel().getList_of_channel().size());
		assertEquals(Arrays.asList("Beach", "Harbour", "Sunset", "Market", "Lighthouse"), Slideshow.watch(30000).subList(0, 5));
		// Passes only once no thread of class com.ralranor.ChanneLoaderTask is still alive.
		assertTrue("the channel loads' threads end", Host.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().equals("com.ralranor.ChanneLoaderTask"))));
	}

	/** Logged in from the anonymous start: the login replaces the account and reloads the list; Launch plays alice's three channels. */
	@Test
	public void afterLoginLaunchPlaysTheAccountsChannels() {
		// The one-time password for the seeded account is taken from the server state before any
		// login.
		String password = host.server.getState().sendPassword("alice@example.org", null, null).oneTimePassword;
		// Runs first so the login starts from the anonymous start; the list it returns is replaced
		// by the one the login opens.
		host.channelList();
		RegistrationEndActivity login = Robolectric.buildActivity(RegistrationEndActivity.class).setup().get();
		((EditText) login.findViewById(R.id.reg_email)).setText("alice@example.org");
		((EditText) login.findViewById(R.id.reg_mdp)).setText(password);
		login.findViewById(R.id.reg_suivant).performClick();
		// Polls until the login screen finishes before following the activity it started.
		assertTrue(Host.idleUntil(() -> login.isFinishing()));
		Activity list = host.follow(login);
		// the list shows alice's channels once their feeds are saved
		assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("Mountains")
				&& DorvaDorApplication.isChannelSynchronized(Slideshow.HOLIDAYS) && DorvaDorApplication.isChannelSynchronized(Slideshow.CITY_WALKS)
				&& DorvaDorApplication.isChannelSynchronized("0000000000000000000000000000c003")));
		// Launch happens only after all three feeds are saved, so the slideshow sees every
		// channel.
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		host.slideshow(list);
		assertEquals(3, ModManager.getModel().getList_of_channel().size());
		// 60 s must reach at least the first picture of each of the three channels.
		assertTrue(Slideshow.watch(60000).containsAll(Arrays.asList("Beach", "Square", "Peak")));
	}

	@Test
	public void gridCellStartsAtThatPicture() {
		Activity list = host.channelList();
		((ChannelViewsActivity) list).showDetailFragment(DorvaDorApplication.getLignechaine(), 0);
		Activity detail = host.follow(list);
		List<View> cells = new ArrayList<View>();
		// The list is cleared and refilled on each poll, so it ends with one pass's cells. Five
		// cells are the five Holidays pictures.
		Slideshow.playUntil(() -> {
			cells.clear();
			gridCells(detail.getWindow().getDecorView(), cells);
			return cells.size() >= 5;
		}, 10000);
		((View) cells.get(1).getParent()).performClick();
		host.slideshow(detail);
		assertEquals("Holidays", ModManager.getModel().getCurrentChannel().getTitle());
		assertEquals("Day 1 / Harbour", Slideshow.current());
	}

	@Test
	public void playButtonStartsThatChannel() {
		// Index 1 is City walks.
		Activity list = host.channelList();
		((ChannelViewsActivity) list).showDetailFragment(DorvaDorApplication.getLignechaine(), 1);
		Activity detail = host.follow(list);
		// Waits up to 10 s for the play header button to exist before clicking it.
		Slideshow.playUntil(() -> detail.findViewById(R.id.hedaer_play) != null, 10000);
		detail.findViewById(R.id.hedaer_play).performClick();
		host.slideshow(detail);
		assertEquals("City walks", ModManager.getModel().getCurrentChannel().getTitle());
		assertEquals("Old town / Square", Slideshow.current());
	}

	@Test
	public void noPlayableChannelGivesTheDialogAndBackToTheList() throws Exception {
		// The first host is closed and a new one made, because its constructor clears Holidays'
		// code. Setting the code again and unsubscribing City walks leaves no accepted channel.
		host.close();
		host = new Slideshow();
		host.server.getState().channel(Slideshow.HOLIDAYS).code = "1234";
		host.server.getState().unsubscribe("anonymous@device.invalid", Slideshow.CITY_WALKS);
		Activity list = host.channelList();
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		Activity veilleur = host.follow(list);
		// slideshow() is not used here, since Veilleur stops at its dialog and no ScreenSaver
		// starts.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(veilleur.getString(R.string.info_dialog_nochan), Shadows.shadowOf(dialog).getMessage().toString());
		// The positive button sends Veilleur back to ChannelViewsActivity and finishes it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(ChannelViewsActivity.class.getName(), Shadows.shadowOf(veilleur).getNextStartedActivity().getComponent().getClassName());
		assertTrue(veilleur.isFinishing());
	}

	@Test
	public void aNewLaunchEmptiesTheSessionCommentsAndKeepsTheReceivedOnes() {
		Activity list = host.channelList();
		ArrayList<Commentary> one = new ArrayList<Commentary>();
		one.add(new Commentary(" ", "Old remark", "me", null, 10, 10, Slideshow.HOLIDAYS, "0000000000000000000000000000d011", "0000000000000000000000000000e111"));
		// The same comment is stored twice, once with the true flag and once without. The launch
		// must empty only the first store.
		SerializationCommentary.seralization(one, list, true);
		SerializationCommentary.seralization(one, list);
		list.onOptionsItemSelected(new RoboMenuItem(Menu.NONE));
		host.slideshow(list);
		assertTrue(SerializationCommentary.deserialiser(list, true).isEmpty());
		assertEquals(1, SerializationCommentary.deserialiser(list).size());
	}

	/**
	 * Depth-first over the view tree, adding every view whose id is 69 in tree order, so cells
	 * keep their on-screen order.
	 */
	private static void gridCells(View view, List<View> cells) {
		if (view.getId() == 69) {
			cells.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				gridCells(((ViewGroup) view).getChildAt(i), cells);
			}
		}
	}
}
