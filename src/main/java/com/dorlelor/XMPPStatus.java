/*
 * Holds one static flag that tracks whether the Capptain connection is up. The two callbacks set
 * it, and askFile reads it.
 */
package com.dorlelor;

import android.content.Context;

import com.evriza.capptain.android.sdk.CapptainConnectionReceiver;

public class XMPPStatus extends CapptainConnectionReceiver {

	public static boolean connected = false;

	@Override
	public void onCapptainConnected(Context context) {
		connected = true;

	}

	@Override
	public void onCapptainDisconnected(Context context) {
		connected = false;

	}

}
