package com.utils.data;

import com.dorvador.Couple;
import com.selvevia.User;
import com.utils.wsaccess.Data;

import java.util.ArrayList;

/**
 * The Class Channel.
 */
public class Channel extends Data implements Cloneable{

	/**
	 * Only channels whose director, id and spectator are equal compare equal; see equals and
	 * hashCode below.
	 */
	private static final long serialVersionUID = 1L;

	/** The title. */
	private String title;
	
	/** The directeur. */
	private String directeur = "";

	/** The spectateur. */
	private User spectateur;

	/** The icon. */
	private String icon;

	/** The type. */
	private String type;

	/** The description. */
	private String description;

	/** The pub date. */
	private String pubDate;

	/** The last build. */
	private String lastBuild;

	/** The id. */
	private String id;

	/** The address. */
	private String address;

	/** The refresh. */
	private int refresh; // if 666 don't delete

	/** The downloadable. */
	private boolean downloadable;

	/** The hidden. */
	private boolean hidden;

	/** The accepted. */
	private boolean accepted;

	/** The is refreshing. */
	private boolean isRefreshing;

	/** The id of db. */
	private String idOfBD;

	/** The has code. */
	private boolean hasCode;

	/** The list of thumbs. */
	private ArrayList<String> mListOThumbnails;

	/** The list of ids. */
	ArrayList<Couple<String,String>> mIds;

	/** Whether the channel can be edited. */
	private boolean editable;
	
	private boolean is_new;
	
	/**
	 * Instantiates a new channel.
	 * 
	 */
	public Channel(String id) {
		// Every String field except id starts as "", so getters return non-null text until a
		// setter stores null. id is taken as given and may be null.
		super();

		// Placeholder spectator, so getSpectateur() starts non-null. Email comparisons during
		// channel sync call getEmail() on it.
		spectateur= new User("", "", "", "",-1);
		title = "";
		icon = "";
		type = "";
		this.id = id;
		address = "";
		description = "";
		pubDate = "";
		lastBuild = "";
		idOfBD = "";
		// 0 is not the keep value 666, so DataChannelsListParser may delete this channel once it
		// is missing from a parsed list.
		refresh = 0;
		is_new = false;
		downloadable = false;
		hidden = false;
		accepted = false;
		isRefreshing = false;
		hasCode = false;

		// listes
		mListOThumbnails = new ArrayList<String>();
		mIds = new ArrayList<Couple<String,String>>();
	}

	/**
	 * Instantiates a new channel.
	 * 
	 * @param spect
	 *            the spect
	 */
	public Channel(User spect) {
		super();
		spectateur = spect;
		title = "";
		icon = "";
		type = "";
		// id starts as a single space, not empty. Two channels built from the same User without
		// setId compare equal if their directors match.
		id = " ";
		address = "";
		description = "";
		pubDate = "";
		lastBuild = "";
		idOfBD = "";
		refresh = 0;
		downloadable = false;
		hidden = false;
		accepted = false;
		isRefreshing = false;
		hasCode = false;

		// listes
		mListOThumbnails = new ArrayList<String>();
		mIds = new ArrayList<Couple<String,String>>();
	}

	/**
	 * Returns the live list, so changes made by the caller change this channel.
	 */
	public ArrayList<String> getListOfthumbs() {

		return mListOThumbnails;
	}

