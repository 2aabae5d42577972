/*
 * A view flipper that shows one picture at a time through a single LSPImageView and keeps the
 * loaded content of the current channel in parallel lists. There is one outer entry per show and,
 * inside each, one entry per picture. Every navigation call clears per-show state and then
 * delegates to the IModule given to setModule, so that module must be set before any navigation
 * call or handler message. The constructor hands the same list instances to a ChannelLoader, so
 * anything it adds is seen here directly. saveLastPlayed stores the position reached and then
 * empties the picture lists.
 */
package com.ralranor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.Toast;

import com.database.DataGetter;
import com.veltatec.LSPPReceiver;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.syretec.DorvaDorActivityWithoutFragment;
import com.alrotec.DownloadImgTask;
import com.alrotec.LSPImageView;
import com.alrotec.LoadInCacheTask;
import com.alrotec.ScreenSaver;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.utils.data.Channel;
import com.utils.thumbnails.LSPURLThumbnailID;
import com.utils.thumbnails.ThumbnailID;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class AModule extends LSPViewFlipper {

	/**
	 * position_ch indexes list_of_channel, position_show indexes the outer lists and mlistOfShow,
	 * and position_im indexes the inner list of that show; position_im may be -1, which the
	 * getters below treat as 0.
	 */
	protected int position_ch = 0;
	protected int position_im = 0;
	protected int position_show = 0;
	protected boolean direction;

	public LSPImageView getImage_disp() {
		return image_disp;
	}

	protected int nbNext;
	protected int previous_channel;
	protected LSPImageView image_disp;
	/**
	 * Target of every navigation method and of endChannelLaunch; it stays null until setModule is
	 * called.
	 */
	private IModule module;
	protected DownloadImgTask taskInRun;

	protected LSPURLThumbnailID image;
	protected Bitmap current;
	/**
	 * Static, so it is shared by every instance, and each new AModule overwrites it with its own
	 * maxdim.
	 */
	public static int maxDim;
	public boolean changeChannel;

	/**
	 * The three nested lists are parallel: for show s and picture i, mlistOfURL.get(s).get(i),
	 * mlistOfPictID.get(s).get(i) and mlistOfName.get(s).get(i) describe the same picture. In each
	 * URL Couple, val1 is the image URL and val2 is the link.
	 */
	protected ArrayList<String> mPictureIDdeleting;
	protected ArrayList<ArrayList<Couple<String, String>>> mlistOfURL;
	protected ArrayList<ArrayList<String>> mlistOfPictID;
	protected ArrayList<ArrayList<String>> mlistOfName;
	protected ArrayList<String> mlistOfThumbnails;
	public ArrayList<String> getPictureIDdeleting() {
		return mPictureIDdeleting;
	}

	/**
	 * Per-show lists indexed by position_show; in mlistOfShowName, val1 is the show name and val2
	 * is its icon.
	 */
	protected ArrayList<String> mlistOfShow;
	protected ArrayList<Couple<String, String>> mlistOfShowName;
	private ArrayList<String> mListOfShowSource;
	protected ArrayList<Couple<Integer, Integer>> mListOfTransition;
	/**
	 * Static and cleared on every show or channel change, so any broken-thumbnail marks only cover
	 * the show currently playing.
	 */
	public static HashSet<ThumbnailID> mBrokenThumbnailIDs = new HashSet<ThumbnailID>();

	protected SharedPreferences sharedPref;

	protected ChannelLoader loader;
	public Toast toast;
	public static final int END_CHANNEL_CONTENT_LOADING = 123456789;
	/**
	 * Cache window around the current picture: up to 2 pictures behind it and 3 ahead of it.
	 */
	private static final int NB_IMAGE_IN_CACHE_BEFORE = 2;
	private static final int NB_IMAGE_IN_CACHE_AFTER = 3;
	protected String old_url = "";
	// A boolean that allow us to know if we are on the first launch or not.
	public boolean isFirstLaunchConsume = false;
	public boolean isLoading;
	public boolean isLoaderCall;
	private Handler mHandler;
	protected ToastRunnable toastRunnable;
	protected ArrayList<Channel> list_of_channel;
		public static final int TIME_REFRESH_TOAST = 2500;
	private ProgressDialog mProgressDialog;

	/**
	 * Order matters here: image_disp must exist before addView, the lists must be allocated before
	 * ChannelLoader receives them, and init runs last to reset all navigation state.
	 */
	public AModule(Context context, ArrayList<Channel> channelAff, int maxdim, DisplayMetrics metrics) {
		super(context);
		this.list_of_channel = channelAff;
		image_disp = new LSPImageView(super.getContext(), this, metrics);
		addView(image_disp);
		maxDim = maxdim;
		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		toast = Toast.makeText(context, R.string.toast_patience, Toast.LENGTH_LONG);
		isLoading = false;
		isLoaderCall = false;
		// Any message, whatever its what code, shows the picture at position_im and then ends the
		// channel launch through the module.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message arg0) {
				setDisplayedChild(position_im);
				endChannelLaunch();
				return true;
			}
		});

		toastRunnable = new ToastRunnable(getRefreshHandler(), this);
		// The first toast refresh runs 2500 ms after construction on the same handler that
		// receives the loader messages.
		getRefreshHandler().postAtTime(toastRunnable, SystemClock.uptimeMillis() + TIME_REFRESH_TOAST);

		mPictureIDdeleting = new ArrayList<String>();
		mlistOfURL = new ArrayList<ArrayList<Couple<String, String>>>();
		mlistOfName = new ArrayList<ArrayList<String>>();
		mlistOfThumbnails = new ArrayList<String>();
		mlistOfPictID = new ArrayList<ArrayList<String>>();
		mlistOfShow = new ArrayList<String>();
		mlistOfShowName = new ArrayList<Couple<String, String>>();
		mListOfShowSource = new ArrayList<String>();
		mListOfTransition = new ArrayList<Couple<Integer, Integer>>();
		// getContext() must be a DorvaDorActivityWithoutFragment, or this cast throws
		// ClassCastException.
		loader = new ChannelLoader((DorvaDorActivityWithoutFragment) getContext(), mlistOfURL, mlistOfName, mlistOfPictID, mlistOfThumbnails,
				mlistOfShow, mlistOfShowName, mListOfShowSource, mListOfTransition, this);

		init(context);
	}

	protected void loadNextPrevImages() {
	}

	/**
	 * Returns the view to a fresh state: it empties the shared thumbnail service, shows the
	 * default image, marks a channel change as pending and forgets any download task.
	 */
	private void init(Context context) {
		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		setFocusable(true);
		setClickable(true);
		previous_channel = position_ch;
		image = null;
		current = null;
		image_disp.setActivateMode(8520);
		DorvaDorApplication.thumbmailService.purgeAll();
		image_disp.setImageBitmap(DorvaDorApplication.getDefault_image_font());
		nbNext = 0;
		direction = false;
		isLoading = false;
		isLoaderCall = false;
		changeChannel = true;
		taskInRun = null;
	}

	public Handler getRefreshHandler() {
		return mHandler;
	}

	/**
	 * Flip to a specific view
	 * 
	 * @param which
	 *            zero-based index of the view
	 */
	@Override
	public synchronized void setDisplayedChild(int which) {
		// ViewFlipper child switching is bypassed; the index is passed to the module as a picture
		// index within the current show.
		module.displayPicture(which);
	}

	/**
	 * Display next picture of showlist
	 * 
	 */
	@Override
	public synchronized void showNext() {
		// The shared comment flag is cleared before each move, so a comment from the old picture
		// is not shown over the new one.
		LSPImageView.commentCanBeDisplay.set(false);
		module.showNextPicture();
	}

	/**
	 * Display previous picture of showlist
	 * 
	 */
	@Override
	public synchronized void showPrevious() {
		LSPImageView.commentCanBeDisplay.set(false);
		module.showPreviousPicture();
	}

	/**
	 * Display next show of channel
	 * 
	 */
	public synchronized void nextShowtoDisplay(boolean inlastconsumption) {
		// Broken thumbnails belong to the show being left, so they are forgotten first.
		mBrokenThumbnailIDs.clear();
		LSPImageView.commentCanBeDisplay.set(false);
		module.nextShowtoDisplay(inlastconsumption);
	}

	/**
	 * Display previous show of channel
	 * 
	 */
	public synchronized void previousShowtoDisplay(boolean inlastconsumption) {
		mBrokenThumbnailIDs.clear();
		LSPImageView.commentCanBeDisplay.set(false);
		module.previousShowtoDisplay(inlastconsumption);
	}

	/**
	 * Display next channel of channellist
	 * 
	 */
	public synchronized void nextChannelToDisplay() {
		mBrokenThumbnailIDs.clear();
		LSPImageView.commentCanBeDisplay.set(false);
		module.nextChannelToDisplay();
	}

	/**
	 * Display previous channel of channellist
	 * 
	 */
	public synchronized void previousChannelToDisplay() {
		mBrokenThumbnailIDs.clear();
		LSPImageView.commentCanBeDisplay.set(false);
		module.previousChannelToDisplay();
	}

	private long lastTimeClic;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// in order to detect gests
		if (ScreenSaver.gestureDetector.onTouchEvent(event)) {
			return true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastTimeClic = event.getEventTime();
			}
			// lastTimeClic stays 0 until the first ACTION_DOWN, so an ACTION_UP with no recorded
			// press is ignored.
			if (lastTimeClic != 0 && event.getAction() == MotionEvent.ACTION_UP) {
				long diff = event.getEventTime() - lastTimeClic;

				if (diff < 1000) {
					return performClick();
				}

				else {
					return performLongClick();
				}
			}
		}
		return true;

	}

	public int getPosition_im() {
		// Maps the -1 "no picture yet" value to the first picture without changing the field.
		return position_im == -1 ? 0 : position_im;
	}

	public int getPosition_show() {
		return position_show;
	}

	public int getPosition_ch() {
		return position_ch;
	}

	public ArrayList<ArrayList<Couple<String, String>>> getMlistOfURL() {
		return mlistOfURL;
	}

	public ArrayList<ArrayList<String>> getMlistOfPictID() {
		return mlistOfPictID;
	}

	public ArrayList<ArrayList<String>> getMlistOfName() {
		return mlistOfName;
	}

	public ArrayList<String> getMlistOfShow() {
		return mlistOfShow;
	}

	public ArrayList<Couple<String, String>> getMlistOfShowName() {
		return mlistOfShowName;
	}

	public ArrayList<Channel> getList_of_channel() {
		return list_of_channel;
	}

	public void setList_of_channel(ArrayList<Channel> list_of_channel) {
		this.list_of_channel = list_of_channel;
	}

	public String[] getMlistOfThumbnails() {
		// Returns a new array, so later changes to the list do not show up in it.
		return mlistOfThumbnails.toArray(new String[mlistOfThumbnails.size()]);
	}

	public void clearMlistOfThumbnails() {
		this.mlistOfThumbnails.clear();
	}

	public void setPosition_im(int position_im) {
		this.position_im = position_im;
	}

	public void setPosition_show(int position_show) {
		this.position_show = position_show;
	}

	public void setPosition_ch(int position_ch) {
		this.position_ch = position_ch;
	}

	/**
	 * Loads the next images of the show in the cache.
	 * 
	 * @param image
	 *            The actual image.
	 * @param show
	 *            The actual show.
	 * @param nbInCache
	 *            The number of images already loaded.
	 */
	private void loadNextImages(final int image, final int show, final int nbInCache) {
		if (nbInCache < NB_IMAGE_IN_CACHE_AFTER && !isTaskLoadRunning()) {
			int nextIm = image + 1;
			int nextShow = show;
			if (nextShow < mlistOfURL.size() && nextIm < mlistOfURL.get(nextShow).size()) {
				final String showid = mlistOfShow.get(nextShow);
				final String[] pictures = mlistOfURL.get(nextShow).toArray(new String[mlistOfURL.get(nextShow).size()]);
				final String[] picturesID = mlistOfPictID.get(nextShow).toArray(new String[mlistOfPictID.get(nextShow).size()]);
				new LoadInCacheTask((CapptainActivity) getContext(), showid, pictures, picturesID, nextIm);
				loadNextImages(nextIm, nextShow, nbInCache + 1);
			} else {
				nextShow++;
				nextIm = 0;
				if (nextShow < mlistOfURL.size() && nextIm < mlistOfURL.get(nextShow).size()) {

					final String showid = mlistOfShow.get(nextShow);
					final String[] pictures = mlistOfURL.get(nextShow).toArray(new String[mlistOfURL.get(nextShow).size()]);
					final String[] picturesID = mlistOfPictID.get(nextShow).toArray(new String[mlistOfPictID.get(nextShow).size()]);

					new LoadInCacheTask((CapptainActivity) getContext(), showid, pictures, picturesID, nextIm);
					loadNextImages(nextIm, nextShow, nbInCache + 1);
				}
			}
		}
	}

	/**
	 * Loads the previous images of the show in the cache.
	 * 
	 * @param image
	 *            The actual image.
	 * @param show
	 *            The actual show.
	 * @param nbInCache
	 *            The number of images already loaded.
	 */
	private void loadPreviousImages(final int image, final int show, final int nbInCache) {
		if (nbInCache < NB_IMAGE_IN_CACHE_BEFORE) {

			int nextIm = image - 1;
			int nextShow = show;
			if (nextIm >= 0 && nextShow >= 0 && nextShow < mlistOfURL.size()) {

				final String showid = mlistOfShow.get(nextShow);
				final String[] pictures = mlistOfURL.get(nextShow).toArray(new String[mlistOfURL.get(nextShow).size()]);
				final String[] picturesID = mlistOfPictID.get(nextShow).toArray(new String[mlistOfPictID.get(nextShow).size()]);

				new LoadInCacheTask((CapptainActivity) getContext(), showid, pictures, picturesID, nextIm);
				loadPreviousImages(nextIm, nextShow, nbInCache + 1);
			} else {
				nextShow--;
				if (nextShow >= 0 && nextShow < mlistOfURL.size()) {
					nextIm = mlistOfURL.get(nextShow).size() - 1;
					// An empty previous show gives nextIm -1, which ends the walk there.
					if (nextIm >= 0 && nextIm < mlistOfURL.get(nextShow).size()) {

						final String showid = mlistOfShow.get(nextShow);
						final String[] pictures = mlistOfURL.get(nextShow).toArray(new String[mlistOfURL.get(nextShow).size()]);
						final String[] picturesID = mlistOfPictID.get(nextShow).toArray(new String[mlistOfPictID.get(nextShow).size()]);
						new LoadInCacheTask((CapptainActivity) getContext(), showid, pictures, picturesID, nextIm);
						loadPreviousImages(nextIm, nextShow, nbInCache + 1);
					}
				}
			}
		}
	}

	public boolean isTaskLoadRunning() {
		// Reads a static flag, so it reports a load started by any loader task, not only this
		// view's loader.
		return ChanneLoaderTask.isRunning;
	}

	public synchronized IModule getModule() {
		return module;
	}

	public synchronized void setModule(IModule module) {
		this.module = module;
	}

	/**
	 * Acts only if the channel id matches the current channel; position_ch must be a valid index.
	 * It finds the show by id, then the picture by id within that show, and changes nothing if
	 * either search fails.
	 */
	public void loadPicutre(String IdChannel, String IdShow, String IdPict) {

		if (list_of_channel.get(position_ch).getId().equals(IdChannel)) {

			int positionShow = -1;
			for (int i = 0; i < mlistOfShow.size(); i++) {
				if (mlistOfShow.get(i).equals(IdShow)) {
					positionShow = i;
					break;
				}
			}
			if (positionShow != -1 && mlistOfPictID.size() > 0) {
				int positionPictId = -1;
				for (int i = 0; i < mlistOfPictID.get(positionShow).size(); i++) {
					if (mlistOfPictID.get(positionShow).get(i).equals(IdPict)) {
						positionPictId = i;
						break;
					}
				}

				if (positionPictId != -1) {
					position_show = positionShow;
					position_im = positionPictId;
					setDisplayedChild(position_im);
				}
			}
		}
	}
	
	public void loadPicutre(String IdChannel, int numShow, int numPictID) {

		if (list_of_channel.get(position_ch).getId().equals(IdChannel)) {

			// -1 is accepted for the picture index; numShow is stored as given.
			if (numPictID >= -1) {
				position_show = numShow;
				position_im = numPictID;
				setDisplayedChild(position_im);
			}

		}
	}

	public String getURlCurrentImg() {
		// Side effect: a -1 position is written back as 0 before the lookup.
		if (position_im == -1) {
			position_im = 0;
		}
		return mlistOfURL.get(position_show).get(position_im).getVal1();

	}
	public String getURlCurrentImgLink() {
		if (position_im == -1) {
			position_im = 0;
		}
		return mlistOfURL.get(position_show).get(position_im).getVal2();

	}
	public String getCurrentShowID() {
		String showid = "";
		try {
			// Any exception, such as from a negative position_show, gives an empty id instead.
			showid = mlistOfShow != null && !mlistOfShow.isEmpty() && position_show < mlistOfShow.size() ? mlistOfShow.get(position_show) : "";
		} catch (Exception e) {
			showid = "";
		}
		return showid;
	}

	public String getCurrentShowName() {
		String URLNAme = "";
		try {
			URLNAme = (mlistOfShowName != null && !mlistOfShowName.isEmpty() && position_show < mlistOfShowName.size() && position_show >= 0) ? mlistOfShowName
					.get(position_show).getVal1() : "";
		} catch (Exception e) {
			URLNAme = "";
		}
		return URLNAme;
	}

	public String getCurrentShowIcon() {

		// Bounds are checked on both sides here, so no exception handling is needed.
		String currentIcon = (mlistOfShowName != null && !mlistOfShowName.isEmpty() && position_show < mlistOfShowName.size() && position_show >= 0) ? mlistOfShowName
				.get(position_show).getVal2() : "";
		return currentIcon;
	}

	public String getCurrentShowSource() {
		return (mListOfShowSource != null && !mListOfShowSource.isEmpty() && position_show < mListOfShowSource.size()) ? mListOfShowSource.get(position_show)
				: "";
	}

	public String getPictureCurrentName() {
		String name = "";
		try {
			// Until the show's names are loaded, it shows the "please wait" text; an exception
			// from a position beyond a shorter list gives the same text.
			name = (position_show < mlistOfURL.size() && mlistOfName.size() > 0 && (position_im < mlistOfName.get(position_show).size())) ? mlistOfName.get(
					position_show).get(position_im) : getContext().getString(R.string.toast_patience);
		} catch (Exception e) {
			name = getContext().getString(R.string.toast_patience);
		}
		return name;
	}

	public String getCurrentPictID() {
		String pictID = "";
		try {
			pictID = mlistOfPictID.size() > 0 && position_show < mlistOfPictID.size() && position_im < mlistOfPictID.get(position_show).size() ? mlistOfPictID
					.get(position_show).get(position_im) : "";
		} catch (Exception e) {
			pictID = "";
		}
		return pictID;
	}

	public Channel getCurrentChannel() {
		// Returns null while no channel is loaded or position_ch is out of range.
		return list_of_channel.size() > 0 && position_ch < list_of_channel.size() && position_ch >= 0 ? list_of_channel.get(position_ch) : null;
	}

	/**
	 * Show sources and transitions are left as they are.
	 */
	public void clearList() {
		mlistOfName.clear();
		mlistOfPictID.clear();
		mlistOfShow.clear();
		mlistOfShowName.clear();
		mlistOfThumbnails.clear();
		mlistOfURL.clear();
	}

	/**
	 * Stops flipping and opens a horizontal progress dialog that updateProgress fills. The Cancel
	 * button and the back key both cancel it, and cancelling stops the current download. Each call
	 * creates a new dialog.
	 */
	public void blockFlipper() {
		this.blockFlipping();
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setButton(getContext().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog.cancel();
			}
		});
		mProgressDialog.setMessage(getContext().getString(R.string.xmpp_exchange_device_message));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				LSPPReceiver.getInstance().stopCurrentDownload();
			}
		});
		try {
		mProgressDialog.show();
		} catch (Exception e) {
			// ignored when the dialog cannot be shown
		}

	}

	public void updateProgress(int progress) {
		// Progress updates before blockFlipper has ever run are ignored.
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}

	public void unBlockFlipper(boolean refreshChannel) {
		this.unBlockFlipping();
		// Automatic flipping starts again only while the screen saver is running in its main view.
		if (!ScreenSaver.isStoped && !ScreenSaver.modeSecondView && !ScreenSaver.modeThirdView) {
			startFlipping();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (refreshChannel) {
			setDisplayedChild(position_im);
		}
	}

	/**
	 * Stops flipping, the pending toast and any running download task, and empties the thumbnail
	 * service. The toast refresh and the channel loader are only stopped once the screen saver is
	 * stopped.
	 */
	public void destroyFlipper() {

		stopFlipping();
		if (toast != null) {
			toast.cancel();
		}
		isLoading = false;
		isLoaderCall = false;
		if (taskInRun != null) {
			taskInRun.stopThread();
			taskInRun = null;
		}
		// the toast refresh and the loader are only stopped when the screen saver is stopped
		if (ScreenSaver.isStoped) {
			getRefreshHandler().removeCallbacks(toastRunnable);
			loader.kill();
		}

		// release the thumbnails
		DorvaDorApplication.thumbmailService.purgeAll();

		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void saveLastPlayed(final Context ctx) {
		// Continuous play is on unless the preference says otherwise, and nothing is saved while
		// the loader runs or before any URLs are loaded.
		boolean continuous = sharedPref.getBoolean("sett_continuousPlay", true);

		if (!ChanneLoaderTask.isRunning && continuous && mlistOfURL.size() > 0) {
			Date d = new Date();
			String date = "ddd, " + d.toGMTString();
			final Channel ch = list_of_channel.get(position_ch);
			DataGetter.getInstance().updateOrInsertLastPlayedChannel(ch.getSpectateur().getAuth_string(), ch.getId(), date);
			String shID = "";
			String pictID = "";
		
			// in order to have the lastPicture is continuous mode; past the last show (the channel
			// played to its end) counts as its last picture
			boolean ended = position_show >= mlistOfShow.size();
			if (position_show >= mlistOfShow.size() - 1) {
				position_show = mlistOfShow.size() - 1;
			}
			
			if (mlistOfPictID.size() > 0 && position_show < mlistOfPictID.size() && mlistOfPictID.get(0).size() > 0 && mlistOfShow.size() > 0
					&& position_show >= mlistOfShow.size() - 1 && (ended || position_im >= mlistOfURL.get(position_show).size() - 1)) {

				pictID = mlistOfPictID.get(0).get(0);
				shID = mlistOfShow.get(0);
				DataGetter.getInstance().updateLastShow(ch.getId(), ch.getSpectateur().getEmail(), shID);
				DataGetter.getInstance().updateLastPict(ch.getId(), ch.getSpectateur().getEmail(), pictID);
			} else {
				// Negative positions are raised to 0 so the saved picture is the first one rather
				// than an invalid index.
				if (position_show < 0) {
					position_show = 0;
				}
				if (position_im < 0) {
					position_im = 0;
				}
				if (position_show < mlistOfPictID.size() && position_im < mlistOfPictID.get(position_show).size() && position_show < mlistOfShow.size()) {
					pictID = mlistOfPictID.get(position_show).get(position_im);
					shID = mlistOfShow.get(position_show);
					DataGetter.getInstance().updateLastShow(ch.getId(), ch.getSpectateur().getEmail(), shID);

					DataGetter.getInstance().updateLastPict(ch.getId(), ch.getSpectateur().getEmail(), pictID);
				}

			}
			// The device id arrives in a callback that may run after the lists below are cleared,
			// so the ids are copied into final locals first.
			final String fshID = shID;
			final String fpictID = pictID;
			((CapptainActivity) ctx).getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {

				@Override
				public void onResult(String deviceID) {
					DorvaDorApplication.postLastPlayedPicture(ch.getSpectateur().getAuth_string(), ch.getId(), fshID, fpictID, deviceID);
				}

			});

			// Picture data is dropped but the show lists are kept, so show getters still answer
			// after saving.
			mlistOfURL.clear();
			mlistOfName.clear();
			mlistOfPictID.clear();
			// refresh Thumnail
			mlistOfThumbnails.clear();
		}

	}

	/**
	 * Copies an immutable bitmap into an ARGB_8888 bitmap; a mutable bitmap is changed in place.
	 * DST_IN scales every pixel's alpha by opacity/255, so opacity 128 gives colour 0x80000000 and
	 * roughly halves the alpha. Only the low byte is used, so 256 acts like 0. On any failure, the
	 * original bitmap is returned.
	 */
	public Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
		Bitmap mutableBitmap = null;
		try {
			mutableBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(mutableBitmap);
			int colour = (opacity & 0xFF) << 24;
			canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
		} catch (Exception e) {
			mutableBitmap = bitmap;
		}

		return mutableBitmap;
	}

	/**
	 * Also reached from the handler once a loading message arrives.
	 */
	public void endChannelLaunch() {
		module.endLoadingChannel();
	}
}
