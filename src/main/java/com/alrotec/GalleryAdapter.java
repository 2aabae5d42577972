/*
 * Supplies the image cells of an Android Gallery from an array of image URLs. getView builds or
 * reuses a fixed-size ImageView, then asks the thumbnail service for a bitmap keyed by URL and
 * gallery height. When no bitmap is available yet it shows a loading drawable and hands the
 * service a LUpdateThumbmail callback that carries the broken-ID set, the refresh Handler and the
 * position. A message posted to refresh makes the adapter redraw its cells, and IDs in the broken
 * set get an error icon instead of a new fetch.
 */
package com.alrotec;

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

import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.ThumbnailID;
import com.utils.thumbnails.ThumbnailService;
import com.utils.thumbnails.URLThumbnailID;

import java.util.HashSet;

public class GalleryAdapter extends BaseAdapter
{

    private Context cont;
    private String[] img_url;

    /**
     * Runs on the thread that created the adapter. msg.what is passed to isEnabled as an item
     * position, and nothing is redrawn while ScreenSaver.isStoped is set.
     */
    private final Handler refresh = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            if (!ScreenSaver.isStoped && isEnabled(msg.what))
            {
                notifyDataSetChanged();
            }
        }
    };
    private int gallery_width;
    private int gallery_height;
    /**
     * Static, so every adapter shares one loading drawable; getView loads it lazily.
     */
    private static Drawable loading = null;
    private ThumbnailService thumbmailServiceImagette;
    private HashSet<ThumbnailID> mBrokenThumbnailIDs;


    public GalleryAdapter(final Context context, final String[] img_url, final ThumbnailService thumbmailService, final HashSet<ThumbnailID> brokenThumbnailIDs)
    {
        // Clears the shared drawable so that the first getView of this adapter loads it again from
        // resources.
        loading = null;
        thumbmailServiceImagette = thumbmailService;
        mBrokenThumbnailIDs = brokenThumbnailIDs;
        cont = context;
        this.img_url = img_url;
        // Dimensions come back in pixels and are truncated to int. They size every cell, and the
        // height also keys each thumbnail request.
        this.gallery_width = (int) cont.getResources().getDimension(R.dimen.gallery_size_width);
        this.gallery_height = (int) cont.getResources().getDimension(R.dimen.gallery_size_height);
    }

    public int getCount()
    {
        return img_url == null ? 0 : img_url.length;
    }

    public Object getItem(final int position)
    {
        return position;
    }

    public long getItemId(final int position)
    {
        return position;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // The Gallery recycles only views this adapter returned, and getView returns only
        // ImageViews, so the cast holds.
        ImageView i = (ImageView) convertView;

        if (i == null)
        {

            i = new ImageView(cont);
            try
            {
                // Applying default values for the ImageView
                i.setLayoutParams(new Gallery.LayoutParams(gallery_width, gallery_height));
                i.setScaleType(ImageView.ScaleType.FIT_XY);
                i.setPadding(4, 4, 4, 4);
                i.setBackgroundResource(R.drawable.back_selector);
            }
            catch (final OutOfMemoryError e)
            {
                // On memory exhaustion the setup is retried once after a collection, with a
                // different background. A second failure leaves an ImageView with default
                // settings.
                System.gc();
                try
                {
                    i.setLayoutParams(new Gallery.LayoutParams(gallery_width, gallery_height));
                    i.setScaleType(ImageView.ScaleType.FIT_XY);
                    i.setPadding(4, 4, 4, 4);
                    i.setBackgroundResource(R.drawable.back_selector3);
                }
                catch (final OutOfMemoryError e1)
                {
                    System.gc();
                }
            }
        }
        // While the screen saver is stopped, the view is returned with whatever image it last
        // held.
        if (!ScreenSaver.isStoped)
        {
            if (position < img_url.length)
            {
                final URLThumbnailID image = new URLThumbnailID(img_url[position], gallery_height);
                // Matching uses the set's equality on URLThumbnailID. An ID marked broken gets the
                // error icon and no new decode request.
                if (mBrokenThumbnailIDs.contains(image))
                {
                    try
                    {
                        // display default item
                        i.setImageResource(R.drawable.ic_loading_icon_error);
                    }
                    catch (final OutOfMemoryError e1)
                    {
                        // If even the error icon cannot be loaded, both application thumbnail
                        // caches are emptied to free memory for later cells.
                        DorvaDorApplication.thumbmailService.purgeAll();
                        DorvaDorApplication.thumbmailServiceImagette.purgeAll();
                        System.gc();
                    }
                }
                else
                {
                    Bitmap b = null;

                    if (thumbmailServiceImagette != null && image != null && !ScreenSaver.isStoped)
                    {
                        // A null result means no bitmap is available yet. The callback receives
                        // refresh and this position for a later update.
                        b = thumbmailServiceImagette.decode(image, new LUpdateThumbmail(mBrokenThumbnailIDs, refresh, position));
                    }
                    if (b != null)
                    {
                        i.setImageBitmap(b);
                    }
                    else
                    {
                        try
                        {
                            // Decoded once for all adapters, until a new adapter clears it.
                            if (loading == null)
                            {
                                loading = cont.getResources().getDrawable(R.drawable.loading_icon);
                            }
                            i.setImageDrawable(loading);
                        }
                        catch (final OutOfMemoryError e)
                        {
                            e.printStackTrace();
                        }
                        catch (final Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        return i;
    }

    public String[] getImg_url()
    {
        return img_url;
    }

    /**
     * Swaps in the new URLs without calling notifyDataSetChanged, so the Gallery shows them only
     * after its next refresh.
     */
    public void setImg_url(final String[] img_url)
    {
        this.img_url = img_url;
        this.getItem(0);
    }

    /**
     * Purges the thumbnail service that was passed to the constructor, which is the one getView
     * decodes from.
     */
    public void clearOutCache()
    {
        thumbmailServiceImagette.purgeAll();
    }

    /**
     * Exposes the Handler so other code can post a message whose what is a position and force a
     * redraw.
     */
    public Handler getRefresh()
    {
        return refresh;
    }
}
