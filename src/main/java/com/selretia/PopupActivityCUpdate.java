/*
 * Shows a prompt about new content on one channel. The dialog is shown only when the intent's
 * update type is "<ChannelContentUpdate". Confirming opens Veilleur on the channel and show named
 * by the intent. Cancelling or declining only closes the prompt. Every path resets the receiver's
 * content-update counter, removes notification 987654321 and finishes the activity.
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
import com.melrarel.LifeShowReceiver;
import com.alrotec.Veilleur;
import com.utils.Log;

public class PopupActivityCUpdate extends DorvaDorActivity {

    private static final int ID_DIALOG_CONTENT_OF_CHANNEL = 1;
    private Intent intentReceive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentReceive = getIntent();
        // Any other update type shows nothing and leaves the activity open.
        if (intentReceive.getStringExtra("typeOfUpdate").equals("<ChannelContentUpdate")) {
            showDialog(ID_DIALOG_CONTENT_OF_CHANNEL);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog d = null;
        switch (id) {
            case ID_DIALOG_CONTENT_OF_CHANNEL:

                AlertDialog.Builder contentChan = new AlertDialog.Builder(this);
                // The intent carries the server channel ID. The human-readable title is looked up
                // from the local database so it can be placed between the message parts.
                String title = DataGetter.getInstance().getTitleWithChanID(intentReceive.getStringExtra("channelId"));
                String message = getText(R.string.info_dialog_UpdateContent_coreP1) + " " + title + " " + getText(R.string.info_dialog_UpdateContent_coreP2) + " " + getText(R.string.info_dialog_UpdateContent_coreP3);
                contentChan.setMessage(message);
                contentChan.setTitle(R.string.info_dialog_UpdateContent_Title);
                contentChan.setCancelable(true);

                // Covers back-press and touch outside, and does the same cleanup as the negative
                // button.
                contentChan.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LifeShowReceiver.nbNotifCUpdate = 0;
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(987654321);
                        finish();
                    }
                });

                contentChan.setPositiveButton(R.string.info_dialog_UpdateContent_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent i = new Intent(PopupActivityCUpdate.this, Veilleur.class);
                        // Veilleur receives the local database ID from getID, not the server
                        // channel ID, while the show ID is passed through unchanged. modeSelection
                        // 601 marks this content-update entry.
                        i.putExtra("IdChannelDebut", DataGetter.getInstance().getID(intentReceive.getStringExtra("channelId")));
                        i.putExtra("IdshowDebut", intentReceive.getStringExtra("showId"));
                        Log.e("popupactivity", "showID : " + intentReceive.getStringExtra("showId"));
                        i.putExtra("information_To_Display", true);
                        i.putExtra("modeSelection", 601);
                        startActivity(i);
                        // Cleanup happens after startActivity, so the player is already requested
                        // when the notification is removed.
                        LifeShowReceiver.nbNotifCUpdate = 0;
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(987654321);
                        finish();
                    }
                });
                contentChan.setNegativeButton(R.string.info_dialog_UpdateContent_Nok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LifeShowReceiver.nbNotifCUpdate = 0;
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(987654321);
                        finish();
                    }
                });
                d = contentChan.create();
                break;
        }
        return d;
    }

    @Override
    protected void onResume() {
        super.setCanInterract(true);
        onUserInteraction();
        super.onResume();
    }
}
