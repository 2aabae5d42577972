package com.xml;

import com.dorvador.Couple;
import com.dorvador.Triple;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects channels and their shows into three lists kept index-aligned: listOfChannels,
 * listOfShows and listOfCode all get exactly one entry per channel.
 */
public class ParserChannelCreation extends DefaultHandler {
	private static final String SOURCE_OF_SHOW_ALLOWED = "DorvaDor";

	private boolean in_channels;
	private boolean in_channel;
	private boolean in_title;
	private boolean in_id;
	private boolean in_show;
	private boolean in_type;
	private boolean in_source;
	private boolean in_code;
	private boolean in_sourceId;

	private boolean isPrivateChannel;
	private boolean isPublicChannel;

	private String currentDeviceID;
	private String channel_code;
	private String channel_title;
	private String channel_id;
	private String show_title;
	private String show_id;
	private String show_souce;
	private String sourceId;

	private StringBuilder currentBuffer = null;
	private ArrayList<Triple<String,String,Integer>> listOfChannels;
	private ArrayList<ArrayList<Couple<String,String>>> listOfShows;
	private ArrayList<Couple<String,String>> temporary_shows;

	// List of the same size as the channel list (if the channel is private take the code otherwise just take null)
	private ArrayList<String> listOfCode;

	/**
	 * Basic constructor of the class
	 */
	public ParserChannelCreation(String deviceId){
		currentBuffer = new StringBuilder();
		currentDeviceID = deviceId;
		listOfChannels = new ArrayList<Triple<String,String,Integer>>();
		listOfShows = new ArrayList<ArrayList<Couple<String,String>>>();
		temporary_shows = null;
		listOfCode = new ArrayList<String>();
		in_channels = false;
		in_channel = false;
		in_title = false;
		in_id = false;
		in_show = false;
		in_type = false;
		in_source = false;
		in_code = false;
		in_sourceId = false;

		isPublicChannel = false;

		channel_title = "";
		channel_id = "";
		show_title = "";
		show_id = "";
		show_souce = "";
		sourceId = "";
		// Null means no code has been read for the current channel.
		channel_code = null;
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
	 * @param namespaceURI
	 * @param localName
	 * @param qName
	 * @param atts
	 */
	public void startElement (final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException{
		// A new show list is created at every channel start, so channels never share one.
		if (localName.equals("channels")) {
			in_channels = true;
		} else if (localName.equals("channel")){
			temporary_shows = new ArrayList<Couple<String,String>>();
			in_channel = true;
		} else if (localName.equals("title")) {	
			in_title = true;
		} else if (localName.equals("id")) {
			in_id = true;
		} else if (localName.equals("show")) {
			in_show = true;
		} else if (localName.equals("type")) {
			in_type = true;
		} else if (localName.equals("source")) {
			in_source = true;
		} else if (localName.equals("sourceId")) {
			in_sourceId = true;
		} else if (localName.equals("code")) {
			in_code = true;
		} 
	}
	
	/***
	 * Method called at the end of the reading of an xml element
	 * @param namespaceURI
	 * @param localName
	 * @param qName
	 */
	public void endElement (final String namespaceURI, final String  localName, final String qName) throws SAXException{
		if (localName.equals("channels")) {
			in_channels = false;
		} else if (localName.equals("channel")) {
			if(isPublicChannel){
				// The type is stored as a number: 3 for public, 1 for private, 2 for any other
				// value or no type tag.
				this.listOfChannels.add(new Triple<String,String,Integer>(channel_id,channel_title,Integer.valueOf(3)));
				this.listOfCode.add(null);
				this.listOfShows.add(temporary_shows);
			}else if(isPrivateChannel){
				this.listOfChannels.add(new Triple<String,String,Integer>(channel_id,channel_title,Integer.valueOf(1)));
				this.listOfCode.add(channel_code);
				// Reset so a later private channel without a code tag gets null rather than this
				// code.
				channel_code = null;
				this.listOfShows.add(temporary_shows);
			}else{
				this.listOfChannels.add(new Triple<String,String,Integer>(channel_id,channel_title,Integer.valueOf(2)));
				this.listOfCode.add(null);
				this.listOfShows.add(temporary_shows);
				temporary_shows = null;
			}
			isPublicChannel = false;
			isPrivateChannel = false;
			in_channel = false;
		} else if (localName.equals("title")) {
			// The same title and id tags serve both levels; being inside a show routes them to the
			// show fields.
			if(!in_show){
				channel_title = (currentBuffer.toString()).trim();
			}else if(in_show){
				show_title = (currentBuffer.toString()).trim();
			}	
			in_title = false;
		} else if (localName.equals("id")) {
			if(!in_show){
				channel_id = (currentBuffer.toString()).trim();
			}else if(in_show){
				show_id = (currentBuffer.toString()).trim();
			}	
			in_id = false;
		} else if (localName.equals("show")) {
			// One fixed show id is always left out.
			if(!show_id.equals("1c553bb433109b710aa36f09aa260fee")){
				// Only keep shows created by this application on this device
				if(show_souce.equals(SOURCE_OF_SHOW_ALLOWED) && sourceId.equals(currentDeviceID)){
					// source and sourceId are reset after each show, so a show lacking those
					// tags is not kept.
					temporary_shows.add(new Couple<String,String>(show_id,show_title));
				}
			}	
			show_souce = "";
			sourceId = "";
			in_show = false;
		} else if (localName.equals("type")) {
			// Case-insensitive: "Public" and "PUBLIC" both count. Both flags are recomputed on
			// each type tag and cleared at the end of each channel.
			isPublicChannel = (currentBuffer.toString().trim()).toLowerCase().equals("public");
			isPrivateChannel = (currentBuffer.toString().trim()).toLowerCase().equals("private");
			in_type = false;
		} else if (localName.equals("source")) {
			show_souce = (currentBuffer.toString()).trim();
			in_source = false;
		} else if (localName.equals("sourceId")) {
			sourceId = (currentBuffer.toString()).trim();
			in_sourceId = false;
		} else if (localName.equals("code")) {
			channel_code = (currentBuffer.toString()).trim();
			in_code = false;
		} 
		currentBuffer = new StringBuilder();
	}

	/***
	 * Method called when inside an xml element while parsing
	 * @param ch
	 * @param start
	 * @param length
	 */
	public void characters (char[] ch, int start, int length){
		currentBuffer.append(ch, start, length);
	}
	
	/***
	 * Getter
	 * @param list 
	 */
	public void getListOfChannels(ArrayList<Triple<String,String,Integer>> list){
		// Appends the same element objects to the caller's list; must be called before clear,
		// which nulls the source lists. The same applies to the two getters below.
		for(Triple<String,String,Integer> elem : this.listOfChannels){
			list.add(elem);
		}
	}

	
	public void getListOfShows(ArrayList<ArrayList<Couple<String,String>>> listShow){
		for(ArrayList<Couple<String,String>> elemshow : this.listOfShows){
			listShow.add(elemshow);
		}
	}

	
	public void getListOfCode(ArrayList<String> list){
		for(String elem : this.listOfCode){
			list.add(elem);
		}
	}

	/***
	 * Method which clear memory for garbage collection
	 */
	public void clear(){
		// Empties the lists before dropping them, so lists already handed out by reference are
		// unaffected, but the show lists inside them are the same objects.
		currentBuffer.setLength(0);
		currentBuffer = null;
		
		listOfChannels.clear();
		listOfShows.clear();
		listOfCode.clear();
		
		listOfCode = null;
		listOfChannels = null;
		listOfShows = null;
		temporary_shows = null;
	}

}
