package com.utils.thumbnails;

import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

/**
 * Keeps every byte read from mIs in one growing array, so reset() can go back to any earlier
 * position.
 */
class FullyBufferedInputStream extends InputStream{
	InputStream mIs;
	int mChunkSize = 8192;
	byte[] mBuffer;
	int mPos;
	int mMark = -1;
	int mReadlimit;

	public FullyBufferedInputStream(InputStream is, int chunkSize) {
		mIs = is;
		
		mChunkSize = chunkSize; 
	}
	
	/**
	 * Loops because one read may return fewer bytes than asked. It stops at end of stream (-1) or
	 * a 0-byte read, so the result can be less than length.
	 */
	private int forceRead(byte[] b, int offset, int length) throws IOException {
		int read = 0;
	
		int toRead = length;
		
		while (toRead > 0) {
			int r = mIs.read(b, offset + read, toRead);
			
			if (r == 0 || r == -1) break;
			read += r;
			toRead -= r;
		}
		
		return read;
	}

	/**
	 * Makes sure mBuffer holds length bytes after mPos, reading the missing ones from mIs.
	 *
	 * @param length the number of bytes wanted after mPos
	 * @return the number of bytes actually available after mPos, at most length
	 * @throws IOException
	 */
	private int readUpTo(int length) throws IOException {
		int current = mBuffer == null ? 0 : mBuffer.length;
		int missing = mPos + length - current;
		
		if (missing > 0) {
			// The buffer grows to exactly mPos + length and the old bytes are copied over, so
			// memory grows with everything read.
			byte[] newBuf = new byte[mPos + length];
			
			if (current > 0) System.arraycopy(mBuffer, 0, newBuf, 0, current);
			
			mBuffer = newBuf;
			
			
			int fillCount = forceRead(mBuffer, current, missing);
			
			if (fillCount < missing) {
				byte[] trimmed = new byte[current + fillCount];
				System.arraycopy(mBuffer, 0, trimmed, 0, current + fillCount);
				mBuffer = trimmed;
			}
			
			// Example: mPos 0, empty buffer, length 8192, but only 5000 bytes left. missing is
			// 8192 and fillCount is 5000, so length becomes 8192 - 3192 = 5000.
			length -= missing - fillCount;
		}
		
		return length; 
	}
	
	public int available() throws IOException {
		return mBuffer == null || mIs == null ? 0 : (mBuffer.length - mPos + mIs.available());
	}
	
	public void close() throws IOException {
		mIs.close();
		mIs = null;
		mBuffer = null;
	}
	
	public boolean markSupported() {
		return true;
	}
	
	public void mark(int readlimit) {
		mReadlimit = mPos + readlimit;
		mMark = mPos;
	}
	
	/**
	 * With no mark, or once the mark was dropped, the stream rewinds to the very start.
	 */
	public synchronized void reset() throws IOException {
		if (mMark == -1) {
			mPos = 0;
		} else {
			mPos = mMark;
		}
	}

	/**
	 * Copies up to length bytes into b, buffering the underlying stream up to the
	 * end of the current chunk. All data read is kept, so reset() can go back to it.
	 * Returns the number of bytes copied, -1 at the end of the stream.
	 */
	public int read(byte[] b, int offset, int length) throws IOException {
		// read up to the end of the chunk containing the last requested byte
		int lengthToChunkEnd = mChunkSize - (mPos + length) % mChunkSize;

		// Example with chunk 8192: mPos 100 and length 50 give 150 % 8192 = 150 and 8042 to the
		// chunk end. l is then 8092, filling the buffer to byte 8192.
		int l = length + lengthToChunkEnd;
		
		l = readUpTo(l);
		if (l <= 0 && length > 0) return -1;
		
		if (l  < length) {
			length = l;
		}
		
		System.arraycopy(mBuffer, mPos, b, offset, length);
		mPos += length;
		
		// The mark is dropped once reading passes mPos + readlimit from when mark() was called.
		if (mMark != -1 && mPos  > mReadlimit) {
			mMark = -1;
		}
		
		return length;
	}
	
	public long skip(long n) throws IOException {
		// Skipped bytes are read into a throwaway array, so they still stay buffered for reset().
		byte[] buffer = new byte[(int) n];
		return Math.max(0, read(buffer, 0, (int) n));
	}
	
	//////////////////////////////////////////////////////////////
	//  The methods below are not supported
	/////////////////////////////////////////////////////////////
	@Override
	public int read(byte[] b) throws IOException {
		// Assert.fail throws, so only read(byte[], int, int) can be used on this stream.
		Assert.fail(); // Unused
		return 0;
	}
	
	@Override
	public int read() throws IOException {
		Assert.fail(); // Unused
		return 0;
	}
}
