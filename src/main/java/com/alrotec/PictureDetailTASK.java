/*
 * Fills a picture detail panel for one channel's picture, or in download-only mode fetches the
 * full-size original. doInBackground parses the channel's detail XML into the parser passed in
 * and, for the panel, downloads the source logo. onPostExecute then writes the description,
 * author, a time-shifted date and the source onto the views and arms the download button.
 * downloadAndShowPicture stores the original under external storage on a worker thread. It then
 * opens the file in an image viewer unless the progress dialog was cancelled.
 */
package com.alrotec;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.utils.data.Channel;
import com.xml.DetailPictureParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Loads the details of a picture (description, author, date, source) and
 * downloads the original picture on demand
 */

public class PictureDetailTASK extends AsyncTask<Void, Void, DetailPictureParser> {

	private DetailPictureParser mParser;
	private Channel mChan;
	private Handler mHandler;
	private Context mCtx;
	private TextView mDescp;
	private TextView mAuthor;
	private TextView mDate;
	private ImageView mOriginal;
	private ShowSourceImageView mSource;
	/**
	 * Source logo decoded in the background; stays null when there is no source URL or the fetch
	 * fails.
	 */
	private Bitmap bit;
	/**
	 * Set by the progress dialog's cancel listener and read on the download thread to skip opening
	 * the viewer.
	 */
	private boolean is_download_stoped;
	/**
	 * True only with the handler constructor; the view fields are then unset and onPostExecute
	 * goes straight to the download.
	 */
	private boolean isOnlyDownload;

	/** Constructor for a task filling the detail views */
	public PictureDetailTASK(Context ctx, Channel chan, DetailPictureParser parser, TextView descp, TextView author,
			ShowSourceImageView source, TextView date, ImageView original) {
		this.mChan = chan;
		this.mAuthor = author;
		this.mDate = date;
		this.mDescp = descp;
		this.mSource = source;
		this.mParser = parser;
		this.mOriginal = original;
		this.mCtx = ctx;
		this.bit = null;
		this.is_download_stoped = false;
		this.isOnlyDownload = false;
	}

	/**
	 * Download-only variant: no views are given, and the message handler is told when the download
	 * starts.
	 */
	public PictureDetailTASK(Context ctx, Channel chan, DetailPictureParser parser, Handler handler) {
		this.mChan = chan;
		this.mCtx = ctx;
		this.mParser = parser;
		this.mHandler = handler;
		this.is_download_stoped = false;
		this.isOnlyDownload = true;
	}

