/*
 * Home action-bar entry that, when enabled, starts BrasaZo and passes the accepted channels from
 * the application's channel list as the "ListeImage" extra.
 */
package com.dorvador.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasazo.BrasaZo;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.utils.data.Channel;

import java.util.ArrayList;

public class HomeAction implements ActionBar.Action {
	
	private Context ctx;
	/**
	 * Gates performAction. The one-argument constructor sets it to true, and false makes pressing
	 * the action do nothing.
	 */
	private boolean b;

	/**
	 * @param ctx the context to set
	 */
	public HomeAction(Context ctx) {
		this.ctx = ctx;
		b = true;
	}
	
	/**
	 * @param ctx the context to set
	 */
	public HomeAction(Context ctx, boolean b) {
		this.ctx = ctx;
		this.b = b;
	}

	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#getDrawable()
	 */
	@Override
	public int getDrawable() {
		return R.drawable.ic_menu_home_small;
	}

	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#performAction(android.view.View)
	 */
	@Override
	public void performAction(View view) {
		if(b) {
			Intent channelOver = new Intent(ctx,BrasaZo.class);
			
			ArrayList<Channel> listChan = new ArrayList<Channel>();
			ArrayList<Channel> listOfChannel = DorvaDorApplication.getLignechaine(); 
			
			// An empty channel list starts nothing. If channels exist but none is accepted,
			// BrasaZo still starts, with an empty list.
			if(listOfChannel.size() != 0) {
				for(Channel chanTemp : listOfChannel) {
					if(chanTemp.isAccepted()) {
						listChan.add(chanTemp);
					}
				}
				
				channelOver.putExtra("ListeImage", listChan);
				ctx.startActivity(channelOver);
			}
		}
	}
}
