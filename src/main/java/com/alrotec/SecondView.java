/*
 * Builds the screensaver's overlay panel from the secondview layout and keeps it in step with the
 * model held by ModManager. The constructor inflates the layout and wires the previous, next and
 * menu buttons once. refreshSecondView, called with fresh channel data, decides again which of the
 * edit bar and link button show. It then fills the picture title, channel title and icon, sizing
 * text by screen width. Button handlers read the current channel from the model at click time and
 * start browser, share or dialog actions through the ScreenSaver activity, so the context passed
 * in must be that activity.
 */
package com.alrotec;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvolia.DiffuseActivity;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.fenratia.LSPServerURL;
import com.melrarel.LifeShowReceiver;
import com.ralranor.AModule;
import com.ralranor.ModManager;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.Log;
import com.utils.data.Channel;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.URLThumbnailID;

import java.util.ArrayList;

/**
 * Inflate the second view with the custom datas
 */

public class SecondView {

	/**
	 * The View for the custom view to be inflate on the secondview on the
	 * screensaver
	 */
	private View s2View;

	/** The Metrics for the screen */
	private DisplayMetrics mMetrics;

	/** The reference to the ScreenSaver Activity */
	private ScreenSaver mScreen;

	/** The default icon to display if no one found */
	private static Drawable defaultShowIcon;

	/** Constructor */
	public SecondView(final Context ctx, final DisplayMetrics metrics) {

		// If no inflater is returned, s2View stays null and init fails at its first findViewById.
		LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (li != null)
			s2View = li.inflate(R.layout.secondview, null);

		// The static fallback icon is reset for each new panel and loaded lazily in
		// refreshSecondView.
		defaultShowIcon = null;
		// Throws ClassCastException unless ctx is a ScreenSaver.
		mScreen = (ScreenSaver) ctx;
		// Get member datas
		this.mMetrics = metrics;

		init();

	}

