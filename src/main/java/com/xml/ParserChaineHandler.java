/*
 * SAX handler that reads one user's channel list XML, builds a Channel from the child tags of each
 * channel element, and reconciles it with the caller's listeChaines and with the database through
 * DataGetter. The constructor stamps and stores the user's update date before any parsing starts.
 * Text collects in currentBuffer through characters and is read, trimmed and discarded in
 * endElement. At each closing channel tag the channel is appended to listeChanInXML, and any
 * channel written to the database also has its id appended to listechanToUpdateInXml.
 */
package com.xml;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.selvevia.User;
import com.utils.data.Channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserChaineHandler extends DefaultHandler {
	private boolean in_channels;
	private boolean in_channel;
	private boolean in_title;
	private boolean in_description;
	private boolean in_pubDate;
	private boolean in_lastBuildDate;
	private boolean in_author;
	private boolean in_icon;
	private boolean in_hidden;
	private boolean in_type;
	private boolean in_id;
	private boolean in_address;
	private boolean in_downloadable;
	private boolean in_refresh;
	private boolean in_accepted;
	private boolean in_code;
	private boolean in_lastShow;
	private boolean in_lastPict;
	private boolean in_lastChan;
	private boolean in_lastDate;
	private boolean in_editable;

	/**
	 * The four lastPlayed values are handler-wide, not per channel: each insert uses whatever was
	 * last parsed, and init sets them to empty strings.
	 */
	private String lastPlayedShow;
	private String lastPlayedPict;
	private String lastPlayedChannel;
	private String lastPlayedDate;

	/**
	 * Holds only the text seen since the previous closing tag, because endElement replaces it
	 * after every element.
	 */
	private StringBuilder currentBuffer = null;

	/**
	 * Caller-owned list of known channels; lookups lock on it, and its index of a matched channel
	 * becomes the stored position.
	 */
	private ArrayList<Channel> listeChaines;
	private ArrayList<Channel> listeChanInXML;
	private ArrayList<String> listechanToUpdateInXml;
	private Channel current_chaine;
	private User user;


	/**
	 * Basic constructor of the class
	 */
	public ParserChaineHandler(User user,ArrayList<Channel> listeChaines,ArrayList<Channel> ChaninXMl,ArrayList<String> chanToUpdateInXml){
		// Created before parsing, because characters appends to it from the first text node.
		currentBuffer = new StringBuilder();
		this.listeChaines = listeChaines;
		this.listeChanInXML = ChaninXMl;
		this.listechanToUpdateInXml = chanToUpdateInXml;
		this.user=user;

		// Give current time to maj_date
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date resultdate = new Date();
		String date=sdf.format(resultdate);
		user.setDate_update(date);

		// Written once at construction, before any element is parsed.
		DataGetter.getInstance().updatedateMaj(user);

		init();
	}

	/**
	 * Initialize all the variables
	 */
	private void init(){
		in_channels = false;
		in_channel = false;
		in_title = false;
		in_author = false;
		in_icon = false;
		in_type = false;
		in_id = false;
		in_address = false;
		in_downloadable = false;
		in_refresh = false;
		in_accepted = false;
		in_hidden = false;
		in_code = false;
		in_lastShow = false;
		in_lastPict = false;
		in_lastChan =false;
		in_lastDate =false;
		lastPlayedShow = "";
		lastPlayedPict = "";
		lastPlayedChannel ="";
		lastPlayedDate ="";
		in_pubDate = false;
		in_lastBuildDate = false;
		this.current_chaine = null;
	}


	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException{
		if (localName.equals("channels")) {
			in_channels = true;
		} else if (localName.equals("channel")) {
			// Each channel starts a fresh Channel, so child fields like title or id must sit
			// inside a channel element; otherwise their setters run on a null current_chaine.
			current_chaine = new Channel(user);
			in_channel = true;
		} else if (localName.equals("lastPlayedChannel")) {
			in_lastChan=true;
		} else if (localName.equals("lastPlayedDate")) {
			in_lastDate=true;
		} else if (localName.equals("title")) {	
			in_title = true;
		} else if (localName.equals("description")) {	
			in_description = true;
		} else if (localName.equals("pubDate")) {	
			in_pubDate = true;
		} else if (localName.equals("lastBuildDate")) {	
			in_lastBuildDate = true;
		} else if (localName.equals("author")) {
			in_author = true;
		} else if (localName.equals("icon")) {
			in_icon = true;
		} else if (localName.equals("type")) {
			in_type = true;
		} else if (localName.equals("id")){
			in_id = true;
		} else if (localName.equals("address")){
			in_address = true;
		} else if (localName.equals("downloadable")){
			in_downloadable = true;
		} else if (localName.equals("refresh")){
			in_refresh = true;
		} else if (localName.equals("accepted")){
			in_accepted = true;
		} else if (localName.equals("hidden")){
			in_hidden = true;
		} else if (localName.equals("code")) {
			in_code = true;
		} else if (localName.equals("lastplayedShow")) {
			in_lastShow = true;
		} else if (localName.equals("lastplayedPicture")) {
			in_lastPict = true;
		} else if (localName.equals("editable")) {
			in_editable = true;
		} 
	}

	@Override 
	public void endElement(final String namespaceURI, final String  localName, final String qName) throws SAXException{
		if (localName.equals("channels")) {
			in_channels = false;
		} else if (localName.equals("channel")) {
			// Appended before reconciliation, so every parsed channel is listed whatever happens
			// in the database.
			listeChanInXML.add(current_chaine);

			// Looks for a known channel with the same id that belongs to this same user.
			Channel chaine_temp = existChannelInList(current_chaine.getId(), user.getEmail());
			if(chaine_temp != null){
				// A known channel that is not accepted is left untouched and is not queued for
				// update.
				if(chaine_temp.isAccepted()){

					// Replacement happens only when DorvaDorApplication.compareDate returns true
					// for the parsed lastBuild against the stored one.
					if(DorvaDorApplication.compareDate(DorvaDorApplication.transformDate(current_chaine.getLastBuild()), DorvaDorApplication.transformDate(chaine_temp.getLastBuild()))){
						// The stored code is read before the delete below, so it carries over into
						// the new row.
						String code_temp = DataGetter.getInstance().getCode(chaine_temp.getId(), chaine_temp.getSpectateur().getEmail());
						// A channel that declares a code is stored as not accepted.
						if(current_chaine.isHasCode()){
							current_chaine.setAccepted(false);
						}

						// Delete then insert replaces the row; the position argument keeps the
						// channel's index in listeChaines, and the last argument is "false" here
						// but "true" for new channels.
						DataGetter.getInstance().delete_channel(chaine_temp.getId(), user.getEmail());
						DataGetter.getInstance().insertTabChaine(current_chaine.getId(), current_chaine.getSpectateur().getEmail(), current_chaine.getTitle(), current_chaine.getDirecteur(),current_chaine.getIcon(), current_chaine.getType(), current_chaine.getAddress(),String.valueOf(current_chaine.isDownloadable()),current_chaine.getRefresh(),String.valueOf(current_chaine.isHidden()),String.valueOf(current_chaine.isAccepted()), current_chaine.getDescription(),current_chaine.getPubDate(),current_chaine.getLastBuild(),code_temp,lastPlayedShow,lastPlayedPict,String.valueOf(current_chaine.isHasCode()),listeChaines.indexOf(chaine_temp),String.valueOf(current_chaine.isEditable()),"false");
						DataGetter.getInstance().updateOrInsertLastPlayedChannel(user.getAuth_string(),lastPlayedChannel,lastPlayedDate);
						listechanToUpdateInXml.add(current_chaine.getId());
					}
				}
			}else{
				// The same id already held by a different user makes the new copy not accepted.
				if(existChannel(current_chaine.getId(), current_chaine.getSpectateur().getEmail())){
					current_chaine.setAccepted(false);
				}
				if(current_chaine.isHasCode()){
					current_chaine.setAccepted(false);
				}
				// A channel new to this user is stored with the string "null" as its code and
				// position 99.
				DataGetter.getInstance().insertTabChaine(current_chaine.getId(), current_chaine.getSpectateur().getEmail(), current_chaine.getTitle(), current_chaine.getDirecteur(),current_chaine.getIcon(), current_chaine.getType(), current_chaine.getAddress(),String.valueOf(current_chaine.isDownloadable()),current_chaine.getRefresh(),String.valueOf(current_chaine.isHidden()),String.valueOf(current_chaine.isAccepted()), current_chaine.getDescription(),current_chaine.getPubDate(),current_chaine.getLastBuild(),"null",lastPlayedShow,lastPlayedPict,String.valueOf(current_chaine.isHasCode()),99,String.valueOf(current_chaine.isEditable()),"true");
				DataGetter.getInstance().updateOrInsertLastPlayedChannel(user.getAuth_string(),lastPlayedChannel,lastPlayedDate);
				listechanToUpdateInXml.add(current_chaine.getId());
			}

			in_channel = false;
		} else if (localName.equals("lastPlayedChannel")) {	
			// Stored in the handler, not the channel, and written by the next
			// updateOrInsertLastPlayedChannel call.
			lastPlayedChannel = (currentBuffer.toString()).trim();
			in_lastChan =true;
		} else if (localName.equals("lastPlayedDate")) {	
			lastPlayedDate =(currentBuffer.toString()).trim();
			in_lastDate =true;
		}  else if (localName.equals("title")) {	
			current_chaine.setTitle((currentBuffer.toString()).trim());
			in_title = false;
		} else if (localName.equals("description")) {	
			current_chaine.setDescription((currentBuffer.toString()).trim());
			in_description = false;
		} else if (localName.equals("pubDate")) {	
			current_chaine.setPubDate((currentBuffer.toString()).trim());
			in_pubDate = false;
		} else if (localName.equals("lastBuildDate")) {	
			current_chaine.setLastBuild(new String(currentBuffer.toString()).trim());
			in_lastBuildDate = false;

		} else if (localName.equals("author")) {
			current_chaine.setDirecteur(new String(currentBuffer.toString()).trim());
			in_author = false;
		} else if (localName.equals("icon")) {
			current_chaine.setIcon((currentBuffer.toString()).trim());
			in_icon = false;
		} else if (localName.equals("type")) {
			current_chaine.setType((currentBuffer.toString()).trim());
			in_type = false;
		} else if (localName.equals("id")) {
			current_chaine.setId((currentBuffer.toString()).trim());
			in_id = false;
		} else if (localName.equals("address")) {
			current_chaine.setAddress((currentBuffer.toString()).trim());
			in_address = false;
		} else if (localName.equals("downloadable")) {
			// Boolean.parseBoolean yields true only for "true" in any letter case; "yes" or "1"
			// become false.
			current_chaine.setDownloadable(Boolean.parseBoolean((currentBuffer.toString()).trim()));
			in_downloadable = false;
		} else if (localName.equals("refresh")) {
			// A refresh closing inside channels but outside any channel is a global setting saved
			// per user email; in_channel is false both before the first channel and between
			// channels.
			if(in_refresh && ! in_channel && in_channels){
				// Integer.parseInt throws NumberFormatException on non-numeric text, so "30" works
				// but "30s" stops the parse.
				int temp = Integer.parseInt((currentBuffer.toString()).trim()); 
				DataGetter.getInstance().insertOrUpdateTabRefreshGlobal(user.getEmail(), temp);
			}else{
				// Refresh inside a channel sets that channel's value.
				current_chaine.setRefresh(Integer.parseInt((currentBuffer.toString()).trim()));
			}
			in_refresh = false;
		} else if (localName.equals("accepted")) {
			current_chaine.setAccepted(Boolean.parseBoolean((currentBuffer.toString()).trim()));
			in_accepted = false;
		} else if (localName.equals("hidden")) {
			current_chaine.setHidden(Boolean.parseBoolean((currentBuffer.toString()).trim()));
			in_hidden = false;
		} else if (localName.equals("code")) {
			current_chaine.setHasCode(Boolean.parseBoolean((currentBuffer.toString()).trim()));
			in_code = false;
		}  else if (localName.equals("lastplayedShow")) {	
			lastPlayedShow = (currentBuffer.toString()).trim();
			in_lastShow =false;
		} else if (localName.equals("lastplayedPicture")) {	
			lastPlayedPict = (currentBuffer.toString()).trim();
			in_lastPict =false;
		} else if (localName.equals("editable")) {
			current_chaine.setEditable(Boolean.parseBoolean((currentBuffer.toString()).trim()));
			in_editable = false;
		}
		// A fresh buffer after every closing tag keeps a parent's text from absorbing the text of
		// its children.
		currentBuffer = new StringBuilder();
	}

	@Override 
	public void characters(char[] ch, int start, int length){
		// A single text node may arrive over several calls, so chunks are appended rather than
		// assigned.
		currentBuffer.append(ch, start, length);
	}

	/**
	 * Meant for after parsing: the buffer becomes null, so any later characters or endElement call
	 * throws NullPointerException.
	 */
	public void clear(){
		currentBuffer.setLength(0);
		currentBuffer = null;
	}

	// Check if current channel is in our list and if the two channels are from the same spectator
	private Channel existChannelInList(String chID,String email){
		Channel chaine;
		// The emptiness test happens before the lock; the iteration itself runs inside the lock on
		// the shared list.
		if(!listeChaines.isEmpty()){
			synchronized(listeChaines){
				Iterator<Channel> iterator = listeChaines.iterator();
				while(iterator.hasNext()){
					chaine = iterator.next();
					if(chaine.getId().equals(chID) && chaine.getSpectateur().getEmail().equals(email)){
						return chaine;
					}
				}
			}
		}

		return null;
	}

	// Check if current channel is in our list and if the two channels are not from the same spectator
	private boolean existChannel(String chID,String email){
		Channel chaine;
		if(!listeChaines.isEmpty()){
			synchronized(listeChaines){
				Iterator<Channel> iterator = listeChaines.iterator();
				while(iterator.hasNext()){
					chaine = iterator.next();
					if(chaine.getId().equals(chID) && !chaine.getSpectateur().getEmail().equals(email)){
						return true;
					}
				}
			}
		}

		return false;
	}
}
