package com.xml;

import com.dorvador.Triple;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects only private channels, with their viewers; listOfChannels and listOfViewers stay
 * index-aligned, one entry per private channel.
 */
public class ParserDiffuser extends DefaultHandler {
	
	private boolean in_channels;
	private boolean in_channel;
	private boolean in_title;
	private boolean in_descrp;
	private boolean in_show;
	private boolean in_type;
	private boolean in_id;
	private boolean in_viewers;
	
	private boolean isPrivateChannel;
	private boolean isPublicChannel;
	
	private String channel_id;
	private String channel_title;
	private String channel_descrpt;
	private String channel_viewer;
	
	private StringBuilder currentBuffer = null;
	private ArrayList<Triple<String,String,String>> listOfChannels;
	private ArrayList<String> listOfViewers;
	
	
	/***
	 * Basic constructor of the class
	 */
	public ParserDiffuser(){
		currentBuffer = new StringBuilder();
		listOfChannels = new ArrayList<Triple<String,String,String>>();
		listOfViewers = new ArrayList<String>();
		in_channels = false;
		in_channel = false;
		in_title = false;
		in_id = false;
		in_descrp = false;
		in_type = false;
		in_show = false;
		in_viewers = false;
		isPublicChannel = false;
		
		channel_descrpt = "";
		channel_title = "";
		channel_id = "";
		channel_viewer = null;
	}

	
	/***
	 * Method called at the beginning of the parsing of the xml data
	 */
	public void startDocument () throws SAXException{
	}
	
	
	/***
	 * Method called at the end of the parsing of the xml data
	 */
	public void endDocument () throws SAXException{
	}
	
	
	/***
	 * Method called at the beginning of the reading of an xml element
	 */
	public void startElement (final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException{
		if (localName.equals("channels")) {
			in_channels = true;
		} else if (localName.equals("channel")){
			in_channel = true;
		} else if (localName.equals("title")) {	
			in_title = true;
		} else if (localName.equals("id")) {
			in_id = true;
		} else if (localName.equals("description")){
			in_descrp = true;
		} else if (localName.equals("show")){
			in_show = true;
		} else if (localName.equals("type")){
			in_type = true;
		} else if (localName.equals("viewer")){
			in_viewers = true;
		}
	}
	
	/***
	 * Method called at the end of the reading of an xml element
	 */
	public void  endElement (final String namespaceURI, final String localName, final String qName) throws SAXException{
		if (localName.equals("channels")) {
			in_channels = false;
		} else if (localName.equals("channel")) {
			// Public and other channel types are read but not recorded.
			if(isPrivateChannel){
				this.listOfChannels.add(new Triple<String,String,String>(channel_id,channel_title,channel_descrpt));
				this.listOfViewers.add(channel_viewer);
			}
			// Reset after every channel, so the next private channel starts its own viewer list.
			channel_viewer = null;
			in_channel = false;
		} else if (localName.equals("title")) {
			// Titles and ids inside a show are ignored; only channel-level values are kept.
			if(!in_show){
				channel_title = (currentBuffer.toString()).trim();
			}
			in_title = false;
		} else if (localName.equals("id")) {
			if(!in_show){
				channel_id = (currentBuffer.toString()).trim();
			}	
			in_id = false;
		} else if (localName.equals("show")) {
			in_show = false;
		} else if (localName.equals("type")) {
			// Case-insensitive match; the flags keep their values into the next channel if it has
			// no type tag.
			isPublicChannel = (currentBuffer.toString().trim()).toLowerCase().equals("public");
			isPrivateChannel = (currentBuffer.toString().trim()).toLowerCase().equals("private");
			in_type = false;
		} else if (localName.equals("description")) {	
			channel_descrpt = (currentBuffer.toString()).trim();
			in_descrp = false;
		} else if (localName.equals("viewer")) {	
			// Viewers of a channel are joined with "; "
			if(channel_viewer == null){
				channel_viewer = (currentBuffer.toString()).trim();
			}else{
				// For viewers "a" and "b" the result is "a; b". A private channel with no viewer
				// tag records null.
				channel_viewer = channel_viewer+"; "+(currentBuffer.toString().trim());
			}
			in_viewers = false;
		}
		// Text is collected from the previous end tag, so values are trimmed before use.
		currentBuffer = new StringBuilder();
	}
	
	
	
	/***
	 * Method called when inside an xml element while parsing
	 */
	public void  characters (char[] ch, int start, int length){
		currentBuffer.append(ch, start, length);
	}
	
	
	/***
	 * Getter
	 * @param list
	 */
	public void getListOfChannels(ArrayList<Triple<String,String,String>> list){
		for(Triple<String,String,String> elem : this.listOfChannels){
			list.add(elem);
		}
	}
	
	
	/***
	 * Getter
	 * @param list
	 */
	public void getListOfViewers(ArrayList<String> list){
		// Entries line up with getListOfChannels by index; call before clear.
		for(String elem : this.listOfViewers){
			list.add(elem);
		}
	}
	
	/***
	 * Method which clear memory for garbage collection
	 */
	public void clear(){
		// After clear the handler holds no buffer or lists and cannot parse again or return
		// results.
		currentBuffer.setLength(0);
		currentBuffer = null;
		listOfChannels.clear();
		listOfChannels = null;
		listOfViewers.clear();
		listOfViewers = null;
	}
}
