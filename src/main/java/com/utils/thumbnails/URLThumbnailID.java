/*
 * Identifies a thumbnail by URL string and size. It opens a new stream from the URL on each
 * request and never asks for screen adaptation.
 */
package com.utils.thumbnails;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class URLThumbnailID implements ThumbnailID{
	private String mUrl;
	private int mSize;

	public URLThumbnailID(String u, int s) {
		mUrl = u;
		mSize = s;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new URL(mUrl).openStream();
	}

	@Override
	public int getSize() {
		return mSize;
	}
	
	@Override
	public String toString() {
		// Size then URL: 200 and "a.png" give "200a.png". hashCode uses this string, so equal IDs
		// hash alike.
		return ""+mSize+mUrl+"";
	}

	public boolean needToBeAdapted() {
		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equals;
		if (this==o) {
			equals=true;
		} else if (o instanceof URLThumbnailID) {
			URLThumbnailID a=(URLThumbnailID)o;
			if (a==null || mUrl==null) {
				equals=false;
			} else {
			  equals=(mUrl.equals(a.mUrl) && (mSize==a.mSize));
			}
		}else {
			equals=false;
		}
		return equals;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	public String getURL() {
    return mUrl;
  }
}
