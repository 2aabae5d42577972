/*
 * Keeps the app's server endpoints as public static strings, each built by joining a scheme field,
 * "://", a host field and a path, usually ending in "?" or "&" so query parameters can follow. The
 * strings are composed once when the class initializes, and changing the scheme or host fields
 * afterwards has no effect until rebuild() recomputes them from the current values. rebuild() does
 * not reproduce every initializer exactly, so some endpoints read differently before and after it
 * runs.
 */
package com.fenratia;

import android.os.Build;

public class LSPServerURL {
	/**
	 * Final, unlike the URL fields, so neither rebuild() nor other code can reassign it.
	 */
	public static final String PREFIXE                          = "a";
	/**
	 * Read from the platform's Build.MODEL once, when this class is first loaded.
	 */
	public static final String DEVICE_NAME                      = Build.MODEL;
	/**
	 * The scheme and host fields are mutable inputs to the URL strings; reassigning them changes
	 * nothing already built, so rebuild() must follow any change.
	 */
	public static String http 									= "http";
	public static String https 									= "https";
	public static String hostApi 								= "www.service.example";
	public static String hostWeb 								= "www.service.example";
	/**
	 * Copies hostApi's value at class load; later assignments to hostApi do not update it, and
	 * rebuild() never touches it.
	 */
	public static String host 	  								= LSPServerURL.hostApi;	
	
	/**
	 * Each initializer reads https and the host fields, which are declared above, so their values
	 * are already set when these run.
	 */
	public static String HTTP_REQUEST_SHOW_SHOW			        = https + "://" + hostWeb + "/producer/dashboard/view.do?action=create";
	public static 		  String HTTP_REQUEST_EDIT_CHANNEL		= https + "://" + hostWeb + "/lsp/dashboard/view.do?action=edit&";
	/**
	 * The initializer keeps a trailing "?", while rebuild() assigns this field without it.
	 */
	public static 		  String HTTP_REQUEST_DIFFUSE_PUBLIC_CHANNEL	= https + "://channel.service.example/?"; 
	public static 		  String HTTP_REQUEST_DELETE_EDITABLE_CHANNEL	= https + "://" + hostApi + "/webapi/producer/channel/admin/update.do?";
	public static 		  String HTTP_REQUEST_DELETE_EDITABLE_SHOW		= https + "://" + hostApi + "/webapi/producer/channel/album/admin/remove.do?";
	public static 		  String HTTP_REQUEST_DELETE_EDITABLE_PICTURE	= https + "://" + hostApi + "/webapi/producer/channel/picture/remove.do?";
	public static 		  String HTTP_REQUEST_UPDATE_EDITABLE_CHANNEL   = https + "://" + hostApi + "/webapi/producer/channel/album/admin/notify.do?";
	/**
	 * This initial value uses a fixed host, whereas rebuild() replaces it with a password-request
	 * path on hostWeb.
	 */
	public static 		  String HTTP_REQUEST_PASSWORD_LOST             = https + "://device.service.example/";
	public static 		  String HTTP_REQUEST_GET_OWN_CHANNELS			= https + "://" + hostApi + "/webapi/producer/channel/get.do?";
	public static 		  String HTTP_REQUEST_PUBLISH_CHANNELS			= https + "://" + hostWeb + "/lsp/dashboard/view.do?action=share&";
	public static 		  String HTTP_REQUEST_ADD_PICTURE_IN_CHANNEL	= https + "://" + hostApi + "/webapi/producer/channel/picture/add.do?";
	public static 		  String HTTP_REQUEST_REMOVE_SHOW				= https + "://" + hostApi + "/webapi/producer/channel/album/admin/remove.do?";
	public static 		  String HTTP_REQUEST_ADD_PICTURE_DIR_BAR		= https + "://" + hostWeb + "/lsp/dashboard/view.do?action=edit&";
	/**
	 * Ends in "k=" so a value written right after it becomes that parameter.
	 */
	public static 		  String HTTP_REQUEST_CHANNEL_SUBSCRIBE			= https + "://" + hostWeb + "/producer/dashboard/view.do?action=subscriptions&k=";//Use to manage subscriptions for channel
	public static 		  String HTTP_REQUEST_USER_REMOVE				    = https + "://" + hostApi + "/spectator/channel/remove.do?";   
	public static 		  String HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL		= https + "://" + hostApi + "/webapi/producer/channel/admin/update.do?";       
	public static 		  String HTTP_REQUEST_CREATE_OR_UPDATE_SHOW  		= https + "://" + hostApi + "/webapi/producer/channel/album/admin/update.do?";
	public static 		  String HTTP_REQUEST_USER_GET_AUTH_STRING		    = https + "://" + hostApi + "/spectator/password.do?";
	public static 		  String HTTP_REQUEST_REG_MAIL						= https + "://" + hostApi + "/webapi/producer/register.do?";
	public static		  String HTTP_REQUEST_USER_GET_LIST_CHANNELS    	= https + "://" + hostApi + "/spectator/channel/get.do?";
																								 						
