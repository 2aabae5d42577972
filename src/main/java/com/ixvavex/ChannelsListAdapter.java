/*
 * Shows channels from a cloned snapshot (mObject) of a caller-owned source list (mObjecttoget),
 * and rebuilds that snapshot on every notifyDataSetChanged before the list redraws. getView binds
 * each row from the snapshot but attaches the checkbox listener to the source entry at the same
 * index. Row clicks pass the snapshot and the position to the hosting activity through
 * IxvaVexInterface. The handler from getHandler lets other code post refresh messages that run on
 * the thread that built the adapter. A pending selection set by setItemSelected fires once, when
 * that row is next bound.
 */
package com.ixvavex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.DataGetter;
import com.dorvador.R;
import com.utils.data.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelsListAdapter extends BaseAdapter {

	/**
	 * Refresh codes read by the handler; each of these, and also 10000, leads to the same snapshot
	 * rebuild and redraw.
	 */
	public final static int MSG_REFRESH_ADAPTOR = 654230;
	public final static int MSG_REFRESH_ADAPTOR_FALSE = 654231;
	public final static int MSG_REFRESH_ADAPTOR_TRUE = 654232;
	public static final int MSG_CLEAR_ADAPTOR = 42641;

	/**
	 * Snapshot that getCount, getItem and getView read; each rebuild replaces it with a new list.
	 */
	private List<Channel> mObject;
	/**
	 * Source list held by reference; it is also the lock taken while copying it.
	 */
	private List<Channel> mObjecttoget;
	/**
	 * Row highlighted on tablets; -1 means no row.
	 */
	private int mCurrentItemSelected;
	private Activity activity_mcl;
	private DisplayMetrics mMetrics;
	private int width;
	private boolean mOnTablet;
	private Handler mHandler;
	/**
	 * Position to auto-click when its row is bound; -1 means none pending.
	 */
	private int mItemToSelected = -1;

	public ChannelsListAdapter(Activity context, int textViewResourceId, List<Channel> objects, boolean onTablet) {
		super();
		activity_mcl = context;
		mOnTablet = onTablet;
		mObjecttoget = objects;
		mObject = new ArrayList<Channel>();
		// work on cloned copies of the source channels
		if (mObjecttoget != null)
			synchronized (mObjecttoget) {
				for (Channel chan : mObjecttoget) {
					// A channel is skipped when the snapshot already holds one equal to it by
					// Channel.equals, so the snapshot can be shorter than the source.
					if (!mObject.contains(chan))
						try {
							mObject.add((Channel) chan.clone());
						} catch (Exception e) {
							for (Channel chan2 : mObjecttoget) {
								mObject = new ArrayList<Channel>();
								if (!mObject.contains(chan2))
									try {
										mObject.add((Channel) chan2.clone());
									} catch (Exception e2) {
										e.printStackTrace();
									}
							}
							break;
						}
				}
			}
		mCurrentItemSelected = -1;
		mMetrics = new DisplayMetrics();
		// Created with no explicit looper, so it runs messages on the constructing thread's
		// looper, and posting from another thread still updates the view there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_REFRESH_ADAPTOR_TRUE || msg.what == 10000) {
					notifyDataSetChanged();
				} else {
					if (msg.what == MSG_REFRESH_ADAPTOR_FALSE) {
						notifyDataSetChanged();
					}
				}

				if (msg.what == MSG_REFRESH_ADAPTOR)
					notifyDataSetChanged();
			}
		};
		// Screen width in pixels is read once here; getView uses it to pick text sizes.
		activity_mcl.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		width = mMetrics.widthPixels;
	}

	@Override
	public void notifyDataSetChanged() {
		// Copies the current source contents first, so getCount and getItem reflect source changes
		// when the redraw happens.
		mObject = new ArrayList<Channel>();
		if (mObjecttoget != null)
			synchronized (mObjecttoget) {
				for (Channel chan : mObjecttoget) {
					if (!mObject.contains(chan)) {
						try {
							mObject.add((Channel) chan.clone());
						} catch (Exception e) {
							for (Channel chan2 : mObjecttoget) {
								mObject = new ArrayList<Channel>();
								if (!mObject.contains(chan2))
									try {
										mObject.add((Channel) chan2.clone());
									} catch (Exception e2) {
										e.printStackTrace();
									}
							}
							break;
						}
					}
				}
			}
		super.notifyDataSetChanged();
	}

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public int getCount() {
		return mObject != null ? mObject.size() : 0;
	}

	@Override
	public Channel getItem(int position) {
		// Out-of-range positions give null instead of throwing, and getView then shows an empty
		// row.
		return mObject != null && position < mObject.size() && position >= 0 ? mObject.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) activity_mcl.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.channelsviewlist_item, parent, false);
		}

		TextView tChaine = (TextView) v.findViewById(R.id.TitreChaine);
		TextView infochaine = (TextView) v.findViewById(R.id.infoChaine);
		try {
			Channel chaine = null;
			if (position < this.getCount())
				chaine = getItem(position);

			// Hidden or missing channels fall to the else branch, which clears the recycled row.
			if (chaine != null && !chaine.isHidden()) {
				CheckedTextView check = (CheckedTextView) v.findViewById(R.id.checkBoxChaine);
				ImageView cadenas = (ImageView) v.findViewById(R.id.cadenas);
				// The fragment's item click listener reads this tag back to find the clicked
				// channel.
				v.setTag(mObject);
				final Channel Thechaine = chaine;
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only accepted channels open details; any other channel shows a toast
						// instead.
						if (Thechaine.isAccepted()) {

							((IxvaVexInterface) activity_mcl).showDetailFragment((ArrayList<Channel>) mObject, position);
							mCurrentItemSelected = position;
						} else {
							Toast.makeText(activity_mcl, activity_mcl.getString(R.string.disable_channel_play), Toast.LENGTH_LONG).show();
						}
					}
				});

				// Clicking during binding opens the pending channel as soon as its row appears,
				// and the reset keeps it from firing again.
				if (mItemToSelected == position) {
					v.performClick();
					mItemToSelected = -1;
				}

				if (chaine.isHasCode())
					cadenas.setBackgroundResource(R.drawable.ic_lock);
				else
					cadenas.setBackgroundResource(0);

				check.setChecked(chaine.isAccepted());

				tChaine.setText(chaine.getTitle());

				// With exactly one user only the director is shown; with more, the spectator's
				// email is appended.
				if (DataGetter.getInstance().getNbUser() == 1)
					infochaine.setText(activity_mcl.getString(R.string.lchaine_par) + " " + chaine.getDirecteur());

				else
					infochaine.setText(activity_mcl.getString(R.string.lchaine_par) + " " + chaine.getDirecteur() + " - "
							+ activity_mcl.getString(R.string.lchaine_spec) + " : " + chaine.getSpectateur().getEmail());

				// For editable channels this replaces the text set just above.
				if (chaine.isEditable()) {
					infochaine.setText(activity_mcl.getString(R.string.lchaine_par) + " " + activity_mcl.getString(R.string.lchaine_moi));
				}

				// The listener gets the source channel, not the snapshot clone, so checkbox
				// changes act on the shared object; if the lookup fails, the recycled row keeps
				// its previous listener.
				Channel chan = null;
				try {
					chan = mObjecttoget.get(position);
				} catch (Exception e) {
				}
				if (chan != null) {
					check.setOnClickListener(new ListCheckBox((ChannelAbstractActivity) activity_mcl, chan, check));
				}
			} else {
				// Recycled rows can carry another channel's listeners and text, so everything is
				// reset.
				v.setOnClickListener(null);
				CheckedTextView check = (CheckedTextView) v.findViewById(R.id.checkBoxChaine);
				check.setOnClickListener(null);
				check.setChecked(false);
				v.findViewById(R.id.cadenas).setBackgroundResource(0);
				tChaine.setText("");
				infochaine.setText("");
			}
		} catch (Exception e) {
		}

		// With a 450-pixel-wide screen the sizes are 17 and 12 dip; with 480 pixels they are 20
		// and 15 dip.
		if (width < 451) {
			tChaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			infochaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		} else {
			tChaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			infochaine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}

		// On tablets the highlighted row drops its click listener and turns blue; every other row
		// resets its background and text colour, because views are reused.
		if (mCurrentItemSelected == position && mOnTablet) {
			v.setOnClickListener(null);
			v.setBackgroundColor(Color.parseColor("#2DA7D0"));
			tChaine.setTextColor(Color.WHITE);
		} else {
			v.setBackgroundResource(R.drawable.background);
			tChaine.setTextColor(Color.BLACK);
		}

		return v;
	}

	/**
	 * Takes effect on the next getView for that position, so a refresh must follow.
	 */
	public void setItemSelected(int position) {
		mItemToSelected = position;
	}

	/**
	 * The highlight appears only after the list redraws.
	 */
	public void currentChekedItem(int pos) {
		mCurrentItemSelected = pos;

	}
}
