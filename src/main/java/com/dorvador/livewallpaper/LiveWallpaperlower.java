/*
 * Gives the same answers as LiveWallpaperBetter.getOrientation but reads the rotation through the
 * older Display.getOrientation call, comparing it with the Surface.ROTATION_ constants.
 */
package com.dorvador.livewallpaper;

import android.graphics.Bitmap;
import android.view.Display;
import android.view.Surface;

public class LiveWallpaperlower {
	//Same as LiveWallpaperBetter, using the older Display.getOrientation()
	public static int getOrientation(Bitmap tmp, Display display)
	{
		int width=0,height=0;
		
		width=tmp.getWidth();
		height=tmp.getHeight();
		
		try
		{
			//image orientation differs from the screen orientation
			if(((width>height) && (display.getOrientation()==Surface.ROTATION_0 
					|| display.getOrientation()==Surface.ROTATION_180))|| 
					((width<height)&&(display.getOrientation()==Surface.ROTATION_90 
					|| display.getOrientation()==Surface.ROTATION_270)))
			{
				// ROTATION_0 and ROTATION_270 give 90, while ROTATION_90 and ROTATION_180 give
				// 270. For example, a 600x800 portrait bitmap on a ROTATION_90 display returns
				// 270.
				if(display.getOrientation()==Surface.ROTATION_0)
				{
					return 90;
				}
				else if(display.getOrientation()==Surface.ROTATION_90)
				{
					return 270;
				}
				else if(display.getOrientation()==Surface.ROTATION_180)
				{
					return 270;
				}
				else if(display.getOrientation()==Surface.ROTATION_270)
				{
					return 90;
				}
				
				return 0;
			}
			else
			return -1;
		}
		catch (NoSuchMethodError e)
		{
			
		}
		catch (Exception e)
		{
			
		}
		
		// Reached only after a caught error, which reports the same -1 as "no rotation".
		return -1;
	}
}
