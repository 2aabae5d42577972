package com.welvolia;

import android.content.Context;

import com.dorvador.FillMail;

/**
 * Fills DiffuseActivity.tabemail with the device's account e-mails, as FillMail does at start.
 */
public class DiffuseField {

	static void getaccount(Context ctx){
		FillMail.fillmaildiffuse(ctx);
	}
}
