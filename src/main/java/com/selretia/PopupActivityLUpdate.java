/*
 * Shows a channel-list update for one account, identified by the "authString" extra. The dialog
 * appears only when the update type is "<ChannelListUpdate" and a stored user matches that string.
 * Confirming clears the receiver's channel-notification flag, counter and notification. For an
 * active user it also restarts the app on the channel list refreshed for that account. Cancelling
 * clears the same state and just closes.
 */
package com.selretia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.ixvavex.ChannelViewsActivity;
import com.database.DataGetter;
import com.dorvador.R;
import com.syretec.DorvaDorActivity;
import com.melrarel.LifeShowReceiver;
import com.selvevia.User;

public class PopupActivityLUpdate extends DorvaDorActivity {

    private static final int ID_DIALOG_LIST_OF_CHANNELS = 0;
    private Intent intentReceive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentReceive = getIntent();
        // Any other update type shows nothing and leaves the activity open.
        if(intentReceive.getStringExtra("typeOfUpdate").equals("<ChannelListUpdate")){
            showDialog(PopupActivityLUpdate.ID_DIALOG_LIST_OF_CHANNELS);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
             case ID_DIALOG_LIST_OF_CHANNELS:
                    AlertDialog.Builder chanlistUpdt = new AlertDialog.Builder(this);
                    // The dialog is built only when a stored user matches the auth string.
                    // Otherwise d stays null and no dialog is created for this ID.
                    User user=DataGetter.getInstance().getUserByAUTH_STRING(intentReceive.getStringExtra("authString"));
                    if(user != null){
                        // The message extra is rendered as HTML, so markup such as bold tags in
                        // the server text is shown formatted rather than as raw tags.
                        chanlistUpdt.setMessage(Html.fromHtml(intentReceive.getStringExtra("message")));
                        // The title adds the matched user's email so the prompt names the account
                        // whose list changed.
                        chanlistUpdt.setTitle(getString(R.string.info_dialog_UpdateChanTitle) + " " + user.getEmail());
                        chanlistUpdt.setCancelable(true);
                        chanlistUpdt.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if(dialog != null) {
                                    dialog.dismiss();
                                }

                                // There is no negative button, so cancelling is the decline path.
                                // Both paths clear this flag, the counter and notification
                                // ID_NOTIF_ICON_LUPDATE.
                                LifeShowReceiver.hasAlredayAChanNotification = false;

                                LifeShowReceiver.nbNotifLUpdate=0;
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.cancel(LifeShowReceiver.ID_NOTIF_ICON_LUPDATE);
                                finish();
                            }
                        });

                        chanlistUpdt.setPositiveButton(R.string.info_dialog_UpdateChan_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                        LifeShowReceiver.hasAlredayAChanNotification = false;

                                        LifeShowReceiver.nbNotifLUpdate=0;
                                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        mNotificationManager.cancel(LifeShowReceiver.ID_NOTIF_ICON_LUPDATE);
                                        
                                        // Users for whom isActiver returns false get their
                                        // notification cleared but no channel list.
                                        if (user.isActiver()) {
                                            Intent listechaine = new Intent(PopupActivityLUpdate.this, ChannelViewsActivity.class);
                                            listechaine.putExtra("refreshOneUser", true);
                                            listechaine.putExtra("userToRefresh", user.getEmail());
                                            // NEW_TASK with CLEAR_TASK removes the existing
                                            // activities of the task, so the refreshed channel
                                            // list becomes its only screen.
                                            listechaine.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(listechaine);
                                        }
                                        finish();
                                    }
                                });
                        d = chanlistUpdt.create();
                    }
                break;
        }

        return d ;
    }

    @Override
    protected void onResume(){
        super.setCanInterract(true);
        onUserInteraction();
        super.onResume();
    }
}
