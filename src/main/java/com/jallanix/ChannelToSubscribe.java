/*
 * Holds the values of one channel offered for subscription; every field has its own setter and
 * nothing is checked, so a field never set stays null, false or 0.
 */
package com.jallanix;

/**
 * A public channel offered for subscription, as read by SubscribePublicChannelParser from the
 * server's channel list. Its fields are stored as they are by JallaNixActivity when the user
 * subscribes.
 */
public class ChannelToSubscribe {
	private String lastPlayDate;
	private String title;
	private String description;
	private String pubDate;
	private String lastBuild;
	private String author;
	/**
	 * The subscription list shows its default logo when this is null or empty, or when decoding
	 * this icon failed before; otherwise it asks the thumbnail service for a 64-pixel picture.
	 */
	private String channelIconUrl;
	private String type;
	private String channelId;
	private String channelUrl;
	private boolean downloadable;
	private int refreshTime;
	private boolean accepted;
	private boolean hidden;
	private boolean hasCode;
	private String lastPlayShow;
	private String lastPlayPicture;
	private boolean editable;

	public void setLastPlayDate(String lastPlayDate) {
		this.lastPlayDate = lastPlayDate;
	}

	/**
	 * Shown as the first and largest line of a row (17 dip), under no prefix.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Shown as the last line of a row, in 12 dip text like the author.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getLastBuild() {
		return lastBuild;
	}

	public void setLastBuild(String lastBuild) {
		this.lastBuild = lastBuild;
	}

	/**
	 * Shown under the title after the lchaine_par string and a space; string concatenation turns a
	 * null author into the word "null" there.
	 */
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getChannelIconUrl() {
		return channelIconUrl;
	}

	public void setChannelIconUrl(String channelIconUrl) {
		this.channelIconUrl = channelIconUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public void setChannelUrl(String channelUrl) {
		this.channelUrl = channelUrl;
	}

	public boolean isDownloadable() {
		return downloadable;
	}

	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}

	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHasCode() {
		return hasCode;
	}

	public void setHasCode(boolean hasCode) {
		this.hasCode = hasCode;
	}

	public String getLastPlayShow() {
		return lastPlayShow;
	}

	public void setLastPlayShow(String lastPlayShow) {
		this.lastPlayShow = lastPlayShow;
	}

	public String getLastPlayPicture() {
		return lastPlayPicture;
	}

	public void setLastPlayPicture(String lastPlayPicture) {
		this.lastPlayPicture = lastPlayPicture;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
