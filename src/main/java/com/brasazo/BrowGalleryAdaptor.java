/*
 * Shows one ImageView per URL in img_url inside a gallery, filling each from a thumbnail service
 * or falling back to an icon. getView asks the service to decode a URLThumbnailID sized to the
 * gallery height, passing an LUpdateThumbmail that holds the broken-ID set, the refresh handler
 * and the position. While no bitmap is ready, a shared loading drawable is shown. Messages to the
 * refresh handler call notifyDataSetChanged so that getView runs again, unless BrasaZo.isStopped
 * is set. The broken-ID set is the caller's own instance, shared rather than copied.
 */
package com.brasazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.ThumbnailID;
import com.utils.thumbnails.ThumbnailService;
import com.utils.thumbnails.URLThumbnailID;

import java.util.ArrayList;
import java.util.HashSet;

public class BrowGalleryAdaptor extends BaseAdapter {

	private Context cont;
	private String[] img_url;
	/**
	 * Static, so every instance shares one drawable.
	 */
	private static Drawable loading;
	private Handler refresh;
	private int gallery_width;
	private int gallery_height;
	private ArrayList<Couple<String, String>> listOfIds;
	private ThumbnailService thumbmailServiceImagette;
	private HashSet<ThumbnailID> mBrokenThumbnailIDs;

	public BrowGalleryAdaptor(Context cont, String[] img_url,
			ArrayList<Couple<String, String>> listIds,
			ThumbnailService thumbmailServiceImagette,
			HashSet<ThumbnailID> mBrokenThumbnailIDs) {
		super();
		this.thumbmailServiceImagette = thumbmailServiceImagette;
		this.mBrokenThumbnailIDs = mBrokenThumbnailIDs;
		this.listOfIds = listIds;
		this.cont = cont;
		this.img_url = img_url;
		// Each new adapter clears the shared drawable, so getView reloads it the next time it is
		// needed.
		loading = null;
		gallery_width = (int) (cont.getResources()
				.getDimension(R.dimen.gallery_size_width));
		gallery_height = (int) (cont.getResources()
				.getDimension(R.dimen.gallery_size_height));

		// msg.what is passed to isEnabled as a position; BaseAdapter's default isEnabled returns
		// true, so in practice only the isStopped flag blocks the refresh.
		refresh = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!BrasaZo.isStopped && isEnabled(msg.what)) {
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public int getCount() {
		// A null URL array gives an empty gallery rather than an exception.
		return (img_url == null) ? 0 : img_url.length;

	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, not the URL.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(cont);
		}

		boolean isStopped = BrasaZo.isStopped;

		try {

			// When binding is stopped or the slot is empty, the view is returned as it is: a
			// recycled view keeps its old image, while a new one stays blank.
			if (!isStopped && img_url != null && position < img_url.length
					&& img_url[position] != null) {

				URLThumbnailID image = new URLThumbnailID(img_url[position],
						(int) gallery_height);

				// A lookup hit relies on URLThumbnailID equality with IDs already stored in the
				// set for the same URL and height.
				if (mBrokenThumbnailIDs.contains(image)) {
					view.setImageResource(R.drawable.normal_icon);

				} else {
					Bitmap bitmap = null;

					if (thumbmailServiceImagette != null && image != null) {
						bitmap = thumbmailServiceImagette
								.decode(image,
										new LUpdateThumbmail(
												mBrokenThumbnailIDs, refresh,
												position));
					}

					if (bitmap != null) {
						view.setImageBitmap(bitmap);
					} else {
						// Loaded only once and then reused for every pending slot.
						if (loading == null) {
							loading = cont.getResources().getDrawable(
									R.drawable.loading_icon);
						}
						view.setImageDrawable(loading);
					}
				}

				view.setLayoutParams(new Gallery.LayoutParams(gallery_width,
						gallery_height));

				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setPadding(4, 4, 4, 4);
				view.setBackgroundResource(R.drawable.back_selector);

			}
		} catch (Exception e) {
			// Any failure while binding purges both global thumbnail caches and requests GC; the
			// view is still returned.
			DorvaDorApplication.thumbmailService.purgeAll();
			DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			System.gc();
		}

		return view;

	}

	public String[] getImg_url() {
		return img_url;
	}

	/**
	 * No change notification is sent here, so the new array is used only on the next getCount or
	 * getView.
	 */
	public void setImg_url(String[] img_url) {
		this.img_url = img_url;
		getItem(0);

	}

	/**
	 * Returns null when there is no ID list or the position is past its end.
	 */
	public Couple<String, String> getIds(int position) {
		return (listOfIds != null && position < listOfIds.size()) ? listOfIds
				.get(position) : null;
	}

	/**
	 * Exposes the handler so other code can post refresh messages.
	 */
	public Handler getRefreshHandler() {
		return refresh;
	}

}
