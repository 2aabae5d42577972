/*
 * Lets a signed-in account pick a channel and a show on a server, upload the images shared into
 * the activity, and create or delete channels and shows on the way. getImages turns the intent's
 * stream URIs into file paths. Choosing an account calls refreshList, which clears three parallel
 * lists (channels, per-channel shows, per-channel codes) and reloads them through
 * CCreationContentGetter; the channel and show spinners are then rebuilt from those lists by
 * position. Create, delete and upload requests are query URLs fetched on a new thread, and their
 * results return to the UI thread through runOnUiThread and refreshList. The upload copies each
 * picture into a per-show folder on external storage and registers it with the server, then
 * finishes or hands off to a share chooser or DiffuseActivity depending on channel type and the
 * diffuse checkbox.
 */
package com.welvolia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.database.DataGetter;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.dorvador.Triple;
import com.syretec.LSPDialogManager;
import com.fenratia.LSPServerURL;
import com.selvevia.User;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Uses the managed dialog API: ids passed to showDialog are built once in onCreateDialog and
 * reused until removeDialog is called, which is why the create dialogs remove themselves when OK
 * is tapped. Static fields such as DEVICEID and the two booleans are shared by every instance of
 * the activity and keep their values after it finishes.
 */
public class ChannelCreationActivity extends FragmentActivity
{

    // dialog
    private static final int ID_DIALOG_NEW_CHANNEL = 1;
    /**
     * NEW_CHANNEL, NEW_SHOW, FIELD_DELETE_SHOW, DELETE_CHANNEL, PROGRESS_BAR and PROGRESS_UPLOAD
     * reach the default branch of showLSPDialog and are built in onCreateDialog. Every other id is
     * shown directly through LSPDialogManager and has no case in onCreateDialog.
     */
    private static final int ID_DIALOG_NEW_SHOW = 2;
    private static final int ID_DIALOG_NO_INTERNET = 3;
    private static final int ID_DIALOG_FIELD_CHANNEL_EMPTY = 4;
    private static final int ID_DIALOG_FIELD_SHOW_EMPTY = 5;
    private static final int ID_DIALOG_FIELD_DELETE_SHOW = 6;
    private static final int ID_DIALOG_CANT_ADD_SHOW = 7;
    private static final int ID_DIALOG_NO_USER = 8;
    private static final int ID_DIALOG_NO_SHOW = 9;
    private static final int ID_DIALOG_NO_CHANNEL = 10;
    private static final int ID_DIALOG_WRONG_FILE_MANAGER = 11;
    private static final int ID_DIALOG_DELETE_CHANNEL = 12;
    private static final int ID_DIALOG_PROGRESS_BAR = 14;
    private static final int ID_DIALOG_NO_CREDENTIAL = 15;
    private static final int ID_DIALOG_CANT_COPY_FILE = 161;
    private final static int ID_DIALOG_PROGRESS_UPLOAD = 1320;

    /**
     * Channel type codes, compared with the third value of each channel Triple.
     * buildSpinnerChannels labels any value other than PROTECTED_CHANNEL or PUBLIC_CHANNEL as
     * private, and uploadContent chooses its final step from the same codes.
     */
    public final static int PRIVATE_CHANNEL = 1;
    public final static int PROTECTED_CHANNEL = 2;
    public final static int PUBLIC_CHANNEL = 3;

    /**
     * Intent extra keys; onCreate reads them to learn which channel id and show id to preselect
     * once the lists are loaded.
     */
    public final static String DEFAULT_CHANNEL_ID = "default_channel_id";
    public final static String DEFAULT_SHOW_ID = "default_show_id";

    /**
     * Size threshold in bytes for copyPicture. A source whose File.length() is at most this value
     * is copied byte for byte, and a larger one is decoded and re-encoded as a scaled JPEG. For
     * example, a 90000-byte file is copied and a 200000-byte file is re-encoded.
     */
    private static final double MAX_NB_BYTES = 105000;
    /**
     * Holds whichever progress dialog onCreateDialog built last, the loading one or the upload
     * one. The upload thread sets its progress through this field, and the upload cancel button
     * cancels it through this field.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Each spinner is paired with the adapter after it. Positions in the channel spinner index
     * listOfChannels, listOfShows and mListOfCode alike, and positions in the show spinner index
     * the inner show list of the selected channel.
     */
    private Spinner users_spinner;
    private ArrayAdapter<String> user_adapter;
    private Spinner channels_spinner;
    private ArrayAdapter<String> channel_adapter;
    private Spinner shows_spinner;
    private ArrayAdapter<String> show_adapter;

    /**
     * Static flag that lets the upload loop stop early. uploadContent sets it true at start, and
     * it turns false when the upload dialog is cancelled or a copy fails. The loop checks it
     * before each picture, so a request already started is not stopped. After the loop it decides
     * whether the channel-type step runs.
     */
    private static boolean upload_pictures = true;
    /**
     * Device id sent with every request. It starts from the application constant and is replaced
     * when obtainDeviceID's callback fires. Methods that call obtainDeviceID when it is null do
     * not wait for that callback, so they build their request with the value current at that
     * moment.
     */
    private static String DEVICEID = DorvaDorApplication.APPLICATION_DEVICE_ID;
    /**
     * Set true after a channel is created, so that the next channel selection forces the diffuse
     * checkbox on whatever the type. The channel listener clears it right after using it once.
     */
    private static boolean show_option_diffuse = false;

    /**
     * Channels of the selected account. The first value is the channel id used in requests, the
     * second is the title shown in the spinner, and the third is the type code.
     */
    private ArrayList<Triple<String, String, Integer>> listOfChannels;

    /**
     * One inner list of shows per channel, at the same index as listOfChannels; each Couple holds
     * the show id first and the show title second.
     */
    private ArrayList<ArrayList<Couple<String, String>>> listOfShows;

    /**
     * Loader started by loadDataForUser, kept so that cancelling the loading dialog can cancel it;
     * null until the first load.
     */
    private CCreationContentGetter mGetter;

    /**
     * Absolute paths of the images to upload, filled by getImages before anything else. Its size
     * goes into the title and sets the progress percentage.
     */
    private ArrayList<String> mListOfPicture;
    /**
     * Channel codes at the same index as listOfChannels; a null entry leaves currentChannelCode
     * null when that channel is selected.
     */
    private ArrayList<String> mListOfCode;

    /**
     * Ids to preselect on the next spinner rebuild. They come from the intent at start.
     * refreshList later overwrites them with the id returned when a channel or show is created,
     * with the current channel after a show delete, or with null after a channel delete.
     */
    protected String default_channel;
    protected String default_show;
    /**
     * Code of the selected or just-created channel, passed to DiffuseActivity as
     * diffuse_channelCode.
     */
    private String currentChannelCode;

    /**
     * Accepted image suffixes, in upper case with the leading dot, so getImages can compare them
     * with the upper-cased text from a name's last dot; for example photo.Jpeg yields .JPEG and
     * matches.
     */
    public ArrayList<String> extension;

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If inflating the layout runs out of memory, the shared memory cache is cleared and a
        // collection is requested before one retry; a second OutOfMemoryError is not caught.
        try
        {
            setContentView(R.layout.channel_creation);
        } catch (OutOfMemoryError e1)
        {
            DorvaDorApplication.cacheservice.clearMemoryCache();
            System.gc();
            setContentView(R.layout.channel_creation);
        }

