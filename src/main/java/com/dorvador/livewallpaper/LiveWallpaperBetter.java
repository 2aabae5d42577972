/*
 * Decides whether a bitmap must be turned to match the screen. Width and height decide whether the
 * image counts as landscape or portrait, and a rotation is returned only when that disagrees with
 * the rotation Display.getRotation reports.
 */
package com.dorvador.livewallpaper;

import android.graphics.Bitmap;
import android.view.Display;
import android.view.Surface;

public class LiveWallpaperBetter {
	//Determines if the bitmap needs a rotation; returns the angle, or -1 for none
	public static int getOrientation(Bitmap tmp, Display display)
	{
		int width=0,height=0;
		
		width=tmp.getWidth();
		height=tmp.getHeight();
		
		try
		{
			//image orientation differs from the screen orientation
			if((width>height) && (display.getRotation()==Surface.ROTATION_0|| display.getRotation()==Surface.ROTATION_180)|| 
					((width<height) && (display.getRotation()==Surface.ROTATION_90|| display.getRotation()==Surface.ROTATION_270)))
			{
			
				// Example: an 800x600 bitmap on a display at ROTATION_0 reaches this point and
				// gets 90. A square bitmap never gets here, since neither size comparison holds.
				if(display.getRotation()==Surface.ROTATION_0)
				{
					return 90;
				}
				else if(display.getRotation()==Surface.ROTATION_90)
				{
					return 270;
				}
				else if(display.getRotation()==Surface.ROTATION_180)
				{
					return 270;
				}
				else if(display.getRotation()==Surface.ROTATION_270)
				{
					return 90;
				}
				
				return 0;
			}
			else
			{
				return -1;
			}
		}
		catch (NoSuchMethodError e)
		{
			
		}
		catch (Exception e)
		{
			
		}
		
		// A NoSuchMethodError, raised when the platform lacks getRotation, or any other exception
		// also ends here as -1.
		return -1;
	}
}
