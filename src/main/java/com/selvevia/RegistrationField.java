/*
 * Returns the name of each account on the device, in the order AccountManager gives them, for
 * autocomplete; an empty array when there are none.
 */
package com.selvevia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class RegistrationField {

	static String[] fillautocompletetext(Context ctx){
		AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = am.getAccounts();
		String[] stacc = new String[accounts.length];

		for(int i=0; i<accounts.length; i++){
			stacc[i]=accounts[i].name;
		}

		return stacc;
	}
}
