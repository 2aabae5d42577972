/*
 * Lists the stored non-anonymous accounts and lets the user view an account's details or delete it
 * through a context menu, with an options menu that leads to other screens. creerlisteUser loads
 * users from DataGetter, drops the anonymous entry and binds the list. Clicks record the chosen
 * user in user_clic, which the context menu and the delete confirmation then act on. Deletion
 * works only online: it removes the user's channel folders and channel rows, unregisters the user,
 * and deletes the record. When no users remain, actionWhenNoUser hands over to RegistrationMenu.
 * Result code 100 tells the caller to close and is passed up from child screens.
 */
package com.selvevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavex.ChannelViewsActivity;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.syretec.DorvaDorListActivity;
import com.seldario.Option;
import com.ralranor.ModManager;
import com.alrotec.Veilleur;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.data.Channel;

import java.util.ArrayList;

public class ViewUserActivity extends DorvaDorListActivity {
	
	/**
	 * Backing list of the adapter; deleteUser removes entries from it and then invalidates the
	 * list views.
	 */
	private ArrayList<User> user;
	/**
	 * Set by dialog_info_user just before showDialog; dialog_user reads it when it builds the info
	 * dialog.
	 */
	private User user_info_to_display;
	/**
	 * Set on click and long click; the context menu items and the delete confirmation use it.
	 */
	private User user_clic;
	private Context ctx = this;
	
	private static final int ID_DIALOG_USER_SUPPR	= 0;
	private static final int ID_INFO_USER	= 1;
	private static final int ID_DIALOG_NO_INTERNET	= 3;
	
	private static final int	REQUEST_CODE_PARAM		= 20;
	private static final int	REQUEST_CODE_REG		= 30;
	private static final int	REQUEST_CODE_CHANNEL	= 40;

