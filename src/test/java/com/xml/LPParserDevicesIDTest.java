package com.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Live play: the director's device asks the server for the devices to play on (notes E18) and
 * sends each of them a message.
 */
public class LPParserDevicesIDTest {

	/**
	 * Catches: an id kept with its one-character prefix, the director's own device not left out
	 * (it would send the live play to itself), or a list that keeps the ids of an earlier request.
	 */
	@Test
	public void devicesLoseTheirPrefixAndTheDirectorsOwnDeviceIsLeftOut() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<devices>\n"
				+ "  <device>aTABLET-1</device>\n"
				+ "  <device>aDIRECTOR</device>\n"
				+ "  <device> aPHONE-2 </device>\n"
				+ "</devices>\n";
		ArrayList<String> devices = new ArrayList<String>(Arrays.asList("OLD"));

		// as ScreenSaver.getDevicesID
		LPParserDevicesID parser = new LPParserDevicesID(devices, "DIRECTOR");
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(parser);
		xr.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		parser.clear();

		assertEquals(Arrays.asList("TABLET-1", "PHONE-2"), devices);
	}
}
