/*
 * Action bar preset with the app name as its title and an enabled HomeAction as the home button.
 */
package com.dorvador.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvador.R;

public class ActionBarDefault extends ActionBar {
	
	public ActionBarDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(R.string.app_name);
		setHomeAction(new HomeAction(context));
	}
}
