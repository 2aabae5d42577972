/*
 * Covers the public channel directory opened from the channel list: listing, details and menu, and
 * subscribing from a directory row or from a browsable link. It also covers choosing among several
 * accounts and playing a newly subscribed channel through to the slideshow. Helpers chain the
 * screens: channelList launches the app and waits for City walks, publicChannels opens the "+"
 * dialog's first choice and waits for Mountains, and subscribe taps a row, confirms and follows
 * back to the list. Checks read the StubServer's logged paths and account state,
 * DorvaDorApplication's channel list, and view text gathered by Host.texts.
 */
package com.jallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.alrotec.ScreenSaver;
import com.alrotec.Veilleur;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.fenratia.LSPServerURL;
import com.ixvavex.ChannelAbstractActivity;
import com.ixvavex.ChannelDetailViewActivity;
import com.ixvavex.ChannelViewsActivity;
import com.lanretra.Listcommentary;
import com.seldario.Option;
import com.selvevia.ViewUserActivity;
import com.utils.data.Channel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Public channels (JallaNixActivity): the directory reached from the channel list's "+" dialog,
 * subscribing from it or from a link, against the stand-in web service.
 */
@RunWith(RobolectricTestRunner.class)
public class JallaNixActivityTest {

	/**
	 * The device's account; in the add.do query its "@" is sent as "%40".
	 */
	private static final String ANONYMOUS = "anonymous@device.invalid";
	private static final String CITY_WALKS = "0000000000000000000000000000c002";
	private static final String MOUNTAINS = "0000000000000000000000000000c003";

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theDirectoryListsThePublicChannelsWithDetailsAndMenu() {
		JallaNixActivity screen = publicChannels(channelList());
		String shown = texts(screen);
		assertTrue(shown, shown.contains("City walks") && shown.contains("Mountains") && shown.contains("Walks in the hills"));
		// Holidays is not public, so the directory must not list it.
		assertFalse(shown, shown.contains("Holidays"));

		// long press: the channel's details
		ListView rows = screen.findViewById(R.id.listView);
		View row = row(rows, "Mountains");
		int position = rows.getPositionForView(row);
		// The long-click listener is called directly, with the row's position passed as both
		// position and id.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, position);
		String details = Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(details, details.contains("Mountains") && details.contains("Walks in the hills") && details.contains(" alice@example.org"));

		// menu: refresh asks the directory again; the others open their screens
		RoboMenu menu = new RoboMenu(screen);
		// A RoboMenu stands in for the real options menu; onCreateOptionsMenu fills it so items
		// can be found by id.
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(3));
		// Item 3 refreshes the list: get.do then counts 2 (the first load plus the refresh), and
		// the list is shown again.
		assertTrue(Host.idleUntil(() -> directoryRequests() == 2 && rows.getVisibility() == View.VISIBLE));
		// next() consumes each started intent, so each check sees only the screen its own item
		// opened.
		assertEquals(ViewUserActivity.class.getName(), next(screen, menu, 2));
		assertEquals(Option.class.getName(), next(screen, menu, 4));
		assertEquals(Listcommentary.class.getName(), next(screen, menu, 5));
		assertEquals(ChannelViewsActivity.class.getName(), next(screen, menu, 1));
		// Item 1 goes back to the channel list and finishes the directory.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aSubscribedChannelSyncsOnTheChannelListAndPlays() {
		JallaNixActivity screen = publicChannels(channelList());
		ChannelViewsActivity list = subscribe(screen, "Mountains");
		// The subscription request carries the channel id, the account key and the escaped email.
		assertTrue(server.getRequests().contains("/spectator/channel/add.do?i=" + MOUNTAINS + "&k=anonymous-trial-account&e=" + ANONYMOUS.replace("@", "%40")));
		assertTrue(server.getState().channelsOf(ANONYMOUS).contains(server.getState().channel(MOUNTAINS)));
		// the feed is saved before the channel is on; a row bound while it was off only toasts
		ListView rows = list.findViewById(R.id.list);
		// The feed is saved before the channel is accepted, so the test waits for both and reads
		// the accepted flag from the row's bound data.
		assertTrue(Host.idleUntil(() -> {
			if (!DorvaDorApplication.isChannelSynchronized(MOUNTAINS) || !texts(list).contains("Mountains")) {
				return false;
			}
			View row = row(rows, "Mountains");
			// The row's tag is the adapter's channel list; the entry at the row's position is the
			// channel this row was bound to.
			return ((ArrayList<Channel>) row.getTag()).get(rows.getPositionForView(row)).isAccepted();
		}));

