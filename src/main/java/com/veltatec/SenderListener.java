/*
 * Callback told whether a picture send succeeded.
 */
package com.veltatec;

public abstract class SenderListener {
	
	abstract public void onSendOver(boolean sucess);

}
