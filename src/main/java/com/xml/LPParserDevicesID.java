/*
 * SAX handler that fills a caller-supplied list with the text of each device element, minus its
 * first character, leaving out any entry equal to the director device.
 */
package com.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LPParserDevicesID extends DefaultHandler
{
	private StringBuilder currentBuffer = null;

	private boolean in_Devices = false;
	private boolean in_DevicesID = false;

	private String mDirectorDevice;

	private ArrayList<String> mListOfDevices;

	public LPParserDevicesID(ArrayList<String> listOfDevices, String directorDevice)
	{
		// The caller's list is emptied here at construction and then filled in place during
		// parsing.
		mListOfDevices = listOfDevices;
        mListOfDevices.clear();

        mDirectorDevice = directorDevice;
		currentBuffer = new StringBuilder();
	}

	public void startDocument() throws SAXException
	{		
	}

	public void endDocument() throws SAXException
	{
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("devices")) // Debut Devices d'un user
		{
			in_Devices = true;
		}
		else if (localName.equals("device")) // Device
		{
			in_DevicesID = true;
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("devices")) // Fin Devices d'un user
		{
			in_Devices = false;
		}
		else if (localName.equals("device")) // Device
		{
            // After trimming, the first character is dropped, so text ' d42 ' becomes '42'; device
            // text must keep at least one character after trimming, or substring throws.
            String temp = currentBuffer.toString().trim().substring(1);
            // directorDevice must be non-null; every device equal to it, repeats included, is
            // skipped, while other duplicates are all added.
            if(!mDirectorDevice.equals(temp))
			    this.mListOfDevices.add(temp);
			in_DevicesID = false;
		}
		currentBuffer = new StringBuilder();
	}

	public void characters(char[] ch, int start, int length)
	{
		currentBuffer.append(ch, start, length);
	}

    public void clear()
    {
        currentBuffer.setLength(0);
        currentBuffer = null;
    }

}
