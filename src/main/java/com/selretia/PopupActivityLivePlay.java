/*
 * Asks whether to join a live play sent by another device for a channel. The dialog appears only
 * for the "startLivePlay" message type. Accepting records the sender as director in
 * LivePlaySlaveObserver and opens Veilleur on the given channel, show and picture. Declining or
 * cancelling records the sender and channel as refused and posts a timeout alarm through the same
 * observer. Every path removes notification 3204419 and finishes.
 */
package com.selretia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.database.DataGetter;
import com.dorvador.R;
import com.syretec.DorvaDorActivity;
import com.ralranor.LivePlaySlaveObserver;
import com.alrotec.Veilleur;
import com.utils.Log;

public class PopupActivityLivePlay extends DorvaDorActivity {

    private static final int ID_DIALOG_LIVE_PLAY = 0;
    private Intent intentReceive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentReceive = getIntent();
        // Any other message type shows nothing and leaves the activity open.
        if(intentReceive.getStringExtra("typeOfXMPPMessage").equals("startLivePlay")){
            showDialog(PopupActivityLivePlay.ID_DIALOG_LIVE_PLAY);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
             case ID_DIALOG_LIVE_PLAY:
                    AlertDialog.Builder livePlay = new AlertDialog.Builder(this);
                   // The server channel ID is turned into the local database ID first, because
                   // getTitle is looked up by that local ID.
                   String id_bdd = DataGetter.getInstance().getID(intentReceive.getStringExtra("channelId"));
                   livePlay.setTitle(getString(R.string.livePlayPopup_title) + " " + DataGetter.getInstance().getTitle(id_bdd) + " ?" );
                   livePlay.setCancelable(true);
                   // Back-press and touch outside count as a refusal. They make the same two
                   // observer calls as the negative button, with the sender's device ID from
                   // "fromDID".
                   livePlay.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(3204419);
                            String devicefelong = intentReceive.getStringExtra("fromDID");
                            String chanfelong = intentReceive.getStringExtra("channelId");
                            Log.e("LiveMessage", "onCancelfuckingdevice");
                            // The refusal is recorded before the alarm is posted, for the same
                            // device and channel pair.
                            LivePlaySlaveObserver.getInstance().addRefusedDevice(devicefelong, chanfelong);
                            LivePlaySlaveObserver.getInstance().postTimeOutAlarm(PopupActivityLivePlay.this, devicefelong, chanfelong);
                            finish();
                        }
                    });

                    livePlay.setPositiveButton(R.string.livePlayPopup_OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.cancel(3204419);
                                    Intent i = new Intent(PopupActivityLivePlay.this, Veilleur.class);
                                    // Veilleur receives the local channel ID and the raw show and
                                    // picture IDs. modeSelection 603 marks the live-play entry.
                                    i.putExtra("IdChannelDebut", DataGetter.getInstance().getID(intentReceive.getStringExtra("channelId")));
                                    i.putExtra("IdshowDebut", intentReceive.getStringExtra("showId"));
                                    i.putExtra("IdpictDebut", intentReceive.getStringExtra("pictureId"));
                                    i.putExtra("information_To_Display", true);
                                    i.putExtra("modeSelection", 603);
                                    // The director is set before Veilleur starts, so the sender's
                                    // device ID is already stored with the observer when the
                                    // player opens.
                                    LivePlaySlaveObserver.getInstance().setDirectorDeviceID(intentReceive.getStringExtra("fromDID"));
                                    startActivity(i);
                                    finish();
                                }
                            });
                   livePlay.setNegativeButton(R.string.livePlayPopup_NOK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.cancel(3204419);
                                    String devicefelong = intentReceive.getStringExtra("fromDID");
                                    String chanfelong = intentReceive.getStringExtra("channelId");
                                    Log.e("LiveMessage", "negative refused device ");
                                    // Same refusal handling as the cancel listener: record the
                                    // refused pair, then post the timeout alarm for it.
                                    LivePlaySlaveObserver.getInstance().addRefusedDevice(devicefelong, chanfelong);
                                    LivePlaySlaveObserver.getInstance().postTimeOutAlarm(PopupActivityLivePlay.this, devicefelong, chanfelong);
                                    finish();
                                }
                            });
                    d = livePlay.create();
                break;
        }
        return d ;
    }
}
