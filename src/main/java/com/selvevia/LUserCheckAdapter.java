package com.selvevia;

import android.view.View;
import android.widget.CheckedTextView;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.utils.data.Channel;

/**
 * Click handler for one user's check box, which toggles the user's activation and pushes that
 * state to matching channels in the shared application channel list and to stored data.
 */
public class LUserCheckAdapter implements View.OnClickListener {

	private User user;
	private CheckedTextView checked;
	private ViewUserActivity activity;

	public LUserCheckAdapter(User user, CheckedTextView checked, ViewUserActivity activity) {
		this.user = user;
		this.checked = checked;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Locks the shared channel list so the loop below does not overlap other code that
		// synchronizes on it.
		synchronized (DorvaDorApplication.getLignechaine()) {
			checked.setChecked(!checked.isChecked());
			user.setActiver(checked.isChecked());
			for (Channel chan : DorvaDorApplication.getLignechaine()) {
				// Channels are matched to the user by equal auth strings.
				if (chan.getSpectateur().getAuth_string().equals(user.getAuth_string())) {
					chan.getSpectateur().setActiver(user.isActiver());
					chan.setAccepted(user.isActiver());
					DataGetter.getInstance().updateCheck(user.isActiver(), chan.getId(), user.getEmail());
					// For a channel with a code, activating the user still leaves the channel not
					// accepted, both in memory and in storage.
					if (chan.isHasCode() && user.isActiver()) {
						chan.setAccepted(false);
						DataGetter.getInstance().updateCheck(false, chan.getId(), user.getEmail());
					}
				}
			}
			// Result code 101 is set so the activity's caller can tell that a check changed.
			activity.setResult(101);
		}
	}

}