        extension = new ArrayList<String>();
        extension.add(".PNG");
        extension.add(".BMP");
        extension.add(".JPG");
        extension.add(".JPEG");
        extension.add(".GIF");

        // Asks for the soft keyboard to be shown whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Starts the asynchronous device id lookup before any request URL is built; the result
        // lands in the static DEVICEID.
        obtainDeviceID();
        
        // For an anonymous account the dialog's button finishes the activity, and returning here
        // leaves the lists null and no button listeners set.
        if(DataGetter.getInstance().contains_anonymUser()){
        	showLSPDialog(ID_DIALOG_NO_CREDENTIAL);
        	return;
        }
        
        // These list objects are assigned only here. loadDataForUser clears them and hands the
        // same objects to CCreationContentGetter, and buildSpinnerChannels locks on
        // listOfChannels.
        listOfChannels = new ArrayList<Triple<String, String, Integer>>();
        listOfShows = new ArrayList<ArrayList<Couple<String, String>>>();
        mListOfPicture = new ArrayList<String>();
        mListOfCode = new ArrayList<String>();

        // On an unusable intent, getImages shows a dialog whose button finishes the activity, and
        // the list can stay empty.
        getImages(mListOfPicture);

        // With three pictures, the title is the first string, a space, 3, a space and then the
        // second string.
        setTitle(getString(R.string.chc_title_p1) + " " + mListOfPicture.size() + " " + getString(R.string.chc_title_p2));

        // Without the extra, default_channel stays null, so no channel id matches and position 0
        // is selected; default_show is forced to a non-null empty string.
        default_channel = getIntent().getStringExtra(DEFAULT_CHANNEL_ID);
        default_show = getIntent().getStringExtra(DEFAULT_SHOW_ID);
        if (default_show == null) default_show = "";
        mGetter = null;

        users_spinner = (Spinner)findViewById(R.id.chc_email);

        user_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        user_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        channels_spinner = (Spinner)findViewById(R.id.chc_channel);

        channel_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        channel_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        shows_spinner = (Spinner)findViewById(R.id.chc_show);

