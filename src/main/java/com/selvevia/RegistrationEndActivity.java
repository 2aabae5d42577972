/*
 * Signs a user in from an email and password, stores the account locally and registers the device
 * with the server before opening the channel screen. A tap on the next button runs a chain of
 * checks: the email pattern, an empty password, then an email already stored on the phone. Only
 * then does a worker thread call authentification. Its reply goes into auth_temp, which a
 * UI-thread runnable reads to pick between a no-network dialog, a bad-credentials dialog, or
 * saving the user and running registrationOnServer on a second worker thread. The bad-credentials
 * dialog can instead ask the server to mail the address through sendEmail, which first waits for a
 * device id from CapptainAgent. All dialogs go through showLSPDialog, which sends some ids to
 * LSPDialogManager and the rest to the activity's managed dialogs.
 */
package com.selvevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvavex.ChannelViewsActivity;
import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorActivity;
import com.fenratia.LSPServerURL;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.Log;
import com.utils.ProgressDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationEndActivity extends DorvaDorActivity{

	public final static String EXTRA_MESSAGE_NAME = "lastUserName";
	
	private Context ctx;
	private EditText email, mdp;
	/**
	 * Written by the login worker thread and read by the UI runnables it posts afterwards; holds
	 * the trimmed server reply, or null when offline or when the request threw.
	 */
	private String auth_temp;

	/**
	 * Exact server replies that mean the credentials were refused; the login handler compares
	 * against them with equals, so any other text counts as a valid authorisation string.
	 */
	private static final String MSG_NO_ACCOUTN_FIND = "No account found for provided email";
	private static final String MSG_ONE_TIME_PASSWORD = "Bad one time password";
	/**
	 * Ids 0 and 2 are built by onCreateDialog as managed dialogs, ids 1, 3, 4 and 5 are one-button
	 * dialogs from LSPDialogManager, and showLSPDialog dispatches on these values.
	 */
	private static final int ID_DIALOG_SAME_MAIL = 0;
	private static final int ID_DIALOG_FIELD_EMPTY = 1;
	private static final int ID_DIALOG_BAD_PSWD_OR_EMAIL = 2;
	private static final int ID_DIALOG_NO_INTERNET = 3;
	private static final int ID_DIALOG_EMAIL = 4;
	private static final int ID_DIALOG_BAD_EMAIL = 5;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		build_view();
		auth_temp = null;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Lets the parent activity allow interaction only once at least one user is stored
		// locally, so the state follows any user added or removed while this screen was hidden.
		if(!DataGetter.getInstance().hasUser()){
			setCanInterract(false);
		}
		else{
			setCanInterract(true);

		}
	}

	@Override
	public void onUserInteraction() {
		// interaction() is only reached when a stored user exists, matching the gate set in
		// onResume.
		if(DataGetter.getInstance().hasUser()){
			interaction();
		}
	}
	
	//Lancement du bon dialog
	private void showLSPDialog(int id){

		switch(id){

		
		// These one-button dialogs only inform the user; their OK listeners are empty because
		// closing the dialog is all that is needed.
		case ID_DIALOG_FIELD_EMPTY:
			LSPDialogManager.simpleDialog(this ,R.string.info_dialog ,R.string.info_dialog_ok ,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			break;

		case ID_DIALOG_NO_INTERNET:
			LSPDialogManager.simpleDialog(this,R.string.info_dialog_noIntenert ,R.string.info_dialog_noIntenert_ok ,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});	
			break;

		case ID_DIALOG_EMAIL:
			LSPDialogManager.simpleDialog(this ,R.string.info_dialog_email ,R.string.info_dialog_email_ok ,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			break;
			
		case ID_DIALOG_BAD_EMAIL:
			LSPDialogManager.simpleDialog(this,R.string.badmail , R.string.info_dialog_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
			
		// Ids 0 and 2 land here and use the managed dialog mechanism; skipping it while finishing
		// keeps a dialog from being attached to a window that is being torn down.
		default:
			if(!isFinishing()){
				showDialog(id);
			}
		}
	}

	/**
	 * Called by the framework the first time showDialog is used with an id; ids it does not know
	 * get null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ID_DIALOG_SAME_MAIL:
			AlertDialog.Builder buildermulti = new AlertDialog.Builder(this);
			buildermulti.setMessage(R.string.info_dialog_sameEmail);
			// Not cancelable, so the user must pick a button: cancel leaves for the user list, OK
			// stays to type another email.
			buildermulti.setCancelable(false);
			buildermulti.setNegativeButton(R.string.info_dialog_annuler, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(dialog != null){
						dialog.cancel();
					}
					Intent spect = new Intent(ctx, ViewUserActivity.class);
					// Result code 100 is also set on a successful login, so the caller receives
					// the same code on both exits.
					setResult(100);
					ctx.startActivity(spect);
					finish();
				}
			});
			buildermulti.setPositiveButton(R.string.info_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(dialog != null){
						dialog.cancel();
					}
				}
			});
			dialog = buildermulti.create();
			break;

		case ID_DIALOG_BAD_PSWD_OR_EMAIL:
			AlertDialog.Builder builderlogin = new AlertDialog.Builder(this);
			builderlogin.setMessage(R.string.info_dialog_badpswdemail);
			builderlogin.setCancelable(true);
			builderlogin.setPositiveButton(R.string.info_dialog_badpswdemail_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Clears only the password so the user can retry with the same email.
					mdp.setText("");
					if(dialog != null){
						dialog.cancel();
					}
				}
			});
			builderlogin.setNegativeButton(R.string.info_dialog_badpswdemail_nok , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The second button asks the server to send a mail to whatever address is
					// currently typed, through the asynchronous sendEmail chain.
					sendEmail(email.getText().toString());
					if(dialog != null){
						dialog.cancel();
					}
				}
			});
			dialog = builderlogin.create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}



	private void build_view(){
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.registrationend, null);
		ImageViewAdaptable image = (ImageViewAdaptable) view.findViewById(R.id.reg_menu_img);



		// The same factor is applied again in onConfigurationChanged, so the image is rebuilt with
		// identical settings after rotation.
		image.buildView(0.3, this);

		// Despite the name, this button leaves for RegistrationMenu; the text beside it forwards
		// its clicks here.
		final ImageButton back = (ImageButton) view.findViewById(R.id.reg_lmdp);
		final ImageButton next = (ImageButton) view.findViewById(R.id.reg_suivant);

		TextView text_lost_mdp = (TextView) view.findViewById(R.id.reg_tmdp);
		TextView text_next = (TextView) view.findViewById(R.id.reg_tsuivant);

		email = (EditText) view.findViewById(R.id.reg_email);

		mdp = (EditText) view.findViewById(R.id.reg_mdp);

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(RegistrationEndActivity.this , RegistrationMenu.class));
				finish(); 
			}
		});

		text_lost_mdp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The label has no logic of its own and reuses the button's handler through
				// performClick.
				back.performClick();						
			}
		});

		text_lost_mdp.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Orange while pressed, transparent on release; returning false lets the click
				// listener still receive the tap.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.rgb(255, 165, 0));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}

				return false;
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try{
					Pattern p = Pattern.compile(".+@.+\\.[a-z]+", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(email.getText().toString());
					if(!m.matches()){
						showLSPDialog(ID_DIALOG_BAD_EMAIL);
					}
					else{ 
						// Once the pattern has matched, the email cannot be empty, so this test in
						// effect only rejects an empty password.
						if(email.getText().length()>0 && mdp.getText().length()>0 ){

							ArrayList<User> lesUsers=DataGetter.getInstance().getUser();
							boolean estDejaPresent=false;
							//on parcours la liste pour tester si l'email rentre est 
							//deja present
							if(lesUsers!=null && !lesUsers.isEmpty()){
								for(User user:lesUsers){
									//on teste le mail de chaque utilisateur avec celui rentre
									if(user.getEmail().equals(email.getText().toString())){
										estDejaPresent=true;
										break;
									}
								}
							}
							//SI l'email n'est pas present, on enregistre
							if(!estDejaPresent){
								//Creation du popup avertissant que le chargement 
								//des chaines du directeur.
								final ProgressDialogFragment progress=ProgressDialogFragment
										.newInstance(getString(R.string.txt_detPictLoad), 
												getString(R.string.message_loading_liveplay_director));
								// Not cancelable, so it stays until one of the result branches
								// dismisses it.
								progress.setCancelable(false);
								//Le popup informe d'un chargement, on informe l'utilisateur
								//qu'il n'est pas bloque, mais qu'il doit attendre.
								progress.show(getSupportFragmentManager(), "progress");
								// The HTTP call must stay off the UI thread; its result is handed
								// back through auth_temp and runOnUiThread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										auth_temp = authentification(email.getText().toString() , mdp.getText().toString());
										//Fin du thread, on retourne sur la thread de la vue
										runOnUiThread(new Runnable() {	
											@Override
											public void run() {
												// A null reply means authentification was offline or
												// hit an exception; the connection is checked again
												// so a network lost during the call also ends here.
												if(auth_temp == null || !DorvaDorApplication.isOnline(ctx)){
													//Il n'y a plus de reseau on 
													//ferme le popup et on previent
													progress.dismiss();
													try{
													showLSPDialog(ID_DIALOG_NO_INTERNET);
													}catch(Exception e){
														
													}

												}
												//Reponse d'erreur du serveur : mauvais mot de passe ou compte inconnu
												else if(auth_temp == null || auth_temp.equals(MSG_ONE_TIME_PASSWORD) ||
														auth_temp.equals(MSG_NO_ACCOUTN_FIND) || auth_temp.length()<=0){
													//fermeture du popup
													try{
														if(!isFinishing()){
															progress.dismiss();
														}

														showLSPDialog(ID_DIALOG_BAD_PSWD_OR_EMAIL);
													}catch(Exception e){

													}
												}
												else{
													// Saves the user with the server reply as its
													// authorisation string before registering the
													// device, so the stored account exists even while
													// the second request is still running.
													DataGetter.getInstance().enreg_user(email.getText().toString(), auth_temp, "");
													/*-----lancement randez vous au serveur pour 
													ajout de capptainID et compte email----*/
													new Thread(new Runnable() {
														@Override
														public void run() {															
															registrationOnServer(auth_temp,email.getText().toString());
															runOnUiThread(new Runnable() {			
																@Override
																public void run() {
																	//fermeture du popup"Chargement"
																	progress.dismiss();
																	//Lancement de l'activite suivante
																	Intent listechaine = new Intent(ctx, ChannelViewsActivity.class);
																	// These extras tell ChannelViewsActivity to refresh
																	// only the user just added, identified by email.
																	listechaine.putExtra("refreshOneUser", true);
																	listechaine.putExtra("userToRefresh", email.getText().toString());
																	setResult(100);
																	ctx.startActivity(listechaine);
																	finish();
																}
															});

														}
													}).start();															
												}
											}
										});
									}
								}).start();
								
							}

							else{
								//Si le mail a deja ete enregistré dans le telephone
								try{
								showLSPDialog(ID_DIALOG_SAME_MAIL);
								}catch(Exception e){
									
								}
							}
						}
						else{
							try{
							showLSPDialog(ID_DIALOG_FIELD_EMPTY);
							}catch(Exception e){
								
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		text_next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				next.performClick();						
			}
		});

		// Same press highlight as the lost-password label, returning false so the forwarded click
		// still happens.
		text_next.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.rgb(255, 165, 0));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}

				return false;
			}
		});
		// The view is attached only after every listener is wired, so no control is live without
		// its handler.
		setContentView(view);
	}

	/**
	 * Fct d'enregistrement des infos utilisateurs sur le 
	 * serveur de DorvaDor
	 * @param auth
	 * 		authorisation du directeur
	 * @param mail
	 * 		Le mail maintenant de l'utilisateur
	 */
	private void registrationOnServer(final String auth, final String mail){
		// Runs when CapptainAgent delivers the device id: it first registers XMPP with the
		// authorisation and that id, then, if online, sends one GET request carrying email,
		// authorisation, device id, system language and device name.
		CapptainAgent.Callback<String> callback = new CapptainAgent.Callback<String>() {

			@Override
			public void onResult(final String deviceID) {
				DorvaDorApplication.registrationXMPP(auth , deviceID);
				if(DorvaDorApplication.isOnline(RegistrationEndActivity.this)){
					HttpURLConnection connection = null;
					try{
						URL url =new URL(LSPServerURL.HTTP_REQUEST_REG_MAIL+
								"directorEmail="+URLEncoder.encode(mail, "utf-8")+
								"&directorId="+URLEncoder.encode(auth, "utf-8")+
								"&deviceId="+URLEncoder.encode(deviceID, "utf-8")+
								"&lang="+URLEncoder.encode(getResources().getConfiguration().locale.getLanguage(), "utf-8")+
								"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8"));
						connection=(HttpURLConnection)url.openConnection();
						connection.connect();

						InputStream is = connection.getInputStream();				   
						BufferedReader r = new BufferedReader(new InputStreamReader(is));
						StringBuilder baf = new StringBuilder();

						String current;
						// The reply is read to the end and then dropped; only whether the request
						// completes matters here.
						while((current = r.readLine())!= null){
							baf.append(current);
						}

						baf.delete(0,baf.length());
						baf.setLength(0);
						baf=new StringBuilder();
						is.close();
						r.close();

					}
					catch(MalformedURLException malformed){
						malformed.printStackTrace();
						try{
						showLSPDialog(ID_DIALOG_NO_INTERNET);
						}catch(Exception e1){
							
						}
					}
					catch (UnknownHostException uhe) {
						uhe.printStackTrace();
						try{
						showLSPDialog(ID_DIALOG_NO_INTERNET);
						}catch(Exception e){
							
						}
					} 
					catch(IOException ioexception){
						ioexception.printStackTrace();
						try{
						showLSPDialog(ID_DIALOG_NO_INTERNET);
						}catch(Exception e){
							
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally{				   
						if(connection != null){
							connection.disconnect();
						}
					}
				}
			}
		};

		// Requests the id asynchronously; everything above runs later inside the callback, not
		// during this call.
		getCapptainAgent().getDeviceId(callback);
	}

	/**
	 * Fct qui lance la phase d'authentification sur le serveur
	 * @param login
	 * 			Le login du directeur trouvé à l'ecran de login
	 * @param mdp_temp
	 * 			Le mdp entré a l'ecran de login
	 * @return la reponse du serveur, null si un pb de reseau
	 * 		   ou une exception est levée
	 */
	private String authentification(String login , String mdp_temp){
		// Stays null unless the device is online and the request completes without an exception,
		// so null covers both no network and every failure.
		String myString = null;
		if(DorvaDorApplication.isOnline(this)){
			HttpURLConnection connection = null;
			try{
				// Both values are URL-encoded so characters such as '&' or '+' in the password do
				// not break the query string.
				URL url =new URL(LSPServerURL.HTTP_REQUEST_USER_GET_AUTH_STRING+
						"e="+URLEncoder.encode(login, "utf-8")+
						"&x="+URLEncoder.encode(mdp_temp, "utf-8"));
				connection=(HttpURLConnection)url.openConnection();
				connection.connect();

				InputStream is = connection.getInputStream();				   
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
				StringBuilder baf = new StringBuilder();

				String current;
				while((current = r.readLine())!= null){
					baf.append(current);
				}

				// Lines are joined without separators and trimmed, e.g. a reply "abc\n" becomes
				// "abc"; an empty body gives "", which the caller handles as a refused login.
				myString = baf.toString().trim();

				baf.setLength(0);
				baf=new StringBuilder();
				is.close();
				r.close();

			}
			catch(MalformedURLException malformed){
				Log.e("RegistrationEnd" , "malformed "+malformed);
				try{
				showLSPDialog(ID_DIALOG_NO_INTERNET);
				}catch(Exception e){
					
				}
			}
			catch (UnknownHostException uhe) {
				Log.e("RegistrationEnd" , "Unkonow "+uhe);
				try{
				showLSPDialog(ID_DIALOG_NO_INTERNET);
				}catch(Exception e){
					
				}
			} 
			catch(IOException ioexception){
				Log.e("RegistrationEnd" , "ioexception "+ioexception);
				try{
				showLSPDialog(ID_DIALOG_NO_INTERNET);
				}catch(Exception e){
					
				}
			}
			catch(Exception e){
				Log.e("RegistrationEnd" , "exception "+e);
			}
			finally{				   
				if(connection != null){
					connection.disconnect();
				}
			}
		}
		return myString;
	}

	/**
	 * Fct permettant d'envoyer un mail à l'adresse passée en parametre
	 * @param email
	 * 			L'adresse mail
	 */
	private void sendEmail(final String email){

		// Three hops: the device id arrives in this callback, a worker thread sends the request,
		// and the UI thread shows the result dialog.
		CapptainAgent.Callback<String> callback = new CapptainAgent.Callback<String>() {

			@Override
			public void onResult(final String deviceID) {
				new Thread(new Runnable() {			
					@Override
					public void run() {
						// Resolves to the two-argument overload, which does the blocking HTTP call
						// on this worker thread.
						final boolean temp = sendEmail(email,deviceID);

						//Fin du thread
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// A confirmation dialog on success, otherwise the no-network
								// dialog.
								if(temp){
									try{
									showLSPDialog(ID_DIALOG_EMAIL);
									}catch(Exception e){
										
									}

								}
								else{
									try{
									showLSPDialog(ID_DIALOG_NO_INTERNET);
									}catch(Exception e){
										
									}
								}								
							}
							
						});
					}
				}).start();
			}
		};

		getCapptainAgent().getDeviceId(callback);
	}
	
	private boolean sendEmail(String email,String deviceID){
		String myString = null;
		if(DorvaDorApplication.isOnline(this)){
			HttpURLConnection connection = null;
			try{
				// Same endpoint as registrationOnServer, but without directorId.
				URL url =new URL(LSPServerURL.HTTP_REQUEST_REG_MAIL+
						"directorEmail="+URLEncoder.encode(email.toString(), "utf-8")+			
						"&deviceId="+URLEncoder.encode(deviceID, "utf-8")+
						"&lang="+URLEncoder.encode(getResources().getConfiguration().locale.getLanguage(), "utf-8")+
						"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8"));
				connection=(HttpURLConnection)url.openConnection();
				connection.connect();

				InputStream is = connection.getInputStream();				   
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
				StringBuilder baf = new StringBuilder();

				String current;
				while((current = r.readLine())!= null){
					baf.append(current);
				}

				myString = baf.toString().trim();
				baf.delete(0,baf.length());
				baf.setLength(0);
				baf=new StringBuilder();
				is.close();
				r.close();

			}
			catch(MalformedURLException malformed){
				Log.e("RegistrationEnd" , "malformed "+malformed);
				try{
				showLSPDialog(ID_DIALOG_NO_INTERNET);
				}catch(Exception e){
					
				}
			}
			catch (UnknownHostException uhe) {
				Log.e("RegistrationEnd" , "Unkonow "+uhe);
				try{
				showLSPDialog(ID_DIALOG_NO_INTERNET);
				}catch(Exception e){
					
				}
			} 
			catch(IOException ioexception){
				Log.e("RegistrationEnd" , "ioexception "+ioexception);
				try{
				showLSPDialog(ID_DIALOG_NO_INTERNET);
				}catch(Exception e){
					
				}
			}
			catch(Exception e){
				Log.e("RegistrationEnd" , "exception "+e);
			}
			finally{				   
				if(connection != null){
					connection.disconnect();
				}
			}
		}
		
		// Any reply that was read, even an empty body, counts as success; only offline or an
		// exception returns false.
		if(myString !=null)
			return true;
		else
			return false;
	}

	/**
	 * Back always returns to RegistrationMenu and ends this activity; other keys return false and
	 * are reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this , RegistrationMenu.class));
			finish();
			toReturn = true;
		}

		return toReturn;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try{
			// Rebuilds the image for the new configuration with the same factor as build_view; any
			// failure is ignored and the image is left as it was.
			final ImageViewAdaptable image = (ImageViewAdaptable) this.findViewById(R.id.reg_menu_img);
			image.buildView(0.3, this);
		}catch(Exception e){
			
		}
		
	}
}
