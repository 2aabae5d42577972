/*
 * Moves through a channel's pictures and shows them with transition animations, using the position
 * indices (channel, show, image) and the nested URL and picture-ID lists held by the AModule
 * model. The navigation methods change those indices and then call displayPicture. When a channel
 * change is pending or an index falls outside the lists, displayPicture calls loadChannel.
 * Otherwise it decodes the thumbnail, plays an outgoing animation, and posts runfinishdispay to
 * set the bitmap and play the incoming one. loadChannel passes the refresh handler to the model's
 * loader. The loader's END_CHANNEL_CONTENT_LOADING message restarts the download task and shows
 * the current picture. The model's isLoading, changeChannel and old_url flags are shared with the
 * loader and the toast runnable.
 */
package com.ralranor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.alrotec.DownloadImgTask;
import com.alrotec.LSPImageView;
import com.alrotec.ScreenSaver;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.utils.thumbnails.LSPURLThumbnailID;

public class ModuleNormal implements IModule {
	/**
	 * message handler for asynchronous call
	 */
	protected Handler refresh;

	/**
	 * context
	 */
	private Context ctx;

	/**
	 * reference to the model
	 */
	protected AModule mModele;

	/**
	 * boolean for changing channel
	 */
	private boolean down_or_right;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param modele
	 *            the model to interactive with
	 * @param position_channel
	 *            the channel to display
	 * @param showId
	 *            the id of the show to start with
	 * @param pictID
	 *            the id of the picture to start with
	 * @param allow_cplay
	 *            boolean to know if the launch is done with continuous play or
	 *            not.
	 */
	public ModuleNormal(final Context context, AModule modele,
			int position_channel, final String showId, final String pictID,
			boolean allow_cplay) {
		ctx = context;
		// Static, so one value is shared by every instance; true means the last move went forward,
		// and getAnimation uses it to orient the transition.
		is_direction_right = true;
		mModele = modele;
		// Set before loadChannel runs, because the continuous-play lookup in loadChannel reads
		// position_ch from the model.
		mModele.position_ch = position_channel;
		mModele.image_disp.setActivateMode(8520);
		
		// Built on the constructing thread's Looper, so messages are handled there. Any message
		// clears isLoading first. END_CHANNEL_CONTENT_LOADING shows the newly loaded lists. A
		// message of -1 repeats the last move: model direction true means previous.
		refresh = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				mModele.isLoading = false;
				if (!ScreenSaver.isStoped) {
					if (msg.what == AModule.END_CHANNEL_CONTENT_LOADING) {
						// Stops the running download thread before replacing it, so only the task
						// built from the new lists stays referenced.
						if (mModele.taskInRun != null) {
							mModele.taskInRun.stopThread();
							mModele.taskInRun = null;
						}
						mModele.taskInRun = new DownloadImgTask(getContext(),
								mModele.mlistOfURL, mModele.mlistOfPictID,
								mModele.mlistOfShow, mModele.getCurrentChannel()
										.isEditable());
						// Must be cleared before displayPicture, or displayPicture would call
						// loadChannel again instead of showing the picture.
						mModele.changeChannel = false;
						mModele.toast.cancel();
						displayPicture(mModele.position_im);
						endLoadingChannel();
					} else if (msg.what == -1) {
						if (mModele.direction) {
							showPreviousPicture();
						} else {
							showNextPicture();
						}
					}
				}
				return true;
			}
		});
		modele.clearList();
		modele.changeChannel = true;
		// Keeping this false lets loadChannel start from the IDs passed to this constructor; they
		// are stored just below, before loadChannel reads them.
		modele.isFirstLaunchConsume = false;
		mFirstPictID = pictID;
		mFirstShowID = showId;

		loadChannel(position_channel, showId, pictID, allow_cplay);
	}

	@Override
	public void showNextPicture() {
		// false records a forward move, so a -1 message from the loader repeats showNextPicture.
		mModele.direction = false;
		// With no pictures loaded, only flags a channel reload, and only when no loader is
		// running; the displayPicture call below then performs the reload.
		if ((mModele.mlistOfPictID.isEmpty()) || (mModele.mlistOfURL.isEmpty())) {
			if (!ChanneLoaderTask.isRunning)
				mModele.changeChannel = true;
		} else {
			mModele.position_im++;
			if (mModele.position_show < 0)
				mModele.position_show = 0;
			if (mModele.position_im < 0)
				mModele.position_im = 0;
			// Moves to the next show when the image index passes the end of the current show.
			// Example: the show has 3 URLs and position_im goes from 2 to 3; 3 >= 3, so
			// nextShowtoDisplay runs.
			if ((mModele.position_show >= mModele.mlistOfShow.size())
					|| ((mModele.position_show < mModele.mlistOfURL.size()) && (mModele.position_im >= mModele.mlistOfURL
							.get(mModele.position_show).size()))) {
				nextShowtoDisplay(false);
			} else {
				this.is_direction_right = true;
				this.down_or_right = false;
				displayPicture(mModele.position_im);
				return;
			}
		}
		// Reached after nextShowtoDisplay or an empty list; it shows the picture again at the
		// resulting position_im.
		this.is_direction_right = true;
		this.down_or_right = false;
		displayPicture(mModele.position_im);
	}

	@Override
	public void showPreviousPicture() {
		mModele.direction = true;
		if ((mModele.mlistOfPictID.isEmpty())
				|| (mModele.mlistOfURL.size() <= 0)) {
			if (!ChanneLoaderTask.isRunning)
				mModele.changeChannel = true;
		} else {
			// Going below 0 hands over to previousShowtoDisplay, which sets position_im to a valid
			// index before the display below.
			mModele.position_im--;
			if (mModele.position_im < 0) {
				previousShowtoDisplay(true);
			}
		}
		this.is_direction_right = false;
		this.down_or_right = false;
		displayPicture(mModele.position_im);
	}

	@Override
	public void nextShowtoDisplay(boolean jumpPub) {
		this.is_direction_right = true;
		this.down_or_right = false;
		mModele.position_show++;
		mModele.position_im = 0;
		// Past the last show, moves on to the next channel and refreshes the screen-saver view
		// instead of displaying.
		if (mModele.position_show >= mModele.mlistOfURL.size()) {
			nextChannelToDisplay();
			((ScreenSaver) ctx).refreshView();

		} else {
			displayPicture(mModele.position_im);
		}

	}

	@Override
	public void previousShowtoDisplay(boolean jumpPub) {
		mModele.position_show--;
		this.is_direction_right = false;
		this.down_or_right = false;

		// A show index of -1 with a positive image index goes back to the first image of the first
		// show rather than changing channel. Example: show 0, image 2 gives show -1, image 2, so
		// both are reset to 0.
		if ((mModele.position_show == -1) && (mModele.position_im > 0)) {
			mModele.position_show = 0;
			mModele.position_im = 0;
			displayPicture(mModele.position_im);
		} else if (mModele.position_show < 0) {

			previousChannelToDisplay();
			((ScreenSaver) ctx).refreshView();
		} else {
			// Otherwise starts at the last image of the earlier show. Example: a show with 4 URLs
			// gives position_im 3.
			mModele.position_im = 0;
			if (mModele.position_show < mModele.mlistOfURL.size())
				mModele.position_im = mModele.mlistOfURL
						.get(mModele.position_show).size() - 1;
			displayPicture(mModele.position_im);
		}

	}

	@Override
	public void nextChannelToDisplay() {
		// Ignored while a loader runs or the model is loading. The last-played position is saved
		// before the indices change.
		if (!ChanneLoaderTask.isRunning && mModele != null
				&& !mModele.isLoading) {
			mModele.saveLastPlayed(ctx);
			mModele.previous_channel = mModele.position_ch;
			mModele.position_ch++;
			mModele.position_show = 0;
			mModele.position_im = 0;
			// Wraps around. Example: with 5 channels, index 4 becomes 5, then 0.
			if (mModele.position_ch >= mModele.list_of_channel.size())
				mModele.position_ch = 0;

			// changeChannel makes displayPicture call loadChannel. down_or_right makes the next
			// transition vertical, and is_direction_down chooses the down-to-up animations.
			mModele.changeChannel = true;
			this.is_direction_down = true;
			this.down_or_right = true;
			displayPicture(mModele.position_im);
		}
	}

	@Override
	public void previousChannelToDisplay() {
		if (!ChanneLoaderTask.isRunning && mModele != null
				&& !mModele.isLoading) {
			mModele.saveLastPlayed(ctx);
			mModele.previous_channel = mModele.position_ch;
			mModele.position_ch--;
			mModele.position_show = 0;
			mModele.position_im = 0;
			// Wraps from 0 to the last channel, e.g. size()-1 = 4 for 5 channels.
			if (mModele.position_ch < 0)
				mModele.position_ch = mModele.list_of_channel.size() - 1;
			mModele.changeChannel = true;
			this.is_direction_down = false;
			this.down_or_right = true;
			displayPicture(mModele.position_im);
		}
	}

	@Override
	public void displayPicture(int whichChild) {
		if (ScreenSaver.isStoped != true) {
			mModele.position_im = whichChild;
			if (mModele.position_im == -1)
				mModele.position_im = 0;

			// Any index outside the lists leads here; a reload happens only when a channel change
			// is pending, otherwise nothing is shown.
			if (mModele.changeChannel || mModele.mlistOfPictID.isEmpty()
					|| (mModele.mlistOfURL.size() <= 0)
					|| (mModele.mlistOfShow == null)
					|| (mModele.position_show >= mModele.mlistOfShow.size())
					|| (mModele.position_show >= mModele.mlistOfURL.size())
					|| (mModele.position_show < 0)
					|| (mModele.position_im >= mModele.mlistOfURL.get(
							mModele.position_show).size()))

			{
				if (mModele.changeChannel) {
					loadChannel(mModele.position_ch, "", "", true);
				}
			} else { // we just play into LifeChannel with the parameters
						// (showId,position_im)
				mModele.toast.cancel();
				mModele.isLoading = false;
				final String url = mModele.mlistOfURL
						.get(mModele.position_show).get(mModele.position_im)
						.getVal1();
				((ScreenSaver) ctx).refreshView();
				// This thumbnail ID is the key that is checked against the broken-ID set and
				// decoded through the thumbnail service.
				mModele.image = new LSPURLThumbnailID(
						(CapptainActivity) getContext(), url, AModule.maxDim,
						mModele.mlistOfShow.get(mModele.position_show),
						mModele.mlistOfPictID.get(mModele.position_show).get(
								mModele.position_im), true);

				// For a known broken picture, third-view mode purges both thumbnail caches and
				// shows the default image with a toast; other modes only count it in nbNext.
				if (AModule.mBrokenThumbnailIDs.contains(mModele.image)) {
					if (ScreenSaver.modeThirdView == true) {
						DorvaDorApplication.thumbmailService.purgeAll();
						DorvaDorApplication.thumbmailServiceImagette
								.purgeAll();
						mModele.image_disp
								.setImageBitmap(DorvaDorApplication
										.getDefault_image_font());
						Toast.makeText(ctx, R.string.toast_noDispo,
								Toast.LENGTH_SHORT).show();
					} else
						mModele.nbNext++;
				} else {
					mModele.nbNext = 0;
					// If decoding runs out of memory, current is not assigned and keeps the
					// previous bitmap while both caches are purged.
					try {
						mModele.current = DorvaDorApplication.thumbmailService
								.decode(mModele.image, new LoaderCacheImage(
										mModele, AModule.mBrokenThumbnailIDs));
					} catch (OutOfMemoryError e) {
						DorvaDorApplication.thumbmailService.purgeAll();
						DorvaDorApplication.thumbmailServiceImagette
								.purgeAll();
					}
					mModele.loadNextPrevImages();
					// With no bitmap, a blocked flipper, or no transition entry for this show,
					// second and third view modes show the loading toast and set isLoading. That
					// blocks loadChannel and channel moves until a loader message clears it.
					if ((mModele.current == null)
							|| (mModele.ismFlipperBlocked())
							|| (mModele.mListOfTransition.size() <= 0)
							|| (mModele.position_show >= mModele.mListOfTransition
									.size())) {
						if (!ChanneLoaderTask.isRunning) {
							if (!ScreenSaver.isStoped) {
								if (ScreenSaver.modeSecondView
										|| ScreenSaver.modeThirdView) {
									mModele.isLoading = true;
									mModele.toast.show();
								}
							}
						}
					} else {
						// Each show has one transition pair: the first value is the animation id
						// and the second is the flip interval.
						final int ida = mModele.mListOfTransition.get(
								mModele.position_show).getVal1();
						final int duration = mModele.mListOfTransition.get(
								mModele.position_show).getVal2();
						mModele.setFlipInterval(duration);
						// When old_url already names this picture, the same picture is being shown
						// again, so the bitmap is set directly with no animation. Pictures being
						// deleted are drawn at opacity 20.
						if (mModele.old_url
								.equals(mModele.mlistOfPictID.get(
										mModele.position_show).get(
										mModele.position_im))) {
							if (mModele.mPictureIDdeleting
									.contains(mModele.getCurrentPictID())) {
								mModele.current = mModele.adjustOpacity(
										mModele.current, 20);
							}
							mModele.image_disp
									.setImageBitmap(mModele.current);
						}

						if ((mModele.position_show < mModele.mlistOfPictID
								.size())
								&& (mModele.position_im < mModele.mlistOfPictID
										.get(mModele.position_show).size())
								&& (!mModele.old_url
										.equals(mModele.mlistOfPictID.get(
												mModele.position_show).get(
												mModele.position_im)))) {
							// After a channel change the outgoing animation is vertical; otherwise
							// it comes from the show's transition id. When it ends,
							// runfinishdispay is posted to the model's message queue.
							Animation anim1 = null;
							if (this.down_or_right == true) {
								if (this.is_direction_down == false) {
									anim1 = AnimationUtils.loadAnimation(
											getContext(),
											R.anim.animuptodownout);
								} else
									anim1 = AnimationUtils.loadAnimation(
											getContext(),
											R.anim.animdowntoupout);
							} else {
								anim1 = LspAnimation.getAnimation(ida,
										is_direction_right, false, getContext());
							}
							if (anim1 != null) {
								anim1.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										mModele.post(runfinishdispay);

									}
								});
								mModele.startAnimation(anim1);
							} else {
								// With no outgoing animation, the new bitmap is set right away
								// without waiting for an animation to end.
								mModele.toast.cancel();
								mModele.isLoading = false;
								if (mModele.mPictureIDdeleting
										.contains(mModele.getCurrentPictID())) {
									mModele.current = mModele
											.adjustOpacity(mModele.current, 20);
								}
								mModele.image_disp
										.setImageBitmap(mModele.current);
							}

						}
					}
				}
			}
		}
	}
	/**
	 * Finishes a transition. It sets the new bitmap, then plays the incoming animation. Comments
	 * stay hidden until 150 ms after that animation ends, and the image view is then invalidated.
	 */
	private Runnable runfinishdispay = new Runnable() {
		@Override
		public void run() {
			mModele.toast.cancel();
			LSPImageView.commentCanBeDisplay.set(false);
			if (mModele.mPictureIDdeleting
					.contains(mModele.getCurrentPictID())) {
				mModele.current = mModele
						.adjustOpacity(mModele.current, 20);
			}
			mModele.image_disp.setImageBitmap(mModele.current);
			Animation animdp = null;
			if (down_or_right) {
				if (is_direction_down == false) {
					animdp = AnimationUtils.loadAnimation(getContext(),
							R.anim.animuptodown);
				} else
					animdp = AnimationUtils.loadAnimation(getContext(),
							R.anim.animdowntoup);
				// Reset so that only the first picture after a channel change gets the vertical
				// animation.
				down_or_right = false;
			} else {
				// Any exception from the transition lookup leaves animdp null, and the code below
				// then finishes at once.
				try {
					animdp = LspAnimation
							.getAnimation(mModele.mListOfTransition
									.get(mModele.position_show).getVal1(),
									is_direction_right, true, getContext());
				} catch (Exception e) {
				}
			}
			if (animdp != null) {
				animdp.setStartTime(AnimationUtils
						.currentAnimationTimeMillis());
				mModele.startAnimation(animdp);

				animdp.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						LSPImageView.commentCanBeDisplay.set(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mModele.isLoading = false;
						mModele.isLoaderCall = false;
						mModele.postDelayed(new Runnable() {

							@Override
							public void run() {
								LSPImageView.commentCanBeDisplay.set(true);
								if (mModele.getImage_disp() != null) {
									mModele.getImage_disp()
											.postInvalidate();
								}
							}
						}, 150);

					}
				});
			} else {
				mModele.isLoading = false;
				mModele.isLoaderCall = false;
				LSPImageView.commentCanBeDisplay.set(true);
			}
			// Records the shown picture ID; a later displayPicture call for the same ID takes the
			// direct, unanimated path.
			mModele.old_url = "";
			if (mModele.position_show < mModele.mlistOfPictID.size())
				if (mModele.position_im < mModele.mlistOfPictID.get(
						mModele.position_show).size())
					mModele.old_url = mModele.mlistOfPictID.get(
							mModele.position_show).get(mModele.position_im);
		}
	};

	@Override
	public void loadChannel(int channel_position, String showIDStart,
			String pictIdStart, boolean allow_cplay) {

		// Ignored while isLoading is set; the message handler clears it.
		if (mModele.isLoading == false) {
			mModele.isLoaderCall = true;
			mModele.toast.show();
			String st_showID = showIDStart;
			String st_pict_ID = pictIdStart;
			final boolean continuousPlayOn = mModele.sharedPref.getBoolean(
					"sett_continuousPlay", true);
			// When continuous play is on (the preference defaults to true) and allowed, starts
			// from the last show and picture stored for the model's current channel.
			if (continuousPlayOn && allow_cplay) {
				st_showID = DataGetter
						.getInstance()
						.getLastShowlay(
								mModele.list_of_channel.get(
										mModele.position_ch).getIdOfBD());
				st_pict_ID = DataGetter
						.getInstance()
						.getLastPictPlay(
								mModele.list_of_channel.get(
										mModele.position_ch).getIdOfBD());
			}
			mModele.changeChannel = false;
			// The IDs given to the constructor override both the arguments and the continuous-play
			// IDs while isFirstLaunchConsume is false and a picture ID was given.
			if (!mModele.isFirstLaunchConsume && mFirstPictID != null) {
				st_pict_ID = mFirstPictID;
				st_showID = mFirstShowID;
			}
			// The loader reports back through refresh, which handles the result in the
			// constructor's callback.
			mModele.loader.loadChannel(
					mModele.list_of_channel.get(channel_position), refresh,
					st_showID, st_pict_ID);
			mModele.position_ch = channel_position;
			// The old download task is stopped here; the handler creates a new one once the lists
			// are loaded.
			if (mModele.taskInRun != null) {
				mModele.taskInRun.stopThread();
				mModele.taskInRun = null;
			}
		}

	}

	@Override
	public void quitModule() {
	}

	@Override
	public void endLoadingChannel() {
	}

	/**
	 * Returns the same handler that loadChannel passes to the loader.
	 */
	public Handler getHandler() {
		return refresh;
	}

	public Context getContext() {
		return ctx;
	}

	public AModule getModel() {
		return this.mModele;
	}

	public static boolean is_direction_right;
	private boolean is_direction_down;
	private String mFirstShowID;
	private String mFirstPictID;

}