	public ArrayList<Couple<String,String>> getListOfIds() {

		return mIds;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.utils.wsaccess.Data#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Always false, even when every field is still at its default.
		return false;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets the directeur.
	 * 
	 * @return the directeur
	 */
	public String getDirecteur() {
		return directeur;
	}

	/**
	 * Sets the directeur.
	 * 
	 * @param directeur
	 *            the new directeur
	 */
	public void setDirecteur(String directeur) {
		this.directeur = directeur;
	}

	/**
	 * Gets the spectateur.
	 * 
	 * @return the spectateur
	 */
	public User getSpectateur() {
		return spectateur;
	}

	/**
	 * Sets the spectateur.
	 * 
	 * @param spectateur
	 *            the new spectateur
	 */
	public void setSpectateur(User spectateur) {
		this.spectateur = spectateur;
	}

	/**
	 * Gets the icon.
	 * 
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Sets the icon.
	 * 
	 * @param icon
	 *            the new icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the new type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the pub date.
	 * 
	 * @return the pub date
	 */
	public String getPubDate() {
		return pubDate;
	}

	/**
	 * Sets the pub date.
	 * 
	 * @param pubDate
	 *            the new pub date
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * Gets the last build.
	 * 
	 * @return the last build
	 */
	public String getLastBuild() {
		return lastBuild;
	}

	/**
	 * Sets the last build.
	 * 
	 * @param lastBuild
	 *            the new last build
	 */
	public void setLastBuild(String lastBuild) {
		this.lastBuild = lastBuild;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            the new id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gets the address.
	 * 
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the address.
	 * 
	 * @param address
	 *            the new address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Gets the refresh.
	 * 
	 * @return the refresh
	 */
	public int getRefresh() {
		return refresh;
	}

	/**
	 * Sets the refresh.
	 * 
	 * @param refresh
	 *            the new refresh
	 */
	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}

	/**
	 * Checks if is downloadable.
	 * 
	 * @return true, if is downloadable
	 */
	public boolean isDownloadable() {
		return downloadable;
	}

	/**
	 * Sets the downloadable.
	 * 
	 * @param downloadable
	 *            the new downloadable
	 */
	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}

	/**
	 * Checks if is hidden.
	 * 
	 * @return true, if is hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Sets the hidden.
	 * 
	 * @param hidden
	 *            the new hidden
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Checks if is accepted.
	 * 
	 * @return true, if is accepted
	 */
	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Sets the accepted.
	 * 
	 * @param accepeted
	 *            the new accepted
	 */
	public void setAccepted(boolean accepeted) {
		this.accepted = accepeted;
	}

	/**
	 * Checks if is refreshing.
	 * 
	 * @return true, if is refreshing
	 */
	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * Sets the refreshing.
	 * 
	 * @param isRefreshing
	 *            the new refreshing
	 */
	public void setRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}

	/**
	 * Gets the id of bd.
	 * 
	 * @return the id of bd
	 */
	public String getIdOfBD() {
		return idOfBD;
	}

	/**
	 * Sets the id of bd.
	 * 
	 * @param idOfBD
	 *            the new id of bd
	 */
	public void setIdOfBD(String idOfBD) {
		this.idOfBD = idOfBD;
	}

	/**
	 * Checks if is checks for code.
	 * 
	 * @return true, if is checks for code
	 */
	public boolean isHasCode() {
		return hasCode;
	}

	/**
	 * Sets the checks for code.
	 * 
	 * @param hasCode
	 *            the new checks for code
	 */
	public void setHasCode(boolean hasCode) {
		this.hasCode = hasCode;
	}

	/**
	 * Can edit this channel.
	 *
	 * @return Returns true if a channel can be edited
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Sets the editable.
	 * 
	 * @param editable
	 *            the new editable
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Gets if the channel is new.
	 *
	 * @return True if the channel is new
	 */
	public boolean isNew() {
		return is_new;
	}

	/**
	 * Sets the is_new.
	 * 
	 * @param is_new
	 *            the new is_new
	 */
	public void setNew(boolean is_new) {
		this.is_new = is_new;
	}

	/**
	 * Hashes the same three fields equals compares: director, id and spectator. Changing any of
	 * them while the channel is in a hash-based collection can leave it unreachable there. Other
	 * fields such as title, refresh and the lists don't count.
	 */
	@Override
	public int hashCode() {

		int pr = 31;
		int result = 1;
		// A null field counts as 0. The result is 31*(31*(31 + h(directeur)) + h(id)) +
		// h(spectateur).
		result = pr * result + ((directeur == null) ? 0 : directeur.hashCode());
		result = pr * result + ((id == null) ? 0 : id.hashCode());
		result = pr * result + ((spectateur == null) ? 0 : spectateur
				.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance never equals a plain Channel.
		if (getClass() != obj.getClass())
			return false;
		Channel other = (Channel) obj;
		if (directeur == null) {
			if (other.directeur != null)
				return false;
		} else if (!directeur.equals(other.directeur))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (spectateur == null) {
			if (other.spectateur != null)
				return false;
		} else if (!spectateur.equals(other.spectateur))
			return false;
		return true;
	}

	/**
	 * If the inherited Object copy is used, the clone shares spectateur, mListOThumbnails and mIds
	 * with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