	/**
	 * Methode qui decode les ressources
	 * 
	 * @param params
	 *            param
	 */
	@Override
	public DetailPictureParser doInBackground(final Void... params) {

		// Runs on the worker thread in both modes; every parser getter used below depends on this
		// parse.
		DorvaDorApplication.parseXmlFromSDCard(mCtx, mParser, mChan);

		if (!isOnlyDownload) {
			if (bit != null) {
				bit.recycle();
				bit = null;
			}
			// A malformed URL or any I/O failure is swallowed, which leaves bit null so the panel
			// falls back to the source name.
			if (mParser.getmSource() != null) {
				try {
					InputStream in = new URL(mParser.getmSource()).openConnection().getInputStream();
					try {
						bit = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
			}
		}

		return mParser;

	}

	/***
	 * 
	 * @return The timezone biais in hours
	 */
	private static int getTimeZoneBiais() {
		// Integer division drops partial hours, so a raw offset of +5:30 gives 5. getDSTSavings is
		// the zone's daylight amount and is added whenever the zone uses daylight time, whatever
		// the current date. Example: UTC+1 with a one-hour saving returns 2.
		int timeLag = (int) ((TimeZone.getDefault().getRawOffset() / 1000 / 60) / 60);
		int dailightTime = (int) (TimeZone.getDefault().getDSTSavings() / 3600000);
		return timeLag + dailightTime;

	}

	/** On remplit le composant avec l'image decodee */
	@Override
	public void onPostExecute(final DetailPictureParser result) {
		try {

			// ScreenSaver.isStoped is a shared static flag; while it is set nothing is shown, but
			// the parser is still cleared below.
			if (!ScreenSaver.isStoped) {

				if (isOnlyDownload) {

					// Message 0 reaches the caller's handler before the download dialog opens.
					mHandler.sendEmptyMessage(0);
					downloadAndShowPicture(result);

				} else {
					// Descriptions of 140 characters or more get 9 dip and those of 70 to 139 get
					// 12 dip. Example: 100 characters gives 12 dip, and under 70 the layout's size
					// stays.
					String descrp_temp = result.getmDescrp();

					// Changement de taille du texte suivant la longueur de
					// la description
					if (descrp_temp.length() >= 140) {
						mDescp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

					} else if (descrp_temp.length() >= 70) {
						mDescp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					}
					// Sinon pas de changements

					mDescp.setText(" " + descrp_temp);
					mAuthor.setText(" " + result.getmAuthor());

					// Correctif de l'heure du serveur
					int timeLag = getTimeZoneBiais() - 2;

					// A date that does not match dd/MM/yyyy HH:mm throws ParseException, caught
					// below after the description and author were already set.
					Date d = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(result.getmDate());
					Calendar serverDate = Calendar.getInstance();
					serverDate.setTime(d);
					// Example: a bias of 2 gives a timeLag of 0, so the server time is shown
					// unchanged.
					serverDate.add(Calendar.HOUR_OF_DAY, timeLag);

					// Calendar.MONTH is zero-based, hence the +1; each field is zero-padded to two
					// digits, so March becomes 03 and 7 minutes becomes 07.
					String month = String.valueOf(serverDate.get(Calendar.MONTH) + 1);
					if (serverDate.get(Calendar.MONTH) + 1 < 10)
						month = "0" + month;

					String day = String.valueOf(serverDate.get(Calendar.DAY_OF_MONTH));
					if (serverDate.get(Calendar.DAY_OF_MONTH) < 10)
						day = "0" + day;

					// The date is shifted by the local bias minus 2. With a bias of 1, 10:30
					// shows as 09:30. Day, month and year follow the shift.
					String hour = String.valueOf(serverDate.get(Calendar.HOUR_OF_DAY));
					if (serverDate.get(Calendar.HOUR_OF_DAY) < 10)
						hour = "0" + hour;

					String minutes = String.valueOf(serverDate.get(Calendar.MINUTE));
					if (serverDate.get(Calendar.MINUTE) < 10)
						minutes = "0" + minutes;

					mDate.setText(" " + day + "/" + month + "/" + serverDate.get(Calendar.YEAR) + " " + hour + ":"
							+ minutes);

					// The logo is used only when both a source URL and a decoded bitmap exist;
					// otherwise the view draws the source name as text.
					if (result.getmSource() != null && bit != null)
						mSource.setImageBitmap(bit);
					else
						mSource.setTextToDisplay(result.getmSourceName());

					mOriginal.setBackgroundResource(R.drawable.download_image_button);

					// Each click runs the whole download path again; a file already on the card is
					// reopened without fetching.
					mOriginal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							downloadAndShowPicture(result);
						}
					});
				}
			}
			// Runs on success and, in the catch, on failure, so the parser never carries one
			// picture's data into the next.
			mParser.clear();
		} catch (Exception e) {
			mParser.clear();
		}

	}

	/**
	 * Compares canonical paths, which resolve .. and links. The added trailing separator keeps a
	 * sibling such as originals2 from matching originals. Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(final File base, final File child) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return child.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void downloadAndShowPicture(final DetailPictureParser result) {
		final String address = result.getmOriginal();
		String path = Environment.getExternalStorageDirectory().toString();

		// The name keeps its leading slash, and java.io.File collapses the doubled separator. An
		// address without a slash gives index -1, and substring then throws.
		String name = address.substring(address.lastIndexOf("/"), address.length());
		File f = new File(path + "/DorvaDor/originals");
		f.mkdirs();

		path = path + "/DorvaDor/originals" + "/" + mChan.getTitle();
		File g = new File(path);

		final File file = new File(path + "/" + name);
		// A channel title or name whose .. leads out of the originals folder ends the method here,
		// before the channel folder is created.
		if (!isInsideFolder(f, file))
			return;

		g.mkdirs();

		new Handler();

		is_download_stoped = false;

		final ProgressDialog myProgressDialog = ProgressDialog.show(mCtx, mCtx
				.getString(R.string.message_loading_pict_detail_download_title), mCtx
				.getString(R.string.message_loading_pict_detail_download_core), true);
		// Cancelling only sets the flag: the download thread keeps running and merely skips the
		// viewer.
		myProgressDialog.setCancelable(true);
		myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {

				is_download_stoped = true;
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {

				// An existing file is reused, so each original is fetched once per channel folder.
				if (!file.exists()) {
					DorvaDorApplication.saveOnSDCardHTTPFile(address, file);
				}

				((ScreenSaver) mCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myProgressDialog.dismiss();
					}
				});

				((ScreenSaver) mCtx).closeDetailDialog();

				if (!is_download_stoped) {
					try {

						Intent theIntentPicutre = new Intent();
						theIntentPicutre.setDataAndType(Uri.fromFile(file), "image/*");
						theIntentPicutre.setAction(android.content.Intent.ACTION_VIEW);

						// A missing image viewer raises ActivityNotFoundException, which is
						// ignored.
						mCtx.startActivity(theIntentPicutre);

					} catch (ActivityNotFoundException e) {
					}
				}
			}
		}).start();
	}
}
