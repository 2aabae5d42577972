/*
 * Action-bar entry with the account icon that, when pressed, opens ViewUserActivity from the
 * Option screen and then finishes that screen.
 */
package com.dorvador.widget;

import android.content.Intent;
import android.view.View;

import com.dorvador.R;
import com.seldario.Option;
import com.selvevia.ViewUserActivity;

public class AccountAction implements ActionBar.Action {
	
	private Option op;
	
	/* (non-Javadoc)
	 * @see com.dorvador.widget.ActionBar.Action#getDrawable()
	 */
	@Override
	public int getDrawable() {
		return R.drawable.ic_menu_account_list_small;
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
		// setOption must be called first. op serves both as the Intent's context and as the screen
		// closed afterwards.
		op.startActivity(new Intent(op,ViewUserActivity.class));
		op.finish();
	}
}
