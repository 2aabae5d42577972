/*
 * Parses one channel's screen-saver feed with SAX into in-memory lists. Show ids are kept in
 * first-seen order, each with its transition code and duration, its name and icon, and its source,
 * in lists filled side by side. For each show id there are also three matching lists: (large image
 * url, link) pairs, picture titles and picture ids. Closing showId creates a show's three map
 * entries and closing item appends the collected values, so showId must close inside each item.
 * After parsing, the getters copy these structures into lists the caller supplies, and clear
 * empties them.
 */
package com.xml;

import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScreenSaverParser extends DefaultHandler {
	
	/**
	 * Same scheme as the other handlers: characters appends, and endElement reads the text trimmed
	 * and then replaces the builder.
	 */
	private StringBuilder currentBuffer;
	
	/**
	 * getTransition maps these names to codes 0 to 3. A null or unknown name gives 4.
	 */
	private static final String TRANS_FADE = "fade";
	private static final String TRANS_FLASH = "flash";
	private static final String TRANS_SLIDE = "slide";
	private static final String TRANS_RANDOM = "random";
	
	// XML MEDIA
	private boolean in_lastBuildDate=false;
	private boolean in_showId=false;
	private boolean in_showName=false;
	private boolean in_pictureId = false;
	private boolean in_item = false;
	private boolean in_showIcon=false;
	private boolean in_pictTitle=false;
	private boolean in_description=false;
	private boolean in_link=false;
	private boolean in_showSource=false;
	private boolean in_transitionDuration = false;
	private boolean in_transitionEffect = false;
	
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
	private String showSource="";
	private String transitionDuration="";
	private String transitionEffect="";
	
	private String chanID;
	
	/**
	 * Index i here describes the same show as index i in mListOfTransition, mListOfShowName and
	 * mListOfShowSource, because the four lists are always appended together.
	 */
	private ArrayList<String> mListOfShow;
	private ArrayList<Couple<Integer, Integer>> mListOfTransition;
	private ArrayList<Couple<String, String>> mListOfShowName;
	private ArrayList<String> mListOfShowSource;
	/**
	 * One thumbnail url per item, kept in item order and not grouped by show.
	 */
	private ArrayList<String> listOfThumbnails;
	/**
	 * Keyed by show id. The three maps are appended in step, so position n in listOfPict,
	 * listOfName and listOfPictID describes the same picture.
	 */
	private HashMap<String, ArrayList<Couple<String, String>>> listOfPict;
	private HashMap<String, ArrayList<String>> listOfName;
	private HashMap<String, ArrayList<String>> listOfPictID;

	public ScreenSaverParser(String chanID){
		this.chanID=chanID;
		currentBuffer=new StringBuilder(0);
		mListOfShow = new ArrayList<String>();
		mListOfTransition = new ArrayList<Couple<Integer, Integer>>();
		listOfThumbnails = new ArrayList<String>();
		listOfPict = new HashMap<String, ArrayList<Couple<String, String>>>();
		listOfName = new HashMap<String, ArrayList<String>>();
		listOfPictID = new HashMap<String, ArrayList<String>>();
		mListOfShowName = new ArrayList<Couple<String,String>>();
		mListOfShowSource = new ArrayList<String>();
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
			// Taken from the url attribute; null when the attribute is absent.
			showIcon=atts.getValue("url");
			in_showIcon = true;
		}
		else if (localName.equals("showName")){
			in_showName=true;
		}
		else if (localName.equals("showSource")){
			in_showSource=true;

		}
		else if (localName.equals("pictureDuration")) {
			in_transitionDuration=true;
		}
		else if (localName.equals("pictureTransition")){
			in_transitionEffect=true;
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
			// A content element that carries isDefault sets urlN. Any other sets urlL, which is
			// the url stored for the picture.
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
			in_lastBuildDate=false;
		}
		else if (localName.equals("item")) {
			// A thumbnail is added for every item, including items of the hard-coded show.
			listOfThumbnails.add(urlT);
			// This hard-coded id is added to the show lists on every item, so it can appear
			// several times in mListOfShow. Its picture lists keep only the first picture because
			// of the size check.
			if(showId.equals("1c553bb433109b710aa36f09aa260fee")){
				mListOfShow.add(showId);
				// Integer.parseInt throws NumberFormatException when pictureDuration holds no
				// integer. transitionDuration starts as "", so an item that closes before any
				// pictureDuration ends the parse.
				mListOfTransition.add(new Couple<Integer, Integer>(getTransition(transitionEffect), Integer.parseInt(transitionDuration)));
				mListOfShowName.add(new Couple<String, String>(showName, showIcon));
				mListOfShowSource.add(showSource);
				
				// Relies on the showId close having created the map entries. Without a showId, the
				// get returns null.
				if(listOfPict.get(showId).size()==0){
					listOfPict.get(showId).add(new Couple<String, String>(urlL,link));
					listOfName.get(showId).add(picTitle);
					listOfPictID.get(showId).add(pictureId);
				}
			}else{
				// Other shows go into the show lists once, but every one of their items adds a
				// picture.
				if(!mListOfShow.contains(showId)){
					mListOfShow.add(showId);
					mListOfTransition.add(new Couple<Integer, Integer>(getTransition(transitionEffect), Integer.parseInt(transitionDuration)));
					mListOfShowName.add(new Couple<String, String>(showName, showIcon));
					mListOfShowSource.add(showSource);
				}
				
				listOfPict.get(showId).add(new Couple<String, String>(urlL,link));
				listOfName.get(showId).add(picTitle);
				listOfPictID.get(showId).add(pictureId);
			}
			in_item=false;
		}
		else if (localName.equals("showId")){
			showId=currentBuffer.toString().trim();
			
			// New lists are created only the first time an id is seen, so a show split across
			// items keeps adding to the same lists.
			ArrayList<Couple<String, String>> pict = listOfPict.get(showId);
			if(pict==null){
				listOfPict.put(showId, new ArrayList<Couple<String, String>>());
				listOfName.put(showId, new ArrayList<String>());
				listOfPictID.put(showId, new ArrayList<String>());
			}
			
			in_showId=false;
			
		}
		else if (localName.equals("showName")){
			showName=currentBuffer.toString().trim();
			in_showName=false;
		}
		else if(localName.equals("pictureDuration")){
			transitionDuration=currentBuffer.toString().trim();
			in_transitionDuration = false;
		}
		else if(localName.equals("pictureTransition")){
			transitionEffect=currentBuffer.toString().trim();
			
			in_transitionEffect=false;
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
		currentBuffer=new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try{
			currentBuffer.append(ch, start, length);
		}
		catch(OutOfMemoryError e)
		{
			// On OutOfMemoryError, both thumbnail caches are emptied and the buffer is cleared,
			// which drops the text gathered so far for this element. A garbage collection is
			// requested and the append is retried once. A second OutOfMemoryError propagates.
			DorvaDorApplication.thumbmailService.purgeAll();
			DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			
			currentBuffer.delete(0, currentBuffer.length());
			System.gc();
			
			currentBuffer.append(ch,start,length);
		}
	}
	
	/**
	 * Appends after whatever the caller's list already holds.
	 */
	public void getThumbnails(ArrayList<String> listThumbnail){
		
		for(String url : listOfThumbnails){
			listThumbnail.add(url);
		}
	}
	
	/**
	 * Appends a copy of each show's picture list in mListOfShow order and returns the index of the
	 * first occurrence of showIDStart. Example: shows [A, B, C] with start B give three lists and
	 * return 1. A null or unknown start returns 0.
	 */
	public int getPictures(ArrayList<ArrayList<Couple<String ,String>>> listOfURL, String showIDStart){
		boolean show_recup=false;
		int i=0;
		int positionStartShow=0;
		if(showIDStart == null)
			showIDStart = "";
		if(mListOfShow!=null){
			for(String showIDOfChan:mListOfShow){
				if(showIDStart.equals(showIDOfChan) && !show_recup){
					positionStartShow = i;
					show_recup = true;
				}
				// Every id in mListOfShow got map entries when its showId closed, so the index i
				// counts each show exactly once.
				ArrayList<Couple<String, String>> pictures = listOfPict.get(showIDOfChan);
				if (pictures!=null){
					listOfURL.add(new ArrayList<Couple<String,String>>(listOfPict.get(showIDOfChan)));
				}
				i++;
			}
			
		}
		return positionStartShow;
	}
	
	/**
	 * Uses the same order as getPictures, so name list n lines up with picture list n.
	 */
	public void getPicturesName(ArrayList<ArrayList<String>> listName){
		if(mListOfShow!=null){
			for(String showIDOfChan:mListOfShow){
				ArrayList<String> names = listOfName.get(showIDOfChan);
				if (names!=null){
					listName.add(new ArrayList<String>(listOfName.get(showIDOfChan)));
				}
			}
			
		}
	}
	
	/**
	 * Fills listPictID with a copy of each show's id list, then returns the position of pictID
	 * within showID's list. Example: ids [p1, p2, p3] and p3 return 2. A miss also returns 0, the
	 * same as the first picture.
	 */
	public int getPicturePosition(ArrayList<ArrayList<String>> listPictID, String showID, String pictID){
		if(showID == null)
			showID = "";
		if(pictID == null)
			pictID = "";
		if(mListOfShow!=null){
						
			for(String showIDOfChan:mListOfShow){
				ArrayList<String> names = listOfPictID.get(showIDOfChan);
				if (names!=null){
					listPictID.add(new ArrayList<String>(listOfPictID.get(showIDOfChan)));
				}
			}
			
			//on cherche la position de la picture
			if (listOfPictID.get(showID)!=null){
				int pos=0;
				for(String picutreId : listOfPictID.get(showID)){
					if(pictID.equals(picutreId)){
						return pos;
					}
					pos++;
				}
			}
			
		}
		return 0;
	}
	
	/**
	 * Copies the three side-by-side show lists, so index i refers to the same show in all three
	 * outputs.
	 */
	public void getListOfShows(ArrayList<String> listOfShow, ArrayList<Couple<String, String>> listOfShowName, ArrayList<String> listOfShowSource){
		for(String show_temp : mListOfShow){
			listOfShow.add(show_temp);
		}
		
		for(Couple<String, String> show_name_temp : mListOfShowName){
			listOfShowName.add(show_name_temp);
		}
		
		for(String show_source_temp : mListOfShowSource){
			listOfShowSource.add(show_source_temp);
		}
	}
	
	/**
	 * Each pair is (transition code from getTransition, picture duration), indexed like the show
	 * list.
	 */
	public void getListOfTransitions(ArrayList<Couple<Integer, Integer>> listOftransition){
		for(Couple<Integer, Integer> trans_temp : mListOfTransition){
			listOftransition.add(trans_temp);
		}
	}
	
	private int getTransition(String name){
		
		if(name!=null){
			if(name.equals(TRANS_FADE)){
				return 0;
			}
			else if(name.equals(TRANS_FLASH)){
				return 1;
			}
			else if(name.equals(TRANS_SLIDE)){
				return 2;
			}
			else if(name.equals(TRANS_RANDOM)){
				return 3;
			}
			
		}
		return 4;
	}
	
	/**
	 * The buffer is left null, so this handler cannot parse again afterwards.
	 */
	public void clear(){
		mListOfShow.clear();
		mListOfShowName.clear();
		listOfThumbnails.clear();
		listOfPict.clear();
		listOfPictID.clear();
		listOfName.clear();
		mListOfTransition.clear();
		currentBuffer.setLength(0);
		currentBuffer=null;
	}
}
