/*
 * Builds the third screen-saver layout: a translucent header with the current channel's icon,
 * title, author and access type, above a gallery of picture thumbnails with channel and show
 * navigation buttons. The constructor inflates the layout and calls init, which fills the gallery
 * from the shared model returned by ModManager.getModel(). init also wires each button to that
 * model and then asks the owning ScreenSaver to refocus the gallery. display_enteteThirdView is
 * called separately to refresh the header from a channel list, and the host reads the gallery and
 * its adapter back through the ViewWithGallery getters.
 */
package com.alrotec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.ralranor.AModule;
import com.ralranor.ModManager;
import com.ralranor.ModuleNormal;
import com.utils.data.Channel;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.URLThumbnailID;

import java.util.ArrayList;

public class ThirdView extends ViewWithGallery{

	private View t3View;
	/**
	 * The constructor's context, cast to ScreenSaver; the navigation and long-click handlers call
	 * back into it.
	 */
	private ScreenSaver mScreen;
	private GalleryAdapter gAdaptor;
	private DisplayMetrics mMetrics;
	private Gallery gallery=null;
	private Context mContext;
	/**
	 * In-show position of the last clicked thumbnail; it starts at 0 and sets the slide direction
	 * of the next click.
	 */
	private int oldposition;
	
	/**
	 * The context must be a ScreenSaver activity because it is cast to one; dm is kept for the
	 * width test in display_enteteThirdView.
	 */
	public ThirdView(Context context,DisplayMetrics dm)
	{
		LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if( null != inflator){
			t3View = inflator.inflate(R.layout.thirdview, null);
		}
		t3View.requestFocus();
		t3View.setFocusableInTouchMode(true);
		
		mScreen = (ScreenSaver)context;
		mMetrics=dm;
		mContext=context;
		init();
	}
	
		
	private void init()
	{
		
		
		 RelativeLayout layout=(RelativeLayout)t3View.findViewById(R.id.third_layout);
		 ImageButton ib_up=(ImageButton)t3View.findViewById(R.id.third_upchannel);
		 ImageButton ib_down=(ImageButton)t3View.findViewById(R.id.third_downchannel);
		 ImageButton next_show=(ImageButton)t3View.findViewById(R.id.third_nextshow);
		 ImageButton prev_show=(ImageButton)t3View.findViewById(R.id.third_prevshow);
		 gallery=(Gallery)t3View.findViewById(R.id.third_gallery);
		 // Alpha 100 out of 255 gives a black overlay about 40 percent opaque.
		 layout.setBackgroundColor(Color.argb(100,0, 0, 0));
		 ib_up.setBackgroundResource(R.drawable.up_button);
		 ib_down.setBackgroundResource(R.drawable.down_button);
		 next_show.setBackgroundResource(R.drawable.fforward_button);
		 prev_show.setBackgroundResource(R.drawable.fbackward_button);
		 
	
		  // The adapter is built only when a model exists; otherwise gAdaptor stays null and the
		  // gallery is given no adapter.
		  if(gAdaptor ==null&&ModManager.getModel()!=null)
   		    {
		  if(ModManager.getModel().getMlistOfThumbnails().length <=0)
		  {
			  // With no thumbnails, a single empty entry keeps one item in the gallery, and focus
			  // goes to index 0.
			  String temp[]={""};
			  gAdaptor = new GalleryAdapter(mContext,temp,DorvaDorApplication.thumbmailServiceImagette,
						AModule.mBrokenThumbnailIDs);
				mScreen.focusPositionInGallery(0,true,false);
   		   }else
   		   {
   		    gAdaptor = new GalleryAdapter(mContext, ModManager.getModel().getMlistOfThumbnails(),DorvaDorApplication.thumbmailServiceImagette,
   		    		AModule.mBrokenThumbnailIDs);
			// Focus is restored to the model's current image position.
			mScreen.focusPositionInGallery( ModManager.getModel().getPosition_im(),true,false);
   		   }
   		    } 
		  
		  
			gallery.setAdapter(gAdaptor);
			
		  	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int clic_position, long i) {
					
				if(ModManager.getModel()==null)
						return;
						
						int size_show=0;
						int show_position=0;
						int position=clic_position;
						
						if(ModManager.getModel().getMlistOfURL()==null||
								ModManager.getModel().getMlistOfURL().isEmpty())
							return;
						
						// convert the global gallery index into a show index and a position inside that show
						for(ArrayList<Couple<String,String>> show : ModManager.getModel().getMlistOfURL())
						{
							// For shows of sizes 3 and 4 and a click at 5: the first pass gives
							// size_show 3, and 5 is not below it, so show_position becomes 1; the
							// second pass gives 7, so position becomes 5 - (7 - 4) = 2, the third
							// picture of the second show.
							size_show+= show.size();
							
							if(position<size_show)
							{
								position-=size_show-show.size();
								
								break;
							}
						
							show_position++;
							
						}
				
				// A click past every show leaves show_position equal to the number of shows, which
				// the next check rejects.
				if(show_position<0)
						return;  
				if((ModManager.getModel().getMlistOfShow().size()<=0)||
						show_position>=ModManager.getModel().getMlistOfShow().size())
						return;
				if((ModManager.getModel().getMlistOfPictID().size()<=0)||
						position<0||position>=ModManager.getModel().getMlistOfPictID().get(show_position).size() )
						return;
				
				
				// Only the in-show position is compared, so moving to a lower index in another
				// show also counts as leftward.
				if(position<oldposition)
	 				 ModuleNormal.is_direction_right=false;
				else
	 				 ModuleNormal.is_direction_right=true;
				oldposition=position;
				
				String pict_id=(String)ModManager.getModel().getMlistOfPictID().get(show_position).get(position);
				
				
				// Loads the picture by channel id, show index and in-show index; the selected item
				// is then marked and the adapter's refresh handler is sent message 0.
				ModManager.getModel().loadPicutre(ModManager.getModel().getCurrentChannel().getId()
						,show_position,position);
				
	 			gallery.getSelectedView().setSelected(true);
	 			gAdaptor.getRefresh().sendEmptyMessage(0);
					
			}
			
			});  
		  
		  	gallery.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener(){

				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				    mScreen.launchBrasaZo();
					// Returning false leaves the long click unconsumed.
					return false;
				}});
		  
			ib_up.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(ModManager.getModel()!=null)
						{
						 // After a channel change the screen saver redraws and the gallery focus
						 // resets to its first item.
						 ModManager.getModel().previousChannelToDisplay();
						 mScreen.refreshView();
						 mScreen.focusPositionInGallery(0,true,true);
						}
				}
			});
			
			ib_down.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(ModManager.getModel()!=null)
						{
						 ModManager.getModel().nextChannelToDisplay();
						 mScreen.refreshView();
						 mScreen.focusPositionInGallery(0,true,true);
						}
				}
			});
			
			next_show.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Show navigation is ignored while the model's changeChannel flag is set.
					if(ModManager.getModel()!=null&&!ModManager.getModel().changeChannel)
					{
						ModManager.getModel().nextShowtoDisplay(true);
						mScreen.focusPositionInGallery(ModManager.getModel().getPosition_im(),true,true);
					}
				}
			});
			
			prev_show.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(ModManager.getModel()!=null&&!ModManager.getModel().changeChannel)
					{
						ModManager.getModel().previousShowtoDisplay(true);
						mScreen.focusPositionInGallery( ModManager.getModel().getPosition_im(),true,true);
					}
				}
			});
			
			
			
	}
	
	/**
	 * Fills the header from the channel at the model's channel position in channel_aff, and
	 * returns unchanged when there is no model or that index is outside the list.
	 */
	public void display_enteteThirdView(ArrayList<Channel> channel_aff)
	{
		Channel chan_temp; 
		int width=mMetrics.widthPixels;
		if(ModManager.getModel()!=null&&ModManager.getModel().getPosition_ch()<channel_aff.size())
			chan_temp = channel_aff.get(ModManager.getModel().getPosition_ch()); 
		else
			return;
		final TextView spect=(TextView)t3View.findViewById(R.id.third_spect);
		TextView type=(TextView)t3View.findViewById(R.id.third_type);
		TextView ch_title=(TextView)t3View.findViewById(R.id.third_chtitle);
		ImageView icon=(ImageView)t3View.findViewById(R.id.third_chicon);
		URLThumbnailID img = new URLThumbnailID(chan_temp.getIcon(),40);
		// The default drawable is used when the icon id's string form, from its third character
		// on, reads "null", or when decoding returns no bitmap.
		if(img == null || img.toString().substring(2).equals("null"))
		{
			icon.setImageResource(R.drawable.ic_menu_lsp72px);
		}else 
		{
			Bitmap bitmap = DorvaDorApplication.thumbmailServiceImagette.decode(img,new LUpdateThumbmail(
					AModule.mBrokenThumbnailIDs,null,0));
			if(bitmap!=null)
				icon.setImageBitmap(bitmap);
			else
				icon.setImageResource(R.drawable.ic_menu_lsp72px);
		}
		
		spect.setText(chan_temp.getDirecteur());
		ch_title.setText(chan_temp.getTitle());
		
		// Screens narrower than 451 pixels get 15 dip for the title and 8 dip for the other two
		// fields; wider ones get 20 and 15.
		if(width<451)
		{
			ch_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			spect.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
			type.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
		}
		else
		{
			ch_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			spect.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			type.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		}
		String temp_type=chan_temp.getType();
		// Any type other than "private" or "personal", including null, is shown as public.
		int type_aff=R.string.thirdView_chPublic;
		
		if(temp_type!=null)
		{
			if(temp_type.equals("private"))
				type_aff=R.string.thirdView_chPrivate;
			else if(temp_type.equals("personal"))
				type_aff=R.string.thirdView_chLocale;
		}
		// The label is shown as "- (label)" next to the author.
		type.setText("- ("+mContext.getString(type_aff)+")");
		icon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				mScreen.launchBrasaZo();
			}
		});
		
	}

	public View getView() {
		return t3View;
	}
	
   @Override
   public Gallery getGallery()
   {
   	return gallery;
   }

   @Override
   public GalleryAdapter getgAdaptor()
   {
	   return gAdaptor;
   }
	
	/**
	 * Only the next display_enteteThirdView call uses the new width; text sizes already set are
	 * kept.
	 */
	public void setMetrics(DisplayMetrics dm)
	{
		mMetrics=dm;
	}

	
}