	/**
	 * Result the registration screen returns so that this list reloads instead of closing.
	 */
	public  static final int	RESULT_CODE_REG			= 31;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listuser);
		setTitle(R.string.title_spectateur_activity);
		
		initView();
		onUserInteraction();
		
	}
	
	private void initView()
	{

		user = null;
		user_info_to_display = null;
		user_clic = null;
		
		creerlisteUser();
		
		// Replaces the title set in onCreate.
		setTitle(R.string.title_account);
		
		
	}
	
	

	private void creerlisteUser(){
		user =  DataGetter.getInstance().getUser();
		
		if(user == null)
		{
			actionWhenNoUser();
			return;
		}
		
		// Only the first user with the anonymous auth string is removed; break stops the loop
		// right after, so a later match would stay in the list.
		for(int i = 0;i < user.size(); i++)
		{
			if(user.get(i).getAuth_string().equals(getString(R.string.authstringanonym)))
			{
				user.remove(i);			
				break;
			}
		}
		
		// If the anonymous user was the only entry, the list is now empty and is treated like
		// having no users at all.
		if (user.isEmpty() )
		{
			actionWhenNoUser();			
			return;
		}


		setListAdapter(new ListeUserAdapter(this, R.layout.ligne_user, user));
	    getListView().setClickable(true);
	    getListView().setLongClickable(true);
	    getListView().setItemsCanFocus(false);
	    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	    AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
	    	public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
	            user_clic = user.get(position);
	            // Returning false leaves the long click unconsumed, so the list goes on to open
	            // the context menu with user_clic already set.
	            return false;
	    	}
	    };
	      
	    getListView().setOnItemLongClickListener(longListener);    
	    
	    getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
	    {
	        public void onCreateContextMenu(ContextMenu menu,
	                                        View v,
	                                        ContextMenu.ContextMenuInfo menuInfo) {

	            // Item ids 1 and 2 match the cases in onContextItemSelected.
	            menu.add(0, 1, 0, R.string.det_title);
	            menu.add(0, 2, 0, R.string.menu_suppr);
	            
	        }
	    });
	    
	    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	            user_clic = user.get(position);
	            dialog_info_user(user_clic);
	    	}
	    };

	    getListView().setOnItemClickListener(clickListener);
		
		
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case 1:
	        	dialog_info_user(user_clic);
	            return true;
	        case 2:
	        	showDialog(ID_DIALOG_USER_SUPPR);
	        	// Result 101 is set as soon as the confirmation dialog opens, before the user
	        	// confirms.
	        	setResult(101);
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	

	/**
	 * Builds the info dialog from coreuser_detail, showing email, dates and channel count, each
	 * prefixed with a space. Ok calls removeDialog so the cached dialog is discarded and the next
	 * showDialog rebuilds it for the newly chosen user.
	 */
	private Dialog dialog_user(final AlertDialog.Builder builder){
		builder.setCustomTitle(this.getLayoutInflater().inflate(R.layout.title_details, null));
		
		View core_message = this.getLayoutInflater().inflate(R.layout.coreuser_detail, null);
		
    	TextView spect = (TextView)core_message.findViewById(R.id.cud_dspect) ;
		TextView ajout = (TextView)core_message.findViewById(R.id.cud_dajou) ;
		TextView maj = (TextView)core_message.findViewById(R.id.cud_dmaj);
		TextView chaine = (TextView)core_message.findViewById(R.id.cud_dchaine);
		if(user_info_to_display != null){
			spect.setText(" "+user_info_to_display.getEmail()); 
			ajout.setText(" "+user_info_to_display.getDate_ajout()); 
			maj.setText(" "+user_info_to_display.getDate_update()); 
			chaine.setText(" "+DataGetter.getInstance().getNbChannelUser(user_info_to_display.getEmail())); 
			
		}		
		
		builder.setView(core_message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
           			removeDialog(ID_INFO_USER);
               }
        });
	return builder.create();
	}
	
	public void dialog_info_user(User user){
		this.user_info_to_display = user;
		// user_info_to_display must be set first, because onCreateDialog reads it through
		// dialog_user.
		showDialog(ID_INFO_USER);
	}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {

	     // Item ids 1 to 4 match the cases in onOptionsItemSelected.
	     SubMenu lancer = menu.addSubMenu(0, 1, 0, R.string.menu_lancer);
		 lancer.setIcon(MenuDrawableCache.getInstance().getDrawableLaunch(this));
	     
		 
	     android.view.MenuItem ajouter = menu.add(0,2,0,R.string.menu_ajouter);
		 ajouter.setIcon(MenuDrawableCache.getInstance().getDrawableAdd(this));
		 ajouter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	     android.view.MenuItem chaine = menu.add(0,3,0,R.string.menu_chaine);
		 chaine.setIcon(MenuDrawableCache.getInstance().getDrawableChanList(this));
		 chaine.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	     SubMenu param = menu.addSubMenu(0, 4, 0, R.string.menu_pram);
		 param.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));
	     return super.onCreateOptionsMenu(menu);
	 }
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
	    switch (item.getItemId()) {
	        case 1:
	        	Intent veilleur = new Intent(this, Veilleur.class);
	        	veilleur.putExtra("IdChannelDebut", "");
	        	veilleur.putExtra("information_To_Display", true);
	        	
	        	setResult(100);
	            startActivity(veilleur);	
         	    finish();
	            return true;
	        case 2:
	        	Intent reg= new Intent(this, RegistrationMenu.class);
	        	reg.putExtra("UserView", true);
	        	setResult(100);
				// Registration opens for a result and this screen stays open. A RESULT_CODE_REG
				// reply reloads the list, while 100 closes this screen.
				startActivityForResult(reg, REQUEST_CODE_REG);
				
	            return true;
	        case 3:
	        	Intent listechaine= new Intent(this, ChannelViewsActivity.class);
	        	setResult(100);
				startActivity(listechaine);
	        	finish();
	            return true;
	        case 4:
	        	Intent optionItent = new Intent(this, Option.class);
        		// Options open for a result; a reply of 100 closes this screen as well.
        		startActivityForResult(optionItent, REQUEST_CODE_PARAM);
	            return true;
	        case 5:
	        	
	         	setResult(100);
	        	moveTaskToBack(true);
	         	finish();
	            return true;
	        case android.R.id.home:
	        	Intent listechaine2 = new Intent(this, ChannelViewsActivity.class);
	        	setResult(100);
				startActivity(listechaine2);
	        	finish();
	            return true;
	        default:
	            return false;
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 from any child closes this screen and passes 100 up. RESULT_CODE_REG from
		// registration only reloads the list.
		switch(requestCode)
		{
			case REQUEST_CODE_PARAM :
				if( resultCode == 100 )
				{
					setResult(100);
		    		finish();
				}
				
				break;
			case REQUEST_CODE_REG :
				if( resultCode == RESULT_CODE_REG )
				{
					creerlisteUser();
				}
				else if( resultCode == 100 )
				{
					setResult(100);
					finish();
				}
				break;
			case REQUEST_CODE_CHANNEL :
				if( resultCode == 100  )
				{
					setResult(100);
					finish();
				}
				
				break;
				
		}
	} 
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    AlertDialog.Builder builder;
	    switch(id) {

	        case ID_DIALOG_USER_SUPPR:
	            builder = new AlertDialog.Builder(this);
	            builder.setMessage(R.string.conf_suppr_user);
	            builder.setCancelable(false);
	            builder.setPositiveButton(R.string.suppr_user_OK, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	if (dialog != null)
	                		dialog.cancel();
	                	// The dialog is cancelled first; the deletion then acts on the user stored
	                	// in user_clic.
	                	deleteUser(user_clic);
	                }
	            });
	            builder.setNegativeButton(R.string.suppr_user_NOK, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	if (dialog != null)
	                		dialog.cancel();
	                }
	            });
	            dialog = builder.create();
	           
	        break;
	        case ID_INFO_USER :
	            builder = new AlertDialog.Builder(this);
	            builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog){
						// Cancelling also removes the dialog, so it is rebuilt with fresh data
						// next time.
						removeDialog(ID_INFO_USER);
					}
				});
	            dialog = dialog_user(builder);
	        break;
	        case ID_DIALOG_NO_INTERNET  :
			    builder = new AlertDialog.Builder(this);
			    builder.setMessage(R.string.info_dialog_noIntenert);
			    builder.setCancelable(true);
	            builder.setPositiveButton(R.string.info_dialog_noIntenert_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	if (dialog != null)
	                		dialog.cancel();
	                }
	            });
	            dialog = builder.create();
			break;

	        default:
	            // Unknown ids return null, so no dialog appears.
	            dialog = null;
	    }
	    return dialog;
	}
	
	private void deleteUser(final User userToDelete) {
		
		if (DorvaDorApplication.isOnline(this)) {
			String[] list_of_chanID =  DataGetter.getInstance().getChannelsUser(userToDelete.getEmail());
			// The channel list is refreshed before the ids are matched, so getLignechaine reflects
			// the current channels.
			DorvaDorApplication.updateListOfchannel();
			if(list_of_chanID != null && DorvaDorApplication.getLignechaine() != null)
			{
				
				// Each loaded channel is compared against every id belonging to the user, and the
				// folder of each match is deleted.
				for(Channel chan : DorvaDorApplication.getLignechaine())
				{
					for(String chanID : list_of_chanID)
					{
						if(chan.getId().equals(chanID))
						{
							DorvaDorApplication.deleteFolderFromChannel(this,chan);
						}
					}				
				}
			}
			
			// The user's channel rows are removed after their folders are gone.
			DataGetter.getInstance().delete_channels(userToDelete.getEmail());
			
			// The device id arrives in a callback, so unregistration runs later with the auth
			// string captured from the final parameter.
			getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
				@Override
				public void onResult(String deviceId) {
					DorvaDorApplication.unregistrationXMPP(userToDelete.getAuth_string(), deviceId);
				}
			});

			// The user leaves the adapter list first, matched by email through equals, and is then
			// deleted from storage.
			user.remove(userToDelete);
			userToDelete.supprimer();
			
			getListView().invalidateViews();
			if (!DataGetter.getInstance().hasUser()) {
				actionWhenNoUser();
			} else {
				
				// Refreshing and reordering happen while holding the lock on the channel list.
				synchronized(DorvaDorApplication.getLignechaine())
				{
					DorvaDorApplication.updateListOfchannel();
					DorvaDorApplication.updateOrder();	
				}
				
				// Result 101 is set only when users remain; with no users left, actionWhenNoUser
				// sets 100 instead.
				setResult(101);
			}
		}
		else
		{
			showDialog(ID_DIALOG_NO_INTERNET);
		}
	}
	
	/**
	 * Cancels the background alarm if a service exists, shows a notification and ends the flipper
	 * when a model is set. It then opens RegistrationMenu, returns 100 so callers close, and
	 * finishes this screen.
	 */
	private void actionWhenNoUser() {
		if( getBackgroundService() != null )
		{
			getBackgroundService().cancelAlarm();
		}
		
		showNotification();
		if(ModManager.getModel()!= null)
			ModManager.endFlipper();
		Intent reg= new Intent(ctx, RegistrationMenu.class);
    	reg.putExtra("UserView", true);
    	setResult(100);
		startActivity(reg);
     	finish();
	}



}
