package com.dorvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.database.DataGetter;
import com.dorvador.stub.ServerState;
import com.dorvador.stub.StubServer;
import com.utils.data.DataChannelsListParser;
import com.utils.data.DataListChannels;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * transformDate and compareDate on the dates the app hands them: the server's lastBuildDate of a
 * channel (ParserChaineHandler) and the app's own last-played dates (DataGetter.getLastPlayedChannel).
 */
@RunWith(RobolectricTestRunner.class)
public class DorvaDorApplicationDatesTest {

	private static final String HOLIDAYS = "0000000000000000000000000000c001";
	private static final String CITY_WALKS = "0000000000000000000000000000c002";

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
		DataGetter.getInstance().enreg_user("alice@example.org", "alice-secret-key", "Alice");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private DataListChannels refreshChannelList() {
		return (DataListChannels) new DataChannelsListParser(RuntimeEnvironment.getApplication(), DataGetter.getInstance().getUser()).parser();
	}

	/**
	 * Catches: a server date transformDate cannot read (the channel would never be rewritten
	 * again), or a compareDate that says "later" for the same date (every refresh would rewrite
	 * every channel and fetch its feed again).
	 */
	@Test
	public void storedChannelIsRewrittenOnlyWhenItsLastBuildDateMovedOn() {
		// new channels are stored
		assertTrue(refreshChannelList().getListOfChannelToUpdate().contains(CITY_WALKS));

		assertEquals(Collections.emptyList(), refreshChannelList().getListOfChannelToUpdate());

		ServerState state = server.getState();
		state.touch(state.channel(CITY_WALKS));
		// Holidays has an access code: it stays unaccepted, so it is not rewritten either way
		assertEquals(Arrays.asList(CITY_WALKS), refreshChannelList().getListOfChannelToUpdate());
	}

	/**
	 * Catches: the app's own form ("ddd, " and toGMTString, written by AModule.saveLastPlayed) not
	 * read, or compareDate the wrong way round: the slideshow would resume the channel of whichever
	 * row comes last instead of the one played last.
	 */
	@Test
	@SuppressWarnings("deprecation")
	public void lastPlayedChannelIsTheOneOfTheLatestDate() {
		ServerState state = server.getState();
		state.addAccount("bob@example.org", "bob-secret-key");
		state.subscribe("bob@example.org", CITY_WALKS);
		DataGetter.getInstance().enreg_user("bob@example.org", "bob-secret-key", "Bob");
		refreshChannelList();

		long now = System.currentTimeMillis();
		// alice's row first, played a minute after bob's
		DataGetter.getInstance().updateOrInsertLastPlayedChannel("alice-secret-key", HOLIDAYS, "ddd, " + new Date(now + 60000).toGMTString());
		DataGetter.getInstance().updateOrInsertLastPlayedChannel("bob-secret-key", CITY_WALKS, "ddd, " + new Date(now).toGMTString());

		String expected = DataGetter.getInstance().getID(HOLIDAYS, "alice@example.org");
		assertNotNull(expected);
		assertEquals(expected, DataGetter.getInstance().getLastPlayedChannel());
	}
}
