/*
 * Serializable record of a stored account: email, auth string, added and updated dates, and an
 * activation flag. Identity rests on the email alone, because equals and hashCode look at nothing
 * else. As a result, list.remove finds a user by email whatever its other fields hold. setActiver
 * and supprimer write through to DataGetter immediately.
 */
package com.selvevia;

import com.database.DataGetter;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1;
	private String auth_string;
	private String email;
	private String date_ajout;
	private String date_update;
	/**
	 * Stored as an int. isActiver treats only 1 as active, so any other value reads as inactive.
	 */
	private int activer;
	
	public User(String email, String auth_string, String date_ajout, String date_update, int activer) {
		this.email = email;
		this.auth_string = auth_string;
		this.date_ajout = date_ajout;
		this.date_update = date_update;
		this.activer = activer;
	}
	
	public String getAuth_string() {
		return auth_string;
	}
	
	public void setAuth_string(String authString) {
		auth_string = authString;
	}
	
	public String getDate_update() {
		return date_update;
	}

	public void setDate_update(String dateUpdate) {
		date_update = dateUpdate;
	}

	public String getEmail() {
		return email;
	}

	public String getDate_ajout() {
		return date_ajout;
	}

	public boolean isActiver() {
		return (activer == 1 ) ;
	}

	public void setActiver( boolean bool) {
		if(bool)
			activer = 1;
		else
			activer = 0;
		// The new flag is persisted at once; there is no separate save step.
		DataGetter.getInstance().updateActiver(this);
	}

	public void supprimer() {
		DataGetter.getInstance().deleteUser(this);
	}

	public int getActiver() {
		return activer;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is 31 + email.hashCode(), or 31 when email is null, which keeps it consistent
		// with equals.
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		return true;
	}

	
}
