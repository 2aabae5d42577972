/*
 * Records a flash notification for a channel and show as an almost empty Commentary. The entry
 * goes at the head of the list persisted by SerializationFlash, and then message 0 goes to an open
 * Listcommentary's adapter handler.
 */
package com.lanretra;

import android.content.Context;

import java.util.ArrayList;

public class FlashManager {
	
	private static FlashManager instance=null;

	private FlashManager()
	{
		instance=this;
	}

	/**
	 * allows to get access to the Flash manager
	 */
	public static FlashManager getInstance()
	{
		if(instance==null){
			new FlashManager();
		}
		
		return instance;
	}

	
	 public void addFlashNotif(Context ctx,String channelID, String showID)
	 {
		 
		 // Only the channel and show ids are set; the message is "" and x and y are 0.
		 Commentary my_commentary = new Commentary(null, "", null, null, 0, 0,channelID,showID,null);
	   	   
	   	   ArrayList<Commentary> list = SerializationFlash.deserialiser(ctx);
	   	   
	       list.add(0, my_commentary);
	       
	       SerializationFlash.seralization(list, ctx);

	       if (Listcommentary.adapt != null)
	       {
	    	   Listcommentary.adapt.handler.sendEmptyMessage(0);
	       }
	 }

}
