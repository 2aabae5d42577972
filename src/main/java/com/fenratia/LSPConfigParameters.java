/*
 * Holds fixed app-wide constants: a version string, the URL encoding name, a mini-player
 * preference key and a numeric value kept as text.
 */
package com.fenratia;

public class LSPConfigParameters {

	public static final String CURRENT_VERSION = "2.1.1";
	public static final String ENCODE_URL = "utf-8";
	public static final String SHOWID_PUB = "1c553bb433109b710aa36f09aa260fee";
	public static final boolean IS_MOD_DIRECTOR_ON = true;
	
	
	//Miniplayer
	public static final String CLOSED_PLAYER = "is_player_closed";
	public static final String MINI_BEFORE_LAUCNH_SCREENSAVER  = "120000";
}
