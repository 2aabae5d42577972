package com.evsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrotec.Veilleur;
import com.brasazo.BrasaZo;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.LaunchPlayer;
import com.dorvador.R;
import com.dorvador.stub.StubServer;
import com.seldario.Option;
import com.utils.data.Channel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

	private static final String HOLIDAYS = "0000000000000000000000000000c001";
	private static final String CITY_WALKS = "0000000000000000000000000000c002";

	@Test
	public void opensWithTheSeededChannelsAndDoesWhatItsMenusSay() throws Exception {
		Host.newDevice();
		StubServer server = new StubServer();
		server.start();
		try {
			server.pointApp();
			// The first start makes the anonymous account; the list then loads its channels itself.
			Robolectric.buildActivity(LaunchPlayer.class).setup();
			ChannelList list = Robolectric.buildActivity(ChannelList.class,
					new Intent(RuntimeEnvironment.getApplication(), ChannelList.class)).setup().get();
			ShadowActivity shadow = Shadows.shadowOf(list);
			ListView rows = list.getListView();
			assertTrue(Host.idleUntil(() -> !ChannelList.refresh_encours && rows.getChildCount() == 3));
			String shown = Host.texts(rows);
			assertTrue(shown, shown.contains("Holidays") && shown.contains("City walks"));
			// The public channel is accepted and its feed fetched; the coded one waits for its code.
			assertTrue(server.getRequests().contains("/webapi/channel/feed.do?channelId=" + CITY_WALKS));
			Channel holidays = channel(HOLIDAYS);
			assertFalse(holidays.isAccepted());

			// A tap on an accepted channel starts the slideshow there.
			int cityRow = DorvaDorApplication.getLignechaine().indexOf(channel(CITY_WALKS));
			rows.performItemClick(rows.getChildAt(cityRow), cityRow, cityRow);
			Intent slideshow = shadow.getNextStartedActivity();
			assertEquals(Veilleur.class.getName(), slideshow.getComponent().getClassName());
			assertEquals(channel(CITY_WALKS).getIdOfBD(), slideshow.getStringExtra("IdChannelDebut"));

			// Context menu on the coded channel: details, then activate asks for the code, which then opens its feed.
			int holidaysRow = DorvaDorApplication.getLignechaine().indexOf(holidays);
			rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(holidaysRow), holidaysRow, holidaysRow);
			list.onContextItemSelected(new RoboMenuItem(2));
			AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Holidays", ((TextView) details.findViewById(R.id.cdet_title)).getText().toString());
			details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			list.onContextItemSelected(new RoboMenuItem(7));
			AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) code.findViewById(R.id.code_text)).setText("1234");
			code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Host.idleUntil(() -> !ChannelList.refresh_encours));
			assertTrue(channel(HOLIDAYS).isAccepted());
			assertTrue(server.getRequests().contains("/webapi/channel/feed.do?channelId=" + HOLIDAYS + "&code=1234"));

			// The footer row opens the add-channel dialog.
			ViewGroup footer = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
			footer.performClick();
			AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(list.getString(R.string.subscribpubchannel), add.getListView().getAdapter().getItem(0));

			// Action bar: home opens browsing mode, settings, then refresh, which asks the server for the account's channels again.
			ViewGroup bar = (ViewGroup) list.findViewById(R.id.actionbar);
			bar.getChildAt(0).performClick();
			assertEquals(BrasaZo.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
			bar.getChildAt(2).performClick();
			assertEquals(Option.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
			server.clearRequests();
			bar.getChildAt(3).performClick();
			assertTrue(Host.idleUntil(() -> !ChannelList.refresh_encours));
			assertTrue(server.getRequests().get(0).startsWith("/spectator/channel/get.do?e=anonymous%40device.invalid"));

			// Context menu "delete" on the public channel: unsubscribed on the server, gone from the list.
			cityRow = DorvaDorApplication.getLignechaine().indexOf(channel(CITY_WALKS));
			rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(cityRow), cityRow, cityRow);
			list.onContextItemSelected(new RoboMenuItem(4));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Host.idleUntil(() -> rows.getChildCount() == 2
					&& server.getRequests().stream().anyMatch(r -> r.startsWith("/spectator/channel/remove.do?e=anonymous%40device.invalid&k=anonymous-trial-account&i=" + CITY_WALKS))));

			// Menu "channel overview": browsing mode with the accepted channels, in place of the list.
			shadow.clickMenuItem(1);
			Intent browsing = shadow.getNextStartedActivity();
			assertEquals(BrasaZo.class.getName(), browsing.getComponent().getClassName());
			assertEquals(1, ((ArrayList<?>) browsing.getSerializableExtra(BrasaZo.LIST_OF_IMAGES)).size());
			assertTrue(list.isFinishing());
		} finally {
			server.stop();
		}
	}

	private static Channel channel(String id) {
		for (Channel chan : DorvaDorApplication.getLignechaine()) {
			if (chan.getId().equals(id)) {
				return chan;
			}
		}
		throw new AssertionError("no channel " + id);
	}
}
