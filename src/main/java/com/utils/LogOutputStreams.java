package com.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import junit.framework.Assert;

/**
 * This class provides a method to entirely redirect standard output &
 * standard error streams to Android logs.
 */
public class LogOutputStreams {

	/**
	 * Redirects the standard output and error to Android logs. Output and error
	 * each use a separate logging tag and level, that may be be the same
	 * (which might be reasonable if you know you would write separate info
	 * there.) All subsequent calls to {@link System#setOut(PrintStream)} or
	 * {@link System#setErr(PrintStream)} reverse this call.
	 * 
	 * @param stdlogTag
	 *            Log tag to use for standard output.
	 * @param stdoutLogLevel
	 *            Log level to use for standard output.
	 * @param stdErrLogTag
	 *            Log tag to use for standard error.
	 * @param stdErrLogLevel
	 *            Log level to use for standard error.
	 * @return 0 iff successful - a necessary condition for this is that the
	 *         provided log tag and levels that you intend to use are
	 *         "isLoggable" at the time this method is called (a typical usage
	 *         is after your application has been fully initialized - typically
	 *         debugger has attached, application log properties loaded etc...).
	 *         Otherwise, return a negative integer and no redirection is
	 *         performed.
	 */
	public static int init(String stdlogTag, int stdoutLogLevel, String stdErrLogTag, int stdErrLogLevel) {
		// Both tag and level pairs must be loggable now; otherwise neither stream is replaced.
		if  (Log.isLoggable(stdlogTag, stdoutLogLevel) && Log.isLoggable(stdErrLogTag, stdErrLogLevel)) {
			
			// Each stream logs one entry per line, at its own tag and level.
			System.setOut(new PrintStream(new LogOutputStream(stdlogTag, stdoutLogLevel)));
			System.setErr(new PrintStream(new LogOutputStream(stdErrLogTag, stdErrLogLevel)));

			return 0;
		}
		else {
			Log.e(null, "Cannot redirect standard output and standard error");
			return -1;
		}
	}
	
	/**
	 * Simple implementation helping us redirecting outputs.
	 */
	private static class LogOutputStream extends OutputStream {

		private String mTag;
		private int mLevel;
		private ByteArrayOutputStream mBos = new ByteArrayOutputStream();

		/**
		 * Creates a new log output stream.
		 * 
		 * @param tag
		 *            Log tag to use for logging.
		 * @param level
		 *            Log level to use for logging.
		 */
		public LogOutputStream(String tag, int level) {
			// init has already checked this pair; otherwise this fails with AssertionFailedError.
			Assert.assertTrue(Log.isLoggable(tag, level));

			mTag = tag;
			mLevel = level;
		}

		@Override
		public void write(int oneByte) throws IOException {

			// Bytes accumulate until a newline, and each line becomes one log entry without the
			// newline. Decoding a whole line at once keeps multibyte characters intact. Text after
			// the last newline stays buffered until another newline arrives.
			if  (oneByte == '\n') {
				String s = new String(mBos.toByteArray());
				Log.println(mLevel, mTag, s);
				mBos = new ByteArrayOutputStream();
			}
			else
				mBos.write(oneByte);
		}
	}
}
