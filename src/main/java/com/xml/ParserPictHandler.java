/*
 * Reads one channel's picture feed with SAX and records each distinct show of that channel in the
 * database. When lastBuildDate closes, it compares the feed's date with the channel's stored one.
 * If an update is due, or no shows are stored yet, it deletes the stored show files and rows and
 * saves the new date. After that, each closing item inserts its show with a running order number.
 * Element text goes into one shared buffer that endElement reads and then replaces, so showId and
 * showName must close before their item does.
 */
package com.xml;

import android.os.Handler;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.utils.data.Channel;

import java.io.File;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserPictHandler extends DefaultHandler {
	
	/**
	 * Holds the text seen since the last closing tag. characters appends to it, and endElement
	 * reads it trimmed and then swaps in a new builder.
	 */
	private StringBuilder currentBuffer=null;
	
	// XML MEDIA
	private boolean in_lastBuildDate=false;
	private boolean in_showId=false;
	private boolean in_showName=false;
	private boolean in_pictureId = false;
	private boolean in_item = false;
	private boolean in_showIcon=false;
	// group media
	private boolean in_pictTitle=false;
	private boolean in_description=false;
	private boolean in_link=false;
	private boolean in_showSource=false;
	
	/**
	 * Set by the lastBuildDate check. Nothing in this class sets it back to false, so it stays
	 * true for the life of the handler once raised.
	 */
	private boolean needToUpdate=false;

	// valeurs
	private String lastBuildDate="";
	private String showId="";
	private String showIcon="";
	private String showName="";
	private String pictureId="";
	private String urlN="";
	private String urlL="";
	private String urlT="";
	
	private String picTitle="";
	private String pDescription="";
	private String link="";
	
	private String iconTemp="";

	private String showSource="";
	private Channel chaine;
	private Handler mHandler;
	
	/**
	 * Maps each show id already inserted to the order number it got, so later items of the same
	 * show are not inserted again.
	 */
	private HashMap<String, Integer> mesShows = new HashMap<String, Integer>();
	/**
	 * Next order number to hand out. It is incremented only after an insert, so shows are numbered
	 * 0, 1, 2 in the order they first appear in the feed.
	 */
	private int showIdOrdreCurrent = 0;

	/**
	 * The channel supplies both database ids and the stored last build date. The buffer is created
	 * here so that characters can append before the first endElement.
	 */
	public ParserPictHandler(Channel chaine, Handler mHandler){
		this.chaine = chaine;
		this.mHandler=mHandler;
		currentBuffer=new StringBuilder();
	}

	
	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {		

		if (localName.equals("lastBuildDate")) {
			in_lastBuildDate=true;
		}
		else if (localName.equals("item")) {
			in_item=true;
			
		}
		else if (localName.equals("showId")){
			in_showId=true;
		}
		else if (localName.equals("showIcon")){
			// The icon comes from the url attribute, not from the element text. getValue gives
			// null when the attribute is absent.
			showIcon=atts.getValue("url");
			in_showIcon = true;
		}
		else if (localName.equals("showName")){
			in_showName=true;
		}
		else if (localName.equals("showSource")){
			in_showSource=true;
		}
		else if(localName.equals("description")){
			in_description=true;
		}
		else if(localName.equals("title")){
			in_pictTitle = true;
		}
		else if (localName.equals("link")){
			in_link = true;					
		}
		else if (localName.equals("pictureId")){
			in_pictureId = true;
		}
		else if (localName.equals("content")){
			// Any content element that carries an isDefault attribute, whatever its value, goes to
			// urlN. The others overwrite urlL, so the last non-default content before an item ends
			// wins.
			String attrValue = atts.getValue("isDefault");
			if(attrValue != null){
				urlN = atts.getValue("url");
			}
			else{
				urlL = atts.getValue("url");
			}
		}
		
		else if (localName.equals("thumbnail")){
			urlT = atts.getValue("url");
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {

		if (localName.equals("lastBuildDate")) {
			lastBuildDate=currentBuffer.toString().trim();
			String [] listOfshow = DataGetter.getInstance().getShow(chaine.getIdOfBD());
			// An update happens when compareDate returns true for the two transformed dates, or
			// when the database returns no show list (null) for this channel.
			if(DorvaDorApplication.compareDate(DorvaDorApplication.transformDate(lastBuildDate), DorvaDorApplication.transformDate(chaine.getLastBuild())) || listOfshow == null) {
				// mettre à jour
				needToUpdate=true;
			}
			if(needToUpdate){
				// Each stored show name is deleted as a file in the shows directory before the
				// rows are removed. The show list is looked up by getIdOfBD, while the delete uses
				// getId.
				if(listOfshow!=null)
					for(String show : listOfshow){
						File file = new File("/DorvaDor/shows/"+show);
				    	file.delete();
					}
				
				DataGetter.getInstance().delete_Show(chaine.getId());
				
				// Both the in-memory channel and the database get the new date, so the next parse
				// compares against it.
				chaine.setLastBuild(lastBuildDate);
				DataGetter.getInstance().updateLastBuildDate(chaine);
			}
			in_lastBuildDate=false;
		}
		else if (localName.equals("item")) {
			in_item=false;
			// Example: items with show ids A, A, B. A is inserted with order 0, the second A is
			// skipped, and B is inserted with order 1.
			Integer temp = mesShows.get(showId);
			if(temp==null){
				mesShows.put(showId, showIdOrdreCurrent);
				DataGetter.getInstance().insertTabPict(chaine.getId(), showId, showName, showIcon,showIdOrdreCurrent);
				mesShows.put(showId, showIdOrdreCurrent);
				showIdOrdreCurrent++;							
			}else{
				// This one hard-coded id is inserted again on every item that carries it, and each
				// insert takes a new order number.
				if(showId.equals("1c553bb433109b710aa36f09aa260fee")){
					mesShows.put(showId, showIdOrdreCurrent);
					DataGetter.getInstance().insertTabPict(chaine.getId(), showId, showName, showIcon,showIdOrdreCurrent);
					showIdOrdreCurrent++;	
				}
			}
		}
		else if (localName.equals("showId")){
			// If an item has no showId of its own, this value stays from the previous item, and so
			// do the show name and icon.
			showId=currentBuffer.toString().trim();
			in_showId=false;
			
		}
		else if (localName.equals("showName")){
			showName=currentBuffer.toString().trim();
			in_showName=false;
		}
		else if (localName.equals("showSource")){
			showSource=currentBuffer.toString().trim();
			in_showSource=false;
		}
		else if(localName.equals("description")){
			pDescription=currentBuffer.toString().trim();
			in_description=false;
		}
		else if(localName.equals("title")){
			picTitle = currentBuffer.toString().trim();
			in_pictTitle =false;
		}
		else if (localName.equals("link")){
			link = currentBuffer.toString().trim();
			in_link = false;					
		}
		else if (localName.equals("pictureId")){
			
			pictureId = currentBuffer.toString().trim();
			in_pictureId = false;	
			
		}
		// Runs after every closing tag, known or not, so text never spans two elements.
		currentBuffer=new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		currentBuffer.append(ch, start, length);
	}
	
	/**
	 * Leaves the buffer null. Any later characters callback would throw NullPointerException, so
	 * call this only after parsing is over.
	 */
	public void clear(){
		currentBuffer.setLength(0);
		currentBuffer=null;
		mesShows.clear();
	}
}
