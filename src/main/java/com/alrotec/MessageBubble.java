package com.alrotec;

/**
 * One commentary shown in a bubble over the picture: who sent it, the text and to whom.
 */
public class MessageBubble 
{
	private String from;
	private String message;
	private String pathImage;
	private String to;
	public MessageBubble(String from,String message,String pathImage,String to)
	{
		this.from=from;
		this.message=message;
		this.pathImage=pathImage;
		this.to=to;
	}
	public String getFrom() {
		return from;
	}
	public String getMessage() {
		return message;
	}
	public String getTo() {
		return to;
	}
}
