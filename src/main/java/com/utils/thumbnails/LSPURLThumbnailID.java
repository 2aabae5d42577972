package com.utils.thumbnails;

import android.os.Environment;

import com.veltatec.LSPPReceiver;
import com.dorvador.DorvaDorApplication;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Thumbnail stored on sd card or on server
 */
public class LSPURLThumbnailID implements ThumbnailID {
	/**
	 * In milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIME_OUT = 2000;
	private CapptainActivity mActivity;
	private String mUrl;
	private int mSize;
	private String mShowID;
	private boolean needToBeAdapted;
	private String mPictureID;

	public LSPURLThumbnailID(CapptainActivity ctx, String url, int size,
			String showID, String pictureID, boolean needToBeAdapted) {
		mActivity = ctx;
		mUrl = url;
		mSize = size;
		mShowID = showID;
		mPictureID = pictureID;
		this.needToBeAdapted = needToBeAdapted;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return getStream();
	}

	@Override
	public int getSize() {
		return mSize;
	}

	@Override
	public String toString() {
		// The key is the size followed by the URL. For example, size 120 and "pic.jpg" give
		// "120pic.jpg".
		return String.valueOf(mSize) + mUrl;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LSPURLThumbnailID))
			return false;
		LSPURLThumbnailID other = (LSPURLThumbnailID) obj;
		// Identity is URL and size only; show and picture IDs are ignored.
		return mUrl.equals(other.mUrl) && mSize == other.mSize;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Get the input stream corresponding to the file
	 * 
	 * @return the inputStream of the file
	 * @throws IOException
	 *             exception handle in the thumbnail service
	 */
	private InputStream getStream() throws IOException {
		InputStream stream = null;
		// Without external storage, the local copy is not looked for and the picture comes from
		// the network or a device.
		if (!DorvaDorApplication.isSdPresent())
			stream = getFileInputStream();
		else {
			try {
				String path = Environment.getExternalStorageDirectory()
						.toString();
				// Takes the extension including the dot. A URL with no '.' makes substring throw
				// StringIndexOutOfBoundsException, which is not caught here.
				String extension = mUrl.substring(mUrl.lastIndexOf("."),
						mUrl.length());
				String pict = mPictureID + extension;
				// For lspp URLs the file is named by the last path segment, not by the picture id.
				if (mUrl.contains("lspp://")) {
					pict = mUrl.substring(mUrl.lastIndexOf("/") + 1);
				}
				String completePath = path + "/DorvaDor/shows" + "/"
						+ mShowID + "/" + pict;
				File imageFile = new File(completePath);

				// A missing local file falls back to the same remote source as the no-storage
				// case.
				if (imageFile != null && imageFile.exists()) {
					stream = new FileInputStream(completePath);
				} else {
					stream = getFileInputStream();
				}
			} catch (FileNotFoundException e) {
				Log.e("thumb", "file not found : " + e);
				stream = getFileInputStream();
			}
		}

		return stream;
	}

	/**
	 * Return the input stream of the file either on server or on wifi device
	 * 
	 * @return the input stream of the file to show
	 */
	private InputStream getFileInputStream() {
		// Offline gives a null stream, and callers of getInputStream must handle null.
		if (!DorvaDorApplication.isOnline(mActivity))
			return null;
		else if (!mUrl.contains("lspp://"))
			return getStreamFromFileOnWebServer();
		else
			return getStreamFromDevice();
	}

	/**
	 * Return the stream of the file on server
	 * 
	 * @return the stream of the file on server
	 */
	private InputStream getStreamFromFileOnWebServer() {
		InputStream stream = null;
		// Every failure is swallowed, so the result is null on any error.
		try {

			URLConnection urlConnection = new URL(mUrl).openConnection();
			urlConnection.setConnectTimeout(TIME_OUT);
			urlConnection.setReadTimeout(TIME_OUT);

			urlConnection.setDoInput(true); // True to use the URL connection
											// for input.
			urlConnection.setDoOutput(false); // The URL connection is not
												// used for output.

			stream = urlConnection.getInputStream();
		} catch (MalformedURLException e) {
		} catch (SocketTimeoutException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return stream;
	}

	/**
	 * Ask to the LSPPReceiver a file to download
	 * 
	 * @return the file stream of the LSPPReceiver
	 */
	private InputStream getStreamFromDevice() {
		// Asks for this picture only when no device download is running. Otherwise it returns the
		// receiver's current stream without a new request.
		if (!LSPPReceiver.getInstance().isDownloadingPicture()) {
			int positionDepart = mUrl.indexOf("lspp://")
					+ "lspp://".length();
			String[] param = mUrl.substring(positionDepart).split("/");
			String deviceID = param[0];
			String showID = param[1];
			String pictureID = param[2];
			LSPPReceiver.getInstance().askFile(mActivity, deviceID, showID,
					pictureID);
		}
		return LSPPReceiver.getInstance().getStream();
	}

	@Override
	public String getURL() {
		return mUrl;
	}

	@Override
	public boolean needToBeAdapted() {
		return needToBeAdapted;
	}

}
