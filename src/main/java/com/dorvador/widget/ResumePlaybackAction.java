package com.dorvador.widget;

import android.view.View;

import com.brasazo.BrasaZo;
import com.dorvador.R;

/**
 * Button that asks browsing mode to show its dialog 1.
 */
public class ResumePlaybackAction implements ActionBar.Action {
	
	private BrasaZo bm;
	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#getDrawable()
	 */
	@Override
	public int getDrawable() {
		return R.drawable.ic_menu_add_small;
	}
	
	/**
	 * @param bm the bm to set
	 */
	public void setBrasaZo(BrasaZo bm) {
		this.bm = bm;
	}

	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#performAction(android.view.View)
	 */
	@Override
	public void performAction(View view) {
		// setBrasaZo must be called first, because bm is null until then.
		bm.showLSPDialog(1);
	}

}
