/*
 * Places message bubbles on a grid of 160 by 80 pixel cells over an image that is scaled to fit
 * the screen and centred on it. Callers give positions as percentages of the image, so
 * setImageSize must run before addCommentary, which snaps the point to a cell and either adds the
 * message to the bubble already there or creates a new view. The viewmessage and xy lists stay
 * parallel, and changeDisplay refits the image from its stored original size and rebuilds every
 * bubble from the saved positions.
 */
package com.alrotec;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvador.DorvaDorApplication;

import java.util.ArrayList;

public class BubblesCommentary 
{
	private int heightscreen;
	private int widthscreen;
	private Context ctx;
	private RelativeLayout layout;
	private ArrayList <ViewBubble> viewmessage;
	private ArrayList <Pair> xy;
	private final static int widthbubble=160;
	private final static int heightbubble=80;
	/**
	 * Fitted image size in pixels, used for the grid and the centring margins; both stay zero
	 * until setImageSize runs.
	 */
	private int width;
	private int height;
	/**
	 * Unfitted size last passed to setImageSize, kept so changeDisplay can refit after the screen
	 * size changes.
	 */
	private int originalheight;
	private int originalwidth;
	/**
	 * Visibility flag from the latest addCommentary; changeDisplay reuses it for every rebuilt
	 * bubble.
	 */
	private boolean activate=true;
	public BubblesCommentary(Context ctx,RelativeLayout layout)
	{
		
		this.ctx=ctx;
		this.layout=layout;
		viewmessage=new ArrayList <ViewBubble>();
		xy=new ArrayList <Pair>();
		widthscreen=ScreenSaver.largeurScreen;
		heightscreen=ScreenSaver.hauteurScreen;
	}
	/**
	 * New views are added before the old ones are removed, and each message is re-added at its
	 * bubble's first percentage position.
	 */
	public void  changeDisplay()
	{
		setImageSize(originalwidth, originalheight);
		//recreer les bulles
		ArrayList <ViewBubble> bubblesave=viewmessage;
		viewmessage=new ArrayList <ViewBubble>();
		ArrayList <Pair> xysave=xy;
		xy=new ArrayList <Pair>();
		int size=bubblesave.size();
		for(int i=0;i<size;i++)
			for(int j=0;j<bubblesave.get(i).getListmessage().size();j++)
			{
				// The position is read from the saved xy at the same index as the saved bubble.
				addCommentary(bubblesave.get(i).getListmessage().get(j), xysave.get(i).first, xysave.get(i).second, activate);
			}
		for(ViewBubble v:bubblesave)
		{
			layout.removeView(v.getView());
		}
	}
	public void addCommentary(MessageBubble message,int x,int y,boolean ACTIVATED)
	{
		try
		{
		activate=ACTIVATED;
		// Percent to cell index, e.g. width 800 and x 50 give (int)(0.5*800/160) = 2, so itemx
		// 320; x 100 gives 5, which the next check lowers to 4.
		int pasx=(int) (x/100.00* width/widthbubble);
		int pasy=(int) (y/100.00*height/heightbubble);
		// Keeps the whole cell inside the image: 5*160+160 = 960 exceeds 800, so the last usable
		// column is 4.
		if(pasx*widthbubble+widthbubble>width)
			pasx--;
		if(pasy*heightbubble+heightbubble>height)
			pasy--;
		
		if(pasx*widthbubble>width)
			pasx--;
		if(pasy*heightbubble>height)
			pasy--;
		
		int itemx=pasx*widthbubble;
		int itemy=pasy*heightbubble;
		boolean create=true;
		ViewBubble vb=null;
		for(ViewBubble v:viewmessage)
		{
			// Only an exact cell origin matches, so messages snapped to the same cell share one
			// bubble.
			if(itemx==v.getX() && itemy==v.getY())
			{
				vb=v;
				create=false;
				break;
			}
		}
		if(create)
		{
			//creation des nouveaux
			try
			{
				ViewBubble vbadd=new ViewBubble(itemx, itemy, ctx);
				vbadd.addMessage(message);
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The image is centred, so the offset is half the spare screen, e.g. screen 1280
				// and image 800 give 240 plus itemx.
				lp.setMargins((widthscreen-width)/2+itemx,(heightscreen-height)/2+itemy, 0, 0);
				viewmessage.add(vbadd);
				// xy grows only when a bubble is created, which keeps index i aligned with
				// viewmessage and holds that bubble's first percentage position.
				xy.add(new Pair(x, y));
				View viewadd=vbadd.getView();
				viewadd.setLayoutParams(lp);
				if(!ACTIVATED)
					viewadd.setVisibility(View.INVISIBLE);
				layout.addView(viewadd);
			}
			catch(OutOfMemoryError   e)
			{
				// On memory exhaustion both thumbnail caches are purged and the message is dropped
				// without a bubble.
				DorvaDorApplication.thumbmailService.purgeAll();
				DorvaDorApplication.thumbmailServiceImagette.purgeAll();
				System.gc();
			}
		
		}
		else
		{
			//ajout messages à bulle existants
			vb.addMessage(message);
		}
		}
		catch(OutOfMemoryError  e)
		{
			
		}
		catch(Exception e)
		{
			
		}
	}
	public void hideMessage()
	{
		//parcours des bulles et rend tous invisible
		for(ViewBubble v:viewmessage)
		{
			v.getView().setVisibility(View.INVISIBLE);
		}
	}
	public void drawMessage()
	{
		//parcours des bulles  et rend tous visibles
		for(ViewBubble v:viewmessage)
		{
			v.getView().setVisibility(View.VISIBLE);
		}
	}
	public void removeAllMessage()
	{
		//parcout des bulles et tous les enlevers
		for(ViewBubble v:viewmessage)
		{
			layout.removeView(v.getView());
		}
		viewmessage.clear();
		xy.clear();
	}
	/**
	 * Shrinks the image to fit the screen while keeping its aspect ratio; an image that already
	 * fits keeps its size.
	 */
	public void setImageSize(int width,int height)
	{
		originalheight=height;
		originalwidth=width;
		widthscreen=ScreenSaver.largeurScreen;
		heightscreen=ScreenSaver.hauteurScreen;
		
		int oldWidth = width;
        int oldHeight = height;
        
        
        
        // If both dimensions are larger than the screen, 
        // determine which dimension has the greater factor.
        if( (oldWidth > widthscreen) && (oldHeight > heightscreen) ){
        	
            // The larger ratio decides which side hits the screen, e.g. 2000x1000 on 1280x800
            // gives 1.5625 against 1.25, so width 1280 and height 640.
            if((double)oldWidth/(double)widthscreen > (double)oldHeight/(double)heightscreen ) {
            	width = widthscreen;
                height = width * oldHeight / oldWidth;
            } else {
                height = heightscreen;
                width = height * oldWidth / oldHeight;
            }
        } else if( oldWidth > widthscreen){
            width = widthscreen;
            height = width * oldHeight / oldWidth;
        } else if( oldHeight > heightscreen) {
            height = heightscreen;
            width = height * oldWidth / oldHeight;
        }  
        this.width=width;
        this.height=height;
	}
	/**
	 * Turns the listener's screen-pixel point into percentages of the fitted image, removing the
	 * centring offset and clamping each axis to 0..100.
	 */
	public void changexy()
	{
		LSPImageViewListener.x-=(widthscreen-width)/2;
		LSPImageViewListener.y-=(heightscreen-height)/2;
		LSPImageViewListener.x=(float) ((double)LSPImageViewListener.x/width*100.00);
		LSPImageViewListener.y=(float) ((double)LSPImageViewListener.y/height*100.00);
		if(LSPImageViewListener.x<0)
			LSPImageViewListener.x=0;
		if(LSPImageViewListener.y<0)
			LSPImageViewListener.y=0;
		
		if(LSPImageViewListener.x>100)
			LSPImageViewListener.x=100;
		if(LSPImageViewListener.y>100)
			LSPImageViewListener.y=100;
	}
	/**
	 * Percentage position of a bubble's first message, as passed to addCommentary.
	 */
	class Pair
	{
		private int first;
		private int second;
		public Pair(int first,int second)
		{
			this.first=first;
			this.second=second;
		}
		public int getFirst() {
			return first;
		}
		public void setFirst(int first) {
			this.first = first;
		}
		public int getSecond() {
			return second;
		}
		public void setSecond(int second) {
			this.second = second;
		}
	}
}
