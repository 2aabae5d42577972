package com.dorvador;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.welvolia.DiffuseActivity;

/**
 * Fills the e-mail suggestions of the diffuse screen with the device's accounts.
 * Kept in its own class: AccountManager only exists from API 5.
 */
public class FillMail {

	public static void fillmaildiffuse(Context ctx){
		AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = am.getAccounts();
		String[] stacc = new String[accounts.length];

		for(int i=0; i<accounts.length; i++){
			stacc[i]=accounts[i].name;
		}

		DiffuseActivity.tabemail = stacc;
	}
}
