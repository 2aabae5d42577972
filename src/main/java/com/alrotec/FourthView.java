/*
 * Builds and drives a picture-detail screen: it inflates a layout, wires buttons that step through
 * pictures, shows and channels, and fills a thumbnail gallery from the model returned by
 * ModManager.getModel(). Each handler reads that model again when clicked and does nothing when it
 * is null, then asks the hosting ScreenSaver activity to refresh the view or refocus the gallery.
 * refreshFourthView takes the displayed channel list and redraws the header text, the channel
 * icon, and whether the edit bar and link button are visible. The context given to the constructor
 * must be a ScreenSaver activity, because it is cast to that type.
 */
package com.alrotec;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvolia.DiffuseActivity;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.fenratia.LSPServerURL;
import com.melrarel.LifeShowReceiver;
import com.ralranor.AModule;
import com.ralranor.ModManager;
import com.ralranor.ModuleNormal;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.Log;
import com.utils.data.Channel;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.URLThumbnailID;

import java.util.ArrayList;

/**
 * Keeps the inflated root view together with the gallery and adapter, which the overridden
 * getGallery and getgAdaptor expose.
 */
public class FourthView extends ViewWithGallery{
	private View t4View;
	private ScreenSaver mScreen;
	/**
	 * Created at most once in init, and only if a model exists at that moment; otherwise the
	 * gallery is given a null adapter.
	 */
	private GalleryAdapter gAdaptor;
	private Gallery gallery=null;
	private DisplayMetrics mMetrics;
	private Context mContext;
	/**
	 * In-show index of the last picture loaded by a gallery click, starting at 0; the next click
	 * compares against it to set the direction flag.
	 */
	private int oldposition;

	/**
	 * t4View, mScreen and mContext must all be assigned before init runs, because init looks up
	 * children of t4View and builds the adapter with mContext.
	 */
	public FourthView(Context c,DisplayMetrics met){
		LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (vi != null)
			t4View = vi.inflate(R.layout.fourthview, null);
		t4View.requestFocus();
		t4View.setFocusableInTouchMode(true);
		mScreen=(ScreenSaver)c;
		mMetrics=met;
		mContext=c;
		init();
	}

