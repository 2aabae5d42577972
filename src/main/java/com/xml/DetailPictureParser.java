/*
 * SAX handler that scans a feed of picture items and keeps the details of the item whose showId
 * and pictureId equal the ids given at construction. Child elements fill working fields (date,
 * author, description, link, source name and URL, original URL); when an item closes and matches,
 * those values are copied into the m-prefixed fields read by the getters. Text is gathered in one
 * buffer that every end tag resets.
 */
package com.xml;

import com.dorvador.DorvaDorApplication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DetailPictureParser extends DefaultHandler
{
	private static final String showIDPub = "1c553bb433109b710aa36f09aa260fee";
	
	private StringBuilder	currentBuffer	= null;
	
	private boolean in_puDate = false;
	private boolean in_showId = false;
	private boolean in_pictureId = false;
	private boolean in_item = false;
	private boolean in_description = false;
	private boolean in_link = false;
	private boolean in_showSource = false;
	private boolean in_author;
	private boolean in_original = false;
	
		
	/**
	 * Working fields are not reset between items, so a matching item that lacks, say, an author
	 * keeps the previous item's author.
	 */
	private String original = "";
	private String pDate = "";
	private String showId = "";
	private String showSourceURL = "";
	private String pictureId = "";
	private String pDescription= "";
	private String link = "";
	private String showSource = "";
	private String pauthor = "";
	
	
	
	// notre pictures
	private String mLink = "";
	private String mOriginal = "";
	private String mDescrp = "";
	private String mAuthor = "";
	private String mDate = "";
	private String mSource = "";
	private String mSourceName = "";
	
	private String mShowID;
	private String mPictID;
	
	/**
	 * showID must be non-null because it receives equals at each item end, and pictID must be
	 * non-null whenever showID matches an item.
	 */
	public DetailPictureParser(String showID, String pictID)
	{
		mShowID = showID;
		mPictID = pictID;
				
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
		if (localName.equals("pubDate")) // pubDate
		{
			in_puDate = true;
		}
		else if (localName.equals("item")) // Picture Info
		{
			in_item = true;
		}
		else if (localName.equals("showId")) // chaine Id
		{
			in_showId = true;
		}
		else if (localName.equals("showSource")) // showSource
		{
			// The URL comes from the attribute at the opening tag, while the source name is the
			// element text read at the closing tag.
			showSourceURL = atts.getValue("url");
			in_showSource = true;
		}
		else if(localName.equals("description")) // description
		{
			in_description = true;
		}
		else if(localName.equals("link")) // link
		{
			in_link = true;
		}
		else if(localName.equals("pictureId")) // pictureId
		{
			in_pictureId = true;
		}
		else if(localName.equals("author")) // author
		{
			in_author = true;
		}
		else if(localName.equals("pictureOriginal")) // pictureOriginal
		{
			// Only the url attribute is kept; the element's own text is discarded when the buffer
			// resets.
			original = atts.getValue("url");
			in_original = true; 
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("pubDate")) // pubDate
		{
			pDate = currentBuffer.toString().trim();
			in_puDate = false;
		}
		else if (localName.equals("item")) // Picture Info
		{
			if(mShowID.equals(showId) && mPictID.equals(pictureId))
			{
				mAuthor = pauthor;
				// The date is stored only in the form returned by
				// DorvaDorApplication.transformDate.
				mDate = DorvaDorApplication.transformDate(pDate);
				mDescrp = pDescription;
				mSource = showSourceURL;
				mSourceName = showSource;
				mLink = link;
				mOriginal = original;
			}
			in_item = false;		
		}
		else if (localName.equals("showId")) // chaine Id
		{
			showId = currentBuffer.toString().trim();
			in_showId = false;		
		}
		else if (localName.equals("showSource")) // source
		{
			showSource = currentBuffer.toString().trim();
			in_showSource = false;
		}
		else if(localName.equals("description")) // description
		{
			pDescription = currentBuffer.toString().trim();
			in_description = false;	
		}
		else if(localName.equals("link")) // link
		{
			link = currentBuffer.toString().trim();
			in_link = false;
		}
		else if(localName.equals("pictureId")) // pictureId
		{
			pictureId = currentBuffer.toString().trim();
			in_pictureId = false;
		}
		else if(localName.equals("author")) // author
		{
			pauthor = currentBuffer.toString().trim();
			in_author = false;
		}
		else if(localName.equals("pictureOriginal")) // pictureOriginal
		{
			in_original = false; 
		}
		currentBuffer = new StringBuilder();
	}

	public void characters(char[] ch, int start, int length)
	{
		currentBuffer.append(ch, start, length);
	}
	
	/**
	 * Drops the buffer, so this handler cannot parse another document; the getters keep working.
	 */
	public void clear()
	{		
		currentBuffer.setLength(0);
		currentBuffer = null;
	}

	public String getmDescrp() {
		return mDescrp;
	}

	public String getmAuthor() {
		return mAuthor;
	}

	public String getmDate() {
		return mDate;
	}

	public String getmSource() {
		return mSource;
	}

	public String getmLink() {
		return mLink;
	}

	public String getmOriginal() {
		return mOriginal;
	}

	public String getmSourceName() {
		return mSourceName;
	}
}
