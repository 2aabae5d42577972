package com.dorvador.widget;

import android.view.View;

import com.dorvador.R;
import com.seldario.Option;

/**
 * Close button that shows dialog 0 on the Option screen instead of finishing it directly.
 */
public class CloseAppAction implements ActionBar.Action {
	
	private Option op;
	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#getDrawable()
	 */
	@Override
	public int getDrawable() {
		return R.drawable.ic_menu_close_clear_cancel_small;
	}
	
	/**
	 * @param op the op to set
	 */
	public void setOption(Option op) {
		this.op = op;
	}
	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#performAction(android.view.View)
	 */
	@Override
	public void performAction(View view) {
		// setOption must be called first, because op is null until then.
		op.showDialog(0);
	}
}
