package com.alrotec;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;

/**
 * Dims the system bars to low profile and dims them again 10 seconds after they reappear.
 */
public class UtilsBarStatus {

	private static Handler hand=new Handler();
	private static View v;
	private static Runnable runLight=new Runnable(){
		@Override
		public void run() {
			// setSystemUiVisibility needs API 11. SDK is a string here, so it is parsed.
			View view=v;
			v=null;
			if( Integer.parseInt(Build.VERSION.SDK) >= 11 && view!=null )
				UtilsBarStatus.hidden(view);
			hand.removeCallbacks(runLight);	
		}
				
	};

	
	@SuppressLint("NewApi")
	public static void hidden(final View v)  {

		v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);



		v.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) 
			{
				// the bars came back: dim them again after a delay
				if(visibility==0)
				{
					// Only the last view is kept, and only until the delayed re-dim runs.
					UtilsBarStatus.v=v;
					hand.postDelayed(runLight, 10000);
				}

			}


		});

	}
}
