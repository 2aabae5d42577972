/*
 * Shortens URLs through the public TinyURL API. getTinyURL asks for a short link for one URL and
 * reads the first line of the response. shortAllURL replaces each long http or https URL in a text
 * with that short form.
 */
package com.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TinyURL {

    /**
     * Matches http or https, then non-space characters, ending on a word character.
     */
    private static Pattern mURLBoundaryPattern = Pattern.compile("https?://(\\w+\\S)*\\w");
	private static final String mTinyURLBase = "http://tinyurl.com/api-create.php?url=";
	
	public static URL getTinyURL(URL longUrl) {
		try {
			URL url = new URL(mTinyURLBase + longUrl.toString());
			InputStream is = url.openStream();	
			BufferedReader in = new BufferedReader( new InputStreamReader( is ) );
			try {
				String shortUrl = in.readLine();
				return new URL(shortUrl);
			} finally {
				in.close();
				is.close();
			}
		} catch (Exception ex) {
			// Any failure, including a network error or a missing response line, yields null
			// rather than an exception.
			return null;
		}
	}
	
	public static String shortAllURL (String text) {
		
		Matcher matcher = mURLBoundaryPattern.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String url = matcher.group();
            // unactivate url shortener for small urls
            if (url.length() > 25) {
            	// Only matches longer than 25 characters are sent for shortening.
            	try {
            		URL longURL = new URL(url);
					URL tinyUrl = getTinyURL(longURL);
					// A null result leaves the match in place, because the skipped text is copied
					// by the next appendReplacement or by appendTail.
					if (tinyUrl != null)
						matcher.appendReplacement(buffer, tinyUrl.toString());
					
				} catch (MalformedURLException e) {					
				}
            }
        }
        matcher.appendTail(buffer);
        
        return buffer.toString();		
	}
}
