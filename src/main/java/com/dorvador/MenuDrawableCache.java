/*
 * Lazily loads one Drawable per menu icon and keeps it, so activities that build option menus,
 * such as Listcommentary, get the same objects again instead of reading the resources on every
 * onCreateOptionsMenu. One shared instance is reached through getInstance. Each getter needs its
 * Context only on its first call, to reach Resources, and ignores it after that.
 */
package com.dorvador;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class MenuDrawableCache {

	private Drawable mDrawableCompte;
	private Drawable mDrawableLaunch;
	private Drawable mDrawableChanOverview;
	private Drawable mDrawableParam;
	private Drawable mDrawableRefresh;
	private Drawable mDrawableClose;
	
	private Drawable mDrawableQuit;
	
	private Drawable mDrawableChannelList;
	
	private Drawable mDrawableAdd;
	private Drawable mDrawableDetail;
	private Drawable mDrawableCommentary;
	private Drawable mDrawableFeedBack;
	
	/**
	 * The private constructor sets this field itself, so getInstance only has to call new and then
	 * read it.
	 */
	private static MenuDrawableCache instance = null;
		
	private MenuDrawableCache()
	{
		// Registers this object as the shared instance; getInstance depends on the constructor
		// doing this, because it never stores the result of new.
		instance = this;
	}
	
	public static MenuDrawableCache getInstance()
	{
		if(instance == null)
		{
			new MenuDrawableCache();
		}
		
		return instance;
	}
	
	/**
	 * Every getter below follows this pattern: the first call loads the resource through the given
	 * Context and stores it in the field, and later calls return that same Drawable whatever
	 * Context they pass.
	 */
	public Drawable getDrawableCompte(Context ctx)
	{
		if(mDrawableCompte == null)
		{
			mDrawableCompte = ctx.getResources().getDrawable(R.drawable.ic_menu_account_list);
		}
		return mDrawableCompte;
	}
	
	public Drawable getDrawableLaunch(Context ctx)
	{
		if(mDrawableLaunch == null)
		{
			mDrawableLaunch = ctx.getResources().getDrawable(R.drawable.ic_menu_play);
		}
		return mDrawableLaunch;		
	}
	
	public Drawable getDrawableChanOvrview(Context ctx)
	{
		if(mDrawableChanOverview == null)
		{
			mDrawableChanOverview = ctx.getResources().getDrawable(R.drawable.ic_menu_gallery);
		}
		return mDrawableChanOverview;
	}
	
	
	
	public Drawable getDrawableRefresh(Context ctx)
	{
		if(mDrawableRefresh == null)
		{
			mDrawableRefresh = ctx.getResources().getDrawable(R.drawable.ic_menu_refresh);
		}
		return mDrawableRefresh;
	}
	
	
	public Drawable getDrawableParameters(Context ctx)
	{
		if(mDrawableParam == null)
		{
			mDrawableParam = ctx.getResources().getDrawable(R.drawable.ic_menu_preferences);
		}
		return mDrawableParam;
	}
	
	
	public Drawable getDrawableClose(Context ctx)
	{
		if(mDrawableClose == null)
		{
			mDrawableClose = ctx.getResources().getDrawable(R.drawable.ic_menu_close_clear_cancel);
		}
		return mDrawableClose;
	}
	
	/**
	 * Loads the same resource as getDrawableClose but caches it in its own field, so the two menus
	 * get separate Drawable objects.
	 */
	public Drawable getDrawableQuit(Context ctx)
	{
		if(mDrawableQuit == null)
		{
			mDrawableQuit = ctx.getResources().getDrawable(R.drawable.ic_menu_close_clear_cancel);
		}
		return mDrawableQuit;
	}

	public Drawable getDrawableChanList(Context ctx)
	{
		if(mDrawableChannelList == null)
		{
			mDrawableChannelList = ctx.getResources().getDrawable(R.drawable.ic_menu_channellist_small);
		}
		return mDrawableChannelList;
	}
	
	public Drawable getDrawableAdd(Context ctx)
	{
		if(mDrawableAdd == null)
		{
			mDrawableAdd = ctx.getResources().getDrawable(R.drawable.ic_menu_add_small);
		}
		return mDrawableAdd;
	}
	
	public Drawable getDrawableDetail(Context ctx)
	{
		if(mDrawableDetail == null)
		{
			mDrawableDetail = ctx.getResources().getDrawable(R.drawable.ic_menu_details);
		}
		return mDrawableDetail;
	}
	
	public Drawable getDrawableComentary(Context ctx)
	{
		if(mDrawableCommentary == null)
		{
			mDrawableCommentary = ctx.getResources().getDrawable(R.drawable.ic_menu_comments);
		}
		return mDrawableCommentary;
	}
	
	public Drawable getDrawableFeedBack(Context ctx)
	{
		if(mDrawableFeedBack == null)
		{
			mDrawableFeedBack = ctx.getResources().getDrawable(R.drawable.ic_menu_send);
		}
		return mDrawableFeedBack;
	}
}
