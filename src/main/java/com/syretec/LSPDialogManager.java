package com.syretec;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class LSPDialogManager {
	
	/**
	 * runs the listener right away and shows the title as a toast, no dialog is built
	 */
	public static Dialog simpleDialog(Context ctx,int title,int okBtn,DialogInterface.OnClickListener okListener) {
		// Always returns null, so callers get no Dialog. A RuntimeException from the listener
		// stops the toast from showing.
		Dialog dialog = null;
		try {
			okListener.onClick(null, 0);
			Toast.makeText(ctx, ctx.getString(title), Toast.LENGTH_LONG).show();
		} catch (RuntimeException e) {}
		return dialog;
	}
	
}
