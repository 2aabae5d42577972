/*
 * Shows one channel as a header (title, director, icon, "new" marker and action buttons) above a
 * grid of thumbnails. onCreateView wires the header and creates the grid adapter only when a
 * channel is set. onActivityCreated hides the header and starts a background thread that parses
 * the channel's XML, from the internet first and from the SD card if that fails. The thread then
 * posts the thumbnails and ids to the adapter on the UI thread, which reveals the grid and header
 * and hides the progress bar. The channel is held in a static field, so all instances share the
 * most recently assigned one.
 */
package com.ixvavex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolia.DiffuseActivity;
import com.database.DataGetter;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.fenratia.LSPServerURL;
import com.utils.Log;
import com.utils.cache.ImageId;
import com.utils.cache.ImageViewSync;
import com.utils.data.Channel;
import com.xml.BrasaZoParser;

import java.util.ArrayList;

/**
 * Fragment contenant la liste des thumbnails.
 */
public class ListDetailFragment extends Fragment {


    /**
     * Static, so it is shared by every instance; each call to the two-argument constructor
     * replaces the channel that every instance reads.
     */
    private static Channel  mChannel;
    /**
     * These three stay null if no channel was set when the view was created; the UI-thread update
     * checks all three before touching them.
     */
    private  CustomListView       mList;
    private  ProgressBar mProgress;
    private  GridViewAdapter  mAdapter;

    
    private RelativeLayout myLayout;
    private RelativeLayout  mHeader;

    /**
     * 
     * @param context
     *          - the host
     * @param ch
     *          - the channel to display
     */
    public ListDetailFragment(Context context, Channel ch) {
        super();
        mChannel = ch;
        mAdapter = null;
    }

