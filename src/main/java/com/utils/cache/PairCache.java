package com.utils.cache;

/**
 * A file of the persistent cache: its name (the URL-encoded URL) and its size
 * in bytes. Identity is the name alone: equals and hashCode ignore the size, so
 * a PairCache built with size 0 finds the entry registered with the real size.
 */
public class PairCache {

	private String url;
	private long size;

	public PairCache(String url, long size) {
		this.url = url;
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	@Override
	public int hashCode() {
		return (url == null) ? 0 : url.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		PairCache other = (PairCache) obj;
		if (url == null)
			return other.url == null;
		return url.equals(other.url);
	}
}
