/*
 * Adapts a flat list of thumbnail URLs into ListView rows so the list looks like a grid: each row
 * is a PourcentageLayout holding nbcollumn cells. setLists supplies the URLs and id pairs, and
 * getView builds or recycles the rows. Clicking a cell opens the screen saver for that item's id
 * pair through the host activity. The go* methods move a (row, column) selection cursor and
 * trigger a rebuild, so getView can repaint the focused cell and remember it for
 * performClickOnSelection. A self-reposting handler also refreshes the grid every five seconds
 * while the activity is not finishing.
 */
package com.ixvavex;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.database.DataGetter;
import com.dorvador.Couple;
import com.dorvador.R;
import com.utils.cache.ImageId;
import com.utils.cache.ImageViewSync;
import com.utils.data.Channel;
import com.widget.PourcentageLayout;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
    public static final int MSG_CLEAR_ADAPTOR = 42641;
    public static final int MSG_REFRESH_ADAPTOR = 654231;

    /**
     * Columns per row, read by getCount, getView and the navigation methods; changing it changes
     * the row count and makes getView rebuild recycled rows whose cell count no longer matches.
     */
    public static int nbcollumn = 5;
    private Activity mContext;
    private Channel mChannel;
    private ArrayList<String> mThumbs;
    /**
     * Image requests built from mThumbs in setLists, one per URL in the same order, which getView
     * indexes by flat cell position.
     */
    private ArrayList<com.utils.cache.ImageId> mListOfImg;
    /**
     * Id pairs handed to the screen saver on click, indexed by the same flat cell position as the
     * thumbnails.
     */
    private ArrayList<Couple<String, String>> mIds;
    private ListView mList;
    /**
     * Selected row; -1 means no row is selected, and the navigation methods keep it between -1 and
     * getCount().
     */
    private int mCurrentLinePos;
    /**
     * Selected column within the row, from 0 to nbcollumn - 1.
     */
    private int mCurrentItemPos;

    /**
     * Cell painted as focused during the last getView pass; every move clears it, so
     * performClickOnSelection does nothing until a rebuild finds the new cell.
     */
    private RelativeLayout mCurrentViewSelected;
    /**
     * Handler handed out through getHandler; a MSG_REFRESH_ADAPTOR message sent to it refreshes
     * the grid on the thread that created the adapter.
     */
    private Handler mHandler;


    // refreshes the grid every 5 seconds
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            // Re-posting from inside handleMessage keeps the cycle running after the first post
            // from the constructor, until the activity is finishing.
            if (!mContext.isFinishing()) {
                sendEmptyMessageDelayed(0, 5 * 1000);
            }

        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    /*-----------------------
     * Constructor
     ----------------------*/
    public GridViewAdapter(Activity c, Channel chan, ListView linearchannel) {
        mContext = c;
        mChannel = chan;
        mThumbs = new ArrayList<String>();
        mList = linearchannel;
        mIds = new ArrayList<Couple<String, String>>();

        // selection state
        mCurrentLinePos = -1;
        mCurrentItemPos = 0;
        mCurrentViewSelected = null;

        // init the handler
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH_ADAPTOR) {
                    notifyDataSetChanged();
                }
            }
        };

        // start the handler
        handler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    /*-----------------------
     * Setter for the list
     ----------------------*/
    public void setLists(ArrayList<String> thumbs, ArrayList<Couple<String, String>> ids) {
        // The lists are kept by reference, not copied, so later changes by the caller show up at
        // the next refresh.
        mThumbs = thumbs;
        mIds = ids;
        // mListOfImg is created only on the first call; each call then appends one ImageId per URL
        // in thumbs, and clear() resets it to null.
        if (mListOfImg == null) {
            mListOfImg = new ArrayList<com.utils.cache.ImageId>();
        }
        for (String myurl : mThumbs) {
            mListOfImg.add(new ImageId(myurl, 400, true, null, 0.5, 0.5));
        }
    }

    /*-----------------------
     * Getter
     ----------------------*/
    public int getCount() {
        // Number of rows, rounded up: 12 thumbnails with 5 columns gives 12 % 5 = 2, so 12 / 5 + 1
        // = 3 rows; 10 thumbnails gives exactly 2; a null list after clear() gives 0.
        return mThumbs == null ? 0 : mThumbs.size() % nbcollumn == 0 ? mThumbs.size() / nbcollumn : mThumbs.size() / nbcollumn + 1;
    }

    public String getItem(int position) {
        // Indexes the thumbnail list directly by the given position, and returns an empty string
        // once clear() has nulled the list.
        return mThumbs == null ? "" : mThumbs.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /*-----------------------
     * Creating the array of view
     ----------------------*/
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is a row recycled by the ListView, or null on first use.
        PourcentageLayout myImage = (PourcentageLayout) convertView;

        // if pourcentagelayout doesn't exist create it
        if (myImage == null || (myImage != null && ((PourcentageLayout) myImage).getList().size() != nbcollumn)) {
            // A recycled row is reused only when it has exactly nbcollumn cells, so a change of
            // nbcollumn forces a fresh inflate here.
            myImage = (PourcentageLayout) LayoutInflater.from(mContext).inflate(R.layout.detail_list, null);
            ArrayList<View> mylist = new ArrayList<View>();

            // Flat index of the row's first cell: row 2 with 5 columns starts at 10 and covers
            // cells 10 to 14.
            int mCurrentPos = position * nbcollumn;
            // creation of all the views for this pourcentagelayout
            for (int j = 0; j < nbcollumn; j++) {
                // Captured per cell so that each click listener keeps its own index into mIds
                // after mCurrentPos moves on.
                final int curPos = mCurrentPos;
                RelativeLayout rl = new RelativeLayout(mContext);
                final ImageViewSync imagev = new ImageViewSync(mContext);

                imagev.setFocusable(true);
                imagev.setFocusableInTouchMode(true);
                // Cells past the last thumbnail, such as cells 12 to 14 of a 12-item grid, take
                // the black placeholder branch below, which has no click action.
                if (mCurrentPos < mListOfImg.size()) {
                    try {
                        imagev.setImageId(mListOfImg.get(mCurrentPos), true, R.drawable.loading_big);
                        rl.setBackgroundResource(R.drawable.backeachitem);
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError the load is retried once after requesting a garbage
                        // collection; if it fails again, the cell is left without its image and
                        // background.
                        e.printStackTrace();
                        System.gc();
                        try {
                            imagev.setImageId(mListOfImg.get(mCurrentPos), true, R.drawable.loading_big);
                            rl.setBackgroundResource(R.drawable.backeachitem);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                            System.gc();
                        }
                    }

                    // Clicking opens the screen saver for this cell's id pair, then clears the
                    // channel's new flag and stores that through DataGetter, but only while the
                    // flag is still set.
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ChannelAbstractActivity) mContext).launchScreenSaverWithIDs(mChannel, mIds.get(curPos).getVal1(), mIds.get(curPos).getVal2());
                            if (mChannel.isNew()) {
                                mChannel.setNew(false);
                                DataGetter.getInstance().updateNew(false, mChannel.getId(), mChannel.getSpectateur().getEmail());
                            }
                        }
                    });

                    rl.setPadding(1, 2, 1, 2);
                    imagev.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The id lets the recycling branch find this image view again inside the cell
                    // with findViewById.
                    imagev.setId(69);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    rl.addView(imagev, params);
                } else {
                    imagev.setBackgroundColor(0xff000000);
                    imagev.setId(69);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    rl.addView(imagev, params);
                    rl.setOnClickListener(null);
                }
                // The cell at the selected row and column gets the focus background and becomes
                // the target of performClickOnSelection; the column is mCurrentPos % nbcollumn, so
                // flat index 12 with 5 columns is column 2.
                if (mCurrentLinePos == position && mCurrentItemPos == (mCurrentPos % nbcollumn)) {
                    rl.setBackgroundResource(R.drawable.backeachitemfocus);
                    mCurrentViewSelected = rl;
                }

                mylist.add(rl);
                ++mCurrentPos;
            }

            // init the pourcentagelayout
            myImage.buildView(mylist, mList.getWidth() / nbcollumn);

        } else {
            // we update the existing pourcentage layout

            int mCurrentPos = position * nbcollumn;
            // Cell height equals the list width divided by the column count, e.g. 1000 px wide
            // with 5 columns gives 200 px; new rows pass the same value to buildView.
            int height = mList.getWidth() / nbcollumn;
            for (View img : myImage.getList()) {
                final int curPos = mCurrentPos;
                // Finds the image view by the id set when the cell was built; if it is missing,
                // the cell is rebuilt as a placeholder.
                ImageViewSync imagev = (ImageViewSync) ((RelativeLayout) img).findViewById(69);

                // mListOfImg is null after clear(), so in that state this check sends every cell
                // to the placeholder branch.
                if (mListOfImg != null && mCurrentPos < mListOfImg.size() && imagev != null) {
                    try {
                        imagev.setImageId(mListOfImg.get(mCurrentPos), true, R.drawable.loading_big);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        try {
                            imagev.setImageId(mListOfImg.get(mCurrentPos), true, R.drawable.loading_big);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                            System.gc();
                        }
                    }

                    imagev.setFocusable(true);
                    imagev.setFocusableInTouchMode(true);
                    ((RelativeLayout) img).setBackgroundResource(R.drawable.backeachitem);

                    ((RelativeLayout) img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same click action as for new cells, except that the new flag is
                            // cleared before the screen saver is launched.
                            if (mChannel.isNew()) {
                                mChannel.setNew(false);
                                DataGetter.getInstance().updateNew(false, mChannel.getId(), mChannel.getSpectateur().getEmail());
                            }
                            ((ChannelAbstractActivity) mContext).launchScreenSaverWithIDs(mChannel, mIds.get(curPos).getVal1(), mIds.get(curPos).getVal2());
                        }
                    });
                    imagev.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ((RelativeLayout) img).setPadding(1, 2, 1, 2);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);

                    // Each cell gets an equal share of the row width, e.g. 0.2 with 5 cells.
                    params2.weight = 1.0f / (float) myImage.getList().size();
                    ((RelativeLayout) img).setLayoutParams(params2);
                    if (mCurrentLinePos == position && mCurrentItemPos == (mCurrentPos % nbcollumn)) {
                        ((RelativeLayout) img).setBackgroundResource(R.drawable.backeachitemfocus);
                        mCurrentViewSelected = (RelativeLayout) img;
                    }
                } else {
                    ((RelativeLayout) img).removeAllViews();
                    // The old children are dropped and a fresh image view with no image is added
                    // under the same id, so a later pass with data can find it again.
                    ImageViewSync ivmage = new com.utils.cache.ImageViewSync(mContext);
                    ivmage.setImageId(null, false, -1);
                    ((RelativeLayout) img).setBackgroundColor(0xff000000);
                    ((RelativeLayout) img).setOnClickListener(null);
                    ivmage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivmage.setId(69);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    ((RelativeLayout) img).setPadding(1, 2, 1, 2);
                    ((RelativeLayout) img).addView(ivmage, params);
                }
                ++mCurrentPos;
            }
        }

        myImage.setTag(position);
        myImage.setBackgroundColor(0x00000000);
        return myImage;
    }

    /*-----------------------
     * Clear the list
     ----------------------*/
    public void clear() {
        // The lists are emptied before they are dropped, so a caller still holding the list
        // objects passed to setLists sees them emptied too; getCount then returns 0.
        if (mThumbs != null) {
            mThumbs.clear();
        }
        mThumbs = null;
        if (mIds != null) {
            mIds.clear();
        }
        mIds = null;
        if (mListOfImg != null) {
            mListOfImg.clear();
        }
        mListOfImg = null;
    }

    /*-----------------------
     * Selection navigation
     ----------------------*/
    public int goNextLine() {
        mCurrentLinePos++;
        mCurrentViewSelected = null;
        // The upper clamp is getCount(), e.g. with 3 rows a move from 3 stays at 3.
        if (mCurrentLinePos > getCount()) {
            mCurrentLinePos = getCount();
            mCurrentViewSelected = null;
        }

        // refresh the view
        notifyDataSetChanged();

        return mCurrentLinePos;
    }

    public int goPreviousLine() {
        mCurrentLinePos--;
        mCurrentViewSelected = null;
        // Moving above the first row returns to -1, the state with no selection.
        if (mCurrentLinePos < 0) {
            mCurrentLinePos = -1;
            mCurrentViewSelected = null;
        }

        // refresh the view
        notifyDataSetChanged();

        return mCurrentLinePos;
    }

    public int goRight() {
        mCurrentItemPos++;
        mCurrentViewSelected = null;

        // Moving right past the last column wraps to column 0 of the next row: with 5 columns,
        // column 4 of row 1 becomes column 0 of row 2.
        if (mCurrentItemPos >= nbcollumn) {
            mCurrentLinePos++;
            if (mCurrentLinePos > getCount()) {
                mCurrentLinePos = getCount();
                mCurrentViewSelected = null;
            }
            mCurrentItemPos = 0;
        }

        // refresh the view
        notifyDataSetChanged();

        return mCurrentLinePos;
    }

    public int goLeft() {
        mCurrentItemPos--;
        mCurrentViewSelected = null;

        // Moving left past column 0 wraps to the last column of the previous row; leaving row 0
        // this way resets to no selection at column 0.
        if (mCurrentItemPos < 0) {
            mCurrentLinePos--;
            mCurrentItemPos = nbcollumn - 1;
            if (mCurrentLinePos < 0) {
                mCurrentLinePos = -1;
                mCurrentViewSelected = null;
                mCurrentItemPos = 0;
            }
        }

        // refresh the view
        notifyDataSetChanged();

        return mCurrentLinePos;
    }

    /**
     * Resets to the same no-selection state the constructor sets up.
     */
    public void initSelection() {
        mCurrentLinePos = -1;
        mCurrentItemPos = 0;
        mCurrentViewSelected = null;

        // refresh the view
        notifyDataSetChanged();
    }

    /**
     * Works only after a rebuild has found the selected cell; clicking runs the listener set in
     * getView, or nothing for placeholder cells.
     */
    public void performClickOnSelection() {
        if (mCurrentViewSelected != null) {
            mCurrentViewSelected.performClick();
        }
    }
}
