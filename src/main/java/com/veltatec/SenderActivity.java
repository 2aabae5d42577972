/*
 * Sends a requested picture when MessageDtoDReceiver finds no Capptain screen in front to send
 * from. It reads the device, show, picture and asker extras, starts the send only when the first
 * three are present, and finishes right after the send call returns, whether or not a send began.
 */
package com.veltatec;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvador.R;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

public class SenderActivity extends CapptainActivity 
{
	public static final String EXTRA_DEVICEID = "senderDeviceID";
	public static final String EXTRA_PICTUREID = "senderPictureID";
	public static final String EXTRA_SHOWID = "senderShowID"; 
	public static final String EXTRA_ASKER_NAME = "askerName";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent theIntent = getIntent();
		String dID = theIntent.getStringExtra(EXTRA_DEVICEID);
		String sID = theIntent.getStringExtra(EXTRA_SHOWID);
		String pID = theIntent.getStringExtra(EXTRA_PICTUREID);
		final String asker = theIntent.getStringExtra(EXTRA_ASKER_NAME);
		
		// The asker may be null; the toast then falls back to the generic text.
		if(null != dID && null != sID && null != pID)
			LSPPSender.getInstance().sendPictureToDevice(SenderActivity.this, dID,
					sID, pID,asker,new SenderListener() 
			{
				
				@Override
				public void onSendOver(final boolean isSend) 
				{
					SenderActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							// A failed send shows nothing; the toast still uses this activity
							// after finish.
							if(isSend)
							{
								String messToDisplay = getString(R.string.toast_send_picture);
								if(null!= asker && asker.length()>0)
								{
									messToDisplay = getString(R.string.toast_send_picture_to) + " " +asker;
								}
								Toast tt = Toast.makeText(SenderActivity.this, messToDisplay, Toast.LENGTH_LONG);
								tt.setGravity(Gravity.TOP, 50, 50);
								tt.show();
							}
						}
					});
					
				}
			});
		
		finish();
		
	}
	
	

}
