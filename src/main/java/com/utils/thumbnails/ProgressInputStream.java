package com.utils.thumbnails;

import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

public class ProgressInputStream extends InputStream{
	InputStream mIs;
	Thread mReadThread;
	int mProgress = 0;
	ProgressListener mProgressListener;

	/**
	 * Stream out of an input stream that reports progression.
	 * 
	 * @param is an inputStream from where this stream will read
	 * @param readThread the thread on which the read is executed, to allow thread.interrupt() to terminate the stream.
	 * @param progressListener a listener that will get a notice if the values of the progression changes
	 */
	public ProgressInputStream(InputStream is, Thread readThread, ProgressListener progressListener) {
		// Assert throws if any argument is null.
		Assert.assertTrue(is != null && readThread != null && progressListener != null);
		mIs = is;
		mReadThread = readThread;
		mProgressListener = progressListener;
	}
	
	public boolean markSupported() {
		return mIs.markSupported();
	}
	
	public void mark(int readlimit) {
		mIs.mark(readlimit);
	}
	/**
	 * Progress is not rewound on reset, so bytes read again are counted again.
	 */
	public synchronized void reset() throws IOException {
		mIs.reset();
	}
	
	@Override
	public int available() throws IOException {
		return mIs.available();
	}

	public int read(byte[] b, int offset, int length) throws IOException {
		// isInterrupted does not clear the flag, so after an interrupt every later read also
		// throws.
		if (mReadThread.isInterrupted()) {
			throw new IOException("User canceled");
		}
		
		int lengthRead = mIs.read(b, offset, length);
		
		// End of stream (-1) is not counted. The listener gets the running total after every other
		// read, including 0-byte ones.
		if (lengthRead != -1) {
			mProgress += lengthRead;
			mProgressListener.onProgress(mProgress);
		}
		return lengthRead;
	}
	
	public int read(byte[] b) throws IOException {
		if (mReadThread.isInterrupted()) {
			throw new IOException("User canceled");
		}
		int lengthRead = mIs.read(b);
		
		if (lengthRead != -1) {
			mProgress += lengthRead;
			mProgressListener.onProgress(mProgress);
		}

		return lengthRead;
	}
	
	@Override
	public int read() throws IOException {
		if (mReadThread.isInterrupted()) {
			throw new IOException("User canceled");
		}
		int result = mIs.read();
		if (result != -1) {
			mProgress++;
			mProgressListener.onProgress(mProgress);
		}
		return result;
	}
	
	@Override
	public long skip(long n) throws IOException {
		if (mReadThread.isInterrupted()) {
			throw new IOException("User canceled");
		}
		long lengthSkipped = mIs.skip(n);
		// Skipped bytes count as progress just like bytes read.
		mProgress += lengthSkipped;
		mProgressListener.onProgress(mProgress);
		return lengthSkipped;
	}

	public void close() throws IOException {
		// Fields are cleared, so any later call throws NullPointerException.
		mIs.close();
		mIs = null;
		mReadThread = null;
		mProgressListener = null;
	}
	
	/**
	 * reports progression of an inputStream. 
	 */
	public interface ProgressListener {
		/**
		 * Called each time the number of bytes read changes
		 *
		 * @param progress the total number of bytes read so far
		 */
		public void onProgress(int progress);
	}

}
