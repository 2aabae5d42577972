/*
 * Identifies a thumbnail whose image bytes are held in memory, keyed by its size followed by a
 * content hash. The hash is either passed in or computed from the bytes on the first toString
 * call, and hashCode goes through toString, so the hash is filled in whenever the key is hashed.
 */
package com.utils.thumbnails;

import com.utils.SHA1Hash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayThumbnailID implements ThumbnailID {
	private byte[] mByteArray;
	private String mHash;
	private int mSize;
	
	public ByteArrayThumbnailID(byte[] byteArray, String hash, int size) {
		mByteArray = byteArray;
		mHash = hash;
		mSize = size;
	}
	
	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(mByteArray);
	}
	
	@Override
	public int getSize() {
		return mSize;
	}

	@Override
	public String toString() {
		// the hash is computed lazily from the bytes
		if (mHash == null) {
			mHash  = SHA1Hash.hash(mByteArray);
		}
		// The size's decimal text is directly followed by the hash; for example, size 64 gives
		// "64" then the hash.
		return String.valueOf(mSize) + mHash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ByteArrayThumbnailID))
			return false;
		ByteArrayThumbnailID other = (ByteArrayThumbnailID) obj;
		return mHash.equals(other.mHash) && mSize == other.mSize;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String getURL() {
		// Null because the bytes come from memory, not from a URL.
		return null;
	}

	@Override
	public boolean needToBeAdapted() {
		return false;
	}
	
}
