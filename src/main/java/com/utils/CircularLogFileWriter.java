package com.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class can be used as a standard character stream writer to write into a
 * log file that has a limited capacity, so that the latter does not grow
 * indefinitely.
 * 
 * Once the file reaches capacity, the oldest data is replaced by the latest
 * data. However, each log entry is prefixed by a formatted timestamp and thus
 * stays identifiable. This container type is thus somewhat similar to a
 * circular buffer.
 * 
 */
public class CircularLogFileWriter extends Writer {

    private File mFile;
    private StringBuilder mBuffer;
    private int mCapacity;
    private boolean mClosed;
    private DateFormat mDateFormatter;

    /**
     * Constructs a new {@code CircularLogFileWriter}, to output into the
     * specified {@code logFile}, using the specified {@code capacity} and the
     * specified {@code dateFormat}, or the platform's default format if it is
     * null.
     * 
     * @throws IllegalArgumentException
     *             if capacity is not > 0.
     * @throws IOException
     *             if log file cannot be written to.
     */
    public CircularLogFileWriter(int capacity, File logFile, String dateFormat) throws IOException {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive non null");
        }

        // Creates the file only if it is absent; an existing file is kept and then checked for
        // writability.
        logFile.createNewFile();
        if (!logFile.canWrite()) {
            throw new IOException("can not write to " + logFile);
        }

        mFile = logFile;
        mBuffer = new StringBuilder(capacity);
        mCapacity = capacity;

        if (dateFormat != null)
            mDateFormatter = new SimpleDateFormat(dateFormat);
        else
            mDateFormatter = new SimpleDateFormat();
    }

    @Override
    public synchronized void write(char[] buf, int offset, int count) throws IOException {

        checkClosed();

        String dateString = mDateFormatter.format(new Date());

        // Each entry is "date: text" plus a newline, hence 2 + 1 extra characters. With a
        // 17-character date and count 10, required is 30.
        int required = dateString.length() + count + 3;
        int excessiveBufferSize = mBuffer.length() + required - mCapacity;

        // Drops the oldest characters so the new entry fits, possibly cutting an older entry in
        // the middle. With capacity 100, 90 buffered and 30 required, the first 20 are deleted. An
        // entry longer than the capacity empties the buffer and is still appended whole.
        if (excessiveBufferSize > 0)
            mBuffer.delete(0, excessiveBufferSize);

        mBuffer.append(dateString).append(": ").append(buf, offset, count).append('\n');
    }

    @Override
    public synchronized void flush() throws IOException {

        checkClosed();

        if (mBuffer.length() > 0) {
            // The file is opened without append: each flush replaces its content with the buffer,
            // which keeps every entry that still fits in the capacity.
            FileWriter fw = new FileWriter(mFile);
            try {
                String s = mBuffer.toString();
                fw.write(s);
            } finally {
                fw.close();
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // Flushes before marking closed; a second close throws because flush checks the closed
        // flag first.
        flush();
        mClosed = true;
    }

    /**
     * Returns the log file used by this instance.
     */
    public File getFile() {
        return mFile;
    }

    /**
     * Returns the capacity of the current instance.
     */
    public int getCapacity() {
        return mCapacity;
    }

    private void checkClosed() throws IOException {
        if (mClosed)
            throw new IOException("already closed");
    }
}
