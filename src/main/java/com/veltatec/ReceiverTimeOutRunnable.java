/*
 * Runnable that stops LSPPReceiver's current download when run.
 */
package com.veltatec;

class ReceiverTimeOutRunnable implements Runnable  {

	
	@Override
	public void run() 
	{
		LSPPReceiver.getInstance().stopCurrentDownload();
	}

	
}
