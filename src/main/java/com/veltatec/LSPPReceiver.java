/*
 * Receives one picture at a time from another device as base64 text split into numbered Capptain
 * messages, then writes it under DorvaDor/shows/showID/pictureID on external storage. The calls
 * must arrive in order: askFile sends the request and arms a timeout, startReceiving resets the
 * buffers, buildFile appends each part in sequence, and endFileReceived writes the file. Every
 * step is gated on the same expected sender, show and picture held in static fields. The methods
 * that change this state are synchronized on the single instance, and stopCurrentDownload clears
 * all of it.
 */
package com.veltatec;

import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import com.dorlelor.XMPPStatus;
import com.dorvador.DorvaDorApplication;
import com.ralranor.ModManager;
import com.alrotec.ScreenSaver;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.utils.Log;

import net.iharder.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LSPPReceiver {

	/**
	 * Together with the next two fields, this names the transfer currently expected. All three are
	 * empty strings while idle, and a call whose triple differs is ignored.
	 */
	private static String mDeviceIDExpect;
	private static String mShowIDExpect;
	private static String mPictureIDExpect;
	// recevoir le flux binaire des images
	private static String messageReceived;

	/**
	 * This is the index of the next part that buildFile accepts. Parts that arrive repeated or out
	 * of order are dropped.
	 */
	private static int numAttentedPart;
	/**
	 * This count comes from the start message and is used only for the progress percentage.
	 */
	private static int totlaNumberOfPart;
	/**
	 * The timeout is in milliseconds, 120000 by default, and can be changed through
	 * receiverTimeOut.
	 */
	private static int RECEIVER_TIME_OUT = 2 * 60 * 1000;

	private static final int DEFAULT_RECEIVER_TIME_OUT = 2 * 60 * 1000;

	/**
	 * A single runnable instance is shared, so removeCallbacks always cancels the pending timeout
	 * before a new one is posted.
	 */
	private static final ReceiverTimeOutRunnable RUN_TIMEOUT = new ReceiverTimeOutRunnable();

	private static LSPPReceiver instance = null;
	private InputStream mStream;
	private Handler mTimeOutHandler;
	private boolean isAsked;

	/**
	 * The constructor stores itself in instance, which getInstance relies on. new Handler() binds
	 * to the Looper of the creating thread, so the first getInstance call must run on a thread
	 * that has one.
	 */
	private LSPPReceiver() {
		instance = this;
		mDeviceIDExpect = "";
		mShowIDExpect = "";
		mPictureIDExpect = "";
		messageReceived = "";
		mStream = null;
		mTimeOutHandler = new Handler();
		isAsked = false;
	}

	public static LSPPReceiver getInstance() {
		if (instance == null) {
			new LSPPReceiver();
		}
		return instance;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling
	 * folder such as shows2 from matching shows. For example, a showID of "../x" resolves outside
	 * the base and is rejected.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	public static void receiverTimeOut(int timeOut) {
		RECEIVER_TIME_OUT = timeOut;
	}

	public static void receiverDefaultTimeOut() {
		RECEIVER_TIME_OUT = DEFAULT_RECEIVER_TIME_OUT;
	}

	/**
	 * When offline or disconnected, no request is sent; if a model exists, showNext is posted to
	 * the UI thread. If nothing is pending, the triple is recorded, the request is sent, the
	 * timeout is armed, and the flipper is blocked. A request for a different triple stops the
	 * current one and recurses. The same triple while pending does nothing.
	 */
	synchronized public void askFile(CapptainActivity activity, String sender,
			String showID, String pictureID) {
		final CapptainActivity actfinal = activity;
		if (!DorvaDorApplication.isOnline(activity) || XMPPStatus.connected == false) {
			if(ModManager.getModel() != null){
				new Thread() {
					synchronized public void run() {
						actfinal.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ModManager.getModel().showNext();							}
						});
					}
				}.start();
			}
			return;
		}
		if (!isAsked && ModManager.getModel() != null) {
			isAsked = true;
			mDeviceIDExpect = sender;
			mShowIDExpect = showID;
			mPictureIDExpect = pictureID;
			String ask = "<SendPicture ask" + ' ' + "showId=" + '"' + showID
					+ '"' + " pictureID=" + '"' + pictureID + '"' + " asker="
					+ '"' + ModManager.getModel().getCurrentChannel()
					.getSpectateur().getEmail() + '"' + " />";
			activity.getCapptainAgent().sendMessageToDevice(sender, ask, null);
			if(mTimeOutHandler == null){
				mTimeOutHandler = new Handler();
			}
			// Any earlier timeout is removed first so only one is ever pending. postAtTime uses
			// the uptime clock, which does not advance during deep sleep.
			mTimeOutHandler.removeCallbacks(RUN_TIMEOUT);
			mTimeOutHandler.postAtTime(RUN_TIMEOUT,
					SystemClock.uptimeMillis() + RECEIVER_TIME_OUT);

			if(ModManager.getModel() != null){
				ModManager.getModel().blockFlipper();
			}
		} else if (isAsked
				&& (!mDeviceIDExpect.equals(sender)
						|| !mShowIDExpect.equals(showID) || !mPictureIDExpect
							.equals(pictureID))) {
			stopCurrentDownload();
			// The recursion takes the first branch, because stopCurrentDownload has just cleared
			// isAsked.
			askFile(activity, sender, showID, pictureID);
		}
	}

	/**
	 * The counter advances before decoding, so the next index is expected even if this part fails.
	 * The whole accumulated text is decoded again after each part. This works because the sender's
	 * 10000-character parts are a multiple of 4, so every prefix of whole parts is valid base64.
	 * Progress example: part 2 of 8 gives 3*100/8 = 37. A total of zero or less is treated as 1,
	 * and the result is capped at 100.
	 */
	synchronized public void buildFile(String sender, String filePart,
			int numPart,String showID, String pictureID) {

		if (isAsked && mDeviceIDExpect.equals(sender)
				&& mShowIDExpect.equals(showID)
				&& mPictureIDExpect.equals(pictureID) && numPart == numAttentedPart) {
			try{
				numAttentedPart++;
				messageReceived += filePart;
				byte[] tab = Base64.decode(messageReceived);
				if (mStream != null) {
					mStream.close();
				}
				mStream = new ByteArrayInputStream(tab);
				mTimeOutHandler.removeCallbacks(RUN_TIMEOUT);
				mTimeOutHandler.postAtTime(RUN_TIMEOUT,
						SystemClock.uptimeMillis() + RECEIVER_TIME_OUT);
				if(ModManager.getModel() != null){
					ModManager.getModel().getRefreshHandler().sendEmptyMessage(0);
					if(totlaNumberOfPart <= 0) totlaNumberOfPart = 1;
					int pourcent = (((numPart+1))*100)/totlaNumberOfPart;
					if(pourcent > 100) pourcent = 100;
					ModManager.getModel().updateProgress(pourcent);
				}
			}catch (OutOfMemoryError e) {
				DorvaDorApplication.cacheservice.clearMemoryCache();
				Log.e("receiver","erro memory : "+e);
			}catch (IOException e) {
				Log.e("receiver","error");
			}
		}
	}

	/**
	 * The file is written only when the SD card is present, not full, and the triple matches; the
	 * transfer state is then reset in finally. An absent or full card resets the state without
	 * writing. A mismatched triple with a usable card changes nothing. In every case, the flipper
	 * is unblocked when a model exists. The accumulated text and the stream are left in place.
	 */
	synchronized public void endFileReceived(String sender,
			String showID, String pictureID) {
		if (DorvaDorApplication.isSdPresent() && !DorvaDorApplication.isSDFull() 
				&& isAsked && mShowIDExpect.equals(showID)
				&& mPictureIDExpect.equals(pictureID)
				&& mDeviceIDExpect.equals(sender)) {
			try {
				// recuperation de la mmoire SDCard
				String path = Environment.getExternalStorageDirectory()
						.toString();
				String completePath = path + "/DorvaDor/shows" + "/"
						+ showID + "/" + pictureID;

				File imageFile = new File(completePath);
				// The IOException thrown here is caught below, so nothing is written, but finally
				// still clears the transfer.
				if (!isInsideFolder(new File(path + "/DorvaDor/shows"), imageFile)) {
					throw new IOException("invalid picture path : " + completePath);
				}

				// cration du dossier de la chaine
				DorvaDorApplication.createShowFolder(showID, false);

				// The show folder call comes first because opening the file fails with
				// FileNotFoundException, an IOException, when the parent folder is missing.
				OutputStream fOut = new FileOutputStream(imageFile);
				BufferedOutputStream buffer = new BufferedOutputStream(fOut);
				byte[] tab = Base64.decode(messageReceived);
				buffer.write(tab);
				buffer.flush();
				fOut.close();
				buffer.close();
			} catch (IOException e) {
				Log.e("receiver","errior : "+e);
			} finally {
				mDeviceIDExpect = "";
				mShowIDExpect = "";
				mPictureIDExpect = "";
				if (ModManager.getModel() != null && !ScreenSaver.isStoped
						&& !ScreenSaver.modeSecondView && !ScreenSaver.modeThirdView) {
					ModManager.getModel().startFlipping();
				}
				isAsked = false;
			}
		} else if(!DorvaDorApplication.isSdPresent() || DorvaDorApplication.isSDFull()){
			mDeviceIDExpect = "";
			mShowIDExpect = "";
			mPictureIDExpect = "";
			if (ModManager.getModel() != null && !ScreenSaver.isStoped
					&& !ScreenSaver.modeSecondView && !ScreenSaver.modeThirdView) {
				ModManager.getModel().startFlipping();
			}
			isAsked = false;
		}
		if(ModManager.getModel() != null){
			ModManager.getModel().unBlockFlipper(true);
		}
	}

	/**
	 * Only the expected triple is handled. Its earlier buffer and stream are discarded, the part
	 * counter restarts at 0, the total is stored, and progress is shown as 1.
	 */
	synchronized public void startReceiving(String sender, String showID, String pictID,int nbPart) {
		if (isAsked && mShowIDExpect.equals(showID)
				&& mPictureIDExpect.equals(pictID)
				&& mDeviceIDExpect.equals(sender)) {
			mTimeOutHandler.removeCallbacks(RUN_TIMEOUT);
			mTimeOutHandler.postAtTime(RUN_TIMEOUT,
					SystemClock.uptimeMillis() + RECEIVER_TIME_OUT);
			if (mStream != null) {
				try {
					mStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			messageReceived = "";
			mStream = null;
			numAttentedPart = 0;
			totlaNumberOfPart = nbPart;
			if(ModManager.getModel() != null){
				ModManager.getModel().getRefreshHandler().sendEmptyMessage(0);
				ModManager.getModel().updateProgress(1);
			}
		}
	}

	/**
	 * This returns true from a sent request until endFileReceived or stopCurrentDownload clears
	 * the flag.
	 */
	public boolean isDownloadingPicture() {
		return isAsked;
	}

	/**
	 * Unlike endFileReceived, this passes false to unBlockFlipper and does not restart flipping.
	 */
	synchronized public void stopCurrentDownload() {
		mDeviceIDExpect = "";
		mShowIDExpect = "";
		mPictureIDExpect = "";

		messageReceived = "";
		numAttentedPart = 0;
		totlaNumberOfPart = 0;
		if (mStream != null) {
			try {
				mStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mStream = null;
		isAsked = false;
		mTimeOutHandler.removeCallbacks(RUN_TIMEOUT);
		if(ModManager.getModel() != null){
			ModManager.getModel().unBlockFlipper(false);
		}
	}

	/**
	 * The stream covers the bytes decoded so far. It is null before the first accepted part, and
	 * each new part closes it and replaces it.
	 */
	synchronized public InputStream getStream() {
		return mStream;
	}
}
