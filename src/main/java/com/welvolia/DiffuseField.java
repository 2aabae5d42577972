package com.welvolia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Fills DiffuseActivity.tabemail with the device's account e-mails.
 * Kept in its own class: AccountManager only exists from API 5.
 */
public class DiffuseField {

	static void getaccount(Context ctx){
		AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = am.getAccounts();
		String[] stacc = new String[accounts.length];

		for(int i=0; i<accounts.length; i++){
			stacc[i]=accounts[i].name;
		}

		DiffuseActivity.tabemail = stacc;
	}
}
