package com.dorvador.stub;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host part for tests and the start command, not app code. Android's SAX parser hands handlers
 * the local name of every element; the JDK's default one, which Robolectric leaves in place, only
 * does so when it is namespace aware. Surefire names this class in javax.xml.parsers.SAXParserFactory
 * so that the app's parsers get the local names they read, as on a device.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		delegate.setNamespaceAware(true);
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return delegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}
}
