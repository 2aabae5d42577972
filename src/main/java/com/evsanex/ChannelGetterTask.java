/*
 * Refreshes one channel in the background. It downloads the channel's XML feed, parses it into the
 * Channel through ParserPictHandler, and stores whether that worked as the accepted flag, both on
 * the object and through DataGetter. Progress goes out only as messages: the activity's item list
 * handler gets what 654231 (not accepted) or 654232 (accepted) with the channel id as obj, and the
 * optional refresh handler gets what 10000. Changes to refreshing, accepted and icon are made
 * under the Channel's lock, because the constructor and onPreExecute run on the calling thread
 * while getContents runs on the worker.
 */
package com.evsanex;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvavex.ChannelAbstractActivity;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.fenratia.LSPServerURL;
import com.utils.data.Channel;
import com.xml.ParserPictHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChannelGetterTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Result codes returned by doInBackground.
	 */
	private static final int CHANNEL_UPDATE_OK = 258;
	private static final int CHANNEL_UPDATE_ERROR = 259;

	private Channel chan;
	private ChannelAbstractActivity mAct;
	/**
	 * Icon saved at construction, so getContents can put it back after onPreExecute has set it to
	 * null.
	 */
	private String icon;
	
	private Handler refreshHandler;
	
	public ChannelGetterTask(ChannelAbstractActivity act,Channel chan) {
		super();
		this.mAct = act;
		this.chan = chan;
		
		// Refreshing is set as soon as the task is created, so the channel reads as busy even
		// before execute is called.
		synchronized(chan)
		{
			chan.setRefreshing(true);
		}
		
		this.icon = chan.getIcon();
		
		this.refreshHandler = null;
	}
	
	public ChannelGetterTask(ChannelAbstractActivity act,Channel chan, Handler refresh) {
		super();
		this.mAct = act;
		this.chan = chan;
		
		synchronized(chan)
		{
			chan.setRefreshing(true);
		}
		
		this.icon = chan.getIcon();
		
		this.refreshHandler = refresh;
	}
	
	
	
	@Override
	public void onPreExecute() {
		
		
		try
		{
			
			// Before the download, the channel is shown as not accepted and without an icon, and
			// both listeners are told so.
			synchronized(chan)
			{
				chan.setRefreshing(true);
				chan.setAccepted(false);
				chan.setIcon(null);
	
				if(mAct!=null)
				{
					if(mAct.getItemListHandler()!= null)
					{
						Message msg = new Message();
						msg.what = 654231;
						msg.obj = chan.getId();
						mAct.getItemListHandler().sendMessage(msg);
					}
				}
				
				if(refreshHandler != null)
				{
					// arg1 stays 0 here; getContents sends arg1 1 once the refresh has finished.
					refreshHandler.sendEmptyMessage(10000);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			if(mAct!=null)
			{
				if(mAct.getItemListHandler()!= null)
				{
					Message msg = new Message();
					msg.what = 654231;
					msg.obj = chan.getId();
					mAct.getItemListHandler().sendMessage(msg);
				}
			}
			
			if(refreshHandler != null)
			{
				Message msgret = new Message();
				msgret.what = 10000;
				msgret.arg1 = 0;
				refreshHandler.sendMessage(msgret);
			}
		}
	}
	
	@Override
	public Integer doInBackground(Void... params) {
		return getContents(chan);
	}
	
	/**
	 * Left empty because getContents has already reported everything from the worker thread.
	 */
	@Override
	public void onPostExecute(Integer end) {
		
		
	}
	
	private Integer getContents(Channel channelToUpdate)
	{
		HttpURLConnection con = null;
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
    	SAXParser sp;
    	XMLReader xr;
    	String address = "";
		
    	
    	int res = CHANNEL_UPDATE_OK;
    	
    	try{
    		sp = spf.newSAXParser();
    		
    		xr = sp.getXMLReader();
    		// External entities are turned off, so the downloaded feed cannot make the parser
    		// fetch other resources.
    		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    		address = channelToUpdate.getAddress();
    		
    		//if this is a private channel, append its access code
    		if(channelToUpdate.isHasCode())
    		{
    			String code = DataGetter.getInstance().getCode(channelToUpdate.getId(), channelToUpdate.getSpectateur().getEmail());
    			// For a channel with an access code, the code stored for this channel and viewer
    			// email is URL-encoded as UTF-8 and appended after
    			// LSPServerURL.HTTP_REQUEST_CODE_PART.
    			address = channelToUpdate.getAddress() + LSPServerURL.HTTP_REQUEST_CODE_PART + URLEncoder.encode(code,"utf-8");
    		}
    		
    		 URL url = new URL(address);
    		 
    		 // The URL is passed to saveFileOnSDCard under the name "<channel id>.xml" before the
    		 // connection below is opened and parsed.
    		 DorvaDorApplication.saveFileOnSDCard(url, channelToUpdate.getId()+".xml");
    		 
    		 // As a system property, this turns off HTTP keep-alive for the whole process, not
    		 // just for this connection.
    		 System.setProperty("http.keepAlive", "false"); 
    		
    		 con = (HttpURLConnection) url.openConnection();
    		 con.connect();
    		 
    		ParserPictHandler parserPictHandler = new ParserPictHandler(channelToUpdate, null);
    		xr.setContentHandler(parserPictHandler);
    		InputSource is = new InputSource(con.getInputStream());
    		xr.parse(is);
    		parserPictHandler.clear();
    		
    		res = CHANNEL_UPDATE_OK;
    	}catch (Exception e) {
				Log.e("ChannelGetter task", "error tt  : "+e);

				// Any failure, whether in parser setup, the network or parsing, ends here and
				// makes the channel not accepted below.
				res = CHANNEL_UPDATE_ERROR;
		}
    	finally 
    	{
			if(con != null)
			{
				con.disconnect();
			}
		}
		
    	Message msg;
    	
    	try
    	{
    		// The result becomes the accepted flag and the saved icon is restored under the lock,
    		// so readers see refreshing go false together with the final state.
    		synchronized(chan)
    		{
    			if(res == CHANNEL_UPDATE_ERROR)
    			{
    				chan.setAccepted(false);
    			}
    			else
    			{
    				chan.setAccepted(true);
    			}
    			
    			chan.setRefreshing(false);
    			chan.setIcon(icon);
    		}

    		//we update the database with checked state
    		DataGetter.getInstance().updateCheck(chan.isAccepted(), chan.getId(), chan.getSpectateur().getEmail());

    		//if activity not dead
    		if(mAct != null)
    		{
    			//we refresh the proper line of the listview
    			if(mAct.getItemListHandler()!= null)
    			{
    				msg = new Message();
    				if(!chan.isAccepted())
    				{
    					msg.what = 654231;
    				}
    				else
    				{
    					msg.what = 654232;
    				}
    				msg.obj = chan.getId();
    				mAct.getItemListHandler().sendMessage(msg);
    			}
    		}

    		if(refreshHandler != null)
    		{
    			Message msgret = new Message();
    			msgret.what = 10000;
    			// arg1 1 tells the refresh handler that this channel finished; the catch path
    			// below sends arg1 0.
    			msgret.arg1 = 1;
    			refreshHandler.sendMessage(msgret);
    		}
    		
    		if(mAct!=null)
			{
    			// Called from the worker thread after each refresh, whether the download worked or
    			// not.
    			mAct.checkRefreshOver();
			}
    	}
    	catch (Exception e)
    	{
    		// If the database update or a notification failed, the item message and
    		// checkRefreshOver are still sent, using the channel's current state.
    		e.printStackTrace();
    		
    		if(mAct != null && mAct.getItemListHandler()!= null)
			{
				msg = new Message();
				if(!chan.isAccepted())
				{
					msg.what = 654231;
				}
				else
				{
					msg.what = 654232;
				}
				msg.obj = chan.getId();
				mAct.getItemListHandler().sendMessage(msg);
			}
    		
    		if(refreshHandler != null)
    		{
    			refreshHandler.sendEmptyMessage(10000);
    		}
    		
    		if(mAct!=null)
			{
    			mAct.checkRefreshOver();
			}
    	}
		
		
		return res;
	}
}
