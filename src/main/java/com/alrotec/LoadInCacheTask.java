/*
 * Prefetches one picture of a show into the shared thumbnail cache on a background thread. The
 * constructor starts the thread, so creating the object is enough. run builds a LSPURLThumbnailID
 * from the URL and picture ID at the given position. Unless that ID is already marked broken, it
 * asks the application thumbnail service to decode it with a LoaderCacheImage callback.
 */
package com.alrotec;

import android.os.Looper;

import com.dorvador.DorvaDorApplication;
import com.ralranor.AModule;
import com.ralranor.LoaderCacheImage;
import com.ralranor.ModManager;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.utils.Log;
import com.utils.thumbnails.LSPURLThumbnailID;

public class LoadInCacheTask extends Thread
{

    private CapptainActivity mActivity;
    private String[] mListOfPictures;
    private String[] mListOfPicturesID;
    private int mPosition;
    private String mShowID;

    public LoadInCacheTask(final CapptainActivity activity, final String showID, final String[] listOfPicture, final String [] listOfPictureID, final int position)
    {
        super("Put Image in cache");
        mActivity = activity;
        mListOfPictures = listOfPicture;
        mListOfPicturesID = listOfPictureID;
        mPosition = position;
        mShowID = showID;
        // Started last, so every field is set before run reads them.
        this.start();
    }


    @Override
    public void run()
    {
        try
        {
            // A looper on this thread lets decode callbacks create Handlers. It is quit in
            // finally before loop(), so loop() returns and the thread ends.
            Looper.prepare();

            if (mShowID != null)
            {
                if (mListOfPictures != null)
                {
                    // Only positions from 1 to length-1 are fetched; position 0, negative
                    // positions and out-of-range positions do nothing. The picture ID array is
                    // indexed with the same position, so it must be at least as long as the URL
                    // array.
                    if (mPosition > 0 && mPosition < mListOfPictures.length)
                    {
                        final String url = mListOfPictures[mPosition];

                        final LSPURLThumbnailID urlThumbnail = new LSPURLThumbnailID(mActivity, url, AModule.maxDim, mShowID, mListOfPicturesID[mPosition], true);

                        if (!AModule.mBrokenThumbnailIDs.contains(urlThumbnail))
                        {
                            DorvaDorApplication.thumbmailService.decode(urlThumbnail, new LoaderCacheImage(ModManager.getModel(), AModule.mBrokenThumbnailIDs));
                        }
                    }
                }
            }
        }
        catch (final OutOfMemoryError e)
        {
            Log.e("loadInCache", "error : " + e );
            // Frees both caches; finally still runs.
            DorvaDorApplication.thumbmailService.purgeAll();
            DorvaDorApplication.thumbmailServiceImagette.purgeAll();
        }
        finally
        {
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
