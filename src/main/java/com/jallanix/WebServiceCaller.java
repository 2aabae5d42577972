/*
 * Fetches the list of public channels from the server and parses the XML reply, handing the result
 * to a caller-supplied callback. A single shared instance is reached through getInstance. Each
 * call to parse starts its own thread, which issues an HTTP GET, feeds the response body to a SAX
 * reader with the channel parser as its content handler, and reports either the parsed list or
 * null.
 */
package com.jallanix;

import com.dorlelor.LSPHttpClient;
import com.fenratia.LSPServerURL;
import com.utils.Log;
import com.xml.SubscribePublicChannelParser;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WebServiceCaller {
	/**
	 * Set by the private constructor the first time getInstance finds it empty.
	 */
	private static WebServiceCaller instance = null;

	/**
	 * The constructor publishes itself into the static field, so getInstance only has to create
	 * the object and read the field back.
	 */
	private WebServiceCaller() {
		WebServiceCaller.instance = this;
	}

	public static WebServiceCaller getInstance() {
		if (WebServiceCaller.instance == null) {
			new WebServiceCaller();
		}

		return WebServiceCaller.instance;
	}

	/**
	 * Returns at once; the callback runs on the new worker thread, not the caller's thread, with
	 * the parsed list on success or null on any exception.
	 */
	public void parse(final SubscriberRespone res) {
		new Thread(new Runnable() {
			public void run() {
				HttpClient httpCient = LSPHttpClient.getInstance().getHttpClient();

				// Prepare to parse the XML response
				try {
					String url = LSPServerURL.HTTP_REQUEST_LIST_PUBLIC_CHANNEL;
					SubscribePublicChannelParser parser = new SubscribePublicChannelParser();

					Log.e("tag", "address subscribechaine : " + url);

					HttpGet httget = new HttpGet(url);

					HttpResponse response = httpCient.execute(httget);

					HttpEntity entity = response.getEntity();

					SAXParserFactory spf = SAXParserFactory.newInstance();

					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Do not resolve external entities from the downloaded document
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						e.printStackTrace();
					}
					// The parser collects channels as SAX events arrive during xr.parse.
					xr.setContentHandler(parser);
					InputSource source = new InputSource(entity.getContent());
					xr.parse(source);
					// The list is handed to the callback before clear is called on the parser.
					res.channelLoaded(parser.getListOfChannel());
					parser.clear();
				} catch (UnknownHostException e) {
					res.channelLoaded(null);
					e.printStackTrace();
				} catch (IOException e) {
					res.channelLoaded(null);
					e.printStackTrace();
				} catch (ParseException e) {
					res.channelLoaded(null);
					e.printStackTrace();
				} catch (Exception e) {
					res.channelLoaded(null);
					e.printStackTrace();
				} finally {
					// Runs on both success and failure paths, closing the connection manager of
					// the shared client obtained above.
					httpCient.getConnectionManager().shutdown();
				}
			}
		}).start();

	}
}