		// plays it: its row, then the play button of its details
		row(rows, "Mountains").performClick();
		Activity detail = Host.follow(list);
		assertEquals(ChannelDetailViewActivity.class, detail.getClass());
		Host.idleUntil(() -> detail.findViewById(R.id.hedaer_play) != null);
		detail.findViewById(R.id.hedaer_play).performClick();
		// the device is on mains power
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		Activity veilleur = Host.follow(detail);
		assertEquals(Veilleur.class, veilleur.getClass());
		assertTrue(Host.idleUntil(() -> Shadows.shadowOf(veilleur).peekNextStartedActivity() != null));
		Intent slideshow = Shadows.shadowOf(veilleur).getNextStartedActivity();
		assertEquals(ScreenSaver.class.getName(), slideshow.getComponent().getClassName());
		// The slideshow starts at the database id stored for this channel under the anonymous
		// account.
		assertEquals(DataGetter.getInstance().getID(MOUNTAINS, ANONYMOUS), slideshow.getStringExtra("IdChannelDebut"));
	}

	@Test
	public void aSubscriptionTheServiceCannotTakeShowsTheListAgain() {
		JallaNixActivity screen = publicChannels(channelList());
		ListView rows = screen.findViewById(R.id.listView);
		View row = row(rows, "Mountains");
		// Stopping the server before the tap makes the subscription request fail after
		// confirmation.
		server.stop();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// On failure the directory list comes back and the progress bar is hidden, with a
		// no-connection toast.
		assertTrue(Host.idleUntil(() -> rows.getVisibility() == View.VISIBLE
				&& screen.findViewById(R.id.ProgressBar).getVisibility() == View.GONE));
		assertEquals(screen.getString(R.string.info_dialog_noIntenert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChannelTheAccountHasStaysOneRow() {
		JallaNixActivity screen = publicChannels(channelList());
		ChannelViewsActivity list = subscribe(screen, "City walks");
		assertTrue(Host.idleUntil(() -> texts(list).contains("City walks")));
		String shown = texts(list);
		// Equal first and last index means the title appears once in the list's text.
		assertEquals(shown, shown.indexOf("City walks"), shown.lastIndexOf("City walks"));
		int rows = 0;
		// Counts entries in the app's list with City walks' id: subscribing again must not add a
		// second one.
		for (Channel channel : DorvaDorApplication.getLignechaine()) {
			if (channel.getId().equals(CITY_WALKS)) {
				rows++;
			}
		}
		assertEquals(1, rows);
	}

	@Test
	public void withSeveralActiveAccountsTheChosenOneSubscribes() {
		// Bob exists on the server, and both alice and bob are saved as users on the device, so
		// confirming asks which account to use.
		server.getState().addAccount("bob@example.org", "bob-secret-key");
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "");
		DataGetter.getInstance().enreg_user("bob@example.org", "bob-secret-key", "");
		JallaNixActivity screen = publicChannels(channelList());
		ListView rows = screen.findViewById(R.id.listView);
		View row = row(rows, "Mountains");
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The account picker replaces the confirm dialog; the test waits for a different latest
		// dialog.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker is clicked by the index of bob's label, not a fixed position, so item order
		// does not matter.
		int bob = Arrays.asList(Shadows.shadowOf(picker).getItems()).indexOf("bob@example.org");
		Shadows.shadowOf(picker).clickOnItem(bob);
		assertTrue(Host.idleUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null));
		assertTrue(server.getState().channelsOf("bob@example.org").contains(server.getState().channel(MOUNTAINS)));
	}

	@Test
	public void aLinkWithAChannelIdSubscribesToIt() {
		// The channel list is set up first, so the app has an account before the link arrives.
		channelList();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LSPServerURL.HTTP_REQUEST_DIFFUSE_PUBLIC_CHANNEL + MOUNTAINS));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving the implicit intent proves the browsable link is routed to this activity.
		assertEquals(JallaNixActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// The explicit class lets Robolectric build the activity with the link's data.
		link.setClassName(RuntimeEnvironment.getApplication(), JallaNixActivity.class.getName());
		JallaNixActivity screen = Robolectric.buildActivity(JallaNixActivity.class, link).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null));
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(screen);
		assertTrue(Host.idleUntil(() -> DorvaDorApplication.isChannelSynchronized(MOUNTAINS) && texts(list).contains("Mountains")));
		// Subscribing from a link never loads the directory: no get.do request is logged.
		assertEquals(0, directoryRequests());
	}

	/** The channel list of the start, once its first sync shows the account's channels. */
	private ChannelViewsActivity channelList() {
		Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
		// The launcher opens the channel list, and Host.follow returns that started activity.
		ChannelViewsActivity list = (ChannelViewsActivity) Host.follow(launcher);
		assertTrue(Host.idleUntil(() -> texts(list).contains("City walks")));
		return list;
	}

	/** The "+" dialog's first choice, followed to the loaded directory. */
	private JallaNixActivity publicChannels(ChannelViewsActivity list) {
		// Menu.FIRST + 6 opens the "+" dialog; item 0 is the public directory.
		Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 6);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		JallaNixActivity screen = (JallaNixActivity) Host.follow(list);
		assertTrue(Host.idleUntil(() -> texts(screen).contains("Mountains")));
		return screen;
	}

	/** Taps the titled row, confirms, and follows back to the channel list. */
	private ChannelViewsActivity subscribe(JallaNixActivity screen, String title) {
		ListView rows = screen.findViewById(R.id.listView);
		View row = row(rows, title);
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until a screen has been started, since the subscription runs in the background
		// before returning to the list.
		assertTrue(Host.idleUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null));
		return (ChannelViewsActivity) Host.follow(screen);
	}

	/** The class of the screen the menu item opens. */
	private static String next(JallaNixActivity screen, RoboMenu menu, int id) {
		screen.onOptionsItemSelected(menu.findItem(id));
		// Consumes the started intent, so later calls see only the next one.
		return Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private int directoryRequests() {
		int count = 0;
		for (String request : server.getRequests()) {
			// Only directory loads count; feed, add and picture requests are ignored.
			if (request.startsWith("/webapi/channel/get.do")) {
				count++;
			}
		}
		return count;
	}

	private static View row(ListView rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The title must be the first text in the row, followed by a newline, so a title that
			// only begins another title does not match.
			if (Host.texts(rows.getChildAt(i)).startsWith(title + "\n")) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title + " in " + Host.texts(rows));
	}

	private static String texts(Activity activity) {
		// Gathers the text of every view in the activity's window.
		return Host.texts(activity.getWindow().getDecorView());
	}
}
