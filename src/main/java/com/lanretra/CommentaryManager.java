/*
 * Records an incoming comment. It builds a Commentary, puts it at the head of the list persisted
 * by SerializationCommentary, and signals Listcommentary if that screen is open.
 */
package com.lanretra;

import android.content.Context;

import java.util.ArrayList;

public class CommentaryManager {
	
	private static CommentaryManager instance=null;

	private CommentaryManager()
	{
		instance=this;
	}

	/**
	 * allows to get access to the Commentary manager
	 */
	public static CommentaryManager getInstance()
	{
		if(instance==null){
			new CommentaryManager();
		}
		
		return instance;
	}

	
	 public void addCommentary(Context ctx,String channelID, String showID, String pictID, String url_image, String message, String sender, String recipient, int x, int y)
	 {
		 
		 Commentary my_commentary = new Commentary(url_image, message, sender, recipient, x, y,channelID,showID,pictID);
	   	 
		 
		 
	       ArrayList<Commentary> list = SerializationCommentary.deserialiser(ctx);
	   	   // Inserting at index 0 keeps the stored list newest first.
	   	   list.add(0, my_commentary);
	   	   SerializationCommentary.seralization(list, ctx);

	       
	       // adapt is non-null only while Listcommentary is resumed, so the empty message 0 is
	       // sent only then.
	       if (Listcommentary.adapt != null)
	       {
	    	   Listcommentary.adapt.handler.sendEmptyMessage(0);
	       }
	 }
}
