/*
 * Shows the registration menu: a logo and three buttons to register, to sign in with an existing
 * account, or to try the app anonymously. onCreate builds the layout with retries, takes the try
 * button out of the layout when exactly one non-anonymous user is stored, and wires each button to
 * start the next screen and finish this one. The try button checks connectivity, then either shows
 * a dialog through showLSPDialog or stores the anonymous user in DataGetter and opens
 * ChannelViewsActivity, asking it to refresh that user. onConfigurationChanged rebuilds the logo
 * at the normal size.
 */
package com.selvevia;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvavex.ChannelViewsActivity;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorActivity;

import java.util.ArrayList;

public class RegistrationMenu extends DorvaDorActivity {
	
	/**
	 * Logo size factor passed to buildView; the last retry in onCreate halves it, so 0.30 becomes
	 * 0.15.
	 */
	public static final double SIZE_LOGO = 0.30;
	
	/**
	 * Dialog ids that showLSPDialog routes to LSPDialogManager; any other id falls through to
	 * showDialog.
	 */
	private static final int ID_DIALOG_ALREADY_ACOUNT	= 6;
	private static final int ID_DIALOG_NO_INTERNET	= 3;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On failure, free the thumbnail caches and retry, then retry with a smaller logo
		try {
        	setContentView(R.layout.registration_menu);
            ((ImageViewAdaptable)findViewById(R.id.reg_menu_img)).buildView(SIZE_LOGO, this);
		} catch (Exception e) {
			try{
				DorvaDorApplication.thumbmailService.purgeAll();
				DorvaDorApplication.thumbmailServiceImagette.purgeAll();
				System.gc();
				setContentView(R.layout.registration_menu);
	            ((ImageViewAdaptable)findViewById(R.id.reg_menu_img)).buildView(SIZE_LOGO, this);
			} catch (Exception e1) {
				try{
					DorvaDorApplication.thumbmailService.purgeAll();
					DorvaDorApplication.thumbmailServiceImagette.purgeAll();
					System.gc();
					setContentView(R.layout.registration_menu);
		            ((ImageViewAdaptable)findViewById(R.id.reg_menu_img)).buildView((SIZE_LOGO/2), this);
				} catch (Exception e2) {
					// finish() only schedules closing the activity, so the rest of onCreate still
					// runs after this.
					finish();
				}
			}
			
		}
        setCanInterract(true);
        
        
        Button	register_mode = (Button) findViewById(R.id.reg_menu_register);
        Button	log_mode = (Button) findViewById(R.id.reg_menu_alreadyreg);
        Button  try_mode  = (Button) findViewById(R.id.reg_menu_try);
      
        ArrayList<User> array = DataGetter.getInstance().getUser();
        // The anonymous account is recognised by its auth string matching the authstringanonym
        // resource. A single stored real user hides the try button; with two or more users the
        // button stays and the click handler deals with them.
        if( array != null && array.size() == 1 && !array.get(0).getAuth_string().equals(getString(R.string.authstringanonym)))
        {
        	// Guards layouts that have no tableLayout container, where the button simply stays in
        	// place.
        	if((LinearLayout) findViewById(R.id.tableLayout) != null)
        		((LinearLayout) findViewById(R.id.tableLayout)).removeView(try_mode);
        }
        
        if (register_mode != null) {
        	register_mode.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	    	
        	    	Intent reg = new Intent(RegistrationMenu.this, RegistrationBeginActivity.class);
            		startActivity(reg);
            		// Each button finishes the menu after starting its screen, so Back does not
            		// return here.
            		finish();
        	    }
        	});
        }
        
        if (log_mode != null) {
        	log_mode.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	    	Intent reg = new Intent(RegistrationMenu.this, RegistrationEndActivity.class);
            		startActivity(reg);
            		finish();
        	    }
        	});
        }
        
        if (try_mode != null) {
        	try_mode.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	    	if(DorvaDorApplication.isOnline(RegistrationMenu.this))
        	    	{
	        	    	// The list is read again on click because it may have changed since
	        	    	// onCreate.
	        	    	ArrayList<User> array = DataGetter.getInstance().getUser();
	        	        if( array != null && array.size() == 1 && !array.get(0).getAuth_string().equals(getString(R.string.authstringanonym)))
	        	        {
	        	        	try {
	        	            	showLSPDialog(ID_DIALOG_ALREADY_ACOUNT);
	        	            } catch (Exception e) {
	        	            	
	        	            }
	        	        }
	        	        else{
	        	        
	        	        	// With more than one stored user the same dialog is shown. Only a null
	        	        	// list, an empty list or a single anonymous user reach the else
	        	        	// branch. For example, one user whose auth string equals
	        	        	// authstringanonym fails the first test, and its size of 1 fails this
	        	        	// one, so the anonymous entry is registered again.
	        	        	if( array != null && array.size() > 1)
	        	        	{
	        	        		try {
	        	        			showLSPDialog(ID_DIALOG_ALREADY_ACOUNT);
		        	            } catch (Exception e) {
		        	            	
		        	            }
	        	        		
	        	        	}
	        	        	else{
		        	        	// The anonymous email, auth string and name come from resources;
		        	        	// the same email is passed as userToRefresh so
		        	        	// ChannelViewsActivity knows which user to refresh.
		        	        	DataGetter.getInstance().enreg_user(getString(R.string.emailanonym),getString(R.string.authstringanonym),getString(R.string.nameanonym));
		        	        	Intent listechaine= new Intent(RegistrationMenu.this, ChannelViewsActivity.class);
		        	        	listechaine.putExtra("refreshOneUser", true);
		        	        	listechaine.putExtra("userToRefresh", getString(R.string.emailanonym));
		        	        	startActivity(listechaine);
		        	        	finish();
	        	        	}
	        	        }
        	    	}else{
	        	    	try {
	    	            	showLSPDialog(ID_DIALOG_NO_INTERNET);
	    	            } catch (Exception e) {
	    	            	
	    	            }
		            }
        	    }
        	    
        	    
        	});
        }
        
        interaction();
		
	}
	
	/**
	 * Ids 6 and 3 build a simple dialog from a message resource and a button resource, with a
	 * listener that does nothing. Callers wrap each call in a try/catch that discards any
	 * exception.
	 */
	protected void showLSPDialog(int id) {
		switch (id) {
	    	case ID_DIALOG_ALREADY_ACOUNT:
	    		LSPDialogManager.simpleDialog(this, 
	    									  R.string.info_dialog_alreadyaccount_reg,
	    									  R.string.info_dialog_ok,
				   new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int id) {
	    						
	    					}
	    				});
	    		
	    		break;
	    	case ID_DIALOG_NO_INTERNET:
	    		LSPDialogManager.simpleDialog(this, 
										      R.string.info_dialog_noIntenert,
										      R.string.info_dialog_noIntenert_ok,
			   new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
				   }
			   });
	    		break;
		
		
			default:
			// Skips showing a dialog on an activity that is already closing.
			if( !isFinishing() )
			{
				showDialog( id );
			}
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any exception is ignored, so the logo keeps whatever state it had before the change.
		try{
			((ImageViewAdaptable)findViewById(R.id.reg_menu_img)).buildView(SIZE_LOGO, this);
		} catch (Exception e) { }
	}
	
	
}
