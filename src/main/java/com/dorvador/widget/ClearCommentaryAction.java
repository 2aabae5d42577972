/*
 * Action-bar entry that empties stored commentaries. When pressed, it writes an empty list through
 * both SerializationCommentary and SerializationFlash for the Listcommentary given to setLC, then
 * asks the shared adapter to redraw.
 */
package com.dorvador.widget;

import android.view.View;

import com.dorvador.R;
import com.lanretra.Listcommentary;
import com.lanretra.SerializationCommentary;
import com.lanretra.SerializationFlash;

import java.util.ArrayList;

public class ClearCommentaryAction implements ActionBar.Action {

	private Listcommentary bm;
	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#getDrawable()
	 */
	@Override
	public int getDrawable() {
		return R.drawable.ic_menu_empty_small;
	}

	/**
	 * @param bm
	 */
	public void setLC(Listcommentary bm) {
		this.bm = bm;
	}
	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#performAction(android.view.View)
	 */
	@Override
	public void performAction(View view) {
		SerializationCommentary.seralization(new ArrayList<>(), bm);
		SerializationFlash.seralization(new ArrayList<>(), bm);
		// The static adapter may not exist yet, so message 0 is sent only when it does. The two
		// writes above happen either way.
		if(Listcommentary.adapt != null) {
			Listcommentary.adapt.handler.sendEmptyMessage(0);
		}
	}

}
