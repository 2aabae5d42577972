/*
 * Process-wide singleton that starts an image pick from the device gallery. The calling activity
 * must forward its onActivityResult to one of the two result handlers; on a result with data, they
 * start ChannelCreationActivity with the picked image Uri. The three-argument launch remembers a
 * default channel and show id for onActivityResultWithDefault. Static helpers open a browser page
 * authenticated with a stored user's auth string, and the public-channel subscription screen.
 */
package com.welvolia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.database.DataGetter;
import com.dorvador.R;
import com.fenratia.LSPServerURL;
import com.jallanix.JallaNixActivity;
import com.selvevia.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class LaunchGallery {

	private static LaunchGallery instance = null;
	/**
	 * Web page opened by launchgalleryweb; its host comes from LSPServerURL.
	 */
	public static final String URL = "http://"+LSPServerURL.host+"/producer/channel/album/list.do?showAddAlbum=true";
	/**
	 * Request code used for the pick; both result handlers ignore any other code.
	 */
	public static final int REQUEST_GALLERY = 6543;
	private String chanId;
	private String showID;

	private LaunchGallery() {
		// The constructor publishes itself, and getInstance depends on this instead of keeping the
		// value from new.
		instance = this;
		// chanId starts empty and showID starts null until the three-argument launchgallery sets
		// them.
		chanId = "";
	}

	public static LaunchGallery getInstance() {
		if (instance == null) {
			new LaunchGallery();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			Activity act) {

		if (requestCode == REQUEST_GALLERY) {
			// Only a non-null result Intent leads on; a pick that returns no Intent does nothing.
			if (data != null) {
				Uri selectedImage = data.getData();
				Intent i = new Intent(act, ChannelCreationActivity.class);
				i.putExtra(Intent.EXTRA_STREAM, selectedImage);
				act.startActivity(i);
			}
		}
	}

	public void onActivityResultWithDefault(int requestCode, int resultCode,
			Intent data, Activity act) {

		if (requestCode == REQUEST_GALLERY) {
			if (data != null) {
				Uri selectedImage = data.getData();
				Intent i = new Intent(act, ChannelCreationActivity.class);
				i.putExtra(Intent.EXTRA_STREAM, selectedImage);
				// The ids come from the latest three-argument launchgallery call and stay in the
				// singleton across later calls.
				i.putExtra("default_channel_id", chanId);
				i.putExtra("default_show_id", showID);
				act.startActivity(i);
			}
		}
	}

	public void launchgallery(Activity act) {

		try {
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			act.startActivityForResult(i, REQUEST_GALLERY);

		} catch (ActivityNotFoundException e) {
			// A duration of 1 is Toast.LENGTH_LONG. Other exceptions show the same message.
			Toast.makeText(act, act.getString(R.string.activitynotfound), 1).show();
		} catch (Exception e) {
			Toast.makeText(act, act.getString(R.string.activitynotfound), 1).show();
		}
	}

	public void launchgallery(Activity act, String default_chanID,String default_showID) {

		try {
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The defaults are stored before the pick starts, so they are ready when the result
			// arrives.
			chanId = default_chanID;
			showID = default_showID;
			act.startActivityForResult(i, REQUEST_GALLERY);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(act, act.getString(R.string.activitynotfound), 1).show();
		}
	}

	public void launchgalleryweb(Activity act) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		act.startActivity(myIntent);
	}
	
	/**
	 * Finds the activated user whose email equals email and appends "k=" with that user's auth
	 * string and "&e=" with the UTF-8 URL-encoded email, so url must already end in "?" or "&".
	 * For example, "a@b" becomes "e=a%40b". If no user matches, nothing is opened; any exception
	 * ends the call silently.
	 */
	public static void launchBrowser(Context ctx, String url, String email)
	{
		try
		{
			String auth_string = null;
			ArrayList<User> lUsers;
			lUsers = DataGetter.getInstance().getActivatedUser();
			for (Iterator iterator = lUsers.iterator(); iterator.hasNext();) {
				User user = (User) iterator.next();
				if (user.getEmail().equals(email))
				{
					auth_string = user.getAuth_string();
					break;
				}
			}
			if (auth_string != null && ctx != null)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url + "k="+ auth_string + "&e=" +URLEncoder.encode(email, "utf-8"));
				i.setData(u);
				ctx.startActivity(i);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public static void subscribePublicChannel(Context ctx)
	{
		Intent intent = new Intent(ctx, JallaNixActivity.class);
		ctx.startActivity(intent);
	}
}
