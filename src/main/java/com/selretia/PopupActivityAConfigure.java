/*
 * Asks the user to confirm adding the account whose address arrives in the launching intent, then
 * registers it. onCreate routes through showLSPDialog, which opens the confirmation dialog that
 * onCreateDialog builds. Confirming checks the stored users for the same address, saves the new
 * user and gets a device ID. It then registers with the messaging service and the HTTP
 * registration endpoint on a worker thread, and returns to the UI thread to open the channel list
 * or show an error. Cancelling or declining clears the pending-configuration notification and
 * closes the activity.
 */
package com.selretia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixvavex.ChannelViewsActivity;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorActivity;
import com.fenratia.LSPServerURL;
import com.melrarel.LifeShowReceiver;
import com.selvevia.User;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Pour une creation d'un auth_String
 *
 */
public class PopupActivityAConfigure extends DorvaDorActivity {

    /**
     * Only this ID reaches showDialog and onCreateDialog. The other two IDs are handled directly
     * by LSPDialogManager inside showLSPDialog.
     */
    private static final int ID_DIALOG_ACCOUNT_CONFIGURE = 0;
    private static final int ID_DIALOG_NO_INTERNET = 1;
    /**
     * Shown when the confirmed address already belongs to a stored user; its OK button closes the
     * activity.
     */
    private static final int ID_DIALOG_SAME_MAIL = 6;
    /**
     * Launching intent, kept so the dialog listeners and the worker thread can read the "mail" and
     * "authString" extras long after onCreate returns.
     */
    private Intent intentReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentReceive = getIntent();

