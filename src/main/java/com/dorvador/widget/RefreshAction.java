/*
 * Refresh action-bar entry that calls rafraichir on the ChannelList given to setChannelList,
 * passing the user DataGetter reports as activated.
 */
package com.dorvador.widget;

import android.view.View;

import com.database.DataGetter;
import com.dorvador.R;
import com.evsanex.ChannelList;

public class RefreshAction implements ActionBar.Action {
	
	private ChannelList ch;

	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#getDrawable()
	 */
	@Override
	public int getDrawable() {
		return R.drawable.ic_menu_refresh_small;
	}

	/**
	 * @param ch
	 */
	public void setChannelList(ChannelList ch) {
		this.ch = ch;
	}
	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#performAction(android.view.View)
	 */
	@Override
	public void performAction(View view) {
		// setChannelList must be called before this; ch is null until then.
		ch.rafraichir(DataGetter.getInstance().getActivatedUser());
	}
}