	/***
	 * Called from the constructor. Initalise the statics object to display
	 * (TextView,ImageView,Button ..)
	 */
	private void init() {

		RelativeLayout sv_layout = (RelativeLayout) s2View.findViewById(R.id.inf_layout);
		ImageButton next_pict = (ImageButton) s2View.findViewById(R.id.inf_nextpict);
		ImageButton prev_pict = (ImageButton) s2View.findViewById(R.id.inf_prevpict);

		// Alpha 100 of 255 gives a translucent black behind the panel.
		sv_layout.setBackgroundColor(Color.argb(100, 0, 0, 0));

		ImageButton moreicon = (ImageButton) s2View.findViewById(R.id.inf_close);

		next_pict.setBackgroundResource(R.drawable.next_button);
		prev_pict.setBackgroundResource(R.drawable.prev_button);
		moreicon.setBackgroundResource(R.drawable.more_button);

		// On s'occuppe des clicks

		next_pict.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Both arrows do nothing until ModManager holds a model.
				if (ModManager.getModel() != null)
					ModManager.getModel().showNext();
			}
		});

		prev_pict.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (ModManager.getModel() != null)
					ModManager.getModel().showPrevious();

			}
		});

		// The edit bar is decided here once and again on each refreshSecondView.
		displayEditBar();

		moreicon.setClickable(true);
		moreicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mScreen.openOptionsMenu();
			}
		});

	}

	private void displayEditBar() {

		// Shown only when a model exists, its current channel is editable and the current module
		// is neither 603 nor 602; every other case hides the bar.
		if (ModManager.getModel() != null && ModManager.getModel().getCurrentChannel().isEditable()
				&& ModManager.getCurrentModule() != 603
				&& ModManager.getCurrentModule() != 602) {
			show_edit_bar();
		} else {
			hide_edit_bar();
		}

	}

	private void show_edit_bar() {

		ImageButton rss_add_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_add);
		ImageButton rss_share_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_share);
		ImageButton rss_update_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_update);
		ImageButton rss_delete_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_delete);
		ImageButton rss_edit_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_edit);

		// Each call resets visibility and backgrounds for the five buttons and replaces their
		// listeners, so repeated refreshes leave exactly one listener per button.
		rss_add_button.setVisibility(View.VISIBLE);
		rss_share_button.setVisibility(View.VISIBLE);
		rss_update_button.setVisibility(View.VISIBLE);
		rss_delete_button.setVisibility(View.VISIBLE);
		rss_edit_button.setVisibility(View.VISIBLE);

		rss_share_button.setBackgroundResource(R.drawable.shared_button);
		rss_update_button.setBackgroundResource(R.drawable.update_button);
		rss_delete_button.setBackgroundResource(R.drawable.delete_button);
		rss_add_button.setBackgroundResource(R.drawable.add_button);
		rss_edit_button.setBackgroundResource(R.drawable.edit_button);

		rss_edit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (ModManager.getModel() != null) {
					Channel myChannel = ModManager.getModel().getCurrentChannel();

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The edit endpoint gets the show ID, the account's auth string and the
					// channel ID appended as query values, without URL encoding.
					Uri u = Uri.parse(LSPServerURL.HTTP_REQUEST_EDIT_CHANNEL + "encryptedShowId="
							+ ModManager.getModel().getCurrentShowID() + "&encryptedAccountId="
							+ myChannel.getSpectateur().getAuth_string() + "&encryptedChannelId=" + myChannel.getId());
					i.setData(u);
					mScreen.startActivity(i);
				}

			}
		});

		// Adding and deleting are handed to the dialogs that ScreenSaver.showLSPDialog opens for
		// ids 10 and 9.
		rss_add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mScreen.showLSPDialog(10);
			}
		});

		rss_share_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (ModManager.getModel() != null) {
					Channel myChannel = ModManager.getModel().getCurrentChannel();

					// The action depends on the channel type. Private opens DiffuseActivity with
					// the auth string and channel ID, personal opens the publish URL in a browser,
					// and public sends text through a chooser. Any other type is only logged.
					if (myChannel != null && myChannel.getType().equals("private")) {
						// Start the diffuseActivity
						Intent diffuseIntent = new Intent(mScreen, DiffuseActivity.class);
						diffuseIntent.putExtra("diffuse_auhtstring", myChannel.getSpectateur().getAuth_string());
						diffuseIntent.putExtra("diffuse_channelID", myChannel.getId());
						mScreen.startActivity(diffuseIntent);
					} else if (myChannel != null && myChannel.getType().equals("personal")) {

						// call the activity to publish the channel
						Intent i = new Intent(Intent.ACTION_VIEW);

						Uri u = Uri.parse(LSPServerURL.HTTP_REQUEST_PUBLISH_CHANNELS + "encryptedAccountId="
								+ myChannel.getSpectateur().getAuth_string() + "&encryptedChannelId="
								+ myChannel.getId());
						i.setData(u);
						mScreen.startActivity(i);

					} else if (myChannel != null && myChannel.getType().equals("public")) {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						// A single empty address leaves the recipient for the user to fill in.
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
						i.putExtra(Intent.EXTRA_SUBJECT, mScreen
								.getString(R.string.ccreation_share_public_title)
								+ " " + myChannel.getTitle());

						// The body joins four string resources with the channel title and ID and
						// ends with the account's e-mail.
						String body = mScreen.getString(R.string.ccreation_share_public_body_p1) + " "
								+ myChannel.getTitle() + " "
								+ mScreen.getString(R.string.ccreation_share_public_body_p2) + "\n\n"
								+ mScreen.getString(R.string.ccreation_share_public_body_p3) + myChannel.getId() + " "
								+ mScreen.getString(R.string.ccreation_share_public_body_p4) + "." + " " + "\n\n"

								+ myChannel.getSpectateur().getEmail();

						i.putExtra(Intent.EXTRA_TEXT, body);

						try {
							mScreen.startActivity(Intent.createChooser(i, "Send mail..."));
						} catch (ActivityNotFoundException ex) {
							Log.e("ChannelCreationActivity", "error on share : " + ex);
						}

					} else {
						Log.e("secondView", "channel type empty");
					}

				}

			}
		});

		rss_update_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The device ID arrives through a callback, so the update starts only once the
				// agent answers.
				mScreen.getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
					@Override
					public void onResult(final String deviceID) {

						// The receiver's static flag is raised before the update request, even
						// when no model is loaded.
						LifeShowReceiver.ALLOW_UPDATE_REQUEST = true;

						if (ModManager.getModel() != null) {
							Channel myChannel = ModManager.getModel().getCurrentChannel();

							String showID = ModManager.getModel().getCurrentShowID();
							mScreen.updateEditableChannel(myChannel.getSpectateur().getAuth_string(), deviceID, showID);

						}

					}
				});

			}
		});

		rss_delete_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mScreen.showLSPDialog(9);
			}
		});

	}

	private void hide_edit_bar() {
		ImageButton rss_add_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_add);
		ImageButton rss_share_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_share);
		ImageButton rss_update_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_update);
		ImageButton rss_delete_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_delete);
		ImageButton rss_edit_button = (ImageButton) s2View.findViewById(R.id.s2v_bot_edit);

		// INVISIBLE keeps each button's space in the layout; the listeners are dropped here and
		// set again by show_edit_bar.
		rss_add_button.setVisibility(View.INVISIBLE);
		rss_add_button.setOnClickListener(null);
		rss_share_button.setVisibility(View.INVISIBLE);
		rss_share_button.setOnClickListener(null);
		rss_update_button.setVisibility(View.INVISIBLE);
		rss_update_button.setOnClickListener(null);
		rss_delete_button.setVisibility(View.INVISIBLE);
		rss_delete_button.setOnClickListener(null);
		rss_edit_button.setVisibility(View.INVISIBLE);
		rss_edit_button.setOnClickListener(null);

	}

	private void displayOriginalLinkButton() {

		// The link button needs a model, comments switched off in LSPImageView and a module other
		// than 603 or 602.
		if (ModManager.getModel() != null && !LSPImageView.ACTIVATED_COMMENTS
				&& ModManager.getCurrentModule() != 603
				&& ModManager.getCurrentModule() != 602)
			showLinkButton();
		else
			hideLinkButton();

	}

	/**
	 * Show the link button which opens the original source of the current img
	 */
	private void showLinkButton() {

		ImageView moreicon = (ImageView) s2View.findViewById(R.id.detPict_imgLink);

		moreicon.setVisibility(View.VISIBLE);
		moreicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// A null link or a missing browser lands in the empty catch, so the click then
				// does nothing.
				try {
					if (ModManager.getModel() != null)
						mScreen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ModManager.getModel()
								.getURlCurrentImgLink())));
				} catch (Exception e) {
				}

			}
		});
	}

	private void hideLinkButton() {
		ImageView moreicon = (ImageView) s2View.findViewById(R.id.detPict_imgLink);
		// Any listener set earlier stays attached.
		moreicon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Refresh all the widget on the 2nd view with the new datas
	 * 
	 * @param channel_aff
	 * @param showName
	 * @param showID
	 */
	public void refreshSecondView(final ArrayList<Channel> channel_aff, String showID, String showName) {

		// Show or hide the link button and the edit bar depending on the
		// current module and channel
		displayOriginalLinkButton();
		displayEditBar();

		// On ajuste la taille du text suivant la resolution de l'ecran
		mScreen.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// mMetrics was just refilled from the default display, so the width follows the current
		// orientation on each refresh.
		int width = mMetrics.widthPixels;

		// The title and icon change only when the model has picture URLs and getPosition_ch
		// indexes into channel_aff; the icon fallback below relies on that bound.
		if (ModManager.getModel().getMlistOfURL() != null && ModManager.getModel().getMlistOfURL().size() > 0
				&& ModManager.getModel().getPosition_ch() < channel_aff.size()) {

			TextView s2_picttitle = (TextView) s2View.findViewById(R.id.inf_picttitle);

			try {
				// Throws while no picture name is available yet, and the patience text is shown
				// instead.
				s2_picttitle.setText(ModManager.getModel().getPictureCurrentName());
			} catch (Exception e) {
				// pas encore de titre disponible
				s2_picttitle.setText(mScreen.getString(R.string.toast_patience));
			}

			ImageView s2_icon = (ImageView) s2View.findViewById(R.id.inf_chicon);
			// Screens narrower than 451 pixels get 12 dip titles and icon margins of 10, 5, 1 and
			// 5 pixels. Wider ones get 15 dip and keep whatever icon layout params were set
			// before.
			if (width < 451) {

				s2_picttitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 5, 1, 5);
				s2_icon.setLayoutParams(lp);

			} else {

				s2_picttitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

			}
			// Fin de l'ajustement tenant compte de la resolution

			if (ScreenSaver.modeSecondView) {

				// Reached only while ScreenSaver.modeSecondView is set; otherwise the channel
				// title and icon keep their last values.
				TextView s2_chtitle = (TextView) s2View.findViewById(R.id.inf_chtitle);

				s2_chtitle.setText(showName);

				// The show icon is tried first. When the id's text after its first two characters
				// reads "null", the icon of the channel at getPosition_ch is used instead.
				URLThumbnailID img = new URLThumbnailID(ModManager.getModel().getCurrentShowIcon(), 40);

				if (img == null || img.toString().substring(2).equals("null")) {

					img = new URLThumbnailID(channel_aff.get(ModManager.getModel().getPosition_ch()).getIcon(), 40);
				}

				Bitmap bitmap = null;

				// Decoding goes through the application's thumbnail service with the shared
				// broken-ID set. A null result falls back to the default icon, which is loaded
				// once and kept in the static field.
				if (img != null && !img.toString().substring(2).equals("null")) {
					bitmap = DorvaDorApplication.thumbmailServiceImagette.decode(img, new LUpdateThumbmail(
							AModule.mBrokenThumbnailIDs, null, 0));
				}

				if (bitmap != null)
					s2_icon.setImageBitmap(bitmap);
				else {
					if (defaultShowIcon == null)
						defaultShowIcon = mScreen.getResources().getDrawable(R.drawable.ic_menu_lsp72px);

					s2_icon.setImageDrawable(defaultShowIcon);
				}

			}
		}

	}

	// ---Getter(s) and Setter(s)---

	public View getView() {
		return s2View;
	}

	/**
	 * The new object is filled from the display on the next refreshSecondView.
	 */
	public void setMetrics(DisplayMetrics newMetrics) {
		this.mMetrics = newMetrics;
	}

}