        showLSPDialog(PopupActivityAConfigure.ID_DIALOG_ACCOUNT_CONFIGURE);
    }

    /**
     * IDs 1 and 6 get a one-button dialog from LSPDialogManager. Any other ID goes through the
     * activity's managed dialogs, which call onCreateDialog. The isFinishing check stops a managed
     * dialog from being opened on an activity that is already closing.
     */
    private void showLSPDialog(int id) {
        switch (id) {
            case ID_DIALOG_NO_INTERNET:
                LSPDialogManager.simpleDialog(this, R.string.info_dialog_noIntenert, R.string.info_dialog_noIntenert_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                break;
            case ID_DIALOG_SAME_MAIL:
                LSPDialogManager.simpleDialog(this, R.string.info_dialog_sameEmail, R.string.info_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                break;
            default:
                if (!isFinishing()) {
                    showDialog(id);
                }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog builddialog = null;


        switch (id) {
            case ID_DIALOG_ACCOUNT_CONFIGURE: {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The address comes straight from the "mail" extra, so the prompt names the
                // account being added.
                builder.setMessage(getString(R.string.info_dialog_acconfigure_message) + " " + 
                		intentReceive.getStringExtra("mail")+" ?");
                builder.setTitle(getString(R.string.info_dialog_acconfigure_title));
                builder.setCancelable(true);
                // Back-press, touch outside and the negative button all end up here. It resets the
                // receiver's pending count to 0 and removes notification 666, so no stale prompt
                // remains.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LifeShowReceiver.nbNotifAConfigure = 0;
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(666);
                        finish();
                    }
                });

                builder.setNegativeButton(R.string.info_dialog_acconfigure_nok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            // cancel, rather than dismiss, sends the decline through the cancel
                            // listener above, so that cleanup is not duplicated here.
                            dialog.cancel();
                        }
                    }
                });

                builder.setPositiveButton(R.string.info_dialog_acconfigure_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }


                        // The notification is cleared before the duplicate check, so it goes away
                        // whether or not the address turns out to be new.
                        LifeShowReceiver.nbNotifAConfigure = 0;
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(666);




                        // Linear scan of the stored users comparing email strings exactly and
                        // case-sensitively. A null or empty list counts as no match.
                        ArrayList<User> le_user = DataGetter.getInstance().getUser();
                        boolean mailDejaPresent = false;
                        if (le_user != null && !le_user.isEmpty()) {
                            for (User users : le_user) {
                                if (users.getEmail().equals((intentReceive.getStringExtra("mail")).toString())) {
                                    mailDejaPresent = true;
                                    break;
                                }
                            }
                        }

                        if (!mailDejaPresent) {
                            // The user is stored with an empty third argument before any network
                            // call is made.
                            DataGetter.getInstance().enreg_user(intentReceive.getStringExtra("mail"), intentReceive.getStringExtra("authString"), "");
                            final Intent listechaine = new Intent(PopupActivityAConfigure.this, ChannelViewsActivity.class);
                            listechaine.putExtra("refreshOneUser", true);
                            listechaine.putExtra("userToRefresh", intentReceive.getStringExtra("mail"));
                            // The device ID is delivered asynchronously. It is needed in both the
                            // messaging registration and the deviceId query parameter.
                            getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {

                                public void onResult(final String deviceID) {
                                    // Network access on the main thread is refused by Android, so
                                    // registration runs on a separate thread.
                                    new Thread(new Runnable() {

                                        public void run() {
                                            DorvaDorApplication.registrationXMPP(intentReceive.getStringExtra("authString"), deviceID);
                                            // Starts true, so an offline device skips the HTTP
                                            // request and still counts as registered. Only an
                                            // exception thrown during the request turns it false.
                                            boolean registered = true;
                                            if (DorvaDorApplication.isOnline(PopupActivityAConfigure.this)) {
                                                HttpURLConnection connection = null;
                                                try {
                                                    // Each parameter is URL-encoded as UTF-8. For
                                                    // example, an address containing '+' or '&' becomes
                                                    // %2B or %26 and cannot split the query. lang is the
                                                    // locale's language code, for example "fr".
                                                    URL url = new URL(LSPServerURL.HTTP_REQUEST_REG_MAIL + "directorEmail=" + URLEncoder.encode(intentReceive.getStringExtra("mail"), "utf-8")
                                                            + "&directorId=" + URLEncoder.encode(intentReceive.getStringExtra("authString"), "utf-8")
                                                            + "&deviceId=" + URLEncoder.encode(deviceID, "utf-8") + "&lang=" + URLEncoder.encode(getResources().getConfiguration().locale.getLanguage(), "utf-8") + "&name="
                                                            + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8"));
                                                    connection = (HttpURLConnection) url.openConnection();
                                                    // A connection failure or a response code outside
                                                    // 2xx reaches the catch blocks.
                                                    connection.connect();
                                                    int responseCode = connection.getResponseCode();
                                                    if (responseCode < 200 || responseCode >= 300) {
                                                        throw new IOException("Unexpected response code " + responseCode);
                                                    }
                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                    registered = false;
                                                } catch (UnknownHostException e) {
                                                    e.printStackTrace();
                                                    registered = false;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    registered = false;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    registered = false;
                                                } finally {
                                                    // Runs on success and on every caught failure, so
                                                    // the connection is released in all cases.
                                                    if (connection != null) {
                                                        connection.disconnect();
                                                    }
                                                }
                                            }

                                            // This runs whether the device was offline, the
                                            // request failed or it succeeded. A failed request
                                            // shows the no-internet dialog instead of the list.
                                            final boolean registrationOk = registered;
                                            // A copy is needed because registered is reassigned
                                            // above, and the anonymous Runnable can only capture a
                                            // variable that is never reassigned. The result is
                                            // handed to the UI thread because dialogs, preferences
                                            // edits tied to the UI and startActivity belong there.
                                            runOnUiThread(new Runnable() {

                                                public void run() {
                                                    if (!registrationOk) {
                                                        showLSPDialog(ID_DIALOG_NO_INTERNET);
                                                        finish();
                                                        return;
                                                    }
                                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PopupActivityAConfigure.this);
                                                    SharedPreferences.Editor prefeditor = preferences.edit();
                                                    // Clears the "registration" preference once the
                                                    // account is set up. commit writes synchronously
                                                    // before the channel list starts.
                                                    prefeditor.putBoolean("registration", false);
                                                    prefeditor.commit();
                                                    // The list is asked to refresh just the newly added
                                                    // user, named by the same "mail" extra.
                                                    startActivity(listechaine);
                                                    finish();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                        } else {
                            // Nothing is saved or registered; the dialog's OK button finishes the
                            // activity.
                            showLSPDialog(ID_DIALOG_SAME_MAIL);
                        }
                    }
                });
                builddialog = builder.create();
                break;
            }
        }
        return builddialog;
    }

    @Override
    protected void onResume() {
        // Interaction is re-enabled and signalled on the base activity each time the popup returns
        // to the foreground, before the superclass resume runs.
        super.setCanInterract(true);
        onUserInteraction();
        super.onResume();
    }
}