    /**
     * Leaves mChannel untouched, so a fragment built this way displays whatever channel the static
     * field already holds.
     */
    public ListDetailFragment() {
        mAdapter = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so its fields survive while
        // onCreateView runs again for the new layout.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.detail_list_pager_item, null);

        mHeader = (RelativeLayout)myLayout.findViewById(R.id.header);
        TextView title = (TextView)myLayout.findViewById(R.id.inf_chtitle);
        // Header wiring, button listeners and adapter creation happen only with a channel;
        // otherwise the inflated layout is returned with only mHeader looked up.
        if(mChannel!=null){
            if(mChannel.isNew()){
                myLayout.findViewById(R.id.imageChaineNew).setVisibility(View.VISIBLE);
            }else{
                myLayout.findViewById(R.id.imageChaineNew).setVisibility(View.GONE);
            }
            title.setText(mChannel.getTitle());
            TextView user = (TextView)myLayout.findViewById(R.id.inf_pers);
            user.setText(mChannel.getDirecteur());
            ImageViewSync img = (ImageViewSync)myLayout.findViewById(R.id.channelPicture);
            img.setImageId(new ImageId(mChannel.getIcon(), 
                    70, 
                    true, 
                    null, 
                    0.5, 
                    0.8) , 
                    true, 
                    R.drawable.ic_menu_lsp48px);

            ImageButton play = (ImageButton)myLayout.findViewById(R.id.hedaer_play);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playing needs an accepted channel; the screen saver gets a database id
                    // looked up from the channel id and the viewer's email.
                    if(mChannel.isAccepted()){
                        ((ChannelAbstractActivity)getActivity()).launchScreenSaver(DataGetter.getInstance().getID(mChannel.getId(), mChannel.getSpectateur().getEmail()));
                        // The first play clears the "new" flag both in memory and in the database,
                        // which lets onResume hide the marker afterwards.
                        if(mChannel.isNew()){
                            mChannel.setNew(false);
                            DataGetter.getInstance().updateNew(false, mChannel.getId(), mChannel.getSpectateur().getEmail());
                        }
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.disable_channel_play), Toast.LENGTH_LONG).show();
                    }
                }
            });
            ImageButton detail = (ImageButton)myLayout.findViewById(R.id.hedaer_info);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChannelAbstractActivity)getActivity()).showDialogDetail(mChannel);
                }
            });
            ImageButton delete = (ImageButton)myLayout.findViewById(R.id.hedaer_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChannelAbstractActivity)getActivity()).deleteChannel(mChannel);
                }
            });
            final ImageButton share_button = (ImageButton)myLayout.findViewById(R.id.hedaer_share);
            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share action depends on the channel type: "private" opens
                    // DiffuseActivity, "personal" opens the publish page in a browser, "public"
                    // sends a plain-text message, and any other type is only logged.
                    if(mChannel!=null && mChannel.getType().equals("private")){
                        Intent diffuseIntent = new Intent(getActivity(), DiffuseActivity.class);

                        // DiffuseActivity reads the viewer's auth string and the channel id
                        // through these two extra keys.
                        diffuseIntent.putExtra("diffuse_auhtstring", mChannel.getSpectateur().getAuth_string());
                        diffuseIntent.putExtra("diffuse_channelID", mChannel.getId());
                        startActivity(diffuseIntent);
                    }else if(mChannel!=null && mChannel.getType().equals("personal")){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Builds the publish URL by appending the account auth string and the
                        // channel id as the two query parameters.
                        Uri u = Uri.parse(LSPServerURL.HTTP_REQUEST_PUBLISH_CHANNELS + 
                                "encryptedAccountId=" + 
                                mChannel.getSpectateur().getAuth_string() + 
                                "&encryptedChannelId=" + 
                                mChannel.getId());
                        i.setData(u);
                        startActivity(i);
                    }else if(mChannel!=null && mChannel.getType().equals("public")){
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
                        i.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.ccreation_share_public_title) + " " + mChannel.getTitle());
                        // The body is p1, the title, p2, a blank line, p3 followed by the channel
                        // id, p4 and a period, then a blank line and the viewer's email.
                        String mess =  getString(R.string.ccreation_share_public_body_p1) + " " + 
                                mChannel.getTitle() + " " + 
                                getString(R.string.ccreation_share_public_body_p2) + "\n\n" + 
                                getString(R.string.ccreation_share_public_body_p3) + 
                                mChannel.getId() + " " + 
                                getString(R.string.ccreation_share_public_body_p4) + "." + 
                                " \n\n" + mChannel.getSpectateur().getEmail();

                        i.putExtra(Intent.EXTRA_TEXT   , mess);
                        // If no app can handle the chooser, the resulting
                        // ActivityNotFoundException is logged instead of crashing.
                        try {
                            startActivity(Intent.createChooser(i, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Log.e("ChannelCreationActivity", "error on share : " + ex);
                        }
                    }else {
                        Log.e("listrdetail", "channel type empty");
                    }
                }
            });

            ImageButton edit_button = (ImageButton)myLayout.findViewById(R.id.hedaer_edit);

            edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Opens the channel edit page in a browser, using the same auth string and
                    // channel id parameters as the publish URL.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Starts the browser as a new task, separate from this app's back stack.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri u = Uri.parse(LSPServerURL.HTTP_REQUEST_EDIT_CHANNEL + 
                            "encryptedAccountId=" + 
                            mChannel.getSpectateur().getAuth_string() + 
                            "&encryptedChannelId=" + 
                            mChannel.getId());
                    i.setData(u);
                    startActivity(i);
                }
            });
            mProgress = (ProgressBar)myLayout.findViewById(R.id.progress);
            //Set le nb de colones
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                // The column count is a static on GridViewAdapter, so it applies to every grid; it
                // is also used below to turn a thumbnail index into a row.
                GridViewAdapter.nbcollumn = 5;
            }else{
                GridViewAdapter.nbcollumn = 6;
            }
            mList = (CustomListView)myLayout.findViewById(R.id.gridView);

            mAdapter = new GridViewAdapter(getActivity(), mChannel, mList);
            mList.setAdapter(mAdapter);
            // Share and edit are offered only for editable channels; all other channels hide both
            // buttons.
            if(mChannel!=null && mChannel.isEditable()){
                share_button.setVisibility(View.VISIBLE);
                edit_button.setVisibility(View.VISIBLE);
            }else{
                share_button.setVisibility(View.GONE);
                edit_button.setVisibility(View.GONE);
            }
        }
        return myLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        // mList is null when no channel was set, so the text filter is enabled only on a real
        // grid.
        if (mList != null) {
            mList.setTextFilterEnabled(true);
        }
        if (mHeader != null) {
            // The header stays hidden until the background load finishes and the UI-thread update
            // shows it again.
            mHeader.setVisibility(View.GONE);
        }
        
        // chargement des thumbnails en tache de fond
        new Thread (new Runnable() {
            @Override
            public void run() {

                // With continuous play off these stay empty, so the parser gets no last-played
                // show or picture to resume from.
                String st_showID = "";
                String st_pict_ID = "";
                if ((mChannel != null) && (getActivity() != null)) {
                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());

                    // Continuous play defaults to on when the preference has never been saved.
                    boolean  continuousPlayOn = preference.getBoolean("sett_continuousPlay", true);
                    if(continuousPlayOn && mChannel!=null){
                        // The last-played show and picture are looked up by the channel's database
                        // id, not by its server id.
                        st_showID = DataGetter.getInstance().getLastShowlay(mChannel.getIdOfBD());
                        st_pict_ID = DataGetter.getInstance().getLastPictPlay(mChannel.getIdOfBD());
                    }
                    BrasaZoParser parser = new BrasaZoParser(st_showID, st_pict_ID);
                    // A false return means the online parse failed, and the same parser is then
                    // filled from the copy on the SD card.
                    boolean b = DorvaDorApplication.parseXmlFromInternet(getActivity(), parser, mChannel);
                    if(!b) {
                        DorvaDorApplication.parseXmlFromSDCard(getActivity(), parser, mChannel);
                    }
                    final ArrayList<String> lThumbnails = new ArrayList<String>();
                    // Fills the list with thumbnail entries and returns the index where display
                    // should start, which is later used to scroll the grid.
                    final int startPos = parser.getThumbnails(lThumbnails);

                    final ArrayList<Couple<String,String>> ids = new ArrayList<Couple<String,String>>();
                    // Collects the id pairs that are handed to the adapter together with the
                    // thumbnails.
                    parser.getIDs(ids);
                   
                    try {
                        // The fragment can be detached while the thread runs; getActivity() then
                        // returns null and the update is skipped.
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
    
                                @Override
                                public void run() {
                                    // All three views must exist; otherwise the loaded lists are
                                    // dropped and the progress bar stays as it is.
                                    if (mList != null && mProgress != null && mHeader!=null) {
                                        ((GridViewAdapter)mList.getAdapter()).setLists(lThumbnails, ids);
                                        mList.setVisibility(View.VISIBLE);
                                        mProgress.setVisibility(View.GONE);
                                        mHeader.setVisibility(View.VISIBLE);
                                        // Scrolls to the row holding the start thumbnail; for
                                        // example, startPos 12 with 5 portrait columns selects row
                                        // 12/5 = 2.
                                        mList.setSelection(startPos/GridViewAdapter.nbcollumn);
                                        ((GridViewAdapter)mList.getAdapter()).notifyDataSetChanged();
    
                                    }
    
                                }
    
                            });
                        }
                    } catch (Exception e) {
                        /*
                         * L'activite a disparu...
                         * 
                         * permet d'eviter un force close
                         */
                    }
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Refreshes the "new" marker on return, since a play click or another screen may have
        // cleared the flag.
        if(mChannel!=null && myLayout!=null){
            if(mChannel.isNew()){
                myLayout.findViewById(R.id.imageChaineNew).setVisibility(View.VISIBLE);
            }else{
                myLayout.findViewById(R.id.imageChaineNew).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null until onCreateView has created the adapter, which happens only when a channel
     * is set.
     */
    public Handler     getHandler () { return mAdapter == null ? null : mAdapter.getHandler (); }

    /**
     * Hides both the grid and the header; it relies on onCreateView having set mList and mHeader.
     */
    public void        hide        () { mList.setVisibility(View.GONE); mHeader.setVisibility(View.GONE); }
}
