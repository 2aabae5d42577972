/*
 * Sends a stored show picture to another device as a sequence of Capptain messages: a start
 * message with the part count, numbered parts of base64 text, then a stop message. Each of the
 * three overloads accepts a different Capptain activity type and otherwise follows the same path
 * on a new thread. That path checks that the file exists under DorvaDor/shows, reads and encodes
 * it, sends the messages, and reports the outcome through SenderListener.onSendOver. The first two
 * overloads also show a toast, and the list-activity overload shows none.
 */
package com.veltatec;

import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvador.R;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.evriza.capptain.android.sdk.activity.CapptainListActivity;
import com.evriza.capptain.android.sdk.activity.CapptainPreferenceActivity;

import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LSPPSender {

	private static LSPPSender instance = null;
	/**
	 * A part is 10000 characters long. This is a multiple of 4, so every boundary falls on a whole
	 * base64 group and the receiver can decode any prefix of whole parts.
	 */
	private static final int SIZE_PART_OF_IMAGE = 10000;

	private LSPPSender() {
		instance = this;
	}

	/**
	 * The instance holds no state, so all sends share one object.
	 */
	public static LSPPSender getInstance() {
		if (instance == null) {
			new LSPPSender();
		}
		return instance;
	}

	/**
	 * The whole file, read through a buffer sized from available() and capped at 1 MB, which is
	 * 1048576 bytes.
	 */
	private static byte[] readPicture(String completePath) throws IOException {
		FileInputStream flux = new FileInputStream(completePath);
		int maxBufferSize = 1 * 1024 * 1024;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			// available() is only an estimate and sets just the read size; the loop keeps reading
			// until -1, so the whole file is read either way. The floor of 1 matters when
			// available() returns 0, because a zero-length read returns 0 rather than -1 and the
			// loop would never end.
			int bufferSize = Math.max(1, Math.min(flux.available(),maxBufferSize));
			byte[] buffer = new byte[bufferSize];
			int byteRead = flux.read(buffer, 0, bufferSize);
			// read file
			while (byteRead != -1) {
				content.write(buffer, 0, byteRead);
				byteRead = flux.read(buffer, 0, bufferSize);
			}
		} finally {
			// The stream is closed even if a read throws.
			flux.close();
		}
		return content.toByteArray();
	}

	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * The arguments are copied to finals so the anonymous Runnable can capture them.
	 */
	public void sendPictureToDevice(CapptainActivity activity, String deviceID,
			String showID, String pictureID, String askerName, SenderListener res) {
		final CapptainActivity act = activity;
		final String devID = deviceID;
		final String showId = showID;
		final String pictID = pictureID;
		final String asker = askerName;
		final SenderListener resultat = res;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The Toast created later on this worker thread needs a Looper prepared on that
				// thread.
				Looper.prepare();
				try {
					String path = Environment.getExternalStorageDirectory()
							.toString();
					String completePath = path + "/DorvaDor/shows"
							+ "/" + showId + "/" + pictID;
					File imageFile = new File(completePath);
					// A missing file, or one whose canonical path lies outside DorvaDor/shows,
					// reports false without sending anything.
					if (imageFile != null && imageFile.exists()
							&& isInsideFolder(new File(path + "/DorvaDor/shows"), imageFile)) {
						// The whole file is held in memory as bytes and again as base64 text.
						String byteInBase64 = Base64.encodeBytes(readPicture(completePath));
						int use = 0;
						int i = 0;
						// nb part
						double nbPart = StrictMath.ceil(byteInBase64.length()
								* 1.0 / SIZE_PART_OF_IMAGE);

						// start of sending
						String start = "<SendPicture" + ' ' + "start"
								+ ' ' + "nbPart=" + '"' + (int) nbPart + '"'
								+ ' ' + "showId=" + '"' + showId + '"'
								+ ' ' + "pictureID=" + '"' + pictID + '"' + ' '
								+ "/" + '>';
						// The start message carries nbPart, which the receiver uses for its
						// progress percentage.
						act.getCapptainAgent().sendMessageToDevice(devID,
								start, null);
						int taille;
						// send binary file
						while (use < byteInBase64.length()) {
							taille = SIZE_PART_OF_IMAGE;
							if (byteInBase64.length() - use < taille) {
								taille = byteInBase64.length() - use;
							}
							String message = "<SendPicture" + ' ' + "part="
									+ '"' + (i) + '"' + ' ' + "showId=" + '"'
									+ showId + '"' + ' ' + "pictureID=" + '"'
									+ pictID + '"' + ' ' + "byte=" + '"'
									+ byteInBase64.substring(use, use + taille)
									+ '"' + ' ' + "/" + '>';
							act.getCapptainAgent().sendMessageToDevice(devID,
									message, null);
							use += taille;
							i++;
						}
						// The generic text is replaced by the "sent to" text followed by the asker
						// only when an asker name is given and not empty.
						String messToDisplay = act.getString(R.string.toast_send_picture);
						if(asker != null && asker.length()>0){
							messToDisplay = act.getString(R.string.toast_send_picture_to)+" "+asker;
						}
						Toast tt = Toast.makeText(act, messToDisplay, Toast.LENGTH_LONG);
						tt.setGravity(Gravity.TOP, 50, 50);
						tt.show();

						// end of sending
						String stop = "<SendPicture" + " " + "stop" + ' '
								+ "showId=" + '"' + showId + '"' + " "
								+ "pictureID=" + '"' + pictID + '"' + " " + "/"
								+ ">";
						act.getCapptainAgent().sendMessageToDevice(devID, stop,
								null);
						// The return skips the failure path below, so the listener is called
						// exactly once on success.
						resultat.onSendOver(true);
						return;
					} else {
						resultat.onSendOver(false);
					}
				} catch (FileNotFoundException e) {
					// This catch comes before IOException, its superclass, and covers the file
					// vanishing between the exists check and the read.
					resultat.onSendOver(false);
					e.printStackTrace();
				} catch (IOException e) {
					resultat.onSendOver(false);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This overload follows the same steps as the one above for a preference activity, including
	 * the toast.
	 */
	public void sendPictureToDevice(CapptainPreferenceActivity activity, String deviceID,
			String showID, String pictureID, String askerName, SenderListener res) {
		final CapptainPreferenceActivity act = activity;
		final String devID = deviceID;
		final String showId = showID;
		final String pictID = pictureID;
		final String asker = askerName;
		final SenderListener resultat = res;

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					String path = Environment.getExternalStorageDirectory()
							.toString();
					String completePath = path + "/DorvaDor/shows"
							+ "/" + showId + "/" + pictID;
					File imageFile = new File(completePath);
					if (imageFile != null && imageFile.exists()
							&& isInsideFolder(new File(path + "/DorvaDor/shows"), imageFile)) {
						String byteInBase64 = Base64.encodeBytes(readPicture(completePath));
						int use = 0;
						int i = 0;
						// nb part
						double nbPart = StrictMath.ceil(byteInBase64.length()
								* 1.0 / SIZE_PART_OF_IMAGE);

						// start of sending
						String start = "<SendPicture" + ' ' + "start"
								+ ' ' + "nbPart=" + '"' + (int) nbPart + '"'
								+ ' ' + "showId=" + '"' + showId + '"'
								+ ' ' + "pictureID=" + '"' + pictID + '"' + ' '
								+ "/" + '>';
						act.getCapptainAgent().sendMessageToDevice(devID,
								start, null);
						int taille;
						// send binary file
						while (use < byteInBase64.length()) {
							taille = SIZE_PART_OF_IMAGE;
							if (byteInBase64.length() - use < taille) {
								taille = byteInBase64.length() - use;
							}
							String message = "<SendPicture" + ' ' + "part="
									+ '"' + (i) + '"' + ' ' + "showId=" + '"'
									+ showId + '"' + ' ' + "pictureID=" + '"'
									+ pictID + '"' + ' ' + "byte=" + '"'
									+ byteInBase64.substring(use, use + taille)
									+ '"' + ' ' + "/" + '>';
							act.getCapptainAgent().sendMessageToDevice(devID,
									message, null);
							use += taille;
							i++;
						}
						String messToDisplay = act.getString(R.string.toast_send_picture);
						if(asker != null && asker.length()>0){
							messToDisplay = act.getString(R.string.toast_send_picture_to)+" "+asker;
						}
						Toast tt = Toast.makeText(act, messToDisplay, Toast.LENGTH_LONG);
						tt.setGravity(Gravity.TOP, 50, 50);
						tt.show();

						// end of sending
						String stop = "<SendPicture" + " " + "stop" + ' '
								+ "showId=" + '"' + showId + '"' + " "
								+ "pictureID=" + '"' + pictID + '"' + " " + "/"
								+ ">";
						act.getCapptainAgent().sendMessageToDevice(devID, stop,
								null);
						resultat.onSendOver(true);
						return;
					} else {
						resultat.onSendOver(false);
					}
				} catch (FileNotFoundException e) {
					resultat.onSendOver(false);
					e.printStackTrace();
				} catch (IOException e) {
					resultat.onSendOver(false);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * This overload sends the same start, part and stop messages but shows no toast.
	 */
	public void sendPictureToDevice(CapptainListActivity activity, String deviceID,
			String showID, String pictureID, String askerName, SenderListener res) {
		final CapptainListActivity act = activity;
		final String devID = deviceID;
		final String showId = showID;
		final String pictID = pictureID;
		final SenderListener resultat = res;

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					String path = Environment.getExternalStorageDirectory()
							.toString();
					String completePath = path + "/DorvaDor/shows"
							+ "/" + showId + "/" + pictID;
					File imageFile = new File(completePath);
					if (imageFile != null && imageFile.exists()
							&& isInsideFolder(new File(path + "/DorvaDor/shows"), imageFile)) {
						String byteInBase64 = Base64.encodeBytes(readPicture(completePath));
						int use = 0;
						int i = 0;
						// nb part
						double nbPart = StrictMath.ceil(byteInBase64.length()
								* 1.0 / SIZE_PART_OF_IMAGE);

						// start of sending
						String start = "<SendPicture" + ' ' + "start"
								+ ' ' + "nbPart=" + '"' + (int) nbPart + '"'
								+ ' ' + "showId=" + '"' + showId + '"'
								+ ' ' + "pictureID=" + '"' + pictID + '"' + ' '
								+ "/" + '>';
						act.getCapptainAgent().sendMessageToDevice(devID,
								start, null);
						int taille;
						// send binary file
						while (use < byteInBase64.length()) {
							taille = SIZE_PART_OF_IMAGE;
							if (byteInBase64.length() - use < taille) {
								taille = byteInBase64.length() - use;
							}
							String message = "<SendPicture" + ' ' + "part="
									+ '"' + (i) + '"' + ' ' + "showId=" + '"'
									+ showId + '"' + ' ' + "pictureID=" + '"'
									+ pictID + '"' + ' ' + "byte=" + '"'
									+ byteInBase64.substring(use, use + taille)
									+ '"' + ' ' + "/" + '>';
							act.getCapptainAgent().sendMessageToDevice(devID,
									message, null);
							use += taille;
							i++;
						}

						// end of sending
						String stop = "<SendPicture" + " " + "stop" + ' '
								+ "showId=" + '"' + showId + '"' + " "
								+ "pictureID=" + '"' + pictID + '"' + " " + "/"
								+ ">";
						act.getCapptainAgent().sendMessageToDevice(devID, stop,
								null);
						// Success is reported only after the stop message has been handed to the
						// agent.
						resultat.onSendOver(true);
						return;
					} else {
						resultat.onSendOver(false);
					}
				} catch (FileNotFoundException e) {
					resultat.onSendOver(false);
					e.printStackTrace();
				} catch (IOException e) {
					resultat.onSendOver(false);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
