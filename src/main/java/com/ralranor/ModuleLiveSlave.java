/*
 * Shows the pictures of a channel on a slave screen that follows a remote director, and animates
 * each change of picture. The constructor sets up inactivity tracking, raises the standby timeout
 * and creates a Handler, then starts loading the channel. When loading ends, the handler starts a
 * download task and calls displayPicture. That method decodes the picture at the current show and
 * picture indices and plays an outgoing animation; when it ends, runfinishdispay sets the new
 * bitmap and plays the incoming one. Each navigation method only clears the current commentary,
 * and quitModule undoes the constructor's timeout and director settings.
 */
package com.ralranor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.veltatec.LSPPReceiver;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.alrotec.DownloadImgTask;
import com.alrotec.ScreenSaver;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.utils.Log;
import com.utils.thumbnails.LSPURLThumbnailID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModuleLiveSlave implements IModule {

	/**
	 * Makes endLoadingChannel draw the director's first message once per instance of this module.
	 */
	private boolean firstMessageDisplayed = false;
	private Context mContext;
	private Handler refresh;
	private InactivityHandler mInactivity;
	private AModule mModel;
	/**
	 * Horizontal direction passed to LspAnimation; true means forward, to a later show or picture.
	 */
	private boolean is_direction_right = true;
	/**
	 * Chooses the vertical animation pair: true plays down-to-up, false plays up-to-down.
	 */
	private boolean is_direction_down = true;
	/**
	 * True when the channel changed, so the vertical animations are used instead of the show's
	 * horizontal transition.
	 */
	private boolean down_or_right = false;

	/**
	 * Last positions that reached the animation stage, all starting at -1. The first picture at
	 * index 0 therefore counts as a forward move, because 0 > -1.
	 */
	private int oldpositionim = -1;
	private int oldpositionshow = -1;
	private int oldpositionchannel = -1;
	/**
	 * Reference to the last bitmap animated out; the same bitmap object arriving again is not
	 * animated twice.
	 */
	private Bitmap oldbitm;

	/**
	 * Second half of a transition, posted when the outgoing animation ends: it swaps in the new
	 * bitmap and plays the matching incoming animation.
	 */
	private Runnable runfinishdispay = new Runnable() {

		@Override
		public void run() {
			Log.i("tag", "msg" + down_or_right + is_direction_down + is_direction_right);
			mModel.image_disp.setImageBitmap(mModel.current);
			// we add animation
			Animation anim1;
			if (down_or_right) {
				if (!is_direction_down) {
					anim1 = AnimationUtils.loadAnimation(mContext, R.anim.animuptodown);
				} else {
					anim1 = AnimationUtils.loadAnimation(mContext, R.anim.animdowntoup);
				}
				// The vertical case is used for one transition only; the next picture falls back
				// to horizontal unless the channel changes again.
				down_or_right = false;
			} else {
				// Passing true requests the incoming variant of the current show's transition.
				anim1 = LspAnimation.getAnimation(mModel.mListOfTransition.get(mModel.position_show).getVal1(), is_direction_right, true, mContext);
			}
			if (anim1 != null) {
				anim1.setStartTime(AnimationUtils.currentAnimationTimeMillis());
				mModel.startAnimation(anim1);
			}
			// Cleared first so that out-of-range indices leave it empty. It stores the picture ID,
			// not a URL, and displayPicture compares it to skip re-animating the same picture.
			mModel.old_url = "";
			if (mModel.position_show < mModel.mlistOfPictID.size() && mModel.position_im < mModel.mlistOfPictID.get(mModel.position_show).size()) {
				mModel.old_url = mModel.mlistOfPictID.get(mModel.position_show).get(mModel.position_im);
			}
		}

	};

	public ModuleLiveSlave(Context context, AModule model, int position_channel, String showId, String pictID) {
		super();
		mContext = context;
		mModel = model;
		mModel.position_ch = position_channel;
		mModel.image_disp.setActivateMode(963);
		mInactivity = new InactivityHandler(context);
		mInactivity.postActivityAction();
		// raise time before standby to 10min
		LSPPReceiver.receiverTimeOut(10 * 60 * 1000);
		// Only END_CHANNEL_CONTENT_LOADING is handled, and only while the screensaver runs. Any
		// download task still running is stopped before a new one replaces it.
		refresh = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (!ScreenSaver.isStoped) {
					if (msg.what == AModule.END_CHANNEL_CONTENT_LOADING) {
						// A task still running is stopped before a new one is assigned to
						// taskInRun.
						if (mModel.taskInRun != null) {
							mModel.taskInRun.stopThread();
							mModel.taskInRun = null;
						}
						// we can start dowload
						mModel.taskInRun = new DownloadImgTask(mContext, mModel.mlistOfURL, mModel.mlistOfPictID, mModel.mlistOfShow, mModel.getCurrentChannel().isEditable());
						mModel.isLoading = false;
						mModel.changeChannel = false;
						mModel.toast.cancel();
						// changeChannel was cleared just above because displayPicture draws
						// nothing while it is true.
						displayPicture(mModel.position_im);
						endLoadingChannel();
					}
				}
				return true;
			}
		});
		firstMessageDisplayed = false;
		// we load channel
		model.clearList();
		model.changeChannel = true;
		// loadChannel reads the channel from mModel.position_ch, which was set above to
		// position_channel, not from its own argument.
		loadChannel(position_channel, showId, pictID, false);
		((ScreenSaver) mContext).blockInFirstView();
	}

	@Override
	public void showNextPicture() {
		// we erase the message displayed
		LivePlaySlaveObserver.getInstance().setMessage(null, 0, 0);
		mModel.getImage_disp().drawCommentary(null, null, null, 0, 0, false);
	}

	@Override
	public void showPreviousPicture() {
		// we erase the displayed message
		LivePlaySlaveObserver.getInstance().setMessage(null, 0, 0);
		mModel.getImage_disp().drawCommentary(null, null, null, 0, 0, false);
	}

	@Override
	public void nextShowtoDisplay(boolean jumpPub) {
		// we erase the displayed message
		LivePlaySlaveObserver.getInstance().setMessage(null, 0, 0);
		mModel.getImage_disp().drawCommentary(null, null, null, 0, 0, false);
	}

	@Override
	public void previousShowtoDisplay(boolean jumpPub) {
		// we erase the displayed message
		LivePlaySlaveObserver.getInstance().setMessage(null, 0, 0);
		mModel.getImage_disp().drawCommentary(null, null, null, 0, 0, false);
	}

	@Override
	public void nextChannelToDisplay() {
		// we erase the commentary
		LivePlaySlaveObserver.getInstance().setMessage(null, 0, 0);
		mModel.getImage_disp().drawCommentary(null, null, null, 0, 0, false);
	}

	@Override
	public void previousChannelToDisplay() {
		// we erase the commentary
		LivePlaySlaveObserver.getInstance().setMessage(null, 0, 0);
		mModel.getImage_disp().drawCommentary(null, null, null, 0, 0, false);
	}

	@Override
	synchronized public void displayPicture(int whichChild) {
		if (!ScreenSaver.isStoped) {
			mModel.position_im = whichChild;
			if (mModel.position_im == -1) {
				mModel.position_im = 0;
			}
			if (!mModel.changeChannel && !mModel.mlistOfThumbnails.isEmpty() && mModel.mlistOfURL.size() > 0 && mModel.mlistOfShow != null) {
				if ((mModel.position_show < mModel.mlistOfShow.size()) && (mModel.position_show < mModel.mlistOfURL.size())) {
					if (mModel.position_im < mModel.mlistOfURL.get(mModel.position_show).size()) {
						mModel.toast.cancel();
						mModel.isLoading = false;
						if (mInactivity != null) {
							mInactivity.postActivityAction();
						}
						String url = mModel.mlistOfURL.get(mModel.position_show).get(mModel.position_im).getVal1();
						((ScreenSaver) mContext).refreshView();
						mModel.image = new LSPURLThumbnailID((CapptainActivity) mContext, url, AModule.maxDim, mModel.mlistOfShow.get(mModel.position_show), mModel.mlistOfPictID.get(mModel.position_show).get(mModel.position_im), true);
						// For a thumbnail already marked broken, both caches are purged, the
						// default image is shown and a "not available" toast is raised.
						if (AModule.mBrokenThumbnailIDs.contains(mModel.image)) {
							DorvaDorApplication.thumbmailService.purgeAll();
							DorvaDorApplication.thumbmailServiceImagette.purgeAll();
							mModel.image_disp.setImageBitmap(DorvaDorApplication.getDefault_image_font());
							Toast.makeText(mContext, R.string.toast_noDispo, Toast.LENGTH_LONG).show();
						} else {
							try {
								mModel.current = DorvaDorApplication.thumbmailService.decode(mModel.image, new LoaderCacheImage(mModel, AModule.mBrokenThumbnailIDs));
							} catch (OutOfMemoryError err) {
								Log.e("moduleliveslave", "oom : " + err);
								DorvaDorApplication.thumbmailService.purgeAll();
								DorvaDorApplication.thumbmailServiceImagette.purgeAll();
							}
							// load the next and previous pictures
							mModel.loadNextPrevImages();
							if ((mModel.current != null) && !mModel.ismFlipperBlocked()) {
								mModel.toast.cancel();
								mModel.isLoading = false;
								// we change the animation
								if (oldpositionshow < mModel.position_show) {
									is_direction_right = true;
									down_or_right = false;
								} else {
									if (oldpositionshow > mModel.position_show) {
										is_direction_right = false;
										down_or_right = false;
									} else {
										if (oldpositionim < mModel.position_im) {
											is_direction_right = true;
											down_or_right = false;
										} else {
											is_direction_right = false;
											down_or_right = false;
										}
									}
								}
								// A different channel overrides the horizontal choice with a
								// vertical one: a higher channel index gives down-to-up. With an
								// equal channel, down_or_right keeps the false value set above.
								if (oldpositionchannel < mModel.position_ch) {
									down_or_right = true;
									is_direction_down = true;
								} else {
									if (oldpositionchannel > mModel.position_ch) {
										down_or_right = true;
										is_direction_down = false;
									}
								}
								// The reference positions are updated even when the animation
								// below is skipped.
								oldpositionchannel = mModel.position_ch;
								oldpositionshow = mModel.position_show;
								oldpositionim = mModel.position_im;
								// we choose a transition
								int ida = mModel.mListOfTransition.get(mModel.position_show).getVal1();
								// Animates only when the picture ID differs from old_url, which
								// runfinishdispay last recorded.
								if ((mModel.position_show < mModel.mlistOfPictID.size()) && (mModel.position_im < mModel.mlistOfPictID.get(mModel.position_show).size()) && !mModel.old_url.equals(mModel.mlistOfPictID.get(mModel.position_show).get(mModel.position_im))) {
									if ((oldbitm != mModel.current)) {
										oldbitm = mModel.current;
										// we verify if the picture is different
										Animation anim1;
										// Outgoing animations; their listener posts
										// runfinishdispay through mModel, so the incoming half
										// starts only after this one ends.
										if (down_or_right) {
											if (!is_direction_down) {
												anim1 = AnimationUtils.loadAnimation(mContext, R.anim.animuptodownout);
											} else {
												anim1 = AnimationUtils.loadAnimation(mContext, R.anim.animdowntoupout);
											}
										} else {
											anim1 = LspAnimation.getAnimation(ida, is_direction_right, false, mContext);
										}
										if (anim1 != null) {
											anim1.setAnimationListener(new Animation.AnimationListener() {

												@Override
												public void onAnimationStart(Animation animation) {
												}

												@Override
												public void onAnimationRepeat(Animation animation) {
												}

												@Override
												public void onAnimationEnd(Animation animation) {
													mModel.post(runfinishdispay);
												}
											});
											mModel.startAnimation(anim1);
										} else {
											Log.i("tag", "msg" + down_or_right + is_direction_down + is_direction_right);
											mModel.image_disp.setImageBitmap(mModel.current);
											Log.e("ModuleLiveSlave", "display the picture ok");
										}
									}
								}
							} else {
								// When there is no bitmap yet or the flipper is blocked, the
								// loading toast is shown, but only in the second or third view.
								if (!ScreenSaver.isStoped && (ScreenSaver.modeSecondView || ScreenSaver.modeThirdView)) {
									mModel.isLoading = true;
									mModel.toast.show();
								}
							}
						}
					}
				}
			}
			if (mInactivity != null) {
				mInactivity.postActivityAction();
			}
		}
	}

	@Override
	public void loadChannel(int channelPosition, String showIDStart, String pictIdStart, boolean allow_cplay) {
		// The toast stays up until the refresh handler or displayPicture cancels it.
		mModel.toast.show();
		mModel.changeChannel = false;
		// refresh is passed so that the loader's completion message reaches the handler built in
		// the constructor. showIDStart and pictIdStart go to the loader unchanged.
		mModel.loader.loadChannel(mModel.list_of_channel.get(mModel.position_ch), refresh, showIDStart, pictIdStart);
		// The old download task is stopped here; the handler creates its replacement once loading
		// ends.
		if (mModel.taskInRun != null) {
			mModel.taskInRun.stopThread();
			mModel.taskInRun = null;
		}
	}

	@Override
	public void quitModule() {
		// Undoes the constructor's setup: stops inactivity tracking, clears the commentary,
		// forgets the director device and restores the receiver's default timeout.
		mInactivity.quitInactivityHandler();
		mModel.getImage_disp().drawCommentary(null, null, null, 0, 0, false);
		LivePlaySlaveObserver.getInstance().setDirectorDeviceID(null);
		LSPPReceiver.receiverDefaultTimeOut();
	}

	/**
	 * Builds a PictureComment element from the current channel, show and picture IDs, the
	 * observer's message and coordinates, and the spectator's email. Message and email are
	 * URL-encoded as UTF-8. Nothing is sent when the picture ID is shorter than 2 characters or
	 * the message is null.
	 */
	private synchronized void sendComment2() {
		String pictID = mModel.getCurrentPictID();
		if (pictID.length() > 1) {
			String mess = LivePlaySlaveObserver.getInstance().getMessage();
			String messageToSend = "";
			if (mess != null) {
				try {
					messageToSend = "<PictureComment" + " channelId=\"" + mModel.list_of_channel.get(mModel.position_ch).getId() + "\"" + " showId=\"" + (mModel.getCurrentShowID()) + "\"" + " pictureId=\"" + (pictID) + "\"" + " message=\"" + (URLEncoder.encode(mess, "utf-8")) + "\"" + " coordX=\"" + (LivePlaySlaveObserver.getInstance().getX()) + "\"" + " coordY=\"" + (LivePlaySlaveObserver.getInstance().getY()) + "\"" + " sender=\"" + (URLEncoder.encode(mModel.getCurrentChannel().getSpectateur().getEmail(), "utf-8")) + "\"" + "/>";
				} catch (UnsupportedEncodingException e) {
					// If encoding throws, messageToSend stays empty and that empty string is still
					// sent below.
					e.printStackTrace();
				}
				sendMessageToDirector(messageToSend);
			}
		}
	}

	/**
	 * Sends to the device ID that LivePlaySlaveObserver holds for the director; quitModule sets
	 * that ID to null.
	 */
	private void sendMessageToDirector(String message) {
		((ScreenSaver) mContext).getCapptainAgent().sendMessageToDevice(LivePlaySlaveObserver.getInstance().getDirectorDeviceID(), message, null);
	}

	@Override
	public void endLoadingChannel() {
		// Draws the director's first message at 50,50 under the channel's director name after the
		// first channel load. Later loads skip it because the flag stays set.
		if (!firstMessageDisplayed) {
			// we write the commentary
			mModel.getImage_disp().drawCommentaryAfter(mModel.getCurrentChannel().getDirecteur(), LivePlayDirectorObserver.getInstance().getmFirstMessage(), null, 50, 50, true);
			firstMessageDisplayed = true;
		}
	}
}
