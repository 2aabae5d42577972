/*
 * Receives thumbnail results and asks the model's refresh handler to redraw after each one. Failed
 * IDs are also added to the set passed in at construction, which is shared by reference with the
 * caller.
 */
package com.ralranor;

import android.graphics.Bitmap;

import com.utils.thumbnails.ThumbnailID;
import com.utils.thumbnails.ThumbnailService;

import java.util.HashSet;

public class LoaderCacheImage implements ThumbnailService.OnThumbnailCreationListener {

    private HashSet<ThumbnailID> mBroken = null;
    private AModule mModel;

    public LoaderCacheImage(AModule model, HashSet<ThumbnailID> brokenThumbnailIDs) {
        mBroken = brokenThumbnailIDs;
        mModel = model;
    }

    @Override
    public void onThumbnailCreated(ThumbnailID thumbnailID, Bitmap thumbnail) {
        // launch handler message
        mModel.getRefreshHandler().sendEmptyMessage(0);
    }

    @Override
    public void onThumbnailCreationFailed(ThumbnailID thumbnailID, Exception error) {
        // The ID is added before the refresh message, so the redraw already sees this thumbnail as
        // broken.
        mBroken.add(thumbnailID);
        mModel.getRefreshHandler().sendEmptyMessage(0);
    }
}
