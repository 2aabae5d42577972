/*
 * Lists channels, each row showing a title, a director and a gallery of thumbnails. The first time
 * a channel's row needs loading, getView starts a GalleryGetterTask and stores it in the static
 * listOfTask at that channel's index. The row's gallery then gets the BrowGalleryAdaptor at the
 * same index from listOfThumbnails, along with the selection saved in lastSelectedThumbnail. These
 * three lists are aligned by channel position and are sized in the constructor to match
 * listOfThumbnails. The static mHandler refreshes the list and toggles the activity's progress bar
 * through isLoading. Touch and gallery clicks call back into the BrasaZo activity.
 */
package com.brasazo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvador.R;
import com.utils.data.Channel;
import com.utils.UserTask;
import com.xml.BrasaZoParser;

import java.util.ArrayList;
import java.util.List;

public class BrowsingAdapter extends ArrayAdapter<Channel> {

	/**
	 * Shared by every row's touch listener, so it holds the time of the most recent press on any
	 * row.
	 */
	private long lastTimeClic;
	private List<Channel> mObject;
	private ArrayList<BrowGalleryAdaptor> listOfThumbnails;
	/**
	 * Static: each new adapter replaces the list for all users.
	 */
	public static ArrayList<UserTask<Channel, Void, BrasaZoParser>> listOfTask;

	/**
	 * Holds the selected thumbnail index per channel, starting at 0; it is handed to each
	 * GalleryGetterTask.
	 */
	public static ArrayList<Integer> lastSelectedThumbnail;
	public static Handler mHandler;

	public BrowsingAdapter(Context context, int textViewResourceId,
			List<Channel> listOfChannels,
			ArrayList<BrowGalleryAdaptor> listOfThumbnails,
			int positionChanDep, ListView listView) {
		super(context, textViewResourceId, listOfChannels);
		mObject = listOfChannels;
		listOfTask = new ArrayList<UserTask<Channel, Void, BrasaZoParser>>();
		this.listOfThumbnails = listOfThumbnails;
		lastSelectedThumbnail = new ArrayList<Integer>();
		// Casts the context to BrasaZo, so the adapter must be created with that activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!BrasaZo.isStopped) {
					notifyDataSetChanged();
					((BrasaZo) getContext())
							.showProgressBar(isLoading());
				}
			}
		};

		// A null task slot means loading was never started for that channel; a selection of 0
		// means the gallery opens on its first thumbnail.
		for (int i = 0; i < listOfThumbnails.size(); i++) {
			listOfTask.add(null);
			lastSelectedThumbnail.add(0);
		}

	}

	@Override
	public int getCount() {
		return (mObject != null) ? mObject.size() : 0;
	}

	@Override
	public Channel getItem(int position) {
		// A negative or too-large position yields null, and getView then skips all binding for
		// that row.
		return (mObject != null && position < mObject.size() && position >= 0) ? mObject
				.get(position) : null;
	}

	@Override
	public View getView(final int chanPosition, View convertView, ViewGroup parent) {

		View theView = convertView;
		LayoutInflater mInflater;
		// Inflation and the clickable setup happen only for new rows; recycled rows keep them.
		if (theView == null) {
			mInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			theView = mInflater.inflate(R.layout.elembrowsingmode, parent,
					false);
			theView.setClickable(true);
			theView.setLongClickable(true);
			theView.setFocusable(true);
			theView.setBackgroundResource(android.R.drawable.list_selector_background);
		}
		final Channel chaine = getItem(chanPosition);

		if (!BrasaZo.isStopped && chaine != null) {

			// The listener is replaced on each bind so that it captures the channel currently
			// shown.
			theView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lastTimeClic = event.getEventTime();
					}
					// Until some ACTION_DOWN has been recorded, events are not consumed.
					if (lastTimeClic == 0)
						return false;

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Press duration decides the action: down at 5000 and up at 5400 gives 400
						// < 1000, which launches the screen saver with result code 12; up at 6500
						// gives 1500, which calls setChan_clic. A press of exactly 1000 ms matches
						// neither branch and returns false.
						if (event.getEventTime() - lastTimeClic < 1000) {
							((BrasaZo) getContext()).setResult(
									12);
							((BrasaZo) getContext())
									.launchScreenSaver(chaine);
							return true;
						} else if (event.getEventTime() - lastTimeClic > 1000) {
							((BrasaZo) getContext())
									.setChan_clic(chaine);
							return true;
						}
					}
					return false;
				}
			});

			TextView t_chaine = (TextView) theView
					.findViewById(R.id.brow_chtitle);
			TextView t_dir = (TextView) theView.findViewById(R.id.brow_direc);
			t_chaine.setText(chaine.getTitle());
			t_dir.setText(chaine.getDirecteur());

			final Gallery galerie = (Gallery) theView
					.findViewById(R.id.browsing_gallery);

			// Ne charger que si l'on n'a jamais essayé de charger
			if (!BrasaZo.isStopped
					&& (galerie.getAdapter() == null || (chanPosition < listOfTask
							.size() && listOfTask.get(chanPosition) == null))) {

				// The task is stored in its slot, so a finished or running load is never
				// restarted, even on a recycled row that already has an adapter.
				UserTask<Channel, Void, BrasaZoParser> task = new GalleryGetterTask(
						getContext(), listOfThumbnails, chanPosition,
						lastSelectedThumbnail).execute(chaine);

				synchronized (listOfTask) {
					// The size check stops a position beyond the initial sizing from writing out
					// of range.
					if (listOfTask.size() > chanPosition) {
						listOfTask.set(chanPosition, task);
					}
				}
			}

			// Reprise du placement
			synchronized (lastSelectedThumbnail) {
				// The adapter is assigned on every bind, so a recycled gallery always shows this
				// channel's thumbnails.
				if (chanPosition < listOfThumbnails.size()) {
					galerie.setAdapter(listOfThumbnails.get(chanPosition));
				}

				if (chanPosition < lastSelectedThumbnail.size()) {
					galerie.setSelection(lastSelectedThumbnail
							.get(chanPosition));
				}
			}

			// No item click listener is attached while the gallery shows
			// BrasaZo.gadaptor_temp.
			if (galerie.getAdapter() != BrasaZo.gadaptor_temp) {
				galerie.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long i) {

						// Acts only when the gallery adapter has an ID pair for the tapped
						// thumbnail. Setting isStopped halts further binding and refreshes in both
						// adapters before the activity is launched.
						if (chanPosition < listOfThumbnails.size()
								&& listOfThumbnails.get(chanPosition).getIds(
										position) != null) {
							BrasaZo.isStopped = true;
							((BrasaZo) getContext())
									.launchScreenSaverWithIDs(
											chaine,
											listOfThumbnails.get(chanPosition)
													.getIds(position).getVal1(),
											listOfThumbnails.get(chanPosition)
													.getIds(position).getVal2());
						}

					}
				});
			} else {
				// Clears any listener left on a recycled row.
				galerie.setOnItemClickListener(null);
			}

		}

		return theView;
	}

	/**
	 * Returns true if any non-null task is RUNNING; mHandler uses this to show or hide the
	 * progress bar.
	 */
	private boolean isLoading() {
		boolean b = false;

		for (UserTask<Channel, Void, BrasaZoParser> t : listOfTask) {
			if (t != null && t.getStatus().equals(UserTask.Status.RUNNING)) {
				b = true;
				break;
			}
		}

		return b;
	}
}
