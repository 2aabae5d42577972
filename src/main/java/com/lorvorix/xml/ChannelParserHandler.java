/*
 * Parses a channel list from XML as a SAX handler and appends one Channel per channel element to a
 * list the caller supplies. startElement raises a flag for the element just opened, and a channel
 * element also starts a new Channel for the user. characters gathers text into a shared buffer.
 * endElement trims that text, stores it on the current Channel or in a handler field, then empties
 * the buffer. Creating the handler also records the update time for the user, so one instance
 * should serve one parse.
 */
package com.lorvorix.xml;

import com.database.DataGetter;
import com.selvevia.User;
import com.utils.data.Channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelParserHandler extends DefaultHandler{
	/**
	 * This is the caller's list, not a copy. Each closing channel tag appends to it, and both
	 * lookup helpers search it while holding its monitor.
	 */
	private ArrayList<Channel> listeChaines;
	
	/**
	 * These flags record which element is open. The refresh branch of endElement reads
	 * in_channels, in_channel and in_refresh to tell a global refresh value from a per-channel
	 * one.
	 */
	private boolean in_channels = false;
	private boolean in_channel = false;
	private boolean in_title = false;
	private boolean in_description = false;
	private boolean in_pubDate = false;
	private boolean in_lastBuildDate = false;
	private boolean in_author = false;
	private boolean in_icon = false;
	private boolean in_type = false;
	private boolean in_id = false;
	private boolean in_address = false;
	private boolean in_refresh = false;
	private boolean in_downloadable = false;
	private boolean in_accepted = false;
	private boolean in_hidden = false;
	private boolean in_code = false;
	private boolean in_editable = false;
	private boolean in_lastShow = false;
	private boolean in_lastPict = false;
	private boolean in_lastChan = false;
	private boolean in_lastDate = false;
	
	/**
	 * Values read from lastPlayed* elements are kept on the handler rather than on a Channel. init
	 * starts each of them as an empty string.
	 */
	private String lastPlayedShow;
	private String lastPlayedPict;
	private String lastPlayedChannel;
	private String lastPlayedDate;
	
	/**
	 * This is the Channel being filled. It is null until the first channel start tag and is
	 * replaced at each later one.
	 */
	private Channel current_chaine; 
	/**
	 * Holds the text collected since the previous end tag, not since the current start tag.
	 */
	private StringBuilder currentBuffer = null;
	private User user;
	
	
	/**
	 * The user must be non-null. Their update date is stamped and saved through DataGetter before
	 * any XML is read, so it changes even if parsing later fails.
	 */
	public ChannelParserHandler(User user,ArrayList<Channel> liste_chaines){
		super();
		currentBuffer = new StringBuilder();
		this.listeChaines = liste_chaines;
		this.user = user;
		
		// The pattern gives day/month/year with a 24-hour hours:minutes time, in the default time
		// zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	    Date resultdate = new Date();
	    
	    String date = sdf.format(resultdate);
	    user.setDate_update(date);
	    DataGetter.getInstance().updatedateMaj(user);
		init();
	}
	
	/**
	 * Puts every tracked flag back to false, sets the lastPlayed* values to empty strings and
	 * drops the current Channel.
	 */
	private void init() {
		this.in_channels = false;
		this.in_channel = false;
		this.in_title = false;
		this.in_author = false;
		this.in_icon = false;
		this.in_type = false;
		this.in_id = false;
		this.in_address = false;
		this.in_downloadable = false;
		this.in_refresh = false;
		this.in_accepted = false;
		this.in_hidden = false;
		this.in_code = false;
		this.in_lastShow = false;
		this.in_lastPict = false;
		this.in_lastChan = false;
		this.in_lastDate = false;
		this.lastPlayedShow = "";
		this.lastPlayedPict = "";
		this.lastPlayedChannel = "";
		this.lastPlayedDate = "";
		this.in_pubDate = false;
		this.in_lastBuildDate = false;
		this.current_chaine = null;
	}

	@Override
	public void startDocument() throws SAXException {}
	
	@Override
    public void endDocument() throws SAXException {}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equals("channels")){
			in_channels = true;
		}
		else if(localName.equals("channel")){
			// Only this branch creates an object. Every field element closed afterwards is written
			// into this Channel, which is tagged with the user it was parsed for.
			current_chaine= new Channel(user);
			in_channel = true;
		}
		else if(localName.equals("lastPlayedChannel")){
			in_lastChan = true;
		}
		else if(localName.equals("lastPlayedDate")){
			in_lastDate = true;
		}
		else if(localName.equals("title")){
			in_title = true;
		}
		else if(localName.equals("description")){
			in_description = true;
		}
		else if(localName.equals("pubDate")){
			in_pubDate = true;
		}
		else if(localName.equals("lastBuildDate")){
			in_lastBuildDate = true;
		}
		else if(localName.equals("author")){
			in_author = true;
		}
		else if(localName.equals("icon")){
			in_icon = true;
		}
		else if(localName.equals("type")){
			in_type = true;
		}
		else if(localName.equals("id")){
			in_id = true;
		}
		else if(localName.equals("address")){
			in_address =true;
		}
		else if(localName.equals("downloadable")){
			in_downloadable = true;
		}
		else if(localName.equals("refresh")){
			in_refresh = true;
		}
		else if(localName.equals("accepted")){
			in_accepted = true;
		}
		else if(localName.equals("hidden")){
			in_hidden = true;
		}
		else if(localName.equals("code")){
			in_code = true;
		}
		else if(localName.equals("lastplayedShow")){
			in_lastShow = true;
		}
		else if(localName.equals("lastplayedPicture")){
			in_lastPict = true;
		}
		else if(localName.equals("editable")){
			in_editable = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equals("channels")){
			this.in_channels = false;
		}
		else if (localName.equals("channel")) {   
			// The Channel is added by reference and current_chaine still points to it afterwards.
			// A field element that appears after this end tag but before the next channel start
			// tag therefore overwrites the channel just added.
			listeChaines.add(current_chaine);
			this.in_channel = false;
        }  
		else if(localName.equals("lastPlayedChannel")){
			lastPlayedChannel = currentBuffer.toString().trim();
			this.in_lastChan = true;
		}
		else if(localName.equals("lastPlayedDate")){
			lastPlayedDate = currentBuffer.toString().trim();
			this.in_lastDate = true;
		}
		else if (localName.equals("title")) {
			// The setter branches need a channel start tag to have come first. Before one,
			// current_chaine is null and the setter call throws NullPointerException.
			current_chaine.setTitle(currentBuffer.toString().trim());
			this.in_title = false;
        }  
		else if(localName.equals("description")){
			current_chaine.setDescription(currentBuffer.toString().trim());
			this.in_description = false;
		}
		else if(localName.equals("pubDate")){
			current_chaine.setPubDate(currentBuffer.toString().trim());
			this.in_pubDate = false;
		}
		else if(localName.equals("lastBuildDate")){
			current_chaine.setLastBuild(new String(currentBuffer.toString().trim()));
			this.in_lastBuildDate = false;
		}
		else if (localName.equals("author")) {
			current_chaine.setDirecteur(new String(currentBuffer.toString().trim()));
        	this.in_author = false;
        } 
		else if(localName.equals("icon")){
			current_chaine.setIcon(currentBuffer.toString().trim());
			this.in_icon = false;
		}
		else if (localName.equals("type")) {
			current_chaine.setType(currentBuffer.toString().trim());
        	this.in_type = false;
        }
		else if(localName.equals("id")){
			current_chaine.setId(currentBuffer.toString().trim());
			this.in_id = false;
		}
		else if(localName.equals("address")){
			current_chaine.setAddress(currentBuffer.toString().trim());
			this.in_address = false;
		}
		else if(localName.equals("downloadable")){
			// Boolean.parseBoolean yields true only for "true" in any letter case. Any other text,
			// including empty text, gives false.
			current_chaine.setDownloadable(Boolean.parseBoolean(currentBuffer.toString().trim()));
			this.in_downloadable = false;
		}
		else if(localName.equals("refresh")){
			// A refresh outside any channel is the global refresh value of the user
			if(in_refresh && !in_channel && in_channels)
			{
				// A refresh directly under channels and outside any channel is saved per user
				// email. For example, a refresh of 30 there stores 30 for the user.
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text,
				// which ends the parse.
				int temp  = Integer.parseInt(currentBuffer.toString().trim());
				DataGetter.getInstance().insertOrUpdateTabRefreshGlobal(user.getEmail(),temp);
			}else
				current_chaine.setRefresh(Integer.parseInt(currentBuffer.toString().trim()));
			this.in_refresh = false;
		}
		else if(localName.equals("accepted")){
			current_chaine.setAccepted(Boolean.parseBoolean(currentBuffer.toString().trim()));
			this.in_accepted = false;
		}
		else if(localName.equals("hidden")){
			current_chaine.setHidden(Boolean.parseBoolean(currentBuffer.toString().trim()));
			this.in_hidden = false;
		}
		else if(localName.equals("code")){
			current_chaine.setHasCode(Boolean.parseBoolean(currentBuffer.toString().trim()));
			this.in_code = false;
		}
		else if(localName.equals("lastplayedShow")){
			lastPlayedShow = currentBuffer.toString().trim();
			this.in_lastShow = false;
		}
		else if(localName.equals("lastplayedPicture")){
			lastPlayedPict = currentBuffer.toString().trim();
			this.in_lastPict = false;
		}
		else if(localName.equals("editable")){
			current_chaine.setEditable(Boolean.parseBoolean(currentBuffer.toString().trim()));
			this.in_editable = false;
		}
		// The buffer is reset only at end tags. A leaf therefore gets all text since the previous
		// end tag, such as the indentation before the title start tag plus the title, and the trim
		// in each branch removes that whitespace.
		currentBuffer = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A parser may split one text node across several calls, so the text is appended rather
		// than assigned.
		currentBuffer.append(ch, start, length);
	}
	
	/**
	 * After this call the buffer is null, so any later characters or endElement call throws
	 * NullPointerException. Call it only once parsing has finished.
	 */
	public void clear()
	{
		currentBuffer.setLength(0);
		currentBuffer = null;
	}
	
	/**
	 * Returns the first channel whose id equals chID and whose viewer email equals email, or null
	 * when none matches.
	 */
	private Channel existChannelInList(String chID, String email){
		// The empty check runs before the lock is taken, so it can see the list without
		// synchronization.
		if(listeChaines.isEmpty())
			return null;
		synchronized (listeChaines) {
			Iterator<Channel> iterator = listeChaines.iterator();
			Channel chaine;
			  while( iterator.hasNext()) {
				  chaine = iterator.next();
				  if(chaine.getId().equals(chID)){
					  if(chaine.getSpectateur().getEmail().equals(email))
						  return chaine;
				  }
			  }
		}
		return null;
	}
	
	// True if the channel id exists for a viewer other than the given one
	private boolean existChannel(String chID, String email){
		if(listeChaines.isEmpty())
			return false;
		synchronized (listeChaines) {
			Iterator<Channel> iterator = listeChaines.iterator();
			Channel chaine;
			  while( iterator.hasNext()) {
				  chaine = iterator.next();
				  // A match on id alone is not enough. Channels owned by the given email are
				  // skipped, and the first id match belonging to any other email returns true.
				  if(chaine.getId().equals(chID)){
					  if(chaine.getSpectateur().getEmail().equals(email))
						  continue;
					  return true;
				  }
			  }
		}
		return false;
	}
	
	
}