        show_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        show_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Opens the managed new-channel dialog built by dialog_new_channel.
        ImageButton addchannel = (ImageButton)findViewById(R.id.chc_img_add_channel);
        addchannel.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                showLSPDialog(ID_DIALOG_NEW_CHANNEL);
            }
        });

        ImageButton removechannel = (ImageButton)findViewById(R.id.chc_img_remove_channel);
        removechannel.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Asks for confirmation only when a channel is selected and the lists hold data;
                // otherwise the tap does nothing.
                if (!(channels_spinner == null || channels_spinner.getSelectedItem() == null || listOfChannels == null || listOfChannels.isEmpty())) showLSPDialog(ID_DIALOG_DELETE_CHANNEL);
            }
        });

        addchannel.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                showLSPDialog(ID_DIALOG_NEW_CHANNEL);
            }
        });

        ImageButton addshow = (ImageButton)findViewById(R.id.chc_img_add_show);
        addshow.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // The else belongs to the inner if. A selected channel with no matching entry in
                // listOfShows shows the cannot-add dialog, and no selection (position -1) does
                // nothing.
                if (channels_spinner.getSelectedItemPosition() >= 0) if (channels_spinner.getSelectedItemPosition() < listOfShows.size()) showLSPDialog(ID_DIALOG_NEW_SHOW);
                else
                    showLSPDialog(ID_DIALOG_CANT_ADD_SHOW);
            }
        });

        ImageButton removeShow = (ImageButton)findViewById(R.id.chc_img_remove_show);
        removeShow.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Confirmation is asked only when a show is selected and listOfShows is not empty;
                // deleteShow checks the positions again before sending.
                if (!(shows_spinner == null || shows_spinner.getSelectedItem() == null || listOfShows == null || listOfShows.isEmpty())) showLSPDialog(ID_DIALOG_FIELD_DELETE_SHOW);
            }
        });

        final ImageButton follow = (ImageButton)findViewById(R.id.chc_img_suivant);
        TextView follow_text = (TextView)findViewById(R.id.chc_suivant);

        // The text label passes its click on to the image button, so both run the same validation.
        follow_text.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                follow.performClick();
            }
        });
        // Touch feedback: the label gets a fixed highlight colour on press and turns transparent
        // on release. Returning false leaves the event unconsumed, so the click listener above
        // still fires.
        follow_text.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundColor(Color.rgb((new Float(255)).intValue(),
                                (new Float(165)).intValue(),
                                (new Float(0)).intValue()));
                else if (event.getAction() == MotionEvent.ACTION_UP) v.setBackgroundColor(Color.TRANSPARENT);
                return false;
            }
        });

        follow.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Checks run in order: account, then channel, then show. A missing channel or show
                // opens the matching creation dialog instead of an error, and only a full
                // selection starts uploadContent.
                if (users_spinner.getSelectedItem() == null) showLSPDialog(ID_DIALOG_NO_USER);
                else
                    if (channels_spinner.getSelectedItem() == null) showLSPDialog(ID_DIALOG_NEW_CHANNEL);
                    else
                        if (shows_spinner.getSelectedItem() == null) showLSPDialog(ID_DIALOG_NEW_SHOW);
                        else
                            uploadContent();
            }
        });

        final ImageButton back = (ImageButton)findViewById(R.id.chc_img_back);
        TextView back_text = (TextView)findViewById(R.id.chc_back);

        // Mirrors the next-step label: the text passes its click to the back button, which only
        // finishes the activity, and the touch listener below gives the same press highlight.
        back_text.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                back.performClick();
            }
        });

        back_text.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundColor(Color.rgb((new Float(255)).intValue(),
                                (new Float(165)).intValue(),
                                (new Float(0)).intValue()));
                else if (event.getAction() == MotionEvent.ACTION_UP) v.setBackgroundColor(Color.TRANSPARENT);
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                ChannelCreationActivity.this.finish();
            }
        });

        // On remplis la liste
        buildSpinnerEmail();

    }

    /**
     * Fill the user spinner with emails
     */
    private void buildSpinnerEmail()
    {
        // Only activated accounts are listed. Android spinners report their initial selection once
        // the adapter is set, so the listener below also performs the first load with the intent's
        // default ids.
        ArrayList<User> lUser = DataGetter.getInstance().getActivatedUser();
        if (lUser != null)
        {
            for (User user : lUser)
            {
                user_adapter.add(user.getEmail());
            }
            users_spinner.setAdapter(user_adapter);
            users_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                    // Every account change reloads channels and shows for that account, reusing
                    // the current default ids for preselection.
                    refreshList(default_channel, default_show);
                }

                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });
        }

        // Build.VERSION.SDK is the API level as a string. Below level 5, DiffuseActivity gets an
        // empty email array; otherwise DiffuseField.getaccount is called with this activity.
        if (Integer.parseInt(Build.VERSION.SDK) < 5) DiffuseActivity.tabemail = new String[] {};
        else
            DiffuseField.getaccount(ChannelCreationActivity.this);

    }

    /**
     * Fill the spinner channel
     */
    public synchronized void buildSpinnerChannels()
    {
        // Rebuilds each channel entry as its title plus a localized type label in parentheses. The
        // default position is the index of the last entry whose id equals default_channel; for
        // example, with ids A, B, C and default B it is 1.
        channel_adapter.clear();
        int default_channel_position = 0;

        // Locks the same list object that was handed to CCreationContentGetter, in addition to the
        // method's own lock on the activity.
        if (listOfChannels != null && listOfShows != null) synchronized (listOfChannels) {
            for (Triple<String, String, Integer> elem : listOfChannels)
            {
                String type = getString(R.string.channel_private);
                if (elem.getVal3() == PROTECTED_CHANNEL) type = getString(R.string.channel_personal);
                else
                    if (elem.getVal3() == PUBLIC_CHANNEL) type = getString(R.string.channel_public);

                channel_adapter.add(elem.getVal2() + " (" + type + ")");
                if (default_channel != null && elem.getVal1().equals(default_channel))
                {
                    default_channel_position = channel_adapter.getCount() - 1;
                }
            }
        }

        // With no channels, both spinners are hidden and the two placeholder texts are shown;
        // otherwise the reverse.
        if (listOfChannels != null)
        {
            if (listOfChannels.isEmpty())
            {
                channels_spinner.setVisibility(View.INVISIBLE);
                shows_spinner.setVisibility(View.INVISIBLE);
                findViewById(R.id.text_none_channel).setVisibility(View.VISIBLE);
                findViewById(R.id.text_none_show).setVisibility(View.VISIBLE);
            }
            else
            {
                channels_spinner.setVisibility(View.VISIBLE);
                shows_spinner.setVisibility(View.VISIBLE);
                findViewById(R.id.text_none_channel).setVisibility(View.INVISIBLE);
                findViewById(R.id.text_none_show).setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            channels_spinner.setVisibility(View.INVISIBLE);
            shows_spinner.setVisibility(View.INVISIBLE);
            findViewById(R.id.text_none_channel).setVisibility(View.VISIBLE);
            findViewById(R.id.text_none_show).setVisibility(View.VISIBLE);
        }

        channels_spinner.setAdapter(channel_adapter);
        // A selection is set only when channels exist, and any computed index outside 0 to size-1
        // falls back to 0.
        if (!listOfChannels.isEmpty())
        {
            if (default_channel_position >= listOfChannels.size() || default_channel_position < 0) default_channel_position = 0;
          
            channels_spinner.setSelection(default_channel_position);
        }

        // Each channel selection sets the diffuse checkbox (off for protected, on for every other
        // type). It then stores the channel's code, applies the one-time forced check that follows
        // a channel creation, and refills the show spinner.
        channels_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                CheckBox check_diff = (CheckBox)findViewById(R.id.chc_check_opt_diff);

                if (listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal3().intValue() == PROTECTED_CHANNEL) check_diff.setChecked(false);
                else
                    check_diff.setChecked(true);

                // mListOfCode is read at the same position as listOfChannels, so both lists have
                // to be filled in step.
                String code = mListOfCode.get(channels_spinner.getSelectedItemPosition());
                if (code != null) currentChannelCode = code;
                else
                    currentChannelCode = null;

                // The forced check runs after the type rule, so it wins for the first selection
                // after a creation.
                if (show_option_diffuse)
                {
                    check_diff.setChecked(true);
                    show_option_diffuse = false;
                }

                buildSpinnerShows();
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

    }

    /**
     * Fill the spinner show with the shows of the selected channel
     */
    private void buildSpinnerShows()
    {
        // Fills the show spinner from the inner list at the selected channel position. The default
        // position is the last show whose id equals default_show; for example, shows X and Y with
        // default Y give 1.
        show_adapter.clear();
        int default_show_position = 0;
        for (Couple<String, String> show : this.listOfShows.get(channels_spinner.getSelectedItemPosition()))
        {
            show_adapter.add(show.getVal2());
            if (this.default_show != null && show.getVal1().equals(default_show))
    			{
    				default_show_position = show_adapter.getCount() - 1;
    			}
        }
        
        shows_spinner.setAdapter(show_adapter);
        // setSelection runs only when the channel has shows; an empty adapter leaves nothing
        // selected.
        if (!this.listOfShows.get(channels_spinner.getSelectedItemPosition()).isEmpty())
        {
        	if(default_show_position >= this.listOfShows.get(channels_spinner.getSelectedItemPosition()).size() || 
        			default_show_position < 0){
        		default_show_position = 0;
        	}
        	shows_spinner.setSelection(default_show_position);
        }
        
        // An empty show list hides the spinner and shows the placeholder text.
        if (listOfShows != null && listOfShows.get(channels_spinner.getSelectedItemPosition()) != null)
        {
            if (listOfShows.get(channels_spinner.getSelectedItemPosition()).isEmpty())
            {
                shows_spinner.setVisibility(View.INVISIBLE);
                findViewById(R.id.text_none_show).setVisibility(View.VISIBLE);
            }
            else
            {
                shows_spinner.setVisibility(View.VISIBLE);
                findViewById(R.id.text_none_show).setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            shows_spinner.setVisibility(View.INVISIBLE);
            findViewById(R.id.text_none_show).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the channels and shows of the given user
     * 
     * @param email
     * @param auth_string
     */
    private void loadDataForUser(String email, String auth_string)
    {


        // When online, the shared lists and both adapters are emptied before the new load, so no
        // entries of a previously selected account remain. When offline, only the no-internet
        // dialog appears and the old data is kept.
        if (DorvaDorApplication.isOnline(this))
        {
        	// If the id is still missing, another lookup is started, but this request is built at
        	// once with the current value.
        	if(DEVICEID == null) obtainDeviceID();
            listOfChannels.clear();
            listOfShows.clear();
            mListOfCode.clear();
            channel_adapter.clear();
            show_adapter.clear();

            try
            {
                // The email, auth string and device name are URL-encoded; the device id is
                // appended as it is.
                String theurl = LSPServerURL.HTTP_REQUEST_GET_OWN_CHANNELS + "directorEmail=" + URLEncoder.encode(email, "utf-8") + "&directorId=" + URLEncoder.encode(auth_string, "utf-8") + "&deviceId=" + DEVICEID + "&name=" + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");

                // The getter receives the URL, the three shared lists and the device id. mGetter
                // keeps the reference so the loading dialog can cancel it.
                mGetter = new CCreationContentGetter(this, theurl, listOfChannels, listOfShows, mListOfCode, DEVICEID);
                mGetter.execute();

            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            showLSPDialog(ID_DIALOG_NO_INTERNET);
        }
    }

    /**
     * Ten ids become one-button LSPDialogManager dialogs. Three of them (no credential, wrong file
     * manager and cannot copy) finish the activity from their button, and the rest only close. Any
     * other id goes to the managed showDialog.
     */
    private void showLSPDialog(int Dialog_ID)
    {
        switch (Dialog_ID)
        {
            case ID_DIALOG_FIELD_SHOW_EMPTY:
            {
                LSPDialogManager.simpleDialog(this, R.string.info_dialog_create_show, R.string.info_dialog_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                    }

                });
            }
                break;
            case ID_DIALOG_NO_CREDENTIAL:
            	
            	LSPDialogManager.simpleDialog(this, R.string.channel_no_credential, R.string.channel_no_credential_ok, new DialogInterface.OnClickListener() {
            		
            		@Override
            		public void onClick(DialogInterface dialog, int which){
            			ChannelCreationActivity.this.finish();
            		}
            		});
            	
                break;
            case ID_DIALOG_NO_SHOW:
            {
                LSPDialogManager.simpleDialog(this, R.string.chc_no_show_message, R.string.chc_no_show_message_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
            }
                break;
            case ID_DIALOG_NO_CHANNEL:
            {
                LSPDialogManager.simpleDialog(this, R.string.chc_no_channel_message, R.string.chc_no_channel_message_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
            }
                break;
            case ID_DIALOG_NO_USER:
            {
                LSPDialogManager.simpleDialog(this, R.string.chc_no_user_message, R.string.chc_no_user_message_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
            }
                break;
            case ID_DIALOG_FIELD_CHANNEL_EMPTY:
            {
                LSPDialogManager.simpleDialog(this, R.string.info_dialog_create_channel, R.string.info_dialog_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                    }

                });
            }
                break;
            case ID_DIALOG_NO_INTERNET:
            {
                LSPDialogManager.simpleDialog(this, R.string.info_dialog_noIntenert, R.string.info_dialog_noIntenert_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                    }

                });
            }
                break;
            case ID_DIALOG_CANT_ADD_SHOW:
            {
                LSPDialogManager.simpleDialog(this, R.string.chc_cant_add_show_message, R.string.chc_cant_add_show_message_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
            }
                break;
            case ID_DIALOG_WRONG_FILE_MANAGER:
            {
                LSPDialogManager.simpleDialog(this, R.string.chc_file_manager_bad, R.string.chc_file_manager_bad_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        ChannelCreationActivity.this.finish();
                    }

                });
            }
                break;
            case ID_DIALOG_CANT_COPY_FILE:
            {
                LSPDialogManager.simpleDialog(this, R.string.channelcreation_cant_copy, R.string.channelcreation_cant_copy_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        ChannelCreationActivity.this.finish();
                    }

                });
            }
                break;
            default:
            {
                // showDialog is skipped once the activity is finishing.
                if (!this.isFinishing()) showDialog(Dialog_ID);
            }
                break;

        }
    }

    /**
     * Creates the dialog for the given id
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {

        // Builds a managed dialog the first time its id is requested, and Android keeps it until
        // removeDialog is called; an id without a case returns null.
        Dialog dialog_req = null;
        switch (id)
        {
            case ID_DIALOG_DELETE_CHANNEL:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.chc_delete_channel_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.chc_delete_channel_message_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The confirmation closes before deleteChannel starts its request thread.
                        if (dialog != null) dialog.cancel();
                        deleteChannel();
                    }
                });
                // The negative button only cancels, so the cached confirmation is reused on the
                // next delete.
                builder.setNegativeButton(R.string.chc_delete_channel_message_nok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                dialog_req = builder.create();
                break;
            }

            case ID_DIALOG_NEW_CHANNEL:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // dialog_new_channel later calls setCancelable(true) on this same builder, so the
                // final dialog can be cancelled; the new-show case below works the same way.
                builder.setCancelable(false);
                dialog_req = dialog_new_channel(builder);
            }
                break;
            case ID_DIALOG_NEW_SHOW:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                dialog_req = dialog_new_show(builder);
            }
                break;
            case ID_DIALOG_FIELD_DELETE_SHOW:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.chc_delete_show_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.chc_delete_show_message_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (dialog != null) dialog.cancel();
                        deleteShow();
                    }
                });
                builder.setNegativeButton(R.string.chc_delete_show_message_nok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                dialog_req = builder.create();
            }
                break;
            case ID_DIALOG_PROGRESS_BAR:
            {
                // Loading dialog: cancelling it cancels the content getter, if one exists, and
                // finishes the activity.
                mProgressDialog = new ProgressDialog(ChannelCreationActivity.this);
                mProgressDialog.setMessage(getString(R.string.chc_progress_message));
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog)
                    {
                        if (mGetter != null) mGetter.cancel(true);
                        if (dialog != null) dialog.cancel();
                        ChannelCreationActivity.this.finish();
                    }
                });
                dialog_req = mProgressDialog;
            }
                break;
            case ID_DIALOG_PROGRESS_UPLOAD:
            {
                // Upload dialog with a horizontal bar from 0 to 100. Cancelling it, directly or
                // through the extra button, clears upload_pictures so the loop stops before its
                // next picture. It then calls cancelProgressDialog, which removes the loading
                // dialog id rather than this one.
                mProgressDialog = new ProgressDialog(ChannelCreationActivity.this);
                mProgressDialog.setMessage(getString(R.string.chc_progress_message));
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog)
                    {
                        upload_pictures = false;
                        cancelProgressDialog();
                    }
                });
                mProgressDialog.setButton(getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (mProgressDialog != null) mProgressDialog.cancel();
                    }
                });

                dialog_req = mProgressDialog;
            }
                break;
        }
        return dialog_req;
    }

    /**
     * Creation de dialog pour le nouveau show
     * 
     * @param builder
     *        builder
     * 
     * @return dialog
     */
    private Dialog dialog_new_show(AlertDialog.Builder builder)
    {
        // Builds the new-show dialog. On OK the managed dialog is removed first, so the next
        // opening starts with an empty field. An empty name shows an info dialog and being offline
        // does nothing. Otherwise a worker thread creates the show and uses the trimmed reply as
        // the show id to preselect.
        builder.setTitle(R.string.show_title_new);
        final View core_message = getLayoutInflater().inflate(R.layout.dialog_new_show, null);
        builder.setCancelable(true);
        builder.setView(core_message);

        builder.setPositiveButton(R.string.shownew_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                ChannelCreationActivity.this.removeDialog(ID_DIALOG_NEW_SHOW);

                if (((EditText)core_message.findViewById(R.id.show_new_showname)).getText().length() <= 0) showLSPDialog(ID_DIALOG_FIELD_SHOW_EMPTY);
                else
                {
                    if (DorvaDorApplication.isOnline(ChannelCreationActivity.this))
                    {
                        String theurl = null;

                        // The channel id is read on the UI thread from the selected channel
                        // position before the worker starts.
                        final String channelid = listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal1();
                        try
                        {
                            String directoremail = users_spinner.getSelectedItem().toString();
                            String directorid = DataGetter.getInstance().getUser(directoremail).getAuth_string();
                            String showname = ((EditText)core_message.findViewById(R.id.show_new_showname)).getText().toString();

                            // Every parameter is URL-encoded, and showIconUrl carries a fixed link
                            // constant.
                            theurl = LSPServerURL.HTTP_REQUEST_CREATE_OR_UPDATE_SHOW + "directorId=" + URLEncoder.encode(directorid, "utf-8") + "&deviceId=" + URLEncoder.encode(DEVICEID, "utf-8") + "&channelId=" + URLEncoder.encode(channelid, "utf-8") + "&showTitle=" + URLEncoder.encode(showname, "utf-8") + "&showIconUrl=" + URLEncoder.encode(LSPServerURL.URL_LIFESHOW_LINK, "utf-8") + "&name=" + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");

                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                        // theurl stays null only if an encoding failed, and in that case no
                        // request is sent.
                        final String theurl2 = theurl;
                        if (theurl2 != null)
                        {
                            Thread t = new Thread(new Runnable() {
                                public void run()
                                {
                                    // Looper.prepare gives this worker a message queue, which
                                    // Android needs before a Handler or dialog can be created on
                                    // the thread; getConnectionResponse can show a dialog from
                                    // here.
                                    Looper.prepare();
                                    default_channel = channelid;

                                    // The server's trimmed reply is taken as the new show id. If
                                    // the request fails, getConnectionResponse returns an empty
                                    // string, which then serves as the id to match.
                                    default_show = getConnectionResponse(theurl2);

                                    runOnUiThread(new Runnable() {
                                        public void run()
                                        {
                                            // refreshList touches views and adapters, so it is
                                            // posted to the UI thread.
                                            refreshList(default_channel, default_show);
                                        }
                                    });
                                }
                            });
                            t.start();
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.shownew_nok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                if (dialog != null) dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Creation de dialog pour le nouveau channel
     * 
     * @param builder
     *        param
     * 
     * @return dialog
     */
    private Dialog dialog_new_channel(AlertDialog.Builder builder)
    {
        // Builds the new-channel dialog. OK removes the managed dialog, then needs a name or a
        // description, a connection and a selected account. The worker takes the trimmed reply as
        // the new channel id and reloads with that channel preselected.
        builder.setTitle(R.string.channel_title_new);
        final View core_message = getLayoutInflater().inflate(R.layout.dialog_new_channel, null);
        builder.setCancelable(true);
        builder.setView(core_message);

        // create a listener to handle the 'ok' button
        builder.setPositiveButton(R.string.chanew_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                ChannelCreationActivity.this.removeDialog(ID_DIALOG_NEW_CHANNEL);

                // The error appears only when both name and description are empty; for example, an
                // empty name with a description is accepted and sends an empty title.
                if (((EditText)core_message.findViewById(R.id.chanew_channelname)).getText().length() <= 0 && ((EditText)core_message.findViewById(R.id.chanew_channeldescr)).getText().length() <= 0) showLSPDialog(ID_DIALOG_FIELD_CHANNEL_EMPTY);
                else
                {
                    // When offline or with no account selected, OK closes the dialog without any
                    // message.
                    if (DorvaDorApplication.isOnline(ChannelCreationActivity.this) && users_spinner != null && users_spinner.getSelectedItem() != null)
                    {
                        // create channel on serveur
                        String directoremail = users_spinner.getSelectedItem().toString();
                        String directorid = DataGetter.getInstance().getUser(directoremail).getAuth_string();

                        String channeltitle = ((EditText)core_message.findViewById(R.id.chanew_channelname)).getText().toString();
                        // The selected position of the type spinner indexes this array directly,
                        // so channeltype_real_values must list its values in the same order as the
                        // spinner's entries.
                        String[] sa = getResources().getStringArray(R.array.channeltype_real_values);
                        String type = sa[((Spinner)core_message.findViewById(R.id.chanew_schanneltype)).getSelectedItemPosition()];
                        String description = ((EditText)core_message.findViewById(R.id.chanew_channeldescr)).getText().toString();

                        String code = ((EditText)core_message.findViewById(R.id.chc_code)).getText().toString();

                        // currentChannelCode changes here, before the server answers. The next
                        // channel selection replaces it with the stored code of that channel.
                        if (code != null && code.length() > 0) currentChannelCode = code;
                        else
                            currentChannelCode = null;

                        String theurl = "";
                        try
                        {

                            String u = LSPServerURL.HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL + "directorEmail=" + URLEncoder.encode(directoremail, "utf-8") + "&directorId=" + URLEncoder.encode(directorid, "utf-8") + "&deviceId=" + URLEncoder.encode(DEVICEID, "utf-8") + "&channelTitle=" + URLEncoder.encode(channeltitle, "utf-8") + "&channelType=" + URLEncoder.encode(type, "utf-8") + "&channelDescription=" + URLEncoder.encode(description, "utf-8") + "&name=" + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");

                            // The channel code parameter is appended only when a code was typed.
                            if (currentChannelCode != null) u += "&channelCode=" + URLEncoder.encode(code, "utf-8");

                            theurl = u;

                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                        final String theurl2 = theurl;
                        if (theurl2 != null)
                        {
                            Thread t = new Thread(new Runnable() {
                                public void run()
                                {
                                    // Same worker pattern as show creation: prepare a Looper, run
                                    // a blocking request, then post the UI work with
                                    // runOnUiThread.
                                    Looper.prepare();
                                    // once saved, refresh the list
                                    default_channel = getConnectionResponse(theurl2);

                                    runOnUiThread(new Runnable() {
                                        public void run()
                                        {
                                            // No show id is given, so the show spinner falls back
                                            // to its first entry.
                                            refreshList(default_channel, null);

                                            // Set after the reload starts, so the channel
                                            // selection that follows the load keeps the diffuse
                                            // box checked; the box is also checked straight away.
                                            show_option_diffuse = true;

                                            CheckBox check_diff = (CheckBox)findViewById(R.id.chc_check_opt_diff);
                                            check_diff.setChecked(true);
                                        }
                                    });
                                }
                            });
                            t.start();
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.chanew_nok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                if (dialog != null) dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Affiche la dialogBar de chargement
     */
    public void displayProgressDialog()
    {
        showLSPDialog(ID_DIALOG_PROGRESS_BAR);
    }

    /**
     * Cache la dialog bar
     */
    public void cancelProgressDialog()
    {
        removeDialog(ID_DIALOG_PROGRESS_BAR);
    }

    /**
     * 
     * @param chan_ID
     * @param show_ID
     */
    private void refreshList(String chan_ID, String show_ID)
    {
        // Stores the ids to preselect, empties the channel adapter and reloads the selected
        // account's data. Any exception, such as no selected account or an unknown email, is
        // swallowed and leaves the channel spinner empty.
        default_channel = chan_ID;
        default_show = show_ID;

        channel_adapter.clear();

        try
        {
            String email = user_adapter.getItem(users_spinner.getSelectedItemPosition());
            User temp = DataGetter.getInstance().getUser(email);
            loadDataForUser(email, temp.getAuth_string());
        } catch (Exception e)
        {
        }
    }

    /**
     * Shows the upload dialog and runs the whole upload on a worker thread. Each picture is copied
     * into the selected show's folder and sent with sendPictureToServer, and the bar advances once
     * per picture. Afterwards, an unchecked diffuse box finishes the activity. With the box
     * checked and the loop not stopped, a protected channel finishes, a public one opens an email
     * share chooser, and any other type opens DiffuseActivity.
     */
    @SuppressWarnings("deprecation")
    private void uploadContent()
    {
    	
        showLSPDialog(ID_DIALOG_PROGRESS_UPLOAD);
        
        Thread t = new Thread(new Runnable() {

            public void run()
            {
                Looper.prepare();

                // Reset on each run because the static flag can still be false from an earlier
                // cancelled upload.
                upload_pictures = true;

                /* upload : */
                int progress = 0;
                if (mProgressDialog != null) mProgressDialog.setProgress(0);
                int index = 0;
                for (String url_picture : mListOfPicture)
                {
                    // index counts from 1. index == 1 marks the first picture, the only one that
                    // may clear existing pictures, and index == size marks the last, the only one
                    // that asks the server to notify; with a single picture both hold.
                    index++;

                    if (!upload_pictures) break;

                    Log.i("ccreation", "begin upload :" + url_picture);

                    // The selected show's id names the destination folder under the shows
                    // directory.
                    String showID = listOfShows.get(channels_spinner.getSelectedItemPosition()).get(shows_spinner.getSelectedItemPosition()).getVal1();

                    // copyPicture returns the new file name or null. Null stops the loop and
                    // clears the flag. Then, on the UI thread, it removes the loading dialog id
                    // and shows the cannot-copy dialog, whose button finishes the activity.
                    String filename = copyPicture(url_picture, showID);
                    if (filename == null)
                    {
                        upload_pictures = false;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {

                                cancelProgressDialog();
                                showLSPDialog(ID_DIALOG_CANT_COPY_FILE);
                            }
                        });
                        break;
                    }
                    else
                        sendPictureToServer(filename, index == mListOfPicture.size(), index == 1);

                    progress++;
                    // Integer percentage of pictures handled; with three pictures the bar goes 33,
                    // 66, 100.
                    if (mProgressDialog != null) mProgressDialog.setProgress((progress * 100) / mListOfPicture.size());
                }

                /* close upload */
                if (mProgressDialog != null) removeDialog(ID_DIALOG_PROGRESS_UPLOAD);

                CheckBox check_diff = (CheckBox)findViewById(R.id.chc_check_opt_diff);

                // An unchecked diffuse box ends the activity. A checked box leads to the
                // channel-type step only when the loop was not stopped.
                if (!check_diff.isChecked()) ChannelCreationActivity.this.finish();
                else
                {
                    if (upload_pictures)
                    {
                        // A protected channel only finishes the activity.
                        if (listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal3().intValue() == PROTECTED_CHANNEL) ChannelCreationActivity.this.finish();
                        else
                            if (listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal3().intValue() == PUBLIC_CHANNEL)
                            {
                                try
                                {
                                    User user = DataGetter.getInstance().getUser(user_adapter.getItem(users_spinner.getSelectedItemPosition()));
                                    // A public channel opens a plain-text share chooser whose
                                    // subject and body carry the channel title, the channel id and
                                    // the account email; the activity finishes once the chooser
                                    // starts.
                                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    // EXTRA_EMAIL holds a single empty address, so the recipient
                                    // is left to the mail app.
                                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
                                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.ccreation_share_public_title) + " " + listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal2());
                                    String text = getString(R.string.ccreation_share_public_body_p1) + " " + listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal2() + " " + getString(R.string.ccreation_share_public_body_p2) + "\n\n" + getString(R.string.ccreation_share_public_body_p3) + listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal1() + " " + getString(R.string.ccreation_share_public_body_p4) + "." + " \n\n" + user.getEmail();
                                    i.putExtra(android.content.Intent.EXTRA_TEXT, text);

                                    startActivity(Intent.createChooser(i, "Send mail..."));
                                    ChannelCreationActivity.this.finish();
                                } catch (ActivityNotFoundException ex)
                                {
                                    // If no app can handle the intent, the error is logged and the
                                    // activity stays open.
                                    Log.e("ChannelCreationActivity", "error on share : " + ex);
                                } catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                                if (check_diff.isChecked())
                                {
                                    // Every other type code opens DiffuseActivity. The extras
                                    // carry the auth string (empty if the account lookup fails),
                                    // the channel code and the channel id.
                                    Intent diffuser = new Intent(ChannelCreationActivity.this, DiffuseActivity.class);
                                    String auth_string = "";
                                    try
                                    {
                                        User user = DataGetter.getInstance().getUser(user_adapter.getItem(users_spinner.getSelectedItemPosition()));
                                        auth_string = user.getAuth_string();
                                    } catch (Exception e)
                                    {
                                    }

                                    diffuser.putExtra("diffuse_auhtstring", auth_string);
                                    diffuser.putExtra("diffuse_channelCode", currentChannelCode);
                                    diffuser.putExtra("diffuse_channelID", listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal1());

                                    ChannelCreationActivity.this.startActivity(diffuser);
                                    ChannelCreationActivity.this.finish();

                                }
                            }
                    }

                    // Ends this thread's message loop so the thread can finish. This is reached
                    // only when the diffuse box is checked.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        });
        t.start();
    }

    /**
     * 
     * upload the picture
     * 
     */

    private void sendPictureToServer(String picture_name, boolean sendNotif, boolean canRemove)
    {
    	// Builds and sends the add-picture request for one copied file. removeExistingPictures is
    	// yes only for the first picture while the show checkbox is ticked. Title and description
    	// both take the description field, and notify is true only for the last picture.
    	if(DEVICEID == null) obtainDeviceID();
    	String auth_string = "";
        try
        {
            // An unknown or unselected account leaves auth_string empty instead of stopping the
            // upload.
            User user = DataGetter.getInstance().getUser(user_adapter.getItem(users_spinner.getSelectedItemPosition()));
            auth_string = user.getAuth_string();

        } catch (Exception e)
        {
        }

        CheckBox check_show = (CheckBox)findViewById(R.id.chc_check_show);
        String checked = "no";
        if (check_show.isChecked() && canRemove) checked = "yes";

        TextView description = (TextView)findViewById(R.id.chc_description);

        String showID = "";
        // The show id is taken only when both spinner positions are within the lists; otherwise it
        // stays empty.
        if (channels_spinner.getSelectedItemPosition() >= 0 && channels_spinner.getSelectedItemPosition() < listOfShows.size() && shows_spinner.getSelectedItemPosition() >= 0 && shows_spinner.getSelectedItemPosition() < listOfShows.get(channels_spinner.getSelectedItemPosition()).size()) showID = listOfShows.get(channels_spinner.getSelectedItemPosition()).get(shows_spinner.getSelectedItemPosition()).getVal1();

        String lspp_url = "lspp://" + DEVICEID + "/" + showID + "/" + picture_name;

        try
        {
            String theurl = LSPServerURL.HTTP_REQUEST_ADD_PICTURE_IN_CHANNEL + "directorId=" + URLEncoder.encode(auth_string, "utf-8") + "&deviceId=" + URLEncoder.encode(DEVICEID, "utf-8") + "&channelId=" + URLEncoder.encode(listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal1(), "utf-8") + "&showId=" + URLEncoder.encode(showID, "utf-8") + "&removeExistingPictures=" + URLEncoder.encode(checked, "utf-8") + "&pictureTitle=" + URLEncoder.encode(description.getText().toString(), "utf-8") + "&pictureDescription=" + URLEncoder.encode(description.getText().toString(), "utf-8") + "&pictureLink=" + URLEncoder.encode("http://www.mediaportal.example", "utf-8") + "&pictureStandardUrl=" + URLEncoder.encode(lspp_url, "utf-8") + "&pictureDate=" + URLEncoder.encode("0", "utf-8") + "&pictureThumbnailUrl=" + URLEncoder.encode(LSPServerURL.URL_LIFESHOW_LINK, "utf-8") + "&notify=" + URLEncoder.encode(Boolean.toString(sendNotif), "utf-8") + "&name=" + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");

            final String theurl2 = theurl;
            if (theurl2 != null)
            {
                // Each request runs on its own thread and only its reply is logged. uploadContent
                // moves to the next picture without waiting, and a failed request does not stop
                // the loop.
                Thread t = new Thread(new Runnable() {
                    public void run()
                    {
                        Looper.prepare();
                        String re = uploadPicture(theurl2);
                        Log.e("ccreation", " mess : " + re);
                    }
                });
                t.start();
            }

        } catch (UnsupportedEncodingException e)
        {
        }
    }

    /**
     * Sends the upload request to the server
     * 
     * @param request
     * @return the server response
     */
    private String uploadPicture(String request)
    {
        // Returns getConnectionResponse's trimmed reply, or an empty string when offline or after
        // an error.
        return getConnectionResponse(request);

    }

    /**
     * get images path
     * 
     * @param pathimage
     */
    private void getImages(ArrayList<String> pathimage)
    {

    	 // Turns the intent's streams into image paths, inserting each at index 0, so the list
    	 // ends in reverse order of discovery. A SEND_MULTIPLE intent supplies a list of URIs and
    	 // any other action a single EXTRA_STREAM. Missing extras throw, which shows the
    	 // wrong-file-manager dialog and returns.
    	 if(DEVICEID == null) obtainDeviceID();
        Cursor myCursor = null;
        Uri myUri = null;
        String filePath = null;

        ArrayList<Uri> list_of_uri;

        try
        {
            if ("android.intent.action.SEND_MULTIPLE".equals(getIntent().getAction())) list_of_uri = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            else
            {
                Uri uri = (Uri)getIntent().getExtras().get(Intent.EXTRA_STREAM);
                list_of_uri = new ArrayList<Uri>();
                list_of_uri.add(uri);
            }
        } catch (Exception e)
        {
            showLSPDialog(ID_DIALOG_WRONG_FILE_MANAGER);
            return;
        }

        for (Uri uri : list_of_uri)
        {
            myUri = uri;
            // A null URI, a missing content resolver or a failed query each lead to a null cursor,
            // which shows the wrong-file-manager dialog and moves on to the next URI.
            if (myUri != null) try
            {
                if (this.getContentResolver() != null) myCursor = this.getContentResolver().query(myUri, null, null, null, null);
                else
                    myCursor = null;

            } catch (Exception e)
            {
                myCursor = null;
            }
            else
                myCursor = null;

            if (myCursor == null)
            {
                showLSPDialog(ID_DIALOG_WRONG_FILE_MANAGER);
                continue;
            }

            try
            {
                // The path comes from the DATA column of the first row. A read error shows the
                // dialog and ends the loop, and the cursor is closed either way.
                if (myCursor.moveToFirst()) filePath = myCursor.getString(myCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            } catch (Exception e)
            {
                showLSPDialog(ID_DIALOG_WRONG_FILE_MANAGER);
                break;
            } finally
            {
                myCursor.close();
            }

            if (filePath != null)
            {
                File temp = new File(filePath);
                // File.list() returns null for anything that is not a directory. A plain file is
                // therefore checked by its own suffix, and a directory adds every entry with an
                // accepted suffix.
                String[] list = temp.list();

                if (list == null)
                {
                    // For example, /sdcard/DCIM/a.jpeg gives .JPEG and is added; a name without a
                    // dot is skipped.
                    if (filePath.lastIndexOf(".") >= 0 && extension.contains(filePath.toUpperCase().substring(filePath.lastIndexOf(".")))) pathimage.add(0, filePath);
                    continue;
                }

                for (int i = 0; i < list.length; i++)
                {
                    if (list[i].indexOf(".") >= 0 && extension.contains(list[i].toUpperCase().substring(list[i].lastIndexOf(".")))) pathimage.add(0, new File(temp, list[i]).getPath());
                }
            }
        }
    }

    /**
     * Copy picture in phone
     * 
     * @param pathsource
     * @param folder_destination_name
     */
    private String copyPicture(String pathsource, String folder_destination_name)
    {
        // Copies one image into the show's folder on external storage under a random UUID name and
        // returns that name, or null after any failure. Small files keep their bytes and suffix;
        // larger ones are decoded, scaled and saved as a JPEG under the .jpg name.
        File temp = null;
        UUID id = null;
        String filename = null;

        try
        {
            temp = new File(pathsource);
            // The random UUID gives each copy its own name inside the show folder.
            id = UUID.randomUUID();
            filename = id.toString() + ".jpg";
            // createShowFolder is called for the destination folder before either branch writes
            // into it.
            DorvaDorApplication.createShowFolder(folder_destination_name,false); 
        } catch (Exception e)
        {
            Log.e("ChannelCration", "error in copy : " + e);
            filename = null;
        }

        // A source that does not exist has length 0, so it takes this branch and fails with
        // FileNotFoundException, returning null.
        if (temp != null && id != null && temp.length() <= MAX_NB_BYTES) try
        {
            // copy the file on phone
            filename = id.toString() + pathsource.substring(pathsource.lastIndexOf("."));

            // The copy keeps the source suffix from its last dot; for example, /sdcard/a.png
            // becomes the UUID followed by .png.
            File source = new File(pathsource);

            File sdcard = Environment.getExternalStorageDirectory();
            // destination path and name of the file
            File full_dest = new File(sdcard + "/DorvaDor/shows/" + folder_destination_name + "/" + filename);

            FileChannel src = null;
            FileChannel dst = null;
            try
            {
                src = new FileInputStream(source).getChannel();
                dst = new FileOutputStream(full_dest).getChannel();
                // transferFrom copies the whole source size starting at position 0. The nested
                // finally closes the source and then the destination, even if closing the source
                // throws.
                dst.transferFrom(src, 0, src.size()); // copie du fichier
            } finally
            {
                // close
                try
                {
                    if (src != null) src.close();
                } finally
                {
                    if (dst != null) dst.close();
                }
            }
        } catch (FileNotFoundException fne)
        {
            Log.e("ChannelCration", "error in copy fne : " + fne);
            filename = null;
        } catch (IOException io)
        {
            Log.e("ChannelCration", "error in copy io : " + io);
            filename = null;
        } catch (Exception e)
        {
            Log.e("ChannelCration", "error in copy e : " + e);
            filename = null;
        }
        else
            try
            {
                // decodeFile returns null for anything it cannot decode, and that gives a null
                // name.
                final Bitmap bmp = BitmapFactory.decodeFile(pathsource);
                if (bmp == null) filename = null;
                else
                {

                    // Output is forced to exactly 800x600, or 600x800 when the image is taller
                    // than wide, without keeping the aspect ratio. For example, 4000x3000 becomes
                    // 800x600, 1080x1920 becomes 600x800 and a square image becomes 800x600.
                    int width = 800;
                    int height = 600;
                    if (bmp.getWidth() < bmp.getHeight())
                    {
                        width = 600;
                        height = 800;
                    }
                    final Bitmap bmpcompress = Bitmap.createScaledBitmap(bmp, width, height, true);
                    try
                    {
                        String path = Environment.getExternalStorageDirectory().toString();
                        OutputStream fOut = null;
                        File file = new File(path + "/DorvaDor/shows" + "/" + folder_destination_name + "/" + filename);
                        fOut = new FileOutputStream(file);
                        try
                        {
                            // JPEG at quality 80. The stream is flushed, then closed in finally
                            // even if compression fails.
                            bmpcompress.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                            fOut.flush();
                        } finally
                        {
                            fOut.close();
                        }

                        // Both bitmaps are recycled after the file is written, releasing their
                        // pixel memory before the next picture is decoded.
                        if (bmp != null) bmp.recycle();
                        System.gc();
                        if (bmpcompress != null) bmpcompress.recycle();
                        System.gc();
                    } catch (FileNotFoundException fne)
                    {
                        Log.e("ChannelCration", "error in copy elsefne : " + fne);
                        filename = null;
                    } catch (IOException io)
                    {
                        Log.e("ChannelCration", "error in copy elseio : " + io);
                        filename = null;
                    } catch (NullPointerException npe)
                    {
                        Log.e("ChannelCration", "error in copy null : " + npe);
                        filename = null;
                    } catch (Exception e)
                    {
                        Log.e("ChannelCration", "error in copy elsee : " + e);
                        filename = null;
                    }
                }
            } catch (OutOfMemoryError e1)
            {
                // An OutOfMemoryError while decoding or scaling clears the shared memory cache and
                // returns null, which uploadContent reports as a copy failure.
                DorvaDorApplication.cacheservice.clearMemoryCache();
                System.gc();
                filename = null;
            }

        return filename;
    }

    /**
     * Get the connexion response from the specified url
     * 
     * @param url
     */
    private String getConnectionResponse(String url)
    {
        // Performs a blocking request on the calling thread and returns the body trimmed. Offline,
        // or after any exception, it returns an empty string; a malformed URL or an unknown host
        // also shows the no-internet dialog from the calling thread.
        URL myFileUrl = null;
        HttpURLConnection conn = null;
        String myString = "";

        // try connexion
        if (DorvaDorApplication.isOnline(ChannelCreationActivity.this))
        {
            // we initialize the HttpUrlConnexion
            try
            {
                myFileUrl = new URL(url);
                conn = (HttpURLConnection)myFileUrl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();

                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder baf = new StringBuilder();
                String current;
                // readLine strips line endings, so lines are joined without separators; for
                // example, lines ab and cd give abcd.
                while ((current = r.readLine()) != null)
                {
                    baf.append(current);
                }

                myString = baf.toString();
                myString = myString.trim();

                baf.setLength(0); // clear
                baf = new StringBuilder();

                is.close();
                r.close();

            } catch (MalformedURLException e)
            {
                e.printStackTrace();
                showLSPDialog(ID_DIALOG_NO_INTERNET);
            } catch (UnknownHostException e)
            {
                e.printStackTrace();
                showLSPDialog(ID_DIALOG_NO_INTERNET);
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // The connection is released whether the read succeeded or not.
                if (conn != null) conn.disconnect();
            }
        }

        return myString;
    }

    /**
     * delete selected channel
     */
    private void deleteChannel()
    {
        // Needs a connection and a valid account position. Sends a channel update with
        // deleteChannel=true for the selected channel's id and title on a worker thread, then
        // reloads with no preselected ids, so the first remaining channel is selected.
        if (DorvaDorApplication.isOnline(ChannelCreationActivity.this) && users_spinner.getSelectedItemPosition() < user_adapter.getCount())
        {
            // The channel adapter is emptied at once, before the server answers.
            channel_adapter.clear();

            String theurl = "";
            try
            {
                User user = DataGetter.getInstance().getUser(user_adapter.getItem(users_spinner.getSelectedItemPosition()));
                String u = LSPServerURL.HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL + "directorEmail=" + URLEncoder.encode(user.getEmail(), "utf-8") + "&directorId=" + URLEncoder.encode(user.getAuth_string(), "utf-8") + "&deviceId=" + URLEncoder.encode(DEVICEID, "utf-8") + "&channelId=" + URLEncoder.encode(listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal1(), "utf-8") + "&channelTitle=" + URLEncoder.encode(listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal2(), "utf-8") + "&deleteChannel=" + URLEncoder.encode("true", "utf-8") + "&name=" + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");
                theurl = u;

            } catch (UnsupportedEncodingException e)
            {
            }

            final String theurl2 = theurl;
            if (theurl2 != null)
            {
                Thread t = new Thread(new Runnable() {
                    public void run()
                    {
                        Looper.prepare();
                        // once the channel was deleted we refresh the
                        // screen.
                        getConnectionResponse(theurl2);

                        runOnUiThread(new Runnable() {
                            public void run()
                            {
                                refreshList(null, null);
                            }
                        });
                    }
                });
                t.start();
            }
        }
    }

  
    
    /**
     * Asks the CapptainAgent instance for the device id. The callback writes the static DEVICEID
     * whenever the result arrives, so callers cannot rely on it being set when this returns.
     */
    private void obtainDeviceID() {
	
    	getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {				
			public void onResult(String result) {
				DEVICEID = result;
			}
		});
	
    }
    
    /**
     * Returns the CapptainAgent instance for this context.
     */
    public CapptainAgent getCapptainAgent()
    {
        return CapptainAgent.getInstance(this);
    }

    /**
     * Delete Show
     */
    private void deleteShow()
    {
        // Deletes the selected show only when both spinner positions fall within the lists;
        // offline or out-of-range selections do nothing. Afterwards it reloads with the same
        // channel preselected and no show id, so the first show is selected.
        if (DorvaDorApplication.isOnline(ChannelCreationActivity.this) && channels_spinner.getSelectedItemPosition() < listOfShows.size() && shows_spinner.getSelectedItemPosition() < listOfShows.get(channels_spinner.getSelectedItemPosition()).size())
        {

            String theurl = "";
            try
            {
                User user = DataGetter.getInstance().getUser(user_adapter.getItem(users_spinner.getSelectedItemPosition()));
                String u = LSPServerURL.HTTP_REQUEST_REMOVE_SHOW + "&directorId=" + URLEncoder.encode(user.getAuth_string(), "utf-8") + "&deviceId=" + URLEncoder.encode(DEVICEID, "utf-8") + "&showId=" + URLEncoder.encode(listOfShows.get(channels_spinner.getSelectedItemPosition()).get(shows_spinner.getSelectedItemPosition()).getVal1(), "utf-8") + "&name=" + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");
                theurl = u;

            } catch (UnsupportedEncodingException e)
            {
            }

            final String theurl2 = theurl;
            if (theurl2 != null)
            {
                Thread t = new Thread(new Runnable() {
                    public void run()
                    {
                        Looper.prepare();
                        // once the show was deleted we refresh the
                        // screen.

                        getConnectionResponse(theurl2);

                        runOnUiThread(new Runnable() {

                            public void run()
                            {

                                // The channel position is checked against listOfChannels again
                                // before its id is read for the reload.
                                if (channels_spinner.getSelectedItemPosition() >= 0 && channels_spinner.getSelectedItemPosition() < listOfChannels.size()) refreshList(listOfChannels.get(channels_spinner.getSelectedItemPosition()).getVal1(), null);

                            }
                        });
                    }
                });
                t.start();
            }
        }
    }
}