	/**
	 * Built with https here, but rebuild() assigns the http scheme to this field and the next one.
	 */
	public static 		  String HTTP_REQUEST_REGIST_XMPP			    	= https + "://" + hostApi + "/spectator/device/register.do?";
	public static 		  String HTTP_REQUEST_UNREGIST_XMPP		    		= https + "://" + hostApi + "/spectator/device/unregister.do?";
	/**
	 * Uses the http field both here and in rebuild(), so only a change to http alters its scheme.
	 */
	public static 		  String HTTP_REQUEST_POST_LAST_PLAYED_PICTURE		= http + "://" + hostApi + "/spectator/device/setlastplayed?";
	public static		  String HTTP_REQUEST_POST_LIVE_DIREC_GETDEVICESID  = https + "://" + hostApi + "/webapi/producer/channel/devices/get.do?";
	/**
	 * A fixed literal, not built from https or hostApi; rebuild() builds it like its twin above.
	 */
	public static		  String HTTP_REQUEST_POST_LIVE_DIREC_GETMYDEVICESID= "https://www.service.example/webapi/producer/channel/devices/get.do?";
	
	public static 		  String HTTP_REQUEST_OFFLINE_COMMENTARY			= https + "://" + hostApi + "/webapi/spectator/channel/picture/comment.do?";
	
	
	public static 		  String HTTP_REQUEST_SUBSCRIE_PUBLIC_CHANNEL       = https + "://"+hostWeb+"/producer/dashboard/view.do?action=subscriptions&";  	
	/**
	 * A query fragment rather than a full URL; rebuild() leaves it unchanged, and it never depends
	 * on scheme or host.
	 */
	public static 		  String HTTP_REQUEST_CODE_PART					     = "&code=";
	/**
	 * Initially a request to a proxy host whose url parameter is a percent-encoded API address;
	 * after rebuild() it points directly at hostWeb instead.
	 */
	public static 		  String HTTP_REQUEST_LIST_PUBLIC_CHANNEL			= http + "://"+"proxy.service.example/proxy/feedRaw?url=http%3A%2F%2Fwww.service.example%2Fwebapi%2Fchannel%2Fget.do&";  
	public static 		  String HTTP_REQUEST_ADD_PUBLIC_CHANNEL			= https+ "://" + hostWeb + "/spectator/channel/add.do?";
	/**
	 * Only the scheme can change here; the host is a literal in both the initializer and
	 * rebuild().
	 */
	public static 		  String URL_LIFESHOW_LINK 			  			= http + "://pics.service.example/App-icon.jpg";
	
	
	/**
	 * Final, so rebuild() cannot and does not change this prefix.
	 */
	public static final	  String LSSP_IMAGE						= "lspp://";	
	
