/*
 * A serializable record of one message tied to a channel, show and image, holding a poster, text,
 * sender, recipient and an x, y pair. CommentaryManager stores full records, while FlashManager
 * stores ones that carry only the channel and show ids and an empty message.
 * SerializationCommentary and SerializationFlash persist lists of them, and Listcommentary reads
 * them back.
 */
package com.lanretra;

import java.io.Serializable;

public class Commentary implements Serializable {
	
	private String poster, from, to,channelid,showid,imageid;
    private String message;
    private int xpourcent, ypourcent;
    
	/**
	 * The parameter order differs from the field order: the three ids come last, as channel, show,
	 * then image, after the two ints.
	 */
	public Commentary(String poster, String message, String from, String to, int xpourcent, int ypourcent, String channelid, String showid,String imageid) {
		super();
		this.poster = poster;
		this.message = message;
		this.from = from;
		this.to = to;
		this.xpourcent = xpourcent;
		this.ypourcent = ypourcent;
		this.channelid=channelid;
		this.showid=showid;
		this.imageid=imageid;
		
	}
	
	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getShowid() {
		return showid;
	}

	public void setShowid(String showid) {
		this.showid = showid;
	}

	public String getImageid() {
		return imageid;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public int getXpourcent() {
		return xpourcent;
	}
	public void setXpourcent(int xpourcent) {
		this.xpourcent = xpourcent;
	}
	public int getYpourcent() {
		return ypourcent;
	}
	public void setYpourcent(int ypourcent) {
		this.ypourcent = ypourcent;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
    
	

}
