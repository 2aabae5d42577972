/*
 * Lets the user pick one of their activated accounts, load that account's channels from a server,
 * choose a channel, edit a subscription message and a list of viewer emails, and then send a
 * create-or-update request or a delete request for the channel as an HTTP GET with its fields in
 * the query string. Picking an account calls refreshList, which clears the shared lists and starts
 * a DiffuserContentGetter to fill listOfChannel and mListOfViewers; initSpinnerOfChannels then
 * lists those channels. Picking a channel copies its fields and the account's auth string into the
 * instance fields that fillUrl and deleteChannel read. Sending and deleting run on worker threads
 * and post their dialogs and reloads to the UI thread.
 */
package com.welvolia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.database.DataGetter;
import com.dorvador.DorvaDorApplication;
import com.dorvador.R;
import com.dorvador.Triple;
import com.syretec.LSPDialogManager;
import com.fenratia.LSPServerURL;
import com.selvevia.User;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DiffuseActivity extends FragmentActivity {

	/**
	 * Intent extras that can preselect a channel and an account and add a channel code to the
	 * message; any of them may be absent.
	 */
	public static final String DIFFUSE_EXTRA_CHANNELID="diffuse_channelID";
	public static final String DIFFUSE_EXTRA_CODE="diffuse_channelCode";
	public static final String DIFFUSE_EXTRA_AUTHSTRING="diffuse_auhtstring";
	
	/**
	 * Holds the channel names shown in schannel, in the same order as listOfChannel, so a spinner
	 * position indexes both.
	 */
	private ArrayAdapter<String> achannel;
	private ArrayAdapter<String> user_adapter;
	private Spinner schannel;
	private Spinner users_spinner;
	/**
	 * Parallel lists with one entry per recipient row made by addOneLine; fillUrl reads only the
	 * text fields.
	 */
	private ArrayList<TableRow> listedetablerow;
	private ArrayList<AutoCompleteTextView> listedeedittext;
	private ArrayList<ImageButton> listedeimagebutton;
	/**
	 * Set by the channel spinner's listener from the selected channel and account; sendChannel and
	 * deleteChannel depend on them being filled first.
	 */
	private String channelid;
	private String channelname;
	private String channeltype;
	private String channeldescription;
	private String authstring;
	private String directoremail;
	/**
	 * Filled later by the analytics SDK callback in onCreate, so it stays null until that callback
	 * runs.
	 */
	private String deviceID;
	
	/**
	 * Each of the channel ID and auth string defaults is set to null after its first match, so
	 * only the first fill of a spinner is preselected; the channel code is kept and reused on
	 * every channel selection and send.
	 */
	private String default_channelID;
	private String default_channelCode;
	private String default_authstring;

	private ProgressDialog mProgressDialog;

	private DiffuserContentGetter mGetter;

	/**
	 * Written by the send worker thread and read on that same thread after sendChannel returns; it
	 * turns true only after the server's response has been read.
	 */
	private volatile boolean mSendSucceeded;

    /**
     * Shared suggestion list for the autocomplete email fields; its two slots start as null.
     */
    public static String[] tabemail = new String[2];
    
	/**
	 * Each entry is read as (channel ID, channel name, description); mListOfViewers holds one
	 * viewer string per channel at the same index.
	 */
	private ArrayList<Triple<String,String,String>> listOfChannel;
	private ArrayList<String> mListOfViewers;

    /**
     * Dialog ID 3 is shown directly by showLSPDialog; IDs 4 and 12 go through the managed
     * showDialog and onCreateDialog.
     */
    private static final int ID_DIALOG_NO_INTERNET=3;
    
    private static final int ID_DIALOG_FIELD_SHOW_EMPTY=4;
    
    private static final int ID_DIALOG_DELETE_CHANNEL=12;
    
    
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The device ID comes back asynchronously, so a request built before the callback runs
    	// carries a null device ID.
    	getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
			public void onResult(String dID) {
				deviceID = dID;
			}
		});
    	setTitle(R.string.dif_diffuse);
    	setContentView(R.layout.diffuse_channel);
    	
    	default_channelID=getIntent().getStringExtra(DIFFUSE_EXTRA_CHANNELID);
    	default_channelCode=getIntent().getStringExtra(DIFFUSE_EXTRA_CODE);
    	default_authstring=getIntent().getStringExtra(DIFFUSE_EXTRA_AUTHSTRING);
    	listOfChannel=new ArrayList<Triple<String,String,String>>();
    	mListOfViewers=new ArrayList<String>();
    	
    	users_spinner=(Spinner) findViewById(R.id.diffchannel_spinner_email);
    	user_adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
    	user_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	schannel=(Spinner) findViewById(R.id.diffchannel_spinner);
    	achannel=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
    	achannel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	// Each arrow button has a text label that forwards its clicks to the button.
    	final ImageButton previous=(ImageButton) findViewById(R.id.diffchannel_previous);
    	TextView tprevious=(TextView) findViewById(R.id.diffchannel_tprevious);
    	previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	tprevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previous.performClick();
			}
		});
    	tprevious.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Highlights the label orange while pressed and clears it on release; returning
				// false lets the click listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundColor(Color.rgb(255, 165, 0));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundColor(Color.TRANSPARENT);
				return false;
			}
		});
    	
    	final ImageButton suivant=(ImageButton) findViewById(R.id.diffchannel_suivant);
    	TextView tsuivant=(TextView) findViewById(R.id.diffchannel_tsuivant);
    	suivant.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Sending needs a non-empty title, a non-empty message and at least one loaded
				// channel; otherwise only the empty-field dialog is shown.
				if(((EditText) findViewById(R.id.diffchannel_title)).getText().length()==0||
						((EditText) findViewById(R.id.diffchannel_message)).getText().length()==0||listOfChannel.isEmpty()){
					showLSPDialog(ID_DIALOG_FIELD_SHOW_EMPTY);
				}else{
					displayProgressDialog(R.string.diffuse_progress_message);
					// Runs the request off the UI thread. Looper.prepare gives this thread a
					// message queue. The looper is quit first, so Looper.loop() returns and the
					// thread ends.
					new Thread(new Runnable(){
						public void run(){
							Looper.prepare();
							sendChannel();
							cancelProgressDialog();
							// On success the activity returns result code 100 to its caller; on
							// failure it stays open and sendChannel has already posted the error
							// dialog.
							if(mSendSucceeded){
								setResult(100);
								finish();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
					
				}
			}
		});
    	tsuivant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				suivant.performClick();
			}
		});
    	tsuivant.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundColor(Color.rgb(255, 165, 0));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundColor(Color.TRANSPARENT);
				return false;
			}
		});
    	
    	// Deleting always asks for confirmation first through dialog 12.
    	ImageButton delete=(ImageButton) findViewById(R.id.diffchannel_remove_button);
    	delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showLSPDialog(ID_DIALOG_DELETE_CHANNEL);
			}
		});
    	
    	listedetablerow=new ArrayList<TableRow>();
    	listedeedittext=new ArrayList<AutoCompleteTextView>();
    	listedeimagebutton=new ArrayList<ImageButton>();

    	// Starts with a single recipient row; more rows are added from the rows' own add buttons.
    	addOneLine();
    	
    	// Android's Spinner reports its first selection to the listener after layout, so the first
    	// channel load starts from this spinner's listener.
    	buildSpinnerEmail();
    	
    }

	/**
	 * Builds one row: an email autocomplete field and an add button, appended to the table and to
	 * the three lists. The add button of any row, not just the last, appends a new row at the end.
	 */
	private void addOneLine() {
    	final AutoCompleteTextView atemp=new AutoCompleteTextView(this);
    	atemp.setWidth(200);
    	atemp.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	atemp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    	// Suggestions come from the static tabemail array shared by all rows.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,tabemail);
    	atemp.setAdapter(adapter);
    	final ImageButton imgb=new ImageButton(this);
    	imgb.setImageResource(R.drawable.add);
    	final TableRow therow=new TableRow(this);
    	therow.addView(atemp);
    	therow.addView(imgb);
    	listedetablerow.add(therow);
    	listedeedittext.add(atemp);
    	listedeimagebutton.add(imgb);
    	final TableLayout temp=(TableLayout) findViewById(R.id.diffchannel_table);
    	temp.addView(therow, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	imgb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				addOneLine();
			}
		});
	}

    /**
     * Fills the account spinner with the emails of activated users and preselects the one whose
     * auth string matches the intent's. With no match the first account is selected; if the user
     * list is null no adapter or listener is set, so no channels are ever loaded.
     */
    private void buildSpinnerEmail() {
    	int default_positon=0;
    	ArrayList<User> lUser = DataGetter.getInstance().getActivatedUser();
    	int i=0;
    	if(lUser != null) {
	    	for(User u : lUser) {
	    		if(default_authstring!=null&&default_authstring.equals(u.getAuth_string())){
	    			default_positon=i;
	    			default_authstring=null;
	    		}
	            user_adapter.add(u.getEmail());
	            i++;
	        }
	
	    	users_spinner.setAdapter(user_adapter);
	    	users_spinner.setSelection(default_positon);
	    	users_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
	    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    			refreshList();
	    		}
	    		public void onNothingSelected(AdapterView<?> arg0) {}
	        });
    	}
    }
    
    /**
     * Looks up the selected account and reloads its channels. Any exception, such as an empty
     * adapter or getUser returning null, is swallowed, and the channel lists then keep their old
     * contents.
     */
    private void refreshList() {
    	try {
	    	String email = user_adapter.getItem(users_spinner.getSelectedItemPosition());
	    	User temp = DataGetter.getInstance().getUser(email);
	    	loadDataForUser(email, temp.getAuth_string());
    	} catch (Exception e) {
    		// nothing
    	}
    }
    
    /**
     * The three lists are cleared before the getter starts, so it fills them from empty;
     * initSpinnerOfChannels adds to achannel without clearing it. Offline, only the no-internet
     * dialog is shown and nothing is cleared. The auth string and device ID go into the URL
     * unencoded, unlike the email and device name.
     */
    private void loadDataForUser(String email, String auth_string) {
    	if(DorvaDorApplication.isOnline(this)) {
    		listOfChannel.clear();
    		mListOfViewers.clear();
    		achannel.clear();
		    try {
		    	String address = LSPServerURL.HTTP_REQUEST_GET_OWN_CHANNELS + "directorEmail=" + URLEncoder.encode(email,"utf-8") + "&directorId=" + auth_string + "&deviceId=" + deviceID + "&name=" + URLEncoder.encode(LSPServerURL.DEVICE_NAME,"utf-8");
		    	mGetter = new DiffuserContentGetter(this, address, listOfChannel, mListOfViewers);
		    	mGetter.execute();
		    } catch (UnsupportedEncodingException e) {
		    }
    	} else {
    		showLSPDialog(ID_DIALOG_NO_INTERNET);
    	}
	}

	/**
	 * Copies the loaded channel names into the channel spinner. Example: with channel IDs [a, b,
	 * c] and default_channelID "b", default_pos becomes 1, and the default is cleared so later
	 * reloads select position 0.
	 */
	protected void initSpinnerOfChannels(){
		int default_pos=0;
		for(int i=0;i<listOfChannel.size();i++){
			if(default_channelID!=null&&default_channelID.equals(listOfChannel.get(i).getVal1())){
				default_pos=i;
				default_channelID=null;
			}
		    achannel.add(listOfChannel.get(i).getVal2());
		}
		schannel.setAdapter(achannel);
		schannel.setSelection(default_pos);
		schannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
    		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
    			// Reads the spinner's current position, which equals the position argument, and
    			// uses it to index both listOfChannel and mListOfViewers, so mListOfViewers must
    			// be at least as long as listOfChannel.
    			Triple<String,String,String> temp=(Triple<String,String,String>)listOfChannel.get(schannel.getSelectedItemPosition());
    			channelid=temp.getVal1();
    			channelname=temp.getVal2();
    			// Every channel is sent with the type "PRIVATE".
    			channeltype="private".toUpperCase();
    			channeldescription=temp.getVal3();
    			try {
    				// If no account is selected the email becomes empty; when getUser then returns
    				// null, authstring keeps its previous value.
    				directoremail=(String) user_adapter.getItem(users_spinner.getSelectedItemPosition());
    			} catch (Exception e) {
    				directoremail="";
    			}

		    	User user = DataGetter.getInstance().getUser(directoremail);
		    	if(user!=null) authstring=user.getAuth_string();

		    	EditText viewer_mail=(EditText) findViewById(R.id.diffchannel__viewer_mail);
		    	String viewers=mListOfViewers.get(schannel.getSelectedItemPosition());
		    	if(viewers!=null) viewer_mail.setText(viewers);
    			
    			EditText title=(EditText) findViewById(R.id.diffchannel_title);
    			// Re-selecting a channel overwrites the title and message, discarding any edits
    			// the user made.
    			title.setText(getString(R.string.dif_default_title)+" "+channelname);
    			EditText message=(EditText) findViewById(R.id.diffchannel_message);
    			message.setSingleLine(false);
    		    String mess_to_display=getString(R.string.dif_default_message_deb)+" "+channelname+getString(R.string.dif_default_message_fin);
    		    if(default_channelCode!=null&&default_channelCode.length()>0){
    		    	mess_to_display+=" "+getString(R.string.diffuse_message_code)+" "+default_channelCode;
    		    }
    			message.setText(mess_to_display);
    		}
    		public void onNothingSelected(AdapterView<?> arg0) {}
        });
	}

	/**
	 * Runs on the send worker thread, so every dialog is posted with runOnUiThread. Success only
	 * means the response could be read; its content is not checked.
	 */
	private void sendChannel() {
		
		if(DorvaDorApplication.isOnline(this)) {	 
			HttpURLConnection connection = null;
			try{
			
				// preparing post
				String post=fillUrl(null);
				// fillUrl returns an empty string when any required field is null, for example
				// before a channel was selected or before the device ID arrived; this is turned
				// into an IOException so the error dialog is shown.
				if(post.length()==0) throw new IOException("empty query");
				
		       // Read the response
		       URL url = new URL(LSPServerURL.HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL  + post);
		       // HttpURLConnection defaults to GET, so the form fields travel in the query string;
		       // getInputStream throws an IOException for HTTP error statuses, which lands in the
		       // catch below.
		       connection = (HttpURLConnection)url.openConnection();
		       connection.connect();
		
		       InputStream is= connection.getInputStream();
		       BufferedReader r = new BufferedReader(new InputStreamReader(is));
		       StringBuilder baf = new StringBuilder();
		       String current;
		       while ((current = r.readLine()) != null) {
		    	   baf.append(current);	   
		       }
		       @SuppressWarnings("unused")
		       String reponse= baf.toString().trim();
		       baf.setLength(0);
		       baf = new StringBuilder();
		       is.close();
		       r.close();
		       
		       mSendSucceeded=true;
			} catch (MalformedURLException e) {
		        e.printStackTrace();
		        runOnUiThread(new Runnable() {
					
					public void run() {
						showLSPDialog(ID_DIALOG_NO_INTERNET);
					}
				});
		    } catch (UnknownHostException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					public void run() {
						showLSPDialog(ID_DIALOG_NO_INTERNET);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					public void run() {
						showLSPDialog(ID_DIALOG_NO_INTERNET);
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					public void run() {
						showLSPDialog(ID_DIALOG_NO_INTERNET);
					}
				});
			} finally{
		    	if (connection!=null) connection.disconnect();
			}
		} else {
			runOnUiThread(new Runnable() {
				
				public void run() {
					showLSPDialog(ID_DIALOG_NO_INTERNET);
				}
			});
		}
	}
	
	/**
	 * The no-internet dialog is built anew on each call. Other IDs use the managed dialog cache
	 * and are skipped once the activity is finishing, because a window cannot be shown for a
	 * finishing activity.
	 */
	protected void showLSPDialog(int dialog){
	    switch(dialog){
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
				if(!isFinishing()){
					showDialog(dialog);
				}
				break;
	    }
	}
	
	 /**
	  * Unknown IDs return null. The empty-field dialog removes itself on OK so it is rebuilt each
	  * time; the delete confirmation is created once and then reused by the framework.
	  */
	 @Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
			case ID_DIALOG_FIELD_SHOW_EMPTY: {
				dialog = LSPDialogManager.simpleDialog(this,
						R.string.info_dialog_diffuse_empty,
						R.string.info_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try{
									removeDialog(ID_DIALOG_FIELD_SHOW_EMPTY);
								}catch(Exception e){
									
								}
							}
						});
				break;
			} 
			case ID_DIALOG_DELETE_CHANNEL:{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.chc_delete_channel_message)
						.setCancelable(true)
						.setPositiveButton(R.string.chc_delete_channel_message_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										if (dialog != null) {
											dialog.cancel();
										}
										// The delete request runs off the UI thread because it
										// performs network I/O.
										new Thread(new Runnable(){
											public void run(){
												deleteChannel();
											}
										}).start();
										
									}
								})
						.setNegativeButton(R.string.chc_delete_channel_message_nok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				dialog = builder.create();
				break;
			}
			}
			return dialog;
		}

	 /**
	  * Builds the query string of a create-or-update request from the channel fields and the form.
	  * URLEncoder.encode throws on a null value, so a missing field makes the method log the
	  * exception and return an empty string, which sendChannel treats as an error.
	  */
	 private String fillUrl(HttpURLConnection connection) {
		    try{
				String post="";
				
				post+="directorEmail="+URLEncoder.encode(directoremail,"utf-8");
				post+="&directorId="+URLEncoder.encode(authstring,"utf-8");
				post+="&deviceId="+URLEncoder.encode(deviceID,"utf-8");
				post+="&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME,"utf-8");
				
				post+="&channelId="+URLEncoder.encode(channelid,"utf-8");
				post+="&channelTitle="+URLEncoder.encode(channelname,"utf-8");
				post+="&channelType="+URLEncoder.encode(channeltype,"utf-8");
				// The description is only sent when non-empty, and the channel code only when the
				// intent supplied one.
				if(channeldescription.length()!=0) post+="&channelDescription="+URLEncoder.encode(channeldescription,"utf-8");
				if(default_channelCode!=null&&default_channelCode.length()>0) 
					post+="&channelCode="+URLEncoder.encode(default_channelCode,"utf-8");
		
				String emails="";
				boolean firstadd=true;
				for(int i=0;i<listedeedittext.size();i++){
						if(listedeedittext.get(i).getText().length()>0){
							if(firstadd){
									emails=URLEncoder.encode(listedeedittext.get(i).getText().toString(),"utf-8");
									firstadd=false;
							}else{
									emails+=","+URLEncoder.encode(listedeedittext.get(i).getText().toString(),"utf-8");
							}
					}
				}
				post+="&viewerEmail="+emails.toString();
				// The checkbox decides whether the server is told to send only to new subscribers.
				if(((CheckBox) findViewById(R.id.diffchannel_abonne)).isChecked()){
					post+= "&sendToNewOnly=true";
				}else{
					post+= "&sendToNewOnly=false";
				}
				post+="&subscriptionMessageSubject="+URLEncoder.encode(((EditText) findViewById(R.id.diffchannel_title)).getText().toString(),"utf-8");
				post+="&subscriptionMessageBody="+URLEncoder.encode(((EditText) findViewById(R.id.diffchannel_message)).getText().toString(),"utf-8");
				
				// Sends the device locale's language code, for example "fr", so the server can
				// pick the message language.
				String lang=getResources().getConfiguration().locale.getLanguage();
				post+="&lang="+URLEncoder.encode(lang,"utf-8");
				return post;
			}catch(Exception e){
				e.printStackTrace();
			}
			return "";
	 }

	/**
	 * Runs on a worker thread started by the confirm dialog's click handler, so dialogs and the
	 * reload are posted to the UI thread. When offline it does nothing.
	 */
	private void deleteChannel() {
		if(DorvaDorApplication.isOnline(this)) {	 
			HttpURLConnection connection = null;
			try{
			
				// preparing post
				String post="";
				post+="directorEmail="+URLEncoder.encode(directoremail,"utf-8");
				post+="&directorId="+URLEncoder.encode(authstring,"utf-8");
				post+="&deviceId="+URLEncoder.encode(deviceID,"utf-8");
				post+="&channelId="+URLEncoder.encode(channelid,"utf-8");
				post+="&channelTitle="+URLEncoder.encode(channelname,"utf-8");
				
				// Uses the same endpoint as sendChannel; this flag turns the request into a
				// deletion of the channel.
				post+="&deleteChannel="+URLEncoder.encode("true","utf-8");
				
				post+="&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME,"utf-8");
				
		       // Read the response
		       URL url = new URL(LSPServerURL.HTTP_REQUEST_CREATE_OR_UPDATE_CHANNEL  + post);
		
		       connection = (HttpURLConnection)url.openConnection();
		       connection.connect();
		
		       InputStream is= connection.getInputStream();
		       BufferedReader r = new BufferedReader(new InputStreamReader(is));
		       StringBuilder baf = new StringBuilder();
		       String current;
		       while ((current = r.readLine()) != null) {
		    	   baf.append(current);	   
		       }
		       @SuppressWarnings("unused")
		       String reponse= baf.toString().trim();
		       baf.setLength(0);
		       baf = new StringBuilder();
		       is.close();
		       r.close();
		       
			} catch (MalformedURLException e) {
		        e.printStackTrace();
		        showLSPDialogOnUi(ID_DIALOG_NO_INTERNET);
		    } catch (UnknownHostException e) {
				e.printStackTrace();
				showLSPDialogOnUi(ID_DIALOG_NO_INTERNET);
			} catch (IOException e) {
				e.printStackTrace();
				showLSPDialogOnUi(ID_DIALOG_NO_INTERNET);
			} catch(Exception e) {
				// A generic failure here is logged and shows the same dialog.
				e.printStackTrace();
				showLSPDialogOnUi(ID_DIALOG_NO_INTERNET);
			} finally{
		    	// Whether the deletion succeeded or failed, the channel list of the selected
		    	// account is reloaded on the UI thread.
		    	if (connection!=null) connection.disconnect();
		    	runOnUiThread(new Runnable() {
					public void run() {
						refreshList();
					}
				});
			}
		}
	}
	
	/**
	 * Lets worker threads show a dialog, since showLSPDialog must run on the UI thread.
	 */
	private void showLSPDialogOnUi(final int dialog) {
		runOnUiThread(new Runnable() {
			public void run() {
				showLSPDialog(dialog);
			}
		});
	}

	/**
	 * Shows a cancelable progress dialog. Cancelling it also cancels the channel loader in
	 * mGetter, if there is one, and dismisses the dialog. Failures while showing it are swallowed.
	 */
	public void displayProgressDialog(int ressource) {
		try {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setOwnerActivity(this);
			mProgressDialog.setMessage(getString(ressource));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					if (mGetter != null)
						mGetter.cancel(true);
	
					cancelProgressDialog();
				}
			});
			mProgressDialog.setOwnerActivity(this);
			mProgressDialog.show();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Dismisses and forgets the current progress dialog, so a second call does nothing.
	 */
	public void cancelProgressDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			
		}
	}

	public CapptainAgent getCapptainAgent() {
		return CapptainAgent.getInstance(this);
	}
}
