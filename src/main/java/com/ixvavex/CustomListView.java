/*
 * ListView whose adapter must be a GridViewAdapter, which turns D-pad keys into moves through
 * grid-like rows. Each arrow key asks the adapter for a new position. A non-negative answer is
 * applied with setSelection and consumes the key; any other key goes to the default ListView
 * handling. With no selected view, the adapter first sets up its selection.
 */
package com.ixvavex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		View v = getSelectedView();
		if (v != null) {
			int selection=-1;
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
				if(getAdapter()!=null)
					selection = ((GridViewAdapter)getAdapter()).goPreviousLine();
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				if(getAdapter()!=null)
					selection = ((GridViewAdapter)getAdapter()).goNextLine();
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				if(getAdapter()!=null)
					selection = ((GridViewAdapter)getAdapter()).goRight();
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				if(getAdapter()!=null)
					selection = ((GridViewAdapter)getAdapter()).goLeft();
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
				// Center clicks the selection but leaves selection at -1, so the key also reaches
				// the default handling.
				if(getAdapter()!=null)
					((GridViewAdapter)getAdapter()).performClickOnSelection();
			}
			
			if ( selection >= 0) {
				
				setSelection(selection);
				returnValue = true;
			} else {
				returnValue = super.onKeyDown(keyCode, event);
			}
		} else {
			// No row has focus yet, so the adapter's selection is set up before the default
			// handling moves focus.
			if(getAdapter()!=null)
				 ((GridViewAdapter)getAdapter()).initSelection();
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}