	//Rebuilds the request URLs from the current protocol and host values
	public static void rebuild(){
		HTTP_REQUEST_SHOW_SHOW					= https + "://" + hostWeb + "/producer/dashboard/view.do?action=create";
		HTTP_REQUEST_EDIT_CHANNEL				= https + "://" + hostWeb + "/lsp/dashboard/view.do?action=edit&";
		HTTP_REQUEST_DIFFUSE_PUBLIC_CHANNEL		= https + "://channel.service.example/";
		HTTP_REQUEST_DELETE_EDITABLE_CHANNEL	= https + "://" + hostApi + "/webapi/producer/channel/admin/update.do?";
		HTTP_REQUEST_DELETE_EDITABLE_SHOW		= https + "://" + hostApi + "/webapi/producer/channel/album/admin/remove.do?";
		HTTP_REQUEST_DELETE_EDITABLE_PICTURE	= https + "://" + hostApi + "/webapi/producer/channel/picture/remove.do?";
		HTTP_REQUEST_UPDATE_EDITABLE_CHANNEL    = https + "://" + hostApi + "/webapi/producer/channel/album/admin/notify.do?";
		HTTP_REQUEST_PASSWORD_LOST              = https + "://" + hostWeb + "/lsp/password/request.do";
		HTTP_REQUEST_GET_OWN_CHANNELS			= https + "://" + hostApi + "/webapi/producer/channel/get.do?";
		HTTP_REQUEST_PUBLISH_CHANNELS			= https + "://" + hostWeb + "/lsp/dashboard/view.do?action=share&";
		HTTP_REQUEST_ADD_PICTURE_IN_CHANNEL		= https + "://" + hostApi + "/webapi/producer/channel/picture/add.do?";
		HTTP_REQUEST_REMOVE_SHOW				= https + "://" + hostApi + "/webapi/producer/channel/album/admin/remove.do?";
		HTTP_REQUEST_ADD_PICTURE_DIR_BAR		= https + "://" + hostWeb + "/lsp/dashboard/view.do?action=edit&";
		HTTP_REQUEST_CHANNEL_SUBSCRIBE			= https + "://" + hostWeb + "/producer/dashboard/view.do?action=subscriptions&k=";//Use to manage subscriptions for Channel
		HTTP_REQUEST_USER_REMOVE				= https + "://" + hostApi + "/spectator/channel/remove.do?";   
		HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL	= https + "://" + hostApi + "/webapi/producer/channel/admin/update.do?";       
		HTTP_REQUEST_CREATE_OR_UPDATE_SHOW  	= https + "://" + hostApi + "/webapi/producer/channel/album/admin/update.do?";  
		HTTP_REQUEST_USER_GET_AUTH_STRING		= https + "://" + hostApi + "/spectator/password.do?";
		HTTP_REQUEST_REG_MAIL					= https + "://" + hostApi + "/webapi/producer/register.do?";
		HTTP_REQUEST_USER_GET_LIST_CHANNELS		= https + "://" + hostApi + "/spectator/channel/get.do?";
																								 						
		HTTP_REQUEST_REGIST_XMPP				= http + "://" + hostApi + "/spectator/device/register.do?";
		HTTP_REQUEST_UNREGIST_XMPP			    = http + "://" + hostApi + "/spectator/device/unregister.do?";
		HTTP_REQUEST_POST_LAST_PLAYED_PICTURE	= http + "://" + hostApi + "/spectator/device/setlastplayed?";
		HTTP_REQUEST_POST_LIVE_DIREC_GETDEVICESID = https + "://" + hostApi + "/webapi/producer/channel/devices/get.do?";
		
		HTTP_REQUEST_POST_LIVE_DIREC_GETMYDEVICESID= https + "://" + hostApi + "/webapi/producer/channel/devices/get.do?";
		
		HTTP_REQUEST_OFFLINE_COMMENTARY			= https + "://" + hostApi + "/webapi/spectator/channel/picture/comment.do?";
		
		HTTP_REQUEST_SUBSCRIE_PUBLIC_CHANNEL    = https + "://"+hostWeb+"/producer/dashboard/view.do?action=subscriptions&";
		// Drops the proxy and its encoded url parameter, building the address from http and
		// hostWeb.
		HTTP_REQUEST_LIST_PUBLIC_CHANNEL	    = http + "://"+hostWeb+"/webapi/channel/get.do?"; 
		HTTP_REQUEST_ADD_PUBLIC_CHANNEL			= https+ "://" + hostWeb + "/spectator/channel/add.do?";
		URL_LIFESHOW_LINK 						= http + "://pics.service.example/App-icon.jpg";
	} 
}