	private void init(){
		ImageButton next_pict=(ImageButton)t4View.findViewById(R.id.fourth_nextpict);
		ImageButton prev_pict=(ImageButton)t4View.findViewById(R.id.fourth_prevpict);
		ImageButton moreicon=(ImageButton)t4View.findViewById(R.id.s2v_bot_more);
		// refreshFourthView calls these two again, so edit-bar and link visibility follow the
		// current channel and module after every refresh.
		displayEditBar();
		displayOriginalLinkButton();
		moreicon.setClickable(true);
		moreicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The menu is opened by registering, opening, unregistering and then registering
            	// again, so the icon stays registered afterwards; the activity is then told that
            	// the detail menu is showing.
            	mScreen.registerForContextMenu(v);
            	mScreen.openContextMenu(v);
            	mScreen.unregisterForContextMenu(v);	
            	mScreen.registerForContextMenu(v);
            	mScreen.setDetailMenuShowing(true);
            }
			});
		next_pict.setBackgroundResource(R.drawable.next_button);
		prev_pict.setBackgroundResource(R.drawable.prev_button);
		moreicon.setBackgroundResource(R.drawable.more_button);
		mScreen.registerForContextMenu(moreicon);

		next_pict.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Advances the model's picture; only in third-view mode does the gallery focus
            	// move to the model's new position.
            	if(ModManager.getModel()!=null){	
            		ModManager.getModel().showNext();
            		if(mScreen.isModeThirdView()){
                		mScreen.focusPositionInGallery(ModManager.getModel().getPosition_im(),true,true);
                	}
            	}
            }
			});
		prev_pict.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(ModManager.getModel()!=null){	
            		ModManager.getModel().showPrevious();
            		if(mScreen.isModeThirdView()){
                		mScreen.focusPositionInGallery(ModManager.getModel().getPosition_im(),true,true);
                	}
            	}
            }
			});

		RelativeLayout layout=(RelativeLayout)t4View.findViewById(R.id.fourth_layout);
		ImageButton ib_up=(ImageButton)t4View.findViewById(R.id.fourth_upchannel);
		ImageButton ib_down=(ImageButton)t4View.findViewById(R.id.fourth_downchannel);
		ImageButton next_show=(ImageButton)t4View.findViewById(R.id.fourth_nextshow);
		ImageButton prev_show=(ImageButton)t4View.findViewById(R.id.fourth_prevshow);
		gallery=(Gallery)t4View.findViewById(R.id.fourth_gallery);

		// Alpha 100 of 255 gives a translucent black backdrop behind the controls.
		layout.setBackgroundColor(Color.argb(100, 0, 0, 0));

		ib_up.setBackgroundResource(R.drawable.up_button);
		ib_down.setBackgroundResource(R.drawable.down_button);
		next_show.setBackgroundResource(R.drawable.fforward_button);
		prev_show.setBackgroundResource(R.drawable.fbackward_button);


		// If the model has no thumbnails, the adapter gets a one-element array holding an empty
		// string and focus goes to 0; otherwise focus follows getPosition_im.
		if(gAdaptor==null && ModManager.getModel()!=null){
			if(ModManager.getModel().getMlistOfThumbnails().length<=0){
				String[] temp={""};
				gAdaptor=new GalleryAdapter(mContext,temp,DorvaDorApplication.thumbmailServiceImagette, AModule.mBrokenThumbnailIDs);
				mScreen.focusPositionInGallery(0,true,false);
			}else{
				gAdaptor=new GalleryAdapter(mContext,ModManager.getModel().getMlistOfThumbnails(),DorvaDorApplication.thumbmailServiceImagette, AModule.mBrokenThumbnailIDs);
				mScreen.focusPositionInGallery(ModManager.getModel().getPosition_im(),true,false);
			}
		}

		// If the model was null during init, gAdaptor is still null here.
		gallery.setAdapter(gAdaptor);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
			public void onItemClick(AdapterView<?> parent, View view,
					int clic_position, long i) {
				// The clicked position counts across all shows. The loop sums show sizes to split
				// it into a show index and a position within that show. Example with show sizes 3
				// and 4 and a click at 5: after the first show the running size is 3, and 5 is not
				// below 3, so show_position becomes 1. After the second show the running size is
				// 7, so position becomes 5-(7-4)=2. A click past the total leaves show_position at
				// the number of lists and leaves position unchanged.
				if(ModManager.getModel()!=null){
					int show_position=0;
					int size_show=0;
					int position=clic_position;
					if(ModManager.getModel().getMlistOfURL()!=null && !ModManager.getModel().getMlistOfURL().isEmpty()){
						for(ArrayList<Couple<String,String>> show : ModManager.getModel().getMlistOfURL()){
							size_show+=show.size();
							if(position<size_show){
								position=position-(size_show-show.size());
								break;
							}else{
								show_position++; // le numéro du show
							}
						}

						// Nothing loads unless the show index is within the show list and the
						// position is within that show's picture ID list.
						if(show_position>=0 && ModManager.getModel().getMlistOfShow().size()>0 && show_position<ModManager.getModel().getMlistOfShow().size() && ModManager.getModel().getMlistOfPictID().size()>0 && position>=0 &&  position < ModManager.getModel().getMlistOfPictID().get(show_position).size()){
							// A position equal to the previous one counts as moving right. Only
							// in-show indices are compared, so a click in another show is compared
							// against the old show's index.
							if(position<oldposition)
								ModuleNormal.is_direction_right=false;
							else
								ModuleNormal.is_direction_right=true;
							oldposition=position;
							// After loading, the selected gallery item is marked selected and an
							// empty message 0 is sent to the adapter's refresh handler.
							ModManager.getModel().loadPicutre(ModManager.getModel().getCurrentChannel().getId(),show_position,position);
							gallery.getSelectedView().setSelected(true);
							gAdaptor.getRefresh().sendEmptyMessage(0);
						}

					}
				}
			}
		});
		// Returning false reports the long click as not consumed.
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mScreen.launchBrasaZo();
				return false;
			}
		});
		// After switching channel the activity rebuilds its view and gallery focus resets to
		// position 0; ib_down does the same with the next channel.
		ib_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(ModManager.getModel()!=null){
            		ModManager.getModel().previousChannelToDisplay();
            		mScreen.refreshView();
            		mScreen.focusPositionInGallery(0, true,true);
            	}
            }
        });

		ib_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(ModManager.getModel()!=null){
            		ModManager.getModel().nextChannelToDisplay();
            		mScreen.refreshView();
            		mScreen.focusPositionInGallery(0, true,true);
            	}
            }
        });
		next_show.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Show stepping is skipped while the model's changeChannel flag is set.
				if(ModManager.getModel() != null && !ModManager.getModel().changeChannel){
					ModManager.getModel().nextShowtoDisplay(true);
					mScreen.focusPositionInGallery(ModManager.getModel().getPosition_im(),true,true);
				}
			}
		});

		prev_show.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ModManager.getModel() != null && !ModManager.getModel().changeChannel){
					ModManager.getModel().previousShowtoDisplay(true);
					mScreen.focusPositionInGallery(ModManager.getModel().getPosition_im(),true,true);
				}
			}
		});



	}



	/**
	 * The channel is taken from channel_aff at the model's getPosition_ch. When the model is null
	 * or that index is out of range, only the edit bar and link button are updated.
	 */
	public void refreshFourthView(ArrayList<Channel> channel_aff){
		int width = mMetrics.widthPixels;
		displayEditBar();
		displayOriginalLinkButton();
		if(ModManager.getModel()!=null){
			if(ModManager.getModel().getPosition_ch()<channel_aff.size()){
				Channel chan_temp=channel_aff.get(ModManager.getModel().getPosition_ch());
				TextView spect=(TextView)t4View.findViewById(R.id.fourth_spect);
				TextView ch_title=(TextView)t4View.findViewById(R.id.fourth_chtitle);
				ImageView icon=(ImageView)t4View.findViewById(R.id.fourth_chicon);
				// The icon is requested at the image_size_big dimension, truncated to whole
				// pixels.
				URLThumbnailID img=new URLThumbnailID(chan_temp.getIcon(),(int)mContext.getResources().getDimension(R.dimen.image_size_big));
				// The fallback icon is used when the ID's string form reads "null" from its third
				// character on.
				if(img!=null && !img.toString().substring(2).equals("null")){

					// decode can return null, in which case the fallback drawable is shown
					// instead.
					Bitmap bitmap=DorvaDorApplication.thumbmailServiceImagette.decode(img, new LUpdateThumbmail(AModule.mBrokenThumbnailIDs,null,0));
					if(bitmap!=null)
						icon.setImageBitmap(bitmap);
					else
						icon.setImageResource(R.drawable.ic_menu_lsp72px);
				}
				else{
					icon.setImageResource(R.drawable.ic_menu_lsp72px);
				}

				ch_title.setText(ModManager.getModel().getPictureCurrentName()+" - "+ModManager.getModel().getCurrentShowName());


				// Below SDK 11, text sizes depend on screen width. Under 451 px the sizes are 15
				// and 8 dip; at 480 px they are 20 and 15. From SDK 11 on, the layout's own sizes
				// are kept.
				if(Integer.parseInt(Build.VERSION.SDK) < 11){
					if(width<451){
						ch_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						spect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
					}else{
						ch_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						spect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					}
				}

				// "private" selects the private label and "personal" the locale label; any other
				// value, or null, keeps the public label.
				int type_aff=R.string.thirdView_chPublic;
				String temp_type=chan_temp.getType();
				if(temp_type!=null){
					if(temp_type.equals("private"))
						type_aff=R.string.thirdView_chPrivate;
					else{
						if(temp_type.equals("personal"))
							type_aff=R.string.thirdView_chLocale;
					}
				}
				spect.setText(chan_temp.getTitle()+" - "+chan_temp.getDirecteur()+"- ("+mContext.getString(type_aff)+")");
				icon.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	mScreen.launchBrasaZo();
		            }
				});

				// In module 602 the channel up/down buttons are made INVISIBLE, which still
				// reserves their space; every other module shows them.
				if(ModManager.getCurrentModule()==602){
					((ImageButton)t4View.findViewById(R.id.fourth_upchannel)).setVisibility(View.INVISIBLE);
					((ImageButton)t4View.findViewById(R.id.fourth_downchannel)).setVisibility(View.INVISIBLE);
				}else{
					((ImageButton)t4View.findViewById(R.id.fourth_upchannel)).setVisibility(View.VISIBLE);
					((ImageButton)t4View.findViewById(R.id.fourth_downchannel)).setVisibility(View.VISIBLE);
				}
			}

		}
	}
	/**
	 * The edit bar appears only when a model exists, its current channel is editable, and the
	 * module is neither 603 nor 602.
	 */
	private void displayEditBar(){
		if(ModManager.getModel()!=null){
			if(ModManager.getModel().getCurrentChannel().isEditable()
					&& ModManager.getCurrentModule()!=603
					&& ModManager.getCurrentModule()!=602)
				show_edit_bar();
			else
				hide_edit_bar();
		}else
			hide_edit_bar();
	}
	/**
	 * Listeners are attached again on every call, because hide_edit_bar clears them.
	 */
	private void show_edit_bar(){

		ImageButton add_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_add);
		ImageButton share_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_share);
		ImageButton update_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_update);
		ImageButton delete_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_delete);
		ImageButton edit_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_edit);
		add_button.setVisibility(View.VISIBLE);
		share_button.setVisibility(View.VISIBLE);
		update_button.setVisibility(View.VISIBLE);
		delete_button.setVisibility(View.VISIBLE);
		edit_button.setVisibility(View.VISIBLE);


		share_button.setBackgroundResource(R.drawable.shared_button);
		update_button.setBackgroundResource(R.drawable.update_button);
		delete_button.setBackgroundResource(R.drawable.delete_button);
		add_button.setBackgroundResource(R.drawable.add_button);
		edit_button.setBackgroundResource(R.drawable.edit_button);

		edit_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(ModManager.getModel()!=null){
            		Channel myChannel=ModManager.getModel().getCurrentChannel();
	            	Intent i = new Intent(Intent.ACTION_VIEW);
	            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	// The query string is built by appending the show ID, the spectator's auth
	            	// string and the channel ID to HTTP_REQUEST_EDIT_CHANNEL as they are.
	            	Uri u = Uri.parse(LSPServerURL.HTTP_REQUEST_EDIT_CHANNEL + "encryptedShowId=" + ModManager.getModel().getCurrentShowID() + "&encryptedAccountId=" + myChannel.getSpectateur ().getAuth_string () + "&encryptedChannelId=" + myChannel.getId());
	    			i.setData(u);
	    			mScreen.startActivity(i);
            	}
            }
        });



		add_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mScreen.showLSPDialog(10);
            }
        });



		// The action depends on the channel type. A private channel starts DiffuseActivity with
		// the auth string and channel ID as extras. A personal channel opens the publish URL. A
		// public channel sends a plain-text share through a chooser, with the subject and body
		// built from resource strings plus the title, ID and spectator email. Any other type is
		// only logged.
		share_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(ModManager.getModel()!=null){
            		Channel myChannel=ModManager.getModel().getCurrentChannel();
            		if(myChannel!=null && myChannel.getType().equals("private")){
            			Intent diffuseIntent = new Intent(mScreen,DiffuseActivity.class);
            			diffuseIntent.putExtra("diffuse_auhtstring",myChannel.getSpectateur().getAuth_string());
            			diffuseIntent.putExtra("diffuse_channelID",myChannel.getId());
            			mScreen.startActivity(diffuseIntent);
            		}else{
            			if(myChannel!=null && myChannel.getType().equals("personal")){
            				Intent i = new Intent(Intent.ACTION_VIEW);
            				Uri u = Uri.parse(LSPServerURL.HTTP_REQUEST_PUBLISH_CHANNELS+"encryptedAccountId="+myChannel.getSpectateur().getAuth_string ()+"&encryptedChannelId="+myChannel.getId());
            				i.setData(u);
            				mScreen.startActivity(i);
            	
            			}else{
            				if(myChannel!=null  && myChannel.getType().equals("public")){
            					Intent i = new Intent(Intent.ACTION_SEND);
            					i.setType("text/plain");
            					i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
            					i.putExtra(Intent.EXTRA_SUBJECT,mScreen.getString(R.string.ccreation_share_public_title)+" "+myChannel.getTitle());
            					String text=mScreen.getString(R.string.ccreation_share_public_body_p1)+" "+myChannel.getTitle()+" "+mScreen.getString(R.string.ccreation_share_public_body_p2)+"\n\n"+mScreen.getString(R.string.ccreation_share_public_body_p3)+myChannel.getId()+" "+mScreen.getString(R.string.ccreation_share_public_body_p4)+"."+" \n\n"+myChannel.getSpectateur().getEmail();
            					i.putExtra(Intent.EXTRA_TEXT,text);
            					try {
            						// If no activity can handle the send, the
            						// ActivityNotFoundException is caught and logged instead of
            						// propagating.
            						mScreen.startActivity(Intent.createChooser(i, "Send mail..."));
            					} catch (ActivityNotFoundException ex) {
            						Log.e("ChannelCreationActivity", "error on share : " + ex);
            					}
            				}else
            					Log.e("secondView", "channel type empty");
            			}
            		}
            	}
            }
        });


		// The device ID arrives asynchronously. The callback sets ALLOW_UPDATE_REQUEST before
		// checking the model, so the flag is set even when no model exists; it then calls
		// updateEditableChannel with the auth string, device ID and show ID.
		update_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				mScreen.getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
					public void onResult(String deviceID) {
						// Allow realtime update from lifeshow server
						LifeShowReceiver.ALLOW_UPDATE_REQUEST = true;
						
		            	if(ModManager.getModel()!=null){
		            		Channel myChannel=ModManager.getModel().getCurrentChannel();
		            		String showID=ModManager.getModel().getCurrentShowID();
		            		mScreen.updateEditableChannel(myChannel.getSpectateur().getAuth_string(),deviceID,showID);
		            	}
					}
				});
            }
        });


		delete_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mScreen.showLSPDialog(9);
            }
        });
	}
	/**
	 * GONE removes the buttons from the layout, and clearing each listener stops clicks until
	 * show_edit_bar attaches them again.
	 */
	private void hide_edit_bar(){
		ImageButton add_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_add);
		ImageButton share_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_share);
		ImageButton update_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_update);
		ImageButton delete_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_delete);
		ImageButton edit_button=(ImageButton)t4View.findViewById(R.id.s2v_bot_edit);
		add_button.setVisibility(View.GONE);
		add_button.setOnClickListener(null);
		share_button.setVisibility(View.GONE);
		share_button.setOnClickListener(null);
		update_button.setVisibility(View.GONE);
		update_button.setOnClickListener(null);
		delete_button.setVisibility(View.GONE);
		delete_button.setOnClickListener(null);
		edit_button.setVisibility(View.GONE);
		edit_button.setOnClickListener(null);
	}
	/**
	 * Opens the model's current image link URL in a viewer; any exception raised while parsing or
	 * starting it is swallowed, so nothing is shown to the user.
	 */
	private void showLinkButton(){
		ImageView link = (ImageView)t4View.findViewById(R.id.detPict_imgLink);
		link.setVisibility(View.VISIBLE);
		link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try{
	            	if(ModManager.getModel()!=null){
	            		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ModManager.getModel().getURlCurrentImgLink()));
	            		mScreen.startActivity(i); 
	            	}
            	}catch (Exception e) {
				}
            }
		});
	}
	/**
	 * INVISIBLE keeps the link icon's space, unlike the edit bar, which uses GONE.
	 */
	private void hideLinkButton(){
		((ImageView)t4View.findViewById(R.id.detPict_imgLink)).setVisibility(View.INVISIBLE); 
	}
	/**
	 * The link shows only when a model exists, comments are not activated, and the module is
	 * neither 603 nor 602.
	 */
	private void displayOriginalLinkButton(){
		if(ModManager.getModel()!=null && !LSPImageView.ACTIVATED_COMMENTS && ModManager.getCurrentModule()!=603 &&  ModManager.getCurrentModule()!= 602)
			showLinkButton();
		else
			hideLinkButton();
	}
	public View getView(){
		return t4View;
	}

	@Override
	public Gallery getGallery(){
		return this.gallery;
	}
	@Override
	public GalleryAdapter getgAdaptor(){
		return this.gAdaptor;
	}
	/**
	 * Only the width read by the next refreshFourthView changes; nothing is redrawn immediately.
	 */
	public void setMetrics(DisplayMetrics met){
		this.mMetrics=met;
	}
}
