package com.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.Host;
import com.dorvador.stub.StubServer;
import com.fenratia.LSPServerURL;
import com.utils.data.Channel;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slideshow plays from the feed saved on the storage: ChannelGetterTask saves it, ChanneLoaderTask
 * reads it back with a ScreenSaverParser and starts at the last played show and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverParserTest {

	private static final String CHANNEL = "0000000000000000000000000000c001";
	private static final String DAY_1 = "0000000000000000000000000000d011";
	private static final String DAY_2 = "0000000000000000000000000000d012";

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.newDeviceWithServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Catches: a feed not saved or not found again under the channel id, a parser that loses the
	 * show order, mixes the pictures of two shows, reads the wrong picture url or transition, or a
	 * start position that is not the saved show and picture.
	 */
	@Test
	public void savedFeedPlaysShowsInOrderFromTheLastPlayedPicture() throws Exception {
		// as ChannelGetterTask: the channel's address plus its access code
		String address = "http://" + server.getHost() + "/webapi/channel/feed.do?channelId=" + CHANNEL
				+ LSPServerURL.HTTP_REQUEST_CODE_PART + "1234";
		DorvaDorApplication.saveFileOnSDCard(new URL(address), CHANNEL + ".xml");
		assertTrue(DorvaDorApplication.isChannelSynchronized(CHANNEL));

		ScreenSaverParser parser = new ScreenSaverParser(CHANNEL);
		assertTrue(DorvaDorApplication.parseXmlFromSDCard(RuntimeEnvironment.getApplication(), parser, new Channel(CHANNEL)));

		ArrayList<String> shows = new ArrayList<String>();
		ArrayList<Couple<String, String>> names = new ArrayList<Couple<String, String>>();
		ArrayList<String> sources = new ArrayList<String>();
		parser.getListOfShows(shows, names, sources);
		assertEquals(Arrays.asList(DAY_1, DAY_2), shows);
		assertEquals("Day 2", names.get(1).getVal1());

		ArrayList<Couple<Integer, Integer>> transitions = new ArrayList<Couple<Integer, Integer>>();
		parser.getListOfTransitions(transitions);
		// fade is 0 and slide 2, with each show's duration
		assertEquals(Integer.valueOf(0), transitions.get(0).getVal1());
		assertEquals(Integer.valueOf(4000), transitions.get(0).getVal2());
		assertEquals(Integer.valueOf(2), transitions.get(1).getVal1());
		assertEquals(Integer.valueOf(5000), transitions.get(1).getVal2());

		ArrayList<ArrayList<Couple<String, String>>> pictures = new ArrayList<ArrayList<Couple<String, String>>>();
		assertEquals(1, parser.getPictures(pictures, DAY_2));
		assertEquals(3, pictures.get(0).size());
		assertEquals(2, pictures.get(1).size());
		String pics = "http://" + server.getHost() + "/pics/";
		assertEquals(pics + "large/0000000000000000000000000000e122.png", pictures.get(1).get(1).getVal1());
		assertEquals(pics + "original/0000000000000000000000000000e122.png", pictures.get(1).get(1).getVal2());

		ArrayList<ArrayList<String>> titles = new ArrayList<ArrayList<String>>();
		parser.getPicturesName(titles);
		assertEquals(Arrays.asList("Market", "Lighthouse"), titles.get(1));

		ArrayList<ArrayList<String>> ids = new ArrayList<ArrayList<String>>();
		assertEquals(1, parser.getPicturePosition(ids, DAY_2, "0000000000000000000000000000e122"));
	}
}
