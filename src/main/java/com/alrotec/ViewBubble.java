package com.alrotec;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvador.R;

import java.util.ArrayList;

/**
 * The bubble drawn at one cell of BubblesCommentary's grid. It is not a View itself: getView gives
 * the view to place, and every message falling in the cell is stacked in it.
 */
public class ViewBubble 
{
	private int x;
	private int y;
	private Context ctx;
	private LinearLayout view;
	private ArrayList <MessageBubble> listmessage;
	/**
	 * x and y are the cell origin in pixels, used by BubblesCommentary to find the bubble of a
	 * cell again.
	 */
	public ViewBubble(int x,int y,Context ctx)
	{
		this.x=x;
		this.y=y;
		this.ctx=ctx;
		listmessage=new ArrayList <MessageBubble>();
		view=new LinearLayout(ctx);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(0xAA000000);
		view.setPadding(8, 4, 8, 4);
	}
	/**
	 * Adds the message under those already in the bubble: a line with the sender (and the
	 * recipient when there is one), then the text.
	 */
	public void addMessage(MessageBubble message)
	{
		listmessage.add(message);
		String title=ctx.getString(R.string.livePlaySlaveFrom)+" "+message.getFrom();
		if(message.getTo()!=null && !message.getTo().equals(""))
			title+=" "+ctx.getString(R.string.livePlaySlaveTo)+" "+message.getTo();
		TextView t=new TextView(ctx);
		t.setTextColor(Color.WHITE);
		t.setTypeface(Typeface.DEFAULT_BOLD);
		t.setText(title);
		view.addView(t);
		TextView mess=new TextView(ctx);
		mess.setTextColor(Color.WHITE);
		mess.setText(message.getMessage());
		view.addView(mess);
	}
	public View getView() {
		return view;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public ArrayList<MessageBubble> getListmessage() {
		return listmessage;
	}
}
