/*
 * Array adapter that shows one row per user, with the email, an activation-date line and a check
 * box. Rows reuse recycled views when available. Each bind attaches a fresh LUserCheckAdapter to
 * the row's check box, so clicks act on the user currently shown in that row.
 */
package com.selvevia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dorvador.R;

import java.util.ArrayList;

public class ListeUserAdapter extends ArrayAdapter<User> {

	/**
	 * Same list passed to the superclass, kept so that getCount and getItem read it directly.
	 */
	private ArrayList<User> lesUsers;

	public ListeUserAdapter(Context context, int textViewResourceId, ArrayList<User> objects) {
		super(context, textViewResourceId, objects);
		this.lesUsers = objects;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (lesUsers != null) ? lesUsers.size() : 0;
	}

	@Override
	public User getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return (lesUsers != null && position < lesUsers.size() && position >= 0) ? lesUsers.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list view passes one in; otherwise a row is inflated.
		View view = convertView;

		if (view == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.ligne_user, parent, false);
		}

		User user = this.getItem(position);

		// A null user leaves the row as it was inflated or recycled, without new text or listener.
		if (user != null) {
			TextView email = (TextView) view.findViewById(R.id.Emailuser);
			TextView activation_date = (TextView) view.findViewById(R.id.Dateact);
			CheckedTextView check = (CheckedTextView) view.findViewById(R.id.checkBoxuser);
			email.setText(user.getEmail());
			activation_date.setText(this.getContext().getString(R.string.user_active) + " " + user.getDate_ajout());
			check.setChecked(user.isActiver());

			// The adapter's context must be a ViewUserActivity, since the cast here fails for any
			// other context.
			LUserCheckAdapter checkAdapter = new LUserCheckAdapter(user, check, (ViewUserActivity) this.getContext());
			check.setOnClickListener(checkAdapter);
		}

		return view;
	}
}
