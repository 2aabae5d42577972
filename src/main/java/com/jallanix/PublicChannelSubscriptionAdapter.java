package com.jallanix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.ThumbnailID;
import com.utils.thumbnails.URLThumbnailID;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Rows of the public channels offered for subscription, in the order of the list, so that
 * JallaNixActivity's click listeners can index the list by row position. A row shows the channel
 * icon, its title, its author and its description; it is built in code.
 */
public class PublicChannelSubscriptionAdapter extends BaseAdapter {

	public final static int MSG_REFRESH_ADAPTOR = 654233;

	private static final int SIZE_ICON = 64;

	private Context mContext;
	private ArrayList<ChannelToSubscribe> mList;
	private Handler mHandler;

	/**
	 * Icons in this set show the default logo and are never decoded again.
	 */
	private HashSet<ThumbnailID> mBrokenThumbnailIDs = new HashSet<ThumbnailID>();

	public PublicChannelSubscriptionAdapter(Context context, ArrayList<ChannelToSubscribe> list) {
		super();
		mContext = context;
		mList = list;
		// Redraws the rows once an icon has been decoded.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_REFRESH_ADAPTOR) {
					notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public ChannelToSubscribe getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row;
		View v = convertView;
		if (v == null) {
			row = new Row();
			v = row.build();
		} else {
			row = (Row) v.getTag();
		}

		ChannelToSubscribe chaine = getItem(position);
		row.title.setText(chaine.getTitle());
		row.author.setText(mContext.getString(R.string.lchaine_par) + " " + chaine.getAuthor());
		row.description.setText(chaine.getDescription());

		// Same icon handling as the channel list: a cache miss shows the default logo until the
		// decoded icon triggers a refresh.
		Bitmap bitmap = null;
		if (chaine.getChannelIconUrl() != null && !chaine.getChannelIconUrl().equals("")) {
			URLThumbnailID image = new URLThumbnailID(chaine.getChannelIconUrl(), SIZE_ICON);
			if (!mBrokenThumbnailIDs.contains(image) && DorvaDorApplication.thumbmailServiceImagette != null) {
				bitmap = DorvaDorApplication.thumbmailServiceImagette.decode(image, new LUpdateThumbmail(
						mBrokenThumbnailIDs, 
						mHandler, 
						MSG_REFRESH_ADAPTOR));
			}
		}
		if (bitmap != null)
			row.icon.setImageBitmap(bitmap);
		else
			row.icon.setImageResource(R.drawable.ic_menu_lsp72px);

		return v;
	}

	/**
	 * The views of one row: the icon on the left, title, author and description stacked on its
	 * right.
	 */
	private class Row {
		ImageView icon;
		TextView title;
		TextView author;
		TextView description;

		View build() {
			LinearLayout line = new LinearLayout(mContext);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER_VERTICAL);
			line.setPadding(5, 5, 5, 5);
			line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			icon = new ImageView(mContext);
			line.addView(icon, new LinearLayout.LayoutParams(SIZE_ICON, SIZE_ICON));

			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(10, 0, 0, 0);
			title = new TextView(mContext);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			author = new TextView(mContext);
			author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			description = new TextView(mContext);
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			texts.addView(title);
			texts.addView(author);
			texts.addView(description);
			line.addView(texts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			line.setTag(this);
			return line;
		}
	}
}
