/*
 * Serializable record of a channel's feed metadata, its directeur and spectateur, and its display
 * and state flags, accessed through plain getters and setters. Both constructors set every String
 * field to a non-null value, and directeur is "" from its declaration, so getters return "" rather
 * than null until a setter stores something else. The String constructor takes the id and creates
 * a placeholder User. The User constructor takes the spectateur and sets id to a single space.
 * Every boolean starts false and refresh starts at 0; editable, and is_new in the User
 * constructor, rely on Java's default.
 */
package com.evsanex;

import com.selvevia.User;

import java.io.Serializable;

public class Channel implements Serializable{
	
	/**
	 * Fixed at 1L so streams written earlier stay readable after compatible changes. Changing it
	 * makes old serialized channels fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	private String directeur = "";
	/**
	 * Non-null after the String constructor, but the User constructor stores whatever it is given,
	 * including null.
	 */
	private User spectateur;
	private String title;
	private String icon;
	private String type;
	private String id;
	private String address;
	private String pubDate;
	private String lastBuild;
	private String description;
	private String idOfBD;
	private int refresh;
	private boolean is_new;
	private boolean editable;
	private boolean downloadable;
	private boolean hidden;
	private boolean accepted;
	private boolean isRefreshing;
	private boolean hasCode;

	/**
	 * Constructeur de Channel
	 */
	public Channel(String id) {
		// Placeholder viewer with four empty strings and -1, kept until setSpectateur replaces it.
		spectateur = new User("", "", "", "", -1);
		title = "";
		icon = "";
		type = "";
		this.id = id;
		address ="";
		this.description = "";
		pubDate = "";
		lastBuild = "";
		idOfBD = "";
		refresh = 0;
		is_new = false;
		downloadable = false;
		hidden = false;
		accepted = false;
		isRefreshing= false;
		hasCode = false;
	}
	
	public Channel(User spect) {
		spectateur = spect;
		title = "";
		icon = "";
		type = "";
		// A single space, not "", so a check for an empty id does not match channels built from a
		// User.
		id = " ";
		address ="";
		description = "";
		pubDate = "";
		lastBuild = "";
		idOfBD = "";
		refresh = 0;
		// is_new is not assigned here, so it keeps its default of false.
		downloadable = false;
		hidden = false;
		accepted = false;
		isRefreshing= false;
		hasCode = false;
	}

	/**
	 * @return
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * @return
	 * @uml.property  name="title"
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return
	 * @uml.property  name="directeur"
	 */
	public String getDirecteur() {
		return directeur;
	}
	/**
	 * @return
	 * @uml.property  name="directeur"
	 */
	public void setDirecteur(String directeur) {
		this.directeur = directeur;
	}
	public User getSpectateur() {
		return spectateur;
	}
	public void setSpectateur(User spectateur) {
		this.spectateur = spectateur;
	}

	/**
	 * @return
	 * @uml.property  name="icon"
	 */
	public String getIcon() {
		return this.icon;
	}
	
	/**
	 * @return
	 * @uml.property  name="icon"
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @return
	 * @uml.property  name="type"
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @return
	 * @uml.property  name="type"
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return
	 * @uml.property  name="description"
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return
	 * @uml.property  name="description"
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return
	 * @uml.property  name="pubDate"
	 */
	public String getPubDate() {
		return pubDate;
	}

	/**
	 * @return
	 * @uml.property  name="pubDate"
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * @return
	 * @uml.property  name="lastBuild"
	 */
	public String getLastBuild() {
		return this.lastBuild;
	}

	/**
	 * @return
	 * @uml.property  name="lastBuild"
	 */
	public void setLastBuild(String lastBuild) {
		this.lastBuild = lastBuild;
	}
	
	/**
	 * @return
	 * @uml.property  name="id"
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @return
	 * @uml.property  name="id"
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return
	 * @uml.property  name="address"
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return
	 * @uml.property  name="address"
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return
	 * @uml.property  name="refresh"
	 */
	public int getRefresh() {
		return refresh;
	}
	/**
	 * @return
	 * @uml.property  name="refresh"
	 */
	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}
	/**
	 * @return
	 * @uml.property  name="downloadable"
	 */
	public boolean isDownloadable() {
		return downloadable;
	}
	/**
	 * @return
	 * @uml.property  name="downloadable"
	 */
	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}

	/**
	 * @return
	 * @uml.property  name="hidden"
	 */
	public boolean isHidden() {
		return hidden;
	}
	
	/**
	 * @return
	 * @uml.property  name="hidden"
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return
	 * @uml.property  name="accepted"
	 */
	public boolean isAccepted() {
		return accepted;
	}
	
	/**
	 * @return
	 * @uml.property  name="accepeted"
	 */
	public void setAccepted(boolean accepeted) {
		this.accepted = accepeted;
	}

	/**
	 * @return
	 * @uml.property  name="isRefreshing"
	 */
	public boolean isRefreshing() {
		return isRefreshing;
	}
	
	/**
	 * @return
	 * @uml.property  name="isRefreshing"
	 */
	public void setRefreshing(boolean isRefreshing) {
		// Stores the isRefreshing flag that the isRefreshing() getter returns.
		this.isRefreshing = isRefreshing;
	}
	
	public String getIdOfBD() {
		return idOfBD;
	}

	public void setIdOfBD(String idOfBD) {
		this.idOfBD = idOfBD;
	}
	
	public boolean isHasCode() {
		return hasCode;
	}
	
	public void setHasCode(boolean hasCode) {
		this.hasCode = hasCode;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Reads the is_new field; setNew writes it.
	 */
	public boolean isNew() {
		return is_new;
	}

	public void setNew(boolean is_new) {
		this.is_new = is_new;
	}
}
