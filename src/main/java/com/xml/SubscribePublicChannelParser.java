/*
 * Turns an XML list of channel elements into ChannelToSubscribe objects with SAX. Opening a
 * channel creates a new object. Closing each known child copies its trimmed text into one field of
 * that object: booleans through Boolean.parseBoolean and refresh through Integer.parseInt. Closing
 * a channel appends the object to the list that getListOfChannel returns. Child values always go
 * to the object created by the most recent channel start, so a child that comes before any channel
 * meets a null object.
 */
package com.xml;

import com.jallanix.ChannelToSubscribe;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubscribePublicChannelParser extends DefaultHandler {

	/**
	 * Holds the text since the last closing tag. characters appends to it, and endElement replaces
	 * it after every tag.
	 */
	private StringBuilder currentBuffer;
	
	private boolean in_channels=false;
	private boolean in_channel=false;
	private boolean in_title=false;
	private boolean in_description=false;
	private boolean in_pubDate=false;
	private boolean in_lastBuildDate=false;
	private boolean in_author=false;
	private boolean in_icon=false;
	private boolean in_type=false;
	private boolean in_id=false;
	private boolean in_address=false;
	private boolean in_downloadable=false;
	private boolean in_refresh=false;
	private boolean in_accepted=false;
	private boolean in_hidden=false;
	private boolean in_code=false;
	private boolean in_lastShow=false;
	private boolean in_lastPict=false;
	private boolean in_lastDate=false;
	private boolean in_editable=false;
	
	private String lastPlayedShow = "";
	private String lastPlayedPict = "";
	private String lastPlayedChannel = "";
	private String lastPlayedDate = "";
		
	// valeurs
	private ArrayList<ChannelToSubscribe> listOfChannel;
	/**
	 * The object being filled. It is null until the first channel element opens.
	 */
	private ChannelToSubscribe current_chaine;

	public SubscribePublicChannelParser(){
		currentBuffer=new StringBuilder();
		listOfChannel = new ArrayList<ChannelToSubscribe>();
        init();
    }
	
	/**
	 * Resets every flag and the last-played strings, and drops the current object. In this class
	 * it is called only from the constructor.
	 */
	private void init() {
		in_channels=false;
		in_channel=false;
		in_title=false;
		in_author=false;
		in_icon=false;
		in_type=false;
		in_id=false;
		in_address=false;
		in_downloadable=false;
		in_refresh=false;
		in_accepted=false;
		in_hidden=false;
		in_code=false;
		in_lastShow=false;
		in_lastPict=false;
		in_lastDate=false;
		lastPlayedShow = "";
		lastPlayedPict = "";
		lastPlayedChannel = "";
		lastPlayedDate = "";
		in_pubDate=false;
		in_lastBuildDate=false;
		
		current_chaine = null;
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
    	if(localName.equals("channels")){
			in_channels=true;
    	}
		else if (localName.equals("channel")){	
			// A new object per channel, so values from the previous channel never carry over.
			current_chaine = new ChannelToSubscribe();
			in_channel = true;
    	}
    	else if (localName.equals("lastPlayedDate")){	
			in_lastDate = true;
    	}
    	else if (localName.equals("title")){
    		in_title = true;
    	}
    	else if (localName.equals("description")){
    		in_description=true;
    	}
    	else if (localName.equals("pubDate")){
    		in_pubDate=true;
    	}
    	else if (localName.equals("lastBuildDate")){
    		in_lastBuildDate=true;
    	}
    	else if (localName.equals("author")){
    		in_author=true;
    	}
    	else if (localName.equals("icon")){
			in_icon=true;
    	}
    	else if (localName.equals("type")){
			in_type=true;
    	}
    	else if (localName.equals("id")){
			in_id=true;
    	}
    	else if (localName.equals("address")){
			in_address=true;
    	}
    	else if (localName.equals("downloadable")){
			in_downloadable=true;
    	}
    	else if (localName.equals("refresh")){
			in_refresh=true;
    	}
    	else if (localName.equals("accepted")){
			in_accepted=true;
    	}
    	else if (localName.equals("hidden")){
			in_hidden=true;
    	}
    	else if (localName.equals("code")){
			in_code=true;
    	}
    	else if (localName.equals("lastplayedShow")){
			in_lastShow=true;
    	}
    	else if (localName.equals("lastplayedPicture")){
			in_lastPict=true;
    	}
    	else if (localName.equals("editable")){
			in_editable=true;
    	}
    }

    @Override
    public void endElement(String namespaceURI, String localName,
    		String qName) throws SAXException {
    	if(localName.equals("channels")){
			in_channels=false;
    	}
    	else if (localName.equals("channel")){
    		// After the add, current_chaine still points at the listed object. A stray child
    		// element after the channel closes would change that object.
    		if(current_chaine!=null){
    			
    			listOfChannel.add(current_chaine);
    		}
			in_channel=false;
    	}
    	else if (localName.equals("lastPlayedDate")){	
			current_chaine.setLastPlayDate(currentBuffer.toString().trim());
			in_lastDate=true;
    	}
    	else if (localName.equals("title")){
			current_chaine.setTitle(currentBuffer.toString().trim());
			in_title=false;
    	}
    	else if (localName.equals("description")){
			current_chaine.setDescription(currentBuffer.toString().trim());
			in_description=false;
    	}
    	else if (localName.equals("pubDate")){
			current_chaine.setPubDate(currentBuffer.toString().trim());
			in_pubDate=false;
    	}
    	else if (localName.equals("lastBuildDate")){
			current_chaine.setLastBuild(currentBuffer.toString().trim());
			in_lastBuildDate=false;
    	}
    	else if (localName.equals("author")){
			current_chaine.setAuthor(currentBuffer.toString().trim());
			in_author=false;
    	}
    	else if (localName.equals("icon")){
			current_chaine.setChannelIconUrl(currentBuffer.toString().trim());
			in_icon=false;
    	}
    	else if (localName.equals("type")){
			current_chaine.setType(currentBuffer.toString().trim());
			in_type=false;
    	}
    	else if (localName.equals("id")){
			current_chaine.setChannelId(currentBuffer.toString().trim());
			in_id=false;
    	}
    	else if (localName.equals("address")){
			current_chaine.setChannelUrl(currentBuffer.toString().trim());
			in_address=false;
    	}
    	else if (localName.equals("downloadable")){
			// Boolean.parseBoolean gives true only for "true", in any case. Empty or other text
			// gives false.
			current_chaine.setDownloadable(Boolean.parseBoolean(currentBuffer.toString().trim()));
			in_downloadable=false;
    	}
    	else if (localName.equals("refresh")){
			// This is the only setter guarded against a null object. Integer.parseInt throws
			// NumberFormatException on empty or non-numeric text, and the exception leaves
			// endElement.
			if(current_chaine!=null){
				current_chaine.setRefreshTime(Integer.parseInt(currentBuffer.toString().trim()));
			}
			in_refresh=false;
    	}
    	else if (localName.equals("accepted")){
			current_chaine.setAccepted(Boolean.parseBoolean(currentBuffer.toString().trim()));
			in_accepted=false;
    	}
    	else if (localName.equals("hidden")){
			current_chaine.setHidden(Boolean.parseBoolean(currentBuffer.toString().trim()));
			in_hidden=false;
    	}
    	else if (localName.equals("code")){
			current_chaine.setHasCode(Boolean.parseBoolean(currentBuffer.toString().trim()));
			in_code=false;
    	}
    	else if (localName.equals("lastplayedShow")){
			current_chaine.setLastPlayShow(currentBuffer.toString().trim());
			in_lastShow=false;
    	}
    	else if (localName.equals("lastplayedPicture")){
			current_chaine.setLastPlayPicture(currentBuffer.toString().trim());
			in_lastPict=false;
    	}
    	else if (localName.equals("editable")){
			current_chaine.setEditable(Boolean.parseBoolean(currentBuffer.toString().trim()));
			in_editable=false;
    	}
    	// A new builder after every closing tag, so each element reads only its own text.
    	currentBuffer=new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        currentBuffer.append(ch, start, length);
    }
    
    /**
     * Returns the handler's own list, not a copy. Nothing here empties it, so reusing the handler
     * adds to the same list.
     */
    public ArrayList<ChannelToSubscribe> getListOfChannel(){
    	return listOfChannel;
    }
    
    /**
     * Drops only the buffer. Parsed channels stay available through getListOfChannel, but a later
     * characters callback would throw NullPointerException.
     */
    public void clear(){
		currentBuffer.setLength(0);
		currentBuffer=null;
	}
}
