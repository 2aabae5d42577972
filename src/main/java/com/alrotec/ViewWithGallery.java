package com.alrotec;

import android.widget.Gallery;

/**
 * Common base of the screen-saver overlays that hold a thumbnail gallery (ThirdView, FourthView),
 * so that ScreenSaver can focus the current picture in whichever one is shown.
 */
public abstract class ViewWithGallery {

	public abstract Gallery getGallery();

	public abstract GalleryAdapter getgAdaptor();
}
