package com.ixvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorvador.Host;
import com.dorvador.R;
import com.dorvador.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * J4 on a large screen, in a process of its own: the picture grid opens beside the channel list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelViewsActivityLargeScreenTest {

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
	@Config(qualifiers = "large")
	public void onALargeScreenTheGridOpensBesideTheList() throws InterruptedException {
		// The list opens beside it the first channel that is on when the UI thread shows the list;
		// a channel is off while its feed is fetched. Here the UI thread runs only once City walks'
		// feed is in, so which channel it finds on does not hang on the threads' timing.
		ChannelViewsActivity screen = ChannelViewsActivityTest.launch();
		for (long end = System.currentTimeMillis() + 10000; !ChannelViewsActivityTest.on(ChannelViewsActivityTest.C002) && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue(ChannelViewsActivityTest.on(ChannelViewsActivityTest.C002));
		assertTrue(Host.idleUntil(() -> ChannelViewsActivityTest.titles(screen).equals("Holidays|City walks")));

		assertTrue(Host.waitUntil(() -> ChannelViewsActivityTest.fragment(screen, R.id.detail) instanceof ListDetailFragment
				&& ChannelViewsActivityTest.loadedThumbnails(screen.findViewById(R.id.detail)) == 4));
		assertEquals("City walks", ((TextView) screen.findViewById(R.id.detail).findViewById(R.id.inf_chtitle)).getText().toString());
		assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
	}
}
