/*
 * SAX handler that walks a feed of picture items and collects, for each item, its thumbnail URL
 * and a (pictureId, showId) pair, while finding where the item matching the requested show and
 * picture sits. Element text accumulates in one buffer that every end tag resets, and child
 * elements fill the id and URL fields before the enclosing item closes and records them. Results
 * are copied out with getThumbnails and getIDs after parsing; clear drops the lists, so neither
 * getter may be used afterwards.
 */
package com.xml;

import com.dorvador.Couple;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BrasaZoParser extends DefaultHandler
{
	private static final String showIDPub = "1c553bb433109b710aa36f09aa260fee";
	
	/**
	 * Text of the element being read; characters appends to it and every endElement replaces it,
	 * so each closing tag sees only the text since the previous closing tag.
	 */
	private StringBuilder	currentBuffer	= null;
	
	private boolean in_lastBuildDate = false;
	private boolean in_showId = false;
	private boolean in_showName = false;
	
	private boolean in_pictureId = false;
	private boolean in_item = false;
	private boolean in_showIcon = false;
	private boolean in_pictTitle = false;
	private boolean in_description = false;
	private boolean in_link = false;
	private boolean in_showSource = false;
	
		
	private String lastBuildDate = "";
	private String showId = "";
	private String showIcon = "";
	private String showName = "";
	private String pictureId = "";
	
	private String urlN = "";
	private String urlL = "";
	private String urlT = "";
	
	private String picTitle = "";
	private String pDescription = "";
	private String link = "";
	private String showSource = "";
		
	private String mShowID;
	private String mPictureID;
	
	
	/**
	 * compteur counts items that did not match; thumbnailPos keeps its value from the last match
	 * and stays 0 when nothing matches.
	 */
	private int compteur = 0;
	private int thumbnailPos = 0;
	
	
	// URL des pictures
	private ArrayList<String> listOfThumbnails;
	/**
	 * Pairs hold pictureId first and showId second, in item order, parallel to the thumbnail list.
	 */
	private ArrayList<Couple<String,String>> listOfID;
	
	
	public BrasaZoParser(String showID, String pictID)
	{
		mShowID = showID;
		mPictureID = pictID;
		
		currentBuffer = new StringBuilder();
		
		// List des URLs des pictures
		listOfThumbnails = new ArrayList<String>();
        listOfID = new ArrayList<Couple<String,String>>();
	}

	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("lastBuildDate")) // chaine info
		{
			in_lastBuildDate = true;
		}
		else if (localName.equals("item")) // Picture Info
		{
			in_item = true;
		}
		else if (localName.equals("showId")) // chaine Id
		{
			in_showId = true;
		}
		else if (localName.equals("showIcon")) // chaine Icon
		{
			showIcon = atts.getValue("url");
			in_showIcon = true;
		}
		else if (localName.equals("showName")) // chaine Name
		{
			in_showName = true;			
		}
		else if (localName.equals("showSource")) // showSource
		{
			in_showSource = true;
		}
		else if(localName.equals("description")) // description
		{
			in_description = true;
		}
		else if(localName.equals("title")) // titre
		{
			in_pictTitle = true;			
		}
		else if(localName.equals("link")) // link
		{
			in_link = true;
		}
		else if(localName.equals("pictureId")) // pictureId
		{
			in_pictureId = true;
		}
		else if(localName.equals("content")) // Content d'une photo
		{
			// Any isDefault attribute, whatever its value, marks the normal-size URL; a content
			// element without it sets the large one.
			String attrValue = atts.getValue("isDefault");
			if(attrValue != null)
				urlN = atts.getValue("url"); // Normal size
			else
				urlL = atts.getValue("url"); // Large size
		}
		else if(localName.equals("thumbnail")) // thumbnail
		{	
			urlT = atts.getValue("url"); // Thumbnail size	
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("lastBuildDate")) // chaine info
		{
			in_lastBuildDate = false;
		}
		else if (localName.equals("item")) // Picture Info
		{
			// Id and URL fields are not reset between items, so an item lacking a thumbnail or an
			// id repeats the previous item's value.
			listOfThumbnails.add(urlT);	
			listOfID.add(new Couple<String,String>(pictureId,showId));
			
			// Example: items A, B and C with B matching give compteur 1 at A, thumbnailPos 1 at B
			// and compteur 2 at C; the position equals B's index because a match does not advance
			// the counter.
			if(showId.equals(mShowID) && pictureId.equals(mPictureID)) // calculer la position de la vignette de l'image
				thumbnailPos = compteur;
			else
				compteur++;
			
			in_item = false;			
		}
		else if (localName.equals("showId")) // chaine Id
		{
			showId = currentBuffer.toString().trim();
			in_showId = false;			
		}
		else if (localName.equals("showName")) // chaine Name
		{
			showName = currentBuffer.toString().trim();
			in_showName = false;			
		}
		else if (localName.equals("showSource")) // showSource
		{
			showSource = currentBuffer.toString().trim();
			in_showSource = false;
		}
		else if(localName.equals("description")) // description
		{
			pDescription = currentBuffer.toString().trim();
			in_description = false;	
		}
		else if(localName.equals("title")) // titre
		{
			picTitle = currentBuffer.toString().trim();
			in_pictTitle = false;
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
		currentBuffer = new StringBuilder();
	}

	public void characters(char[] ch, int start, int length)
	{
		currentBuffer.append(ch, start, length);
	}

	/**
	 * Appends rather than replaces, so the caller's list should start empty for the returned
	 * position to index into it.
	 */
	public int getThumbnails(ArrayList<String> listThumbnail)
	{
		for(String url : listOfThumbnails)
			listThumbnail.add(url);
		
		return thumbnailPos;
	}
	
	public void getIDs(ArrayList<Couple<String,String>> listIds)
	{
		for(Couple<String,String> id : listOfID)
			listIds.add(id);
	}
	
	/**
	 * Nulls the lists and the buffer, so the parser cannot be reused or queried after this call.
	 */
	public void clear()
	{
		listOfID.clear();
        listOfID = null;

        listOfThumbnails.clear();
        listOfThumbnails = null;

		currentBuffer.setLength(0);
		currentBuffer = null;
	}
}
