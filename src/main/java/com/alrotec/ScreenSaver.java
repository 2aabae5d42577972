/*
 * Runs a full-screen picture slideshow: it hosts the module view returned by ModManager.getModel()
 * and stacks extra panels over it with addContentView. Clicks, the D-pad centre key and the menu
 * key move through states held in the static flags modeSecondView, modeThirdView and blockView.
 * Below API 11 the panels are SecondView and then ThirdView; from API 11 on there is a single
 * FourthView. A main-thread Handler restarts flipping after two idle minutes. Modules 602
 * (director) and 603 (slave) swap the click listener to message dialogs. Worker threads send
 * delete, update, commentary and device-list requests to LSPServerURL endpoints and post their
 * outcome back through runOnUiThread.
 */
package com.alrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolia.LaunchGallery;
import com.welvolia.LaunchGalleryActivity;
import com.ixvavex.ChannelViewsActivity;
import com.dorlelor.LSPHttpClient;
import com.database.DataGetter;
import com.dorvador.Couple;
import com.dorvador.DorvaDorApplication;
import com.dorvador.MenuDrawableCache;
import com.dorvador.R;
import com.evsanex.ChannelGetterTask;
import com.lanretra.Commentary;
import com.lanretra.SerializationCommentary;
import com.syretec.LSPDialogManager;
import com.syretec.DorvaDorActivityWithoutFragment;
import com.fenratia.LSPServerURL;
import com.melrarel.LifeShowReceiver;
import com.melrarel.ScreenReceiver;
import com.seldario.Option;
import com.ralranor.AModule;
import com.ralranor.LivePlayDirectorObserver;
import com.ralranor.LivePlaySlaveObserver;
import com.ralranor.ModManager;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.utils.Log;
import com.utils.data.Channel;
import com.utils.thumbnails.LUpdateThumbmail;
import com.utils.thumbnails.URLThumbnailID;
import com.xml.DetailPictureParser;
import com.xml.LPParserDevicesID;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * Launch all kind of Module (LivePlay,FlashPlay)
 *
 * Play on click
 *
 * Swip the pictures :  left/right /up/down  (one key, change pictures)
 */

public class ScreenSaver extends DorvaDorActivityWithoutFragment {

	/**
	 * Read for "sett_adaptimage" in onResume and for "sett_continuousPlay" in buildDisplay;
	 * onUserInteraction fetches it again on every call.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Tag passed to both the wake lock and the keyguard lock that onResume creates.
	 */
	private static final String MY_APPLICATION_NAMING_CONSTANT = "ScreenSaver";
	private static final int TIME = 10000;
	/**
	 * Request code used with startActivityForResult for the Option screen; onActivityResult passes
	 * a result of 100 on and finishes when this code comes back with 100.
	 */
	private static final int REQUEST_CODE_PREFERENCE = 20;
	private AModule v;
	private Activity lactivity;
	private Intent theIntent;	
	private DisplayMetrics metrics;	
	/**
	 * Main-thread handler that holds the idle runnable; onUserInteraction removes and reposts it,
	 * and onPause removes it.
	 */
	private Handler veilleurHandler;
	/**
	 * Kept in a field so removeCallbacks can cancel the pending idle post before a new one is
	 * scheduled; otherwise every interaction would add one more timer.
	 */
	private Runnable run;	
	/**
	 * Created anew in each onResume and released in onPause only if it is still held.
	 */
	private PowerManager.WakeLock wl;	
	/**
	 * Set to null in onPause after reenableKeyguard, so a later onPause does not re-enable through
	 * the same lock.
	 */
	private KeyguardManager.KeyguardLock keyLock;
	/**
	 * SecondView, ThirdView and FourthView are created lazily by their init methods and stay null
	 * until then; onDestroy sets all three back to null.
	 */
	private SecondView s2View = null ;
	private FourthView f4View = null ;
	private ThirdView t3View = null ;
	/**
	 * Channel list taken from the "ListeImage" extra; getPosition_ch() of the model indexes into
	 * it, and buildDisplay iterates it, so the extra must be present.
	 */
	private ArrayList<Channel> channel_aff;
	/**
	 * Built in init_launch around a FlipperGestureDetector bound to this activity; being public
	 * static, it can be reached from other classes without a reference to the activity.
	 */
	public static GestureDetector gestureDetector;
	
	/**
	 * Screen height and width in pixels; static, set in onCreate and onResume, and in
	 * onConfigurationChanged only when a model exists and the height has changed.
	 */
	public static int hauteurScreen;
	public static int largeurScreen;	
	public static final int MINIMUN_SIZE_WIDTH = 451;

	/**
	 * Dialog ids passed to showLSPDialog: ids 0 and 3 go through LSPDialogManager, and every other
	 * id goes through showDialog and onCreateDialog. The RESULT_CODE values below share numbers 11
	 * and 12 with these ids, but they are used as activity result codes, not dialog ids.
	 */
	private static final int ID_DIALOG_NO_CHANNEL = 0 ;	
	private static final int ID_DIALOG_DETAIL_PICTURE = 2 ;
	private static final int ID_DIALOG_NO_INTERNET = 3 ;
	private static final int ID_DIALOG_QUIT_SLAVE = 4 ;
	private static final int ID_DIALOG_LIVE_PLAY_DIRECTOR_MESSAGE = 5 ;
	private static final int ID_DIALOG_NO_SLAVE = 7 ;
	private static final int ID_DIALOG_MESSAGE_DIRECTOR_TEXT = 8 ;
	private static final int ID_DIALOG_MESSAGE_SLAVE_TEXT = 11 ;
	private static final int ID_DIALOG_COMMENTARY = 12 ;
	public static final int ID_DIALOG_WHAT_TO_DELETE = 9 ;
	public static final int ID_DIALOG_WHERE_TO_ADD_PICTURE = 10 ;
	public static final int RESULT_CODE_BROWSING = 11 ;
	public static final int RESULT_CODE_BROWSING_QUIT = 12 ;
	public static final int RESULT_CODE_BROWSING_RESUME = 13 ;
	public static final String BMODE_CH_ID = "BMODE_CH_ID";
	public static final String BMODE_CH_EMAIL = "BMODE_CH_EMAIL";
	public static final String BMODE_IMG = "BMODE_IMG_POS";	
	
	/**
	 * Flip interval in milliseconds, handed to setFlipInterval in init_launch.
	 */
	public static final int TIME_BETWEEN_PICT = 5000; //5s		
	
	/**
	 * True while the picture detail dialog is open; the idle runnable does not resume while it is
	 * set, and resumeplay does not start flipping while it is set.
	 */
	private boolean isDetailShowing ;
	/**
	 * The two static mode flags encode the visible panel. Both false means the slideshow is
	 * showing. Second only means SecondView, third only means ThirdView (API below 11), and both
	 * true means FourthView (API 11 and up).
	 */
	public static boolean modeSecondView = false ;
    public static boolean modeThirdView = false ;
	/**
	 * Set when any panel is displayed; the back key finishes the activity only while this is still
	 * false.
	 */
	private boolean clic ;
	/**
	 * Static; true between onPause and onResume. onDestroy tears the views down only when it is
	 * true, and the detail thumbnail handler ignores late loads while it is true.
	 */
	public static boolean isStoped = true;
	/**
	 * Channel id for which focusPositionInGallery last forced a reselection; when the current
	 * channel id differs, the gallery is reselected even without changeFocus.
	 */
	private String old_channelID = "";
	/**
	 * Passed negated as changeFocus, so the gallery is forced to the current picture only on the
	 * first refresh after the gallery panel appears, not on every refresh.
	 */
	private boolean lastRefreshWasThirdView = false ;
	/**
	 * Static; set by the block methods for live play. While true, a click cannot open a panel from
	 * the slideshow, back does not resume, and the idle runnable does not resume play.
	 */
	public static boolean blockView ;
	/**
	 * Null means the comment dialog addresses everyone; showPopupCommentary sets a single
	 * recipient, and interruptListener resets it to null.
	 */
	private String commentaryReceipient = null ; 
	/**
	 * The last detail fetch started by dialog_detail_picture; it is cancelled before a new one
	 * starts, so only the newest fetch fills the dialog.
	 */
	private AsyncTask<Void, Void, DetailPictureParser> detailTask ;
	
	/**
	 * Copy of the "sett_adaptimage" preference; when true, a configuration change purges the
	 * thumbnail cache so pictures are decoded again for the new size.
	 */
	public static boolean isAdaptedSize = false;
	
	/**
	 * Gate that lets the director message dialog open once per channel refresh. It is cleared when
	 * the dialog opens or the progress dialog is cancelled, and set again by the dialog buttons
	 * and by quitLivePlay.
	 */
	private boolean canLaunchPopUpDirector ;

	@Override
	public void onCreate(Bundle b) {
		// Stops the background service's alarm while the slideshow is in front; onResume does the
		// same.
		super.onCreate(b);	
		canLaunchPopUpDirector = true ;
		if(getBackgroundService()!=null){
			getBackgroundService().cancelAlarm();
		}
		// Frees both thumbnail caches and requests a collection before the flipper allocates
		// pictures.
		DorvaDorApplication.thumbmailService.purgeAll();
		DorvaDorApplication.thumbmailServiceImagette.purgeAll();
		System.gc();
		// Measures the display once so the static sizes and the panels get the real pixel size.
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		hauteurScreen = metrics.heightPixels;
		largeurScreen = metrics.widthPixels;
		clic = false ;
		// The flags are static and outlive a previous instance of this activity, so they are reset
		// here before any view is built.
		modeSecondView = false;
		this.modeThirdView = false;
		lastRefreshWasThirdView = false ;
		blockView = false;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		veilleurHandler = new Handler();
		lactivity =this ;
		s2View = null;
		t3View = null ;
		f4View = null;
		theIntent = getIntent();
		channel_aff = (ArrayList<Channel>) theIntent.getSerializableExtra("ListeImage");
		this.detailTask = null ;
		isDetailShowing = false ;
		// buildDisplay must run before onUserInteraction, because the idle runnable and
		// chooseListener rely on the model that it creates.
		buildDisplay();
		onUserInteraction();
	}	
	
	/**
	 * Lets other classes mark the detail view as open or closed, which holds back the idle restart
	 * and resumeplay's startFlipping.
	 */
	public void setDetailMenuShowing(boolean showing ){
		this.isDetailShowing = showing ;
	}
	
	/**
	 * Adds SecondView on top of the module view at full size, hidden; because it uses
	 * addContentView, it must run after setContentView in init_launch. The content is filled only
	 * when a model exists.
	 */
	private void initSecondView(){
		modeSecondView = false ;
		this.s2View = new SecondView(this,metrics);
		addContentView(this.s2View.getView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		if (ModManager.getModel()!=null) 
			this.s2View.refreshSecondView(channel_aff, ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentShowName());
		this.s2View.getView().setVisibility(View.INVISIBLE);
	}	
		
	/**
	 * Same pattern for FourthView, the single panel used from API 11 on; it is filled from
	 * channel_aff immediately.
	 */
	private void initFourthView(){
		modeSecondView = false ;
		this.f4View = new FourthView(this,metrics);
		addContentView(this.f4View.getView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.f4View.refreshFourthView(channel_aff);		
		this.f4View.getView().setVisibility(View.INVISIBLE);
	}	

	/**
	 * Same pattern for ThirdView; display_enteteThirdView fills its gallery from channel_aff.
	 */
	private void initThirdView(){
		modeThirdView = false ;
		this.t3View = new ThirdView(this,metrics);
		addContentView(this.t3View.getView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.t3View.display_enteteThirdView(channel_aff);
		this.t3View.getView().setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onResume() {		
		// Each resume repeats the alarm cancel, because the service may have scheduled the alarm
		// again while this screen was paused.
		if(getBackgroundService()!=null){
			getBackgroundService().cancelAlarm();
		}
		// Coming back counts as a fresh slideshow: back will finish again until a panel is opened.
		this.clic = false;
        isStoped = false;
        ScreenReceiver.screenLaunch=false;
        // Read on each resume, so a change made in the settings screen applies to the next
        // rotation.
        isAdaptedSize = this.sharedPref.getBoolean("sett_adaptimage", false);        
        metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		hauteurScreen = metrics.heightPixels;
		largeurScreen = metrics.widthPixels;
		// Rebinds the model's click listener according to the current module, 603, 602 or any
		// other.
		chooseListener();		
		// When the model exists and its changeChannel flag is false, the flag is set and the
		// flipper is sent back to child 0.
		if(ModManager.getModel()!=null && !ModManager.getModel().changeChannel){
			ModManager.getModel().changeChannel = true ;
			ModManager.getModel().setDisplayedChild(0);
		}
		// A bright-screen wake lock that also wakes the device, plus a disabled keyguard, keep the
		// slideshow visible over the lock screen; onPause undoes both.
		wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, MY_APPLICATION_NAMING_CONSTANT);	
		keyLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock(MY_APPLICATION_NAMING_CONSTANT);
		wl.acquire();
		keyLock.disableKeyguard();		
		// Being offline only shows a dialog; the activity stays and keeps playing what it has.
		if (!DorvaDorApplication.isOnline(this)) showLSPDialog(ID_DIALOG_NO_INTERNET);
		// Arms the idle timer, as the framework would after a user event.
		onUserInteraction();
        super.onResume();    
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes through LaunchGallery first, whatever the request code, before this
		// activity checks for the preference request.
		LaunchGallery.getInstance().onActivityResultWithDefault(requestCode, resultCode, data, this);
		if(requestCode==REQUEST_CODE_PREFERENCE){		
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		}
	}
	@Override
	public void onLowMemory() {		        
		// Frees both thumbnail caches under memory pressure; pictures are decoded again when
		// needed.
		DorvaDorApplication.thumbmailService.purgeAll();
	    DorvaDorApplication.thumbmailServiceImagette.purgeAll();
	    System.gc();
	    super.onLowMemory();
	}	
	
	@Override
	protected void onPause() {
		// 602 : live play director, 603 : live play slave
		if(ModManager.getModel()!=null && (ModManager.getCurrentModule() == 602
				|| ModManager.getCurrentModule() == 603)){
			// Live play does not survive a pause: quitLivePlay registers the director device as
			// refused, switches to module 600 and resumes the slideshow.
			quitLivePlay();
		}
		isStoped = true;
		// Wrapped so that a failure while releasing the wake lock or keyguard still lets the rest
		// of the pause run.
		try {
			if(wl.isHeld()) {
				wl.release();
			}
			if(keyLock != null) {
				keyLock.reenableKeyguard();
				keyLock = null;
			}
		} catch (Exception e) {
			Log.e("Screensaver", "execption : "+e);
		}
		// With allowNextView false, this can at most open the first panel from an unblocked
		// slideshow; it never advances to a later panel.
		interruptPlay(false);
		showNotification();
		// Cancels the pending idle restart so it cannot fire while paused.
		veilleurHandler.removeCallbacks(run);
		// Saves the current position before the pause; the model's saveLastPlayed does the
		// storing.
		if (ModManager.getModel()!=null)
			ModManager.getModel().saveLastPlayed(this);
		// Panels are considered closed after a pause; onResume does not reopen them.
		modeThirdView = false ;
		modeSecondView = false ;
		DownloadImgTask.isFinished = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// isStoped is true only when onPause has run since the last onResume, and only then are
		// the flipper and the gallery children released.
		if (isStoped){						
			if (ModManager.getModel()!=null)
				ModManager.getModel().destroyFlipper();
			if (t3View!=null && t3View.getGallery()!=null)
				t3View.getGallery().removeAllViewsInLayout();
			if (f4View!=null && f4View.getGallery()!=null)
				f4View.getGallery().removeAllViewsInLayout();
			t3View = null ;
			s2View = null ;
			f4View = null ;
		}
		// These steps run on every destroy: the broken-thumbnail set is emptied, both caches are
		// purged, and ModManager ends its flipper.
		AModule.mBrokenThumbnailIDs.clear();
		DorvaDorApplication.thumbmailServiceImagette.purgeAll();
		DorvaDorApplication.thumbmailService.purgeAll();		
		ModManager.endFlipper();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reuses the existing metrics object, so the panels holding it see the new size.
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		// Rotation changes the height, for example from 800 to 480 pixels, so the statics update
		// and the image display relays out; a change that keeps the height skips this.
		if(ModManager.getModel()!=null && hauteurScreen != metrics.heightPixels) { 
			hauteurScreen = metrics.heightPixels;
			largeurScreen = metrics.widthPixels;
			ModManager.getModel().getImage_disp().changedisplay();
		}
		if(isAdaptedSize){
			DorvaDorApplication.thumbmailService.purgeAll();
		}
		// Each existing panel gets the new metrics before refreshView redraws whichever panel is
		// active.
		if(this.t3View!=null){
			t3View.setMetrics(metrics);
		}
		if(this.s2View!=null){
			s2View.setMetrics(metrics);
		}
		if(this.f4View!=null){
			f4View.setMetrics(metrics);
		}
		refreshView();
	}

	@Override
	public void onUserInteraction() {
		// The framework calls this on every touch, key or trackball event; onCreate, onResume and
		// the detail close button call it as well. Each call rebinds the listener and restarts the
		// idle countdown.
		chooseListener();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String recup = "120000";
		// Fixed idle delay of 120000 ms, that is two minutes.
		int time = Integer.parseInt(recup);
		// Cancels the previous runnable so only one idle timer is ever pending.
		veilleurHandler.removeCallbacks(run);
		run = new Runnable() {
			@Override
			public void run() {
				// After two quiet minutes, play resumes only when a model exists, it is not
				// flipping, no detail is open, nothing is blocked and the module is neither 602
				// nor 603. Otherwise the runnable reposts itself and checks again every two
				// minutes until it can resume or is removed.
				if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !isDetailShowing && !blockView 
						&& ModManager.getCurrentModule() != 603 && ModManager.getCurrentModule() != 602 ) resumeplay();
				else veilleurHandler.postDelayed(run, time);
			}
		};

		if (time != 0) veilleurHandler.postDelayed(run, time);
	}

	/** The device list could not be had: says so, and the slideshow flips again. */
	private void devicesNotLoaded() {
		// Called from the worker threads of getDevicesID and getMyDevicesID, so the dialog and
		// startFlipping are moved to the UI thread; flipping restarts only when no panel is open.
		runOnUiThread(new Runnable(){
			public void run(){
				showLSPDialog(ID_DIALOG_NO_INTERNET);
				if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
					ModManager.getModel().startFlipping();
				}
			}
		});
	}

	/**
	 * Lets the worker threads in the request methods show a dialog, since showLSPDialog must run
	 * on the UI thread.
	 */
	private void showLSPDialogOnUiThread(final int id) {
		runOnUiThread(new Runnable(){
			public void run() {
				showLSPDialog(id);
			}
		});
	}

	//Popup
	public void showLSPDialog(int id) {
		Log.e("tag", "msg show lsp "+id);
		// Ids 0 and 3 use LSPDialogManager simple dialogs that onCreateDialog never builds; every
		// other id goes through showDialog.
		switch (id) {
		case ID_DIALOG_NO_CHANNEL:
			LSPDialogManager.simpleDialog(this, R.string.info_dialog_nochan
					, R.string.info_dialog_nochan_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							// Confirming the no-channel dialog opens the channel list, returns
							// result 100 to the caller and closes this screen.
							Intent meschaine = new Intent(lactivity, ChannelViewsActivity.class);
							setResult(100);			
							startActivity(meschaine);
							finish();
						}
			});
			break;

		case ID_DIALOG_NO_INTERNET:
			LSPDialogManager.simpleDialog(this, R.string.info_dialog_noIntenert
					, R.string.info_dialog_noIntenert_ok,
					new DialogInterface.OnClickListener() {
						// The no-internet dialog only informs; its button does nothing beyond
						// closing it.
						public void onClick(final DialogInterface dialog, final int id) {
														
						}
			});
			break;

		default:
			// No dialog is requested once finish() has been called on this activity.
			if(!isFinishing()) showDialog(id);
			break;
		}
	}



	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null ;
		AlertDialog alert = null ;
		Log.e("tag", "msg display this dialog "+id);
		switch (id) {
		// Asks the slave whether to leave live play; only the positive button calls quitLivePlay,
		// and the negative button just closes.
		case ID_DIALOG_QUIT_SLAVE :
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.livePlaySlave_mess);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_QUIT_SLAVE);
				}
			});

			builder.setPositiveButton(R.string.livePlaySlave_OK, new DialogInterface.OnClickListener() {				
				public void onClick(final DialogInterface dialog, final int which) {
					if (dialog != null) {
						dialog.cancel();
					}
					quitLivePlay();
				}
			});
			builder.setNegativeButton(R.string.livePlaySlave_NOK, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.cancel();
					}					
				} 
			});
			alert = builder.create();
			return alert;

		// Lets the director type a first message before live play starts. Both sending buttons
		// take the observer's device list and the typed text; positive asks for the channel's
		// devices and neutral for the director's own devices. Both reopen canLaunchPopUpDirector.
		case ID_DIALOG_LIVE_PLAY_DIRECTOR_MESSAGE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.livePlayDirecToSlave_title);
			final View core_message = getLayoutInflater().inflate(R.layout.live_director_message, null);
			final EditText message_to_slave  = (EditText)core_message.findViewById(R.id.liveDirecToSlave_text);

			builder.setCancelable(true);
			// Backing out of the director dialog restarts flipping only if no panel is open.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_LIVE_PLAY_DIRECTOR_MESSAGE);
					if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
						ModManager.getModel().startFlipping();
					}	
				}
			});

			builder.setPositiveButton(R.string.livePlayDirecToSlav_OK, new DialogInterface.OnClickListener() {				
				public void onClick(final DialogInterface dialog, final int which) {									
					removeDialog(ID_DIALOG_LIVE_PLAY_DIRECTOR_MESSAGE);
					if (ModManager.getModel()!=null) {
						getDevicesID(ModManager.getModel().getCurrentChannel(), LivePlayDirectorObserver.getInstance().getListOfdevicesID(), message_to_slave.getText().toString());
						canLaunchPopUpDirector=true;
					}
				}
				
			});
			builder.setNeutralButton(R.string.livePlayDirecToSlav_mydevice, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					removeDialog(ID_DIALOG_LIVE_PLAY_DIRECTOR_MESSAGE);
					if (ModManager.getModel()!=null) {
						getMyDevicesID(ModManager.getModel().getCurrentChannel(), LivePlayDirectorObserver.getInstance().getListOfdevicesID(), message_to_slave.getText().toString());
						canLaunchPopUpDirector=true;
					}
				}
			});
			builder.setNegativeButton(R.string.livePlayDirecToSlav_NOK, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					try{
						removeDialog(ID_DIALOG_LIVE_PLAY_DIRECTOR_MESSAGE);
						if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
							ModManager.getModel().startFlipping();
						}	
						canLaunchPopUpDirector=true;
					}catch (Exception e) {
					}
				} 
			});
			builder.setView(core_message);
			alert = builder.create();
			return alert;

		// Reports that no slave device was found; both cancel and the button restart flipping when
		// no panel is open.
		case ID_DIALOG_NO_SLAVE:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.livePlayNoSlave_title);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_NO_SLAVE);
					if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
						ModManager.getModel().startFlipping();
					}	
				}
			});
			builder.setPositiveButton(R.string.livePlayNoSlave_NOK, new DialogInterface.OnClickListener() {				
				public void onClick(final DialogInterface dialog, final int which) {
					removeDialog(ID_DIALOG_NO_SLAVE);
					if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
						ModManager.getModel().startFlipping();
					}
				}
			});
			alert = builder.create();
			return alert;
			
		// Slave comment: clicking the picture opens this, and it sends an XML element to the
		// director device and draws the comment locally.
		case ID_DIALOG_MESSAGE_SLAVE_TEXT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.livePlaySlaveComment_title);
			final View core_slavemessage = getLayoutInflater().inflate(R.layout.live_slave_comment, null);
			final EditText message_to_write  = (EditText)core_slavemessage.findViewById(R.id.liveSlaveComment_text);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_MESSAGE_SLAVE_TEXT);
				}
			});
			builder.setPositiveButton(R.string.livePlaySlaveComment_OK, new DialogInterface.OnClickListener() {				
				public void onClick(final DialogInterface dialog, final int which) {
					removeDialog(ID_DIALOG_MESSAGE_SLAVE_TEXT);
					// The text is HTML-encoded so quotes cannot end the attribute early. The
					// coordinates come from the last touch stored in LSPImageViewListener,
					// truncated to int, so x 120.7 gives 120.
					String messageToSend = "<PictureComment channelId=\""+ModManager.getModel().getCurrentChannel().getId()+
					"\" showId=\""+ModManager.getModel().getCurrentShowID()+
					"\" pictureId=\""+ModManager.getModel().getCurrentPictID()+
					"\" message=\""+ TextUtils.htmlEncode(message_to_write.getText().toString()) +
					"\" coordX=\""+(int)LSPImageViewListener.x+
					"\" coordY=\""+(int)LSPImageViewListener.y+
					"\" sender=\""+ModManager.getModel().getCurrentChannel().getSpectateur().getEmail()+"\"/>";					
					// Delivered directly to the director's device id known to
					// LivePlaySlaveObserver, not through the HTTP server.
					getCapptainAgent().sendMessageToDevice(LivePlaySlaveObserver.getInstance().getDirectorDeviceID(), messageToSend , null);
					// Drawn immediately under the "me" label, so the sender sees the comment
					// without waiting for an echo.
					ModManager.getModel().getImage_disp().drawCommentary(getString(R.string.string_me), message_to_write.getText().toString(), null,(int)LSPImageViewListener.x,(int) LSPImageViewListener.y, false);
				}
			});
			builder.setNeutralButton(R.string.livePlaySlaveComment_NOK, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(ID_DIALOG_MESSAGE_SLAVE_TEXT);	
				} 
			});
			// The exit button closes the dialog and leaves live play in one step.
			builder.setNegativeButton(R.string.livePlaySlaveComment_EXIT, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(ID_DIALOG_MESSAGE_SLAVE_TEXT);	
					quitLivePlay();
				} 
			});
			builder.setView(core_slavemessage);
			alert = builder.create();
			return alert;
			
		// Director comment: the text and touch point go to LivePlayDirectorObserver with the
		// director's email, then the current picture is shown again and the comment is drawn
		// locally.
		case ID_DIALOG_MESSAGE_DIRECTOR_TEXT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.livePlayDirecComment_title);
			final View core_dirmessage = getLayoutInflater().inflate(R.layout.live_director_comment, null);
			final EditText message_write  = (EditText)core_dirmessage.findViewById(R.id.liveDirecComment_text);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_MESSAGE_DIRECTOR_TEXT);
				}
			});
			builder.setPositiveButton(R.string.livePlayDirecComment_OK, new DialogInterface.OnClickListener() {				
				public void onClick(final DialogInterface dialog, final int which) {
					removeDialog(ID_DIALOG_MESSAGE_DIRECTOR_TEXT);
					LivePlayDirectorObserver.getInstance().setMessage(message_write.getText().toString(), (int)LSPImageViewListener.x, (int)LSPImageViewListener.y,
							ModManager.getModel().getCurrentChannel().getSpectateur().getEmail());
					// Redisplays the picture at getPosition_im() before drawing the comment on it.
					ModManager.getModel().setDisplayedChild(ModManager.getModel().getPosition_im());
					ModManager.getModel().getImage_disp().drawCommentary(getString(R.string.string_me), message_write.getText().toString(), null,(int)LSPImageViewListener.x, (int)LSPImageViewListener.y, false);
				}
			});
			builder.setNegativeButton(R.string.livePlayDirecComment_NOK, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(ID_DIALOG_MESSAGE_DIRECTOR_TEXT);	
				} 
			});
			builder.setView(core_dirmessage);
			alert = builder.create();
			return alert;
			
		// Builds three labelled choices from the model's current picture, show and channel names;
		// without a model the labels end in empty names and a choice does nothing.
		case ID_DIALOG_WHAT_TO_DELETE :
			String pict = "";
			String show = "";
			String chan = "";

			if (ModManager.getModel()!=null) {
				pict  = ModManager.getModel().getPictureCurrentName();			
				show = ModManager.getModel().getCurrentShowName();
				chan = ModManager.getModel().getCurrentChannel().getTitle();			
			}
			CharSequence items [] = new CharSequence[3];		
			items[0] = getString(R.string.message_loading_delete_edit_chan_pict)+" "+pict;
			items[1] = getString(R.string.message_loading_delete_edit_chan_show)+" "+show;
			items[2] = getString(R.string.message_loading_delete_edit_chan_channel)+" "+chan;
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.message_loading_delete_edit_chan_title));
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_WHAT_TO_DELETE);
				}
			});
			builder.setPositiveButton(R.string.message_loading_delete_edit_chan_cancel, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(ID_DIALOG_WHAT_TO_DELETE);	
				} 
			});
			// No item is preselected (-1). Choice 0 deletes the picture and 1 the show; any other
			// index deletes the channel. Each uses the viewer's auth string.
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int item) {
					// A toast echoes the chosen label before the delete request starts.
					Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
					if (ModManager.getModel()!=null) {
						if (item==0){
							deletePicture(ModManager.getModel().getCurrentChannel().getSpectateur().getAuth_string());
						}else {
							if (item==1){
								deleteShow(ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentChannel().getSpectateur().getAuth_string());
							}else {
								deleteChannel(ModManager.getModel().getCurrentChannel().getId(), ModManager.getModel().getCurrentChannel().getSpectateur().getEmail(), ModManager.getModel().getCurrentChannel().getSpectateur().getAuth_string());
							}
						}
						removeDialog(ID_DIALOG_WHAT_TO_DELETE);	
					}
				}				
			});
			
			alert = builder.create();
			return alert;
			
			
		case ID_DIALOG_DETAIL_PICTURE :			
				Log.e("tag", "msg click on details");
				// Marks the detail dialog as open and stops flipping before the dialog is built;
				// dialog_detail_picture later makes it cancelable again and routes cancel to its
				// close icon.
				isDetailShowing = true ;
				if (ModManager.getModel()!=null && ModManager.getModel().isFlipping()) 
					ModManager.getModel().stopFlipping();
				
				 builder = new AlertDialog.Builder(this);
				 builder.setCancelable(false);				
				 return dialog_detail_picture(builder);
		// Offers two ways to add a picture: 0 opens the web add page in a browser, 1 opens
		// LaunchGalleryActivity with the current channel and show ids.
		case ID_DIALOG_WHERE_TO_ADD_PICTURE :
			CharSequence place[] = new CharSequence[2] ;
			place[0] = getString(R.string.director_bar_add_pict_internet);
			place[1] = getString(R.string.director_bar_add_pict_device);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.director_bar_add_pict_title));
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_WHERE_TO_ADD_PICTURE);
				}
			});
			builder.setPositiveButton(R.string.director_bar_add_pict_cancel, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(ID_DIALOG_WHERE_TO_ADD_PICTURE);	
				} 
			});
			builder.setItems(place, new DialogInterface.OnClickListener() {			    
				public void onClick(DialogInterface dialog, int item) {
					if (ModManager.getModel()!=null) {
						if (item==0){							
							//openBrowser																						
								try {									
									// The query carries the auth string, the channel id,
									// showAddAlbum=true and the URL-encoded device name.
									String url =LSPServerURL.HTTP_REQUEST_ADD_PICTURE_DIR_BAR+"encryptedAccountId="+ModManager.getModel().getCurrentChannel().getSpectateur().getAuth_string()+
										"&encryptedChannelId="+ModManager.getModel().getCurrentChannel().getId()+"&showAddAlbum=true"+
										"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");
									
									Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(myIntent);
								} catch (UnsupportedEncodingException e) {
								}																		
						}else {
							if (item==1){								
								// open from the gallery
								Intent i = new Intent(ScreenSaver.this,
										LaunchGalleryActivity.class);
								i.putExtra("chanid", ModManager.getModel()
										.getCurrentChannel().getId());
								i.putExtra("showid", ModManager.getModel()
										.getCurrentShowID());
								startActivity(i);
							}
						}
						removeDialog(ID_DIALOG_WHERE_TO_ADD_PICTURE);	
					}
				}				
			});
			alert = builder.create();
			return alert;
				
			
		// Free comment on the current picture; the prompt text depends on whether
		// commentaryReceipient names one recipient or is null for everyone.
		case ID_DIALOG_COMMENTARY :
				
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.userComment_title);
			final View core_comment_message = getLayoutInflater().inflate(R.layout.popup_commentary, null);
			final TextView message_disp = (TextView)core_comment_message.findViewById(R.id.Commentary_mess);
			
			if (commentaryReceipient==null) {
				message_disp.setText(getString(R.string.userComment_mess));
			} else {
				message_disp.setText(getString(R.string.comment_send_to_one_recipient));
			}
			
			final EditText comment_to_send  = (EditText)core_comment_message.findViewById(R.id.Commentary_text);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					removeDialog(ID_DIALOG_COMMENTARY);
				}
			});			
			

			builder.setPositiveButton(R.string.userComment_OK, new DialogInterface.OnClickListener() {				
				public void onClick(final DialogInterface dialog, final int which) {

					//close the popup
					removeDialog(ID_DIALOG_COMMENTARY);
					
					// Sends to the server, draws the comment locally, then appends it to the
					// comment list stored through SerializationCommentary by loading it, adding
					// one entry and writing it back.
					if(ModManager.getModel()!=null) {
						//send the comment to the server
						sendCommentary(ModManager.getModel().getCurrentChannel().getId(),ModManager.getModel().getCurrentPictID(),
								ModManager.getModel().getCurrentShowID(), 
								comment_to_send.getText().toString(),
								(int)LSPImageViewListener.x,(int)LSPImageViewListener.y,
								ModManager.getModel().getCurrentChannel().getSpectateur().getEmail(), commentaryReceipient);						
						
						ModManager.getModel().getImage_disp().drawCommentary(getString(R.string.string_me), comment_to_send.getText().toString(), commentaryReceipient,(int)LSPImageViewListener.x,(int) LSPImageViewListener.y, false);
						
						// rajouter le commentaire et le sauver dans le fichier
						ArrayList<Commentary> list = SerializationCommentary.deserialiser(lactivity,true);
						list.add(new Commentary(" ", comment_to_send.getText().toString(), getString(R.string.string_me), commentaryReceipient,(int)LSPImageViewListener.x,(int) LSPImageViewListener.y, ModManager.getModel().getCurrentChannel().getId(), ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentPictID()));
						SerializationCommentary.seralization(list,lactivity, true);		
					}
					
				}
			});
			builder.setNegativeButton(R.string.userComment_NOK, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(ID_DIALOG_COMMENTARY);	
				} 
			});
			builder.setView(core_comment_message);
			alert = builder.create();
			return alert;

		default:
			break;
		}
		
		// Ids without a branch build nothing.
		return null;
	}
	
	
/**
 * Starts director mode. It refreshes the current channel through a ChannelGetterTask, and the
 * handler opens the director message dialog when the refresh reports back. A cancelable progress
 * dialog covers the wait.
 */
public void  launchLivePlayDirector(){
	if (ModManager.getModel()!=null) {
		// When already in director mode, the gate is left as it is, and the handler will not open
		// the message dialog anyway.
		if (ModManager.getCurrentModule() != 602)canLaunchPopUpDirector=true;
		final ProgressDialog myProgressDialog = 
				ProgressDialog.show(this, "", getString(R.string.message_loading_liveplay_director), true);
		myProgressDialog.setCancelable(true);
		// Cancelling the wait restarts flipping if no panel is open and closes the gate, so a late
		// refresh result opens no dialog.
		myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			public void onCancel(DialogInterface dialog) {
				if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
					ModManager.getModel().startFlipping();
				}		
				canLaunchPopUpDirector=false;
			}
		});

		if (ModManager.getModel()!=null && ModManager.getModel().isFlipping()) {
			ModManager.getModel().stopFlipping();
		}
				
		Handler endChanMaj = new Handler() {
			public void handleMessage(Message msg) {
				// Only a message with what 10000 and arg1 1 is acted on; any other message leaves
				// the progress dialog showing.
				if(msg.what == 10000 && msg.arg1 == 1){
					if (canLaunchPopUpDirector) {
						try {
							canLaunchPopUpDirector=false;
							if(myProgressDialog.isShowing()) myProgressDialog.dismiss();
							if (ModManager.getModel()!=null && ModManager.getModel().isFlipping()) {
								ModManager.getModel().stopFlipping();
							}
							if (ModManager.getCurrentModule() != 602)showLSPDialog(ID_DIALOG_LIVE_PLAY_DIRECTOR_MESSAGE);
							
						} catch (Exception e) {
							// If closing the progress or opening the dialog throws, the gate
							// reopens so a later result can try again.
							canLaunchPopUpDirector=true;
						}
					}
				}
			}
		};
		
		// Locks the model's channel list while scanning it. At most one task starts: for the first
		// channel with the same id that is not refreshing and is accepted. If none matches, no
		// task runs and the progress stays until cancelled.
		synchronized(ModManager.getModel().getList_of_channel()){
			for(Channel chan :ModManager.getModel().getList_of_channel()) {
				if (chan.getId().equals(ModManager.getModel().getCurrentChannel().getId()) && !chan.isRefreshing() && chan.isAccepted()) {
					new ChannelGetterTask(null,chan, endChanMaj).execute();
					break ;
				}
			}
		}
		
	}	
}

	public void quitLivePlay(){
		// The director device is recorded as refused for this channel and a timeout alarm is
		// posted for it through LivePlaySlaveObserver.
		LivePlaySlaveObserver.getInstance().addRefusedDevice(LivePlaySlaveObserver.getInstance().getDirectorDeviceID(), ModManager.getModel().getCurrentChannel().getId());		
		LivePlaySlaveObserver.getInstance().postTimeOutAlarm(this, LivePlaySlaveObserver.getInstance().getDirectorDeviceID(), ModManager.getModel().getCurrentChannel().getId());
		// Back to flash mode
		if (ModManager.getModel()!=null) {	
			ModManager.getModel().saveLastPlayed(this);	
			// Switches to module 600 and reactivates the model at the same channel, show and
			// picture, then reopens the gate and resumes the slideshow.
			ModManager.setCurrentModule(600);
			ModManager.activateModule(ModManager.getModel().getPosition_ch(), ModManager.getModel().getCurrentShowID(),
					ModManager.getModel().getCurrentPictID(),true);
		}
		canLaunchPopUpDirector=true;
		resumeplay();
	}

	/**
	 * Used for director mode: it shows the gallery panel blocked, stops flipping and makes clicks
	 * open the director comment dialog. The API level comes from parsing Build.VERSION.SDK, and a
	 * parse failure takes the pre-11 path.
	 */
	public void blockInSecondView(){
		try {
			if(Integer.parseInt(Build.VERSION.SDK)<11){
				swithcer23BlockSecondView();
			} else {
				swithcer4BlockSecondView();
			}
		} catch (Exception e) {
			swithcer23BlockSecondView();
		}
		if (ModManager.getModel().isFlipping()) {
			ModManager.getModel().stopFlipping();
		}
		directorListener() ;
		refreshView();
	}
	
	/**
	 * Pre-11 blocked form: SecondView with blockView set, so clicks and back cannot close it.
	 */
	private void swithcer23BlockSecondView(){
		blockView = true ;
		modeSecondView = true ;
		modeThirdView = false ;
		displaySecondView();
	}
	/**
	 * API 11+ blocked form: both mode flags true, which selects FourthView.
	 */
	private void swithcer4BlockSecondView(){
		blockView = true ;
		modeSecondView = true ;
		modeThirdView = true;
		displayFourthView();
	}
	
	/**
	 * Opens the gallery panel unblocked with comments enabled; while modeSecondView is true and
	 * comments are active, interruptListener turns a click into the comment dialog.
	 */
	public void launchInSecondViewWithComms(){
		try {
			if(Integer.parseInt(Build.VERSION.SDK)<11){
				swithcer23ComsSecondView();
			} else {
				swithcer4ComsSecondView();
			}
		} catch (Exception e) {
			swithcer23ComsSecondView();
		}
		if (ModManager.getModel().isFlipping()) {
			ModManager.getModel().stopFlipping();
		}
		LSPImageView.ActivatedCommentary();
		refreshView();		
		
	}
	/**
	 * Pre-11 form: SecondView only, not blocked, normal listener.
	 */
	private void swithcer23ComsSecondView(){
		modeSecondView = true ;
		modeThirdView = false ;
		blockView = false ;
		interruptListener();
		displaySecondView();
	}
	/**
	 * API 11+ form: FourthView, not blocked, normal listener.
	 */
	private void swithcer4ComsSecondView(){
		modeSecondView = true ;
		modeThirdView = true ;
		blockView = false ;
		interruptListener();
		displayFourthView();		
	}
	
	/**
	 * Returns to the plain slideshow and starts flipping; blockView is left unchanged here.
	 */
	public void launchInFirstView(){
		modeSecondView = false ;
		modeThirdView = false ;
		if (!ModManager.getModel().isFlipping()) {
			ModManager.getModel().startFlipping();
		}
		refreshView();
		interruptListener();
	}
	
	/**
	 * Slave form: the slideshow stays visible but stopped and blocked, and clicks open the slave
	 * comment dialog; init_launch uses it for module 603.
	 */
	public void blockInFirstView(){
		this.blockView = true ;
		modeSecondView = false ;
		modeThirdView = false ;
		if (ModManager.getModel().isFlipping()) {
			ModManager.getModel().stopFlipping();
		}
		slaveListener() ;
		refreshView();
	}
	
	/**
	 * Builds the detail dialog. The thumbnail, title, show name and channel are filled at once;
	 * the other fields show a loading text until PictureDetailTASK fills them along with the
	 * source icon and the original-picture view.
	 */
	private Dialog dialog_detail_picture(AlertDialog.Builder builder){
		Log.e("tag", "msg inflate details");
		final View core_message = getLayoutInflater().inflate(R.layout.core_picture_detail, null);
		ImageView img = (ImageView)core_message.findViewById(R.id.detPict_imgdetail);
		ImageView original = (ImageView)core_message.findViewById(R.id.detPict_imgoriginal);
		ImageView close_dialog = (ImageView)core_message.findViewById(R.id.detPict_closedialog);
		TextView title = (TextView)core_message.findViewById(R.id.detPict_title);
		TextView descp = (TextView)core_message.findViewById(R.id.detPict_descp);
		TextView author = (TextView)core_message.findViewById(R.id.detPict_author) ; 
		TextView date = (TextView)core_message.findViewById(R.id.detPict_date) ;
		TextView emission = (TextView)core_message.findViewById(R.id.detPict_emmission) ;
		ShowSourceImageView source = (ShowSourceImageView)core_message.findViewById(R.id.detPict_source);
		TextView chaine = (TextView)core_message.findViewById(R.id.detPict_chan);
		title.setTextColor(Color.WHITE);
		descp.setTextColor(Color.WHITE);
		author.setTextColor(Color.WHITE);
		date.setTextColor(Color.WHITE);
		emission.setTextColor(Color.WHITE);
		chaine.setTextColor(Color.WHITE);
		
		if (ModManager.getModel()!=null && ModManager.getModel().getMlistOfURL().size()>0) {
			
			// Receives a message whose what is an image position. A value of -1, a position other
			// than the current one, or a stopped activity are ignored; otherwise the thumbnail
			// load is tried again.
			Handler refreshHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					//Position_img == -1 => has been refreshed before it was ready // position_img == current position => its the one that we want
					if(msg.what!=-1 && ModManager.getModel()!=null && msg.what==ModManager.getModel().getPosition_im() && !isStoped){
						int pos = positionPictInGallery(ModManager.getModel().getPosition_im());
						// The flat gallery index from positionPictInGallery must fall inside the
						// thumbnail array before it is used.
						if ((pos)<ModManager.getModel().getMlistOfThumbnails().length) {
							loadChannIconForDetail(img, ModManager.getModel().getMlistOfThumbnails()[pos],this,ModManager.getModel().getPosition_im());
						} 
					}
				}
			};
			if (positionPictInGallery(ModManager.getModel().getPosition_im())<ModManager.getModel().getMlistOfThumbnails().length) {
				loadChannIconForDetail(img, ModManager.getModel().getMlistOfThumbnails()[positionPictInGallery(ModManager.getModel().getPosition_im())],refreshHandler,ModManager.getModel().getPosition_im());
			} 
		
			String title_name = ModManager.getModel().getPictureCurrentName();
			// Titles longer than 70 characters drop to 12dip so they fit the dialog.
			if(title_name.length()>70){
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
			title.setText(title_name);
			String load  = getString(R.string.txt_detPictLoad);
			descp.setText(load);
			author.setText(" "+load);
			date.setText(" "+load);
			String showNAme = ModManager.getModel().getCurrentShowName();
			emission.setText(" "+showNAme);
			source.setImageResource(R.drawable.loading_icon_16px);
			chaine.setText(" "+channel_aff.get(ModManager.getModel().getPosition_ch()).getTitle());
			DetailPictureParser parser = new DetailPictureParser(ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentPictID());
			// Any earlier detail fetch is cancelled so its result cannot overwrite this dialog's
			// fields.
			if(this.detailTask != null) this.detailTask.cancel(true);
			this.detailTask = new PictureDetailTASK(this,channel_aff.get(ModManager.getModel().getPosition_ch()), parser, 
						descp, author, source,date, original).execute();
		}
		builder.setView(core_message);
		// The close icon removes the dialog, clears the detail flag, restarts flipping when no
		// panel is open and rearms the idle timer.
		close_dialog.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.e("tag", "msg close details");
				removeDialog(ID_DIALOG_DETAIL_PICTURE);
				isDetailShowing = false;  
				if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
					ModManager.getModel().startFlipping();
				}
				onUserInteraction();
			}
		});
		builder.setCancelable(true);
			// Cancelling with back runs the same path as tapping the close icon.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					close_dialog.performClick();				
				}
			});
		AlertDialog alert = builder.create();
		
		return alert;
	}
	
	
	/**
	 * Closes the detail dialog from outside without restarting flipping.
	 */
	public  void closeDetailDialog(){
		removeDialog(ID_DIALOG_DETAIL_PICTURE);
		isDetailShowing = false ;
	}
	
	
	private void loadChannIconForDetail(ImageView img, String url , Handler handler, int position ){
		// Thumbnails are looked up under a key of the URL and size 64. Keys already in the broken
		// set get the fallback icon and are not decoded.
		URLThumbnailID image = new URLThumbnailID(url, 64);
		if(AModule.mBrokenThumbnailIDs.contains(image)){
			img.setImageResource(R.drawable.ic_menu_lsp72px);
		} else {
			Bitmap bitmap = null ;
			if(DorvaDorApplication.thumbmailServiceImagette != null && image != null) 
				bitmap = DorvaDorApplication.thumbmailServiceImagette.decode(image, new LUpdateThumbmail(AModule.mBrokenThumbnailIDs,handler,position));
			if(bitmap != null){
				img.setImageBitmap(bitmap);
			} else {
				// A null bitmap shows the refresh logo as a placeholder.
				img.setImageResource(R.drawable.channel_refresh_logo);
			}
		}
	}
	
	/**
	 * Shows SecondView and hides ThirdView, creating either if missing, and marks that a panel was
	 * opened; callers stop flipping themselves.
	 */
	private synchronized void  displaySecondView(){
		clic = true ;
		modeSecondView = true ;
		modeThirdView = false ;
		if(s2View == null) initSecondView();
		if (t3View==null) initThirdView();
		if (s2View != null && t3View!=null ) {
			t3View.getView().setVisibility(View.INVISIBLE);
			t3View.getView().invalidate();
			s2View.getView().setVisibility(View.VISIBLE);
			s2View.getView().invalidate();
		}
	}
	
	/**
	 * Shows FourthView with both flags true and stops flipping first.
	 */
	private synchronized void  displayFourthView(){
		modeSecondView = true ;
		modeThirdView = true ;
		clic = true ;
		if (ModManager.getModel()!=null && ModManager.getModel().isFlipping()) {
			ModManager.getModel().stopFlipping();
		}
		if(f4View == null) initFourthView();
		if (f4View != null) { 			
			f4View.getView().setVisibility(View.VISIBLE);
			f4View.getView().invalidate();
		}
	}
	/**
	 * Switches from SecondView to ThirdView and stops flipping.
	 */
	private synchronized void  displaythirdView(){
		modeSecondView = false ;
		modeThirdView = true ;
		clic = true ;
		if (ModManager.getModel()!=null && ModManager.getModel().isFlipping()) {
			ModManager.getModel().stopFlipping();
		}
		if(s2View == null) initSecondView();
		if (t3View==null) initThirdView();
		if (s2View != null && t3View!=null) { 			
			s2View.getView().setVisibility(View.INVISIBLE);
			s2View.getView().invalidate();
			t3View.getView().setVisibility(View.VISIBLE);
			t3View.getView().invalidate();
		} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ModManager.getModel()!=null) {
			// With a model, up and down change the channel and left and right change the picture;
			// in ThirdView the gallery follows the new picture.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {          
				ModManager.getModel().previousChannelToDisplay();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {            
				ModManager.getModel().nextChannelToDisplay();
				return true;
			}            
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {            
				ModManager.getModel().showNext();
				if (this.isModeThirdView())
					focusPositionInGallery(ModManager.getModel().getPosition_im(), true, true);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {            
				ModManager.getModel().showPrevious();
				if (this.isModeThirdView())
					focusPositionInGallery(ModManager.getModel().getPosition_im(), true, true);
				return true;
			}
			// The centre key advances the panel cycle, as a click does without comments.
			if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
				interruptPlay(true);
				return true ;
			}
		}
		// Back is handled only on its first press. Before any panel has been opened it saves the
		// position and finishes. Inside an unblocked panel it resumes the slideshow; inside a
		// blocked panel it is swallowed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)  && event.getRepeatCount() == 0 ) {
			isDetailShowing = false ;
			if (!clic) {
				if (ModManager.getModel()!=null) ModManager.getModel().saveLastPlayed(this);
				finish();
				return true ;
			} else {
					if (modeSecondView) {						
						if (!blockView) resumeplay();						
						return true ;
					} else if (modeThirdView){						
						if (!blockView) resumeplay();
						return true ;
					}
			}
			// With clic set but neither mode flag, back returns false and is not passed to the
			// superclass.
			return false ;
		}else {
			// The menu key rebinds the listener, opens the options menu and, if no panel was
			// opened yet, opens the first panel.
			if ((keyCode == KeyEvent.KEYCODE_MENU) && event.getRepeatCount() == 0) {
				chooseListener();
				openOptionsMenu() ;
				if (!this.clic) interruptPlay(false);
				refreshView();
				return true;		
			}
		}
		return super.onKeyDown(keyCode, event);
	}
 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids match the cases in onOptionsItemSelected and onContextItemSelected: 1 channel
		// overview, 4 details, 5 settings.
		SubMenu chaine = menu.addSubMenu(0, 1, 0, R.string.menu_channelOverview);
		chaine.setIcon(MenuDrawableCache.getInstance().getDrawableChanOvrview(this));
		SubMenu det = menu.addSubMenu(0, 4, 0, R.string.menu_det);
		det.setIcon(MenuDrawableCache.getInstance().getDrawableDetail(this));
		SubMenu param = menu.addSubMenu(0, 5, 0, R.string.menu_pram);		
		param.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Opens the channel browser and closes the slideshow.
			launchBrasaZo();
			return true;		
		
		case 2:
		case 3:
			return true;			
		
		case 4:			
			showLSPDialog(ID_DIALOG_DETAIL_PICTURE);
			return true;
			
		case 5:
			// Stops on the current panel, opens Option under REQUEST_CODE_PREFERENCE with
			// LaunchFromScreen, then finishes this screen straight away.
			interruptPlay(false);
			Intent optionItent = new Intent(this, Option.class); 
			optionItent.putExtra("LaunchFromScreen", true);
			startActivityForResult(optionItent, REQUEST_CODE_PREFERENCE);
			finish();
			return true;
		case 6:
			// Empties both galleries, returns result 100, sends the task to the background and
			// finishes.
			interruptPlay(false);
			if (t3View!=null && t3View.getGallery()!=null)
				t3View.getGallery().removeAllViewsInLayout();
			if (f4View!=null && f4View.getGallery()!=null)
				f4View.getGallery().removeAllViewsInLayout();			
			setResult(100);
			moveTaskToBack(true);
			finish();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Each context action clears the detail flag first, so the idle restart is not held
			// back afterwards.
			isDetailShowing = false ;
			launchBrasaZo();
			return true;		
		
		case 2:
		case 3:
			return true;			
		
		case 4:	
			isDetailShowing = false ;
			showLSPDialog(ID_DIALOG_DETAIL_PICTURE);
			return true;
			
		case 5:
			isDetailShowing = false ;
			interruptPlay(false);
			Intent optionItent = new Intent(this, Option.class); 
			optionItent.putExtra("LaunchFromScreen", true);
			startActivityForResult(optionItent, REQUEST_CODE_PREFERENCE);
			finish();
			return true;
		case 6:
			isDetailShowing = false ;
			interruptPlay(false);
			if (t3View!=null && t3View.getGallery()!=null)
				t3View.getGallery().removeAllViewsInLayout();
			if (f4View!=null && f4View.getGallery()!=null)
				f4View.getGallery().removeAllViewsInLayout();			
			setResult(100);
			moveTaskToBack(true);
			finish();
			return true;
		// Opens the channel list with result 100 and closes this screen.
		case 7:
			isDetailShowing = false ;
			Intent listechaine = new Intent(this, ChannelViewsActivity.class);
			setResult(100);
			
			startActivity(listechaine);
			finish();
			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuItem chaine = menu.add(0, 1, 0, R.string.menu_channelOverview); 
		chaine.setIcon(MenuDrawableCache.getInstance().getDrawableChanOvrview(this));
		MenuItem det = menu.add(0, 4, 0, R.string.menu_det); 
		det.setIcon(MenuDrawableCache.getInstance().getDrawableDetail(this));
		MenuItem param = menu.add(0, 5, 0, R.string.menu_pram);
		param.setIcon(MenuDrawableCache.getInstance().getDrawableParameters(this));
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {		
		super.onOptionsMenuClosed(menu);
		// Closing the options menu clears the detail flag so the idle timer can resume play.
		isDetailShowing=false;
	}


	private void buildDisplay() {	
		// Picks the starting channel. The extra "IdChannelDebut" wins; without it, in module 600,
		// the last played channel is used when both the "CPlayAllow" extra and the
		// "sett_continuousPlay" preference allow it.
		String channelIdDebut = theIntent.getStringExtra("IdChannelDebut");
		boolean allow_cplay = theIntent.getBooleanExtra("CPlayAllow", true); 
		boolean continuousPlayOn = this.sharedPref.getBoolean("sett_continuousPlay", true);
		if(!allow_cplay) continuousPlayOn = false;
		int mode = theIntent.getIntExtra("modeSelection", 600);
		if(channelIdDebut == null && mode == 600 && continuousPlayOn) channelIdDebut = DataGetter.getInstance().getLastPlayedChannel();
		int i = 0;
		int channel_deb = 0;

		// Matches on getIdOfBD, and the last match wins. For channels with ids a, b and c and a
		// start of "c", channel_deb becomes 2; a null or unknown id keeps 0.
		for(Channel liste : channel_aff){
			if(liste.getIdOfBD().equals(channelIdDebut)){
				channel_deb = i;
			}
			i++;
		}
		init_launch(channel_deb);	
	}		
	
	/**
	 * Order matters: the flipper and module must exist before setContentView, and the panels must
	 * be added after it so they sit on top.
	 */
	private void init_launch(int posChannelBegin) {
		String pict_start = theIntent.getStringExtra("IdpictDebut");
		String show_start = theIntent.getStringExtra("IdshowDebut");
		// The larger screen side is passed as the size, so 480 by 800 gives 800 whatever the
		// orientation.
		ModManager.initFlipper(this, channel_aff, Math.max(hauteurScreen, largeurScreen), metrics);		
		ModManager.setCurrentModule(theIntent.getIntExtra("modeSelection", 600));	
		ModManager.activateModule(posChannelBegin, show_start,pict_start,theIntent.getBooleanExtra("CPlayAllow", true) );
		gestureDetector = new GestureDetector(this, new FlipperGestureDetector(this));
		v = ModManager.getModel();
		setContentView(v);		
		v.getRootView().setBackgroundColor(Color.BLACK);
		// From API 11 the status bar is hidden on the module view.
		if (Integer.parseInt(Build.VERSION.SDK)>=11) UtilsBarStatus.hidden(v);	

		try {
			if(Integer.parseInt(Build.VERSION.SDK)<11){
				initSecondView();
				initThirdView();
			} else {
				initFourthView();
			}
		} catch (Exception e) {
			initSecondView();
			initThirdView();
		}
		ModManager.getModel().setFlipInterval(TIME_BETWEEN_PICT);
		// A long press stops flipping and fetches the picture details. Returning false leaves the
		// press unconsumed, so the view's click listener also runs on release.
		ModManager.getModel().setOnLongClickListener( new View.OnLongClickListener() { 
       	  public boolean onLongClick(View view) {
       		if (ModManager.getModel()!=null && ModManager.getModel().isFlipping()) {
    			ModManager.getModel().stopFlipping();
    		}      		 
       		downloadAndLaunchPicture();
			return false;
       	  }
		});
		
		
		// Module 603 starts blocked in the slideshow with the slave listener; every other module
		// gets the normal click cycle.
		if(ModManager.getCurrentModule() == 603 ){
			blockInFirstView();
		}
		else interruptListener();
		
	}	

	/**
	 * Redraws whichever panel the mode flags select, using the same API split as the other
	 * methods, and then repaints the image display.
	 */
	public void refreshView(){		
		try {
			if(Integer.parseInt(Build.VERSION.SDK)<11){
				switcherRefresh23View();
			}
			else {
				switcherRefresh4View();
			}
		} catch (Exception e) {
			switcherRefresh23View();
		}
		if (ModManager.getModel()!=null && ModManager.getModel().getImage_disp()!=null) {
			ModManager.getModel().getImage_disp().invalidate();
		}
				
	}
	
	private void switcherRefresh23View(){
		if(s2View == null) initSecondView();
		if (t3View==null) initThirdView();
		// Slideshow state: both panels are hidden and the next gallery refresh counts as a first
		// one.
		if (!modeSecondView && !modeThirdView && ModManager.getModel()!=null && t3View!=null && s2View != null) {
			s2View.getView().setVisibility(View.INVISIBLE);
			t3View.getView().setVisibility(View.INVISIBLE);
			lastRefreshWasThirdView=false ;
		} else {			
			// ThirdView is refilled. On OutOfMemoryError both caches are purged and a collection
			// is requested before one retry; a second error is not caught here.
			if(modeThirdView && t3View!=null && ModManager.getModel()!=null ){										
					try {
						t3View.display_enteteThirdView(channel_aff);
					} catch (OutOfMemoryError e) {
						DorvaDorApplication.thumbmailService.purgeAll();
						DorvaDorApplication.thumbmailServiceImagette.purgeAll();
						System.gc();
						t3View.display_enteteThirdView(channel_aff);
					}					
					// Focus is forced only when the previous refresh was not ThirdView, so the
					// user's scrolling is kept on repeated refreshes.
					focusPositionInGallery(ModManager.getModel().getPosition_im(), true, !lastRefreshWasThirdView);										
					t3View.getView().invalidate();
					lastRefreshWasThirdView = true ;
			} else {
				// SecondView is refilled with the current show id and name.
				if(modeSecondView && s2View != null && ModManager.getModel() != null){
					s2View.refreshSecondView(channel_aff, ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentShowName());				
					s2View.getView().invalidate();
					lastRefreshWasThirdView=false ;
				}
			}
		}
	}
	
	private void switcherRefresh4View(){
		if(f4View == null) initFourthView();		
		// On API 11+ only modeSecondView matters: false hides FourthView, and true refills it and
		// focuses the current picture.
		if (!modeSecondView && ModManager.getModel()!=null && f4View != null ) {
			f4View.getView().setVisibility(View.INVISIBLE);
			lastRefreshWasThirdView=false ;
		} else {			
			if(modeSecondView && f4View!=null && ModManager.getModel()!=null ){										
					f4View.refreshFourthView(channel_aff);										
					focusPositionInGallery(ModManager.getModel().getPosition_im(), true, !lastRefreshWasThirdView);										
					f4View.getView().invalidate();
					ModManager.getModel().getImage_disp().invalidate();
					lastRefreshWasThirdView = true ;
			} 
		}
	}
	
	private void slaveListener(){
		if (ModManager.getModel()!=null){
			// Any exception while opening the slave comment dialog is swallowed, so a click never
			// crashes the slideshow.
			ModManager.getModel().setOnClickListener(new View.OnClickListener() {								
				public void onClick(View v) { 
					try {
						showLSPDialog(ID_DIALOG_MESSAGE_SLAVE_TEXT);
					} catch (Exception e) {}
				}
			});
		}
	}
	
	private void directorListener(){
		if (ModManager.getModel()!=null){
			ModManager.getModel().setOnClickListener(new View.OnClickListener() {								
				public void onClick(View v) {
					showLSPDialog(ID_DIALOG_MESSAGE_DIRECTOR_TEXT);
				}
			});
		}
	}
	
	private void interruptListener(){
		if (ModManager.getModel()!=null){
			ModManager.getModel().setOnClickListener(new View.OnClickListener() {								
				public void onClick(View v) {
					// With comments active in the gallery panel, a click opens a comment to
					// everyone; otherwise it advances the panel cycle.
					if(modeSecondView && LSPImageView.ACTIVATED_COMMENTS){
						commentaryReceipient=null; 
						showLSPDialog(ID_DIALOG_COMMENTARY);
					}else{
						interruptPlay(true);
					}
				}
			});
		}
	}
	
	/**
	 * Advances the panel state machine for the running API level, then redraws.
	 */
	public void interruptPlay(boolean allowNextView){
		try {
			if(Integer.parseInt(Build.VERSION.SDK)<11){
				switcher23View(allowNextView);		
			}
			else{
				switcher4View(allowNextView);	
			}
		} catch (Exception e) {
			switcher23View(allowNextView);
		}
		refreshView();
	}
	
	private void switcher23View(boolean allowNextView){
		if(s2View == null) initSecondView();
		if (t3View==null) initThirdView();
		// From an unblocked slideshow, opens SecondView. From SecondView with allowNextView, goes
		// to ThirdView. From ThirdView with allowNextView, resumes play. For example, three centre
		// presses go slideshow, SecondView, ThirdView, slideshow.
		if (!this.blockView && !modeSecondView && !modeThirdView && ModManager.getModel()!=null) {							
			displaySecondView();
			if (ModManager.getModel().isFlipping()) 
				ModManager.getModel().stopFlipping();
		} 
		else {			
			if (modeSecondView && !modeThirdView && ModManager.getModel()!=null && allowNextView) {
				displaythirdView();				
				if (ModManager.getModel().isFlipping()) 
					ModManager.getModel().stopFlipping();    		
			}
			else 
			{
				if (!modeSecondView && modeThirdView && ModManager.getModel()!=null && allowNextView) {
					resumeplay();
				 } 
			}
		}
	}
	
	private void switcher4View(boolean allowNextView){
		if(f4View == null) initFourthView();
		// On API 11+ there are two states: an unblocked slideshow opens FourthView, and FourthView
		// with allowNextView resumes play.
		if (!this.blockView && !modeSecondView && !modeThirdView && ModManager.getModel()!=null) {					
			displayFourthView();
			if (ModManager.getModel().isFlipping()) 
				ModManager.getModel().stopFlipping();
		} 
		else {			
			if (modeSecondView && ModManager.getModel()!=null && allowNextView) {
				resumeplay(); 
			}
		}
	}
	
	/**
	 * Clears every panel and block flag, hides the panels through refreshView and restarts
	 * flipping unless the detail dialog is open.
	 */
	private void resumeplay(){
		interruptListener();
		modeSecondView = false ;
		modeThirdView = false ;
		blockView = false ;
		clic = false;
		refreshView();
		if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !isDetailShowing) 
			ModManager.getModel().startFlipping();	  		
		interruptListener();
	}
	
	public void focusPositionInGallery(int position, boolean optimize, boolean changeFocus){
		try{
			// ThirdView is preferred when it exists; otherwise FourthView.
			ViewWithGallery viewToFocus = null ;
			if (t3View!=null) viewToFocus = t3View ;
			else if (f4View!=null) viewToFocus = f4View ;
			// With optimize set, the adapter is first given the current thumbnail URLs so the
			// selection indexes the right list.
			if(optimize && ModManager.getModel()!=null && ModManager.getModel().getMlistOfThumbnails().length>0 && viewToFocus != null){
				viewToFocus.getgAdaptor().setImg_url(ModManager.getModel().getMlistOfThumbnails());
			}
			// Reselection happens when the channel changed since the last one or changeFocus is
			// set, and the gallery has thumbnails, a selected view and an adapter refresh handler.
			if (ModManager.getModel()!=null && old_channelID!=null && (
															( !old_channelID.equals(ModManager.getModel().getCurrentChannel().getId()) 
															|| changeFocus) 
															&& ModManager.getModel().getMlistOfThumbnails().length>0 && viewToFocus != null 
															&& viewToFocus.getGallery()!=null && viewToFocus.getGallery().getSelectedView()!=null
															&& viewToFocus.getgAdaptor() != null && viewToFocus.getgAdaptor().getRefresh() != null)) {
				int posIngallery = positionPictInGallery(position); 
				viewToFocus.getGallery().setSelection(posIngallery);
				viewToFocus.getGallery().getSelectedView().setSelected(true);
				viewToFocus.getgAdaptor().getRefresh().sendEmptyMessage(0);
				old_channelID = ModManager.getModel().getCurrentChannel().getId() ;			
			}
			// Even without reselection, the selected view is marked and the adapter is asked to
			// refresh.
			if(viewToFocus != null 
				&& viewToFocus.getGallery()!=null && viewToFocus.getGallery().getSelectedView()!=null
				&& viewToFocus.getgAdaptor() != null && viewToFocus.getgAdaptor().getRefresh() != null
					){
				viewToFocus.getGallery().getSelectedView().setSelected(true);
				viewToFocus.getgAdaptor().getRefresh().sendEmptyMessage(0);
			}
		} catch(Exception e){
		}
		
	}
	
	/**
	 * Converts a picture index inside the current show into an index in the flat thumbnail list by
	 * adding the sizes of all earlier shows. With show sizes 4, 3 and 5, show 2 and position 1,
	 * the result is 4 + 3 + 1 = 8.
	 */
	private int positionPictInGallery(int position) {
		int pos_thumb = 0 ;
        int show_searh = 0 ;
        int show_current = ModManager.getModel().getPosition_show() ;
        if(ModManager.getModel().getMlistOfURL() != null){
	        for(ArrayList<Couple<String,String>> show :  ModManager.getModel().getMlistOfURL()){
        		if(show_current != show_searh){
        			pos_thumb += show.size();
        			show_searh++;
        		} else {
        			break;
        		}
	        }
        }
        pos_thumb += position ;
		return pos_thumb;
	}

	
	/**
	 * Module 603 gets slave clicks, 602 director clicks, and any other module the normal cycle.
	 */
	private void chooseListener(){
		if (ModManager.getCurrentModule() ==  603){
			slaveListener(); 
		} else {
			if (ModManager.getCurrentModule() ==  602){
				directorListener(); 
			}
			else { 
				interruptListener(); 
			}
		}
	}
	
public void launchBrasaZo(){
		
		// Opens the channel browser with LaunchFromScreen, frees both caches, returns result 100
		// and finishes.
		Intent browseItent = new Intent(this, ChannelViewsActivity.class); 
		browseItent.putExtra("LaunchFromScreen", true);
        DorvaDorApplication.thumbmailServiceImagette.purgeAll();
		DorvaDorApplication.thumbmailService.purgeAll();				
		setResult(100);
		startActivity(browseItent);
		finish();
	}

	public boolean isModeThirdView(){
		return this.modeThirdView ;
	}
	public boolean isModeSecondView(){
		return this.modeSecondView ;
	}
	
	public String getCurrentChanID() {
		// Returns null when there is no model or the model's channel index is outside channel_aff.
		return ModManager.getModel()!=null && ModManager.getModel().getPosition_ch()<this.channel_aff.size()?this.channel_aff.get(ModManager.getModel().getPosition_ch()).getId():null;
	}
	
	public boolean getCurrentChanEditable() {
		return ModManager.getModel()!=null && ModManager.getModel().getPosition_ch()<this.channel_aff.size()?this.channel_aff.get(ModManager.getModel().getPosition_ch()).isEditable():false;
	}

	public boolean isTaskInLoad(){
		// Without a model, this reports a load in progress, so callers wait.
		return ModManager.getModel() == null ? true : ModManager.getModel().isTaskLoadRunning();
	}

	
	public boolean isInFlashMode() {
		return ModManager.getCurrentModule() == 601 ;
	}

	
	public boolean isInSlaveMode() {
		return ModManager.getCurrentModule() == 603 ;
	}

	
	public boolean isInDirectorMode() {
		return ModManager.getCurrentModule() == 602 ;
	}

	/**
	 * In live play, the slave or director dialog opens whatever the recipient is. Otherwise a
	 * comment dialog for one recipient opens only if that recipient is not the viewer's own email.
	 */
	public void showPopupCommentary(String recipient) {
		if (ModManager.getCurrentModule() ==  603){
			showLSPDialog(ID_DIALOG_MESSAGE_SLAVE_TEXT);
		} else {			
			if (ModManager.getCurrentModule() ==  602){
				showLSPDialog(ID_DIALOG_MESSAGE_DIRECTOR_TEXT);				
			}else {
				if (ModManager.getModel()!=null) {					
					if (!ModManager.getModel().getCurrentChannel().getSpectateur().getEmail().equals(recipient)) {
						commentaryReceipient = recipient;
						showLSPDialog(ID_DIALOG_COMMENTARY);
					}
				}				
			}
		}
	}
	
	private void launchLivePlayWhenDeviceIDLoaded(final String firstMess) {
		// Runs on the worker thread after device loading. A non-empty device list switches to
		// module 602 at the same position and shows the blocked director panel; an empty or null
		// list shows the no-slave dialog.
		if ( LivePlayDirectorObserver.getInstance().getListOfdevicesID()!=null
		&& !LivePlayDirectorObserver.getInstance().getListOfdevicesID().isEmpty()
		) {
			this.runOnUiThread(new Runnable(){				
				public void run() {
					// The typed first message is handed to the observer at point 50, 50.
					LivePlayDirectorObserver.getInstance().setmFirstMessage(firstMess, 50, 50);
					if (ModManager.getModel()!=null) {
						String picID = ModManager.getModel().getCurrentPictID();
						String showID = ModManager.getModel().getCurrentShowID();
						int posChan = ModManager.getModel().getPosition_ch();
						ModManager.getModel().saveLastPlayed(ScreenSaver.this);
						ModManager.setCurrentModule(602);
						ModManager.activateModule(posChan,showID, picID ,false);	
						ScreenSaver.this.blockInSecondView();
					}
				}
			});
		} else{
			try {
				this.runOnUiThread(new Runnable(){				
					public void run() {
						ScreenSaver.this.showLSPDialog(ID_DIALOG_NO_SLAVE);
					}
				});
				
			} catch (Exception e) {
				
			}
					
		}
	}
	/**
	 * First fetches this device's id asynchronously, then requests the channel's device list on a
	 * new thread. The parser receives the observer's list, which launchLivePlayWhenDeviceIDLoaded
	 * then checks.
	 */
	public void getDevicesID(final Channel chan, final ArrayList<String> listOfDevices , final String firstMess){
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
            public void onResult(final String deviceID) {
            	new Thread(new Runnable(){	        	
    	        public void run(){ 
    				 HttpClient httpClient = LSPHttpClient.getInstance().getHttpClient(); 
    				 boolean hasCrash = false ;
    				 LPParserDevicesID parser = new LPParserDevicesID(listOfDevices, deviceID);
    				 try {  
    						SAXParserFactory spf = SAXParserFactory.newInstance();
    						SAXParser sp = spf.newSAXParser();
    						XMLReader xr = sp.getXMLReader();
    						// Sets the http.keepAlive system property to false before the request.
    						System.setProperty("http.keepAlive", "false");
    						// The query holds the director auth string, the channel id, this
    						// device id and the URL-encoded device name.
    						final String address =LSPServerURL.HTTP_REQUEST_POST_LIVE_DIREC_GETDEVICESID+
    							"directorId="+chan.getSpectateur().getAuth_string()+
    							"&channelId="+chan.getId()+
    							"&deviceId="+deviceID +
    							"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");
    							Log.e("tag", "getdeviceid for channel : "+chan.getId()); 
    						HttpGet httget = new HttpGet(address);
    						HttpResponse response = httpClient.execute(httget);
    	        			HttpEntity entity = response.getEntity();
    	        			InputStream stream = entity.getContent();
    	        			xr.setContentHandler(parser);
    	        			InputSource source = new InputSource(stream);
    						xr.parse(source);
    						stream.close();
    				 } catch (FileNotFoundException e) {
							hasCrash = true ;
    						e.printStackTrace(); 	
    					} catch (UnknownHostException e) {
    						hasCrash = true ;
    						e.printStackTrace();
    					} catch (Exception e) {
    						hasCrash = true ;
    						e.printStackTrace();
    					}finally{
    						// Always clears the parser and shuts down the client's connection
    						// manager. Success continues live play; any caught exception ends in
    						// devicesNotLoaded.
    						parser.clear();
    						httpClient.getConnectionManager().shutdown();
    						if(!hasCrash) launchLivePlayWhenDeviceIDLoaded(firstMess);
    						else devicesNotLoaded();
    					}
    	        }
            	}).start();
            }
        });
	}
	
	
	/**
	 * Same flow as getDevicesID, against the director's-own-devices endpoint, with no channel id
	 * in the query.
	 */
	public void getMyDevicesID(final Channel chan, final ArrayList<String> listOfDevices ,final String firstMess){
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
            public void onResult(final String deviceID) {
            	new Thread(new Runnable(){	        	
    	        public void run(){ 
    				 HttpClient httpClient = LSPHttpClient.getInstance().getHttpClient();  
    				 boolean hasCrash = false ;	
    				 LPParserDevicesID parser = new LPParserDevicesID(listOfDevices, deviceID);
    				 try {  
    						SAXParserFactory spf = SAXParserFactory.newInstance();
    						SAXParser sp = spf.newSAXParser();
    						XMLReader xr = sp.getXMLReader();
    						System.setProperty("http.keepAlive", "false");
    						final String address =LSPServerURL.HTTP_REQUEST_POST_LIVE_DIREC_GETMYDEVICESID+
    							"directorId="+chan.getSpectateur().getAuth_string()+
    							"&deviceId="+deviceID;
    							Log.e("tag", "getdeviceid for device : "+deviceID); 
    						HttpGet httget = new HttpGet(address);
    						HttpResponse response = httpClient.execute(httget);
    	        			HttpEntity entity = response.getEntity();
    	        			InputStream stream = entity.getContent();
    	        			xr.setContentHandler(parser);
    	        			InputSource source = new InputSource(stream);
    						xr.parse(source);
    						stream.close();
    				 } catch (FileNotFoundException e) {
							hasCrash = true ;
    						e.printStackTrace(); 	
    					} catch (UnknownHostException e) {
    						hasCrash = true ;
    						e.printStackTrace();
    					} catch (Exception e) {
    						hasCrash = true ;
    						e.printStackTrace();
    					}
    				finally{
    					parser.clear();
    					httpClient.getConnectionManager().shutdown();
    					if(!hasCrash) launchLivePlayWhenDeviceIDLoaded(firstMess);
    					else devicesNotLoaded();
    				}
    	        }
            	}).start();
            }
        });
	}
	
	public void deletePicture(final String auth_string){
		// Sets the static ALLOW_UPDATE_REQUEST flag of LifeShowReceiver to false before the delete
		// request.
		LifeShowReceiver.ALLOW_UPDATE_REQUEST = false ;
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
            public void onResult(final String deviceID) {
            	if (ModManager.getModel()!=null) {
            		final String pictid = ModManager.getModel().getCurrentPictID() ;
					// A picture already being deleted is skipped. The id is added before the
					// request, so a second tap while the first is pending sends nothing.
					if (!ModManager.getModel().getPictureIDdeleting().contains(pictid)) {
						try {
					            String adress = LSPServerURL.HTTP_REQUEST_DELETE_EDITABLE_PICTURE +
					            	"directorId="+auth_string +
					            	"&pictureId="+pictid+
					            	"&deviceId="+deviceID+
					            	"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");	
					            ModManager.getModel().getPictureIDdeleting().add(pictid);
					            // Redisplays the current position after marking the picture as
					            // deleting.
					            ModManager.getModel().setDisplayedChild(ModManager.getModel().getPosition_im());					            
								requestToServer(adress);		
					           } catch (UnsupportedEncodingException e) {
					   }
					}
            	}
        }
        });
	}
	
	public void deleteShow(final String showid, final String auth_string){
		LifeShowReceiver.ALLOW_UPDATE_REQUEST = false ;
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
            public void onResult(final String deviceID) {
				try {
				            // The query holds the director auth string, the device id, the show id
				            // and the URL-encoded device name.
				            String adress = LSPServerURL.HTTP_REQUEST_DELETE_EDITABLE_SHOW +
				            	"directorId="+auth_string +
				            	"&deviceId="+deviceID+
				            	"&showId="+showid+
				            	"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");	
				          
							requestToServer(adress);		
				           } catch (UnsupportedEncodingException e) {
				 }					            	
        }
        });
	}
	
	public void deleteChannel(final String chanID, final String email, final String auth_string){
		LifeShowReceiver.ALLOW_UPDATE_REQUEST = false ;
		getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
            public void onResult(final String deviceID) {
				try {
				            // The director email and device name are URL-encoded, and
				            // deleteChannel=true is added to the query.
				            String adress = LSPServerURL.HTTP_REQUEST_DELETE_EDITABLE_CHANNEL +
				            	"directorEmail="+URLEncoder.encode(email, "utf-8") +
				            	"&directorId="+auth_string +
				            	"&deviceId="+deviceID+
				            	"&channelId="+chanID+
				            	"&deleteChannel=true"+
				            	"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8");	
				          
							requestToServer(adress);		
				           } catch (UnsupportedEncodingException e) {
				 }					            	
        }
        });
	}
	
	 /**
	  * Sends a GET on a new thread with its own Looper and reads the whole reply as ISO-8859-1
	  * lines. Nothing is sent when the device is offline.
	  */
	 public void requestToServer(final String address){
	    	new Thread(new Runnable(){
	        	public void run(){
	        		Looper.prepare();
	            	if(DorvaDorApplication.isOnline(ScreenSaver.this)){ 
            			 HttpURLConnection connection = null;
            			 try{
            			 URL url = new URL(address);                 			            		                                    
            			 connection = (HttpURLConnection) url.openConnection();
            			 connection.connect();
            			 Charset charset = Charset.forName("ISO_8859_1");
                         CharsetDecoder charsetDecoder = charset.newDecoder();
            			 InputStream is = connection.getInputStream();                			 
            			 BufferedReader r = new BufferedReader(new InputStreamReader(is, charsetDecoder));
            			 StringBuilder baf = new StringBuilder();
            			 String current;		                        				
            			 while((current = r.readLine()) != null){
            				 baf.append(current);
            			 }	            			
            			 baf.toString().trim();
            			 if(baf.length() > 1){
            				 baf.delete(0, baf.length() - 1); 
            			 }
	                     baf.setLength(0);
            			 StringBuilder string = new StringBuilder();
            			 is.close();
            			 r.close();
            		 } catch (MalformedURLException e) {
            			 Log.e("screensaver","malformed "+e);
            			 showLSPDialogOnUiThread(ID_DIALOG_NO_INTERNET);
            		 } catch (UnknownHostException e) {
            			 Log.e("screensaver","Unkonow "+e);
            			 showLSPDialogOnUiThread(ID_DIALOG_NO_INTERNET);
            		 }catch (FileNotFoundException e) {
            			 Log.e("screensaver","fileNotFound "+e);
            		 } catch (IOException e) {
            			 Log.e("screensaver","ioexception "+e);
            			 showLSPDialogOnUiThread(ID_DIALOG_NO_INTERNET);
            		 } catch (Exception e) {
            			 Log.e("screensaver","exception "+e);
            		 }finally{
            			 // The connection is closed whether or not the request succeeded.
            			 if (connection!=null) connection.disconnect();
            		 }  
            	 }
	        	 Looper.myLooper().quit();
            }
	   	}).start();
	    }
	 
	 
	 	    	 
	 	/**
	 	 * Any exception while starting the update frees both thumbnail caches instead of
	 	 * propagating.
	 	 */
	 	public void updateEditableChannel(final String auth_string, final String deviceID, final String showID){
	 		try {
				requestUpdateToServer(auth_string, deviceID, showID);
			} catch (Exception e) {
				DorvaDorApplication.thumbmailService.purgeAll();
				DorvaDorApplication.thumbmailServiceImagette.purgeAll();
			}
	 	}
	    	
	    	
		    public void requestUpdateToServer(final String auth_string,final String deviceID,final String showID){
		    	// The progress dialog is created on the calling thread, so this must be called
		    	// from the UI thread.
		    	final ProgressDialog myProgressDialog = 
						ProgressDialog.show(ScreenSaver.this, "", getString(R.string.message_loading_liveplay_director), true);
		    	myProgressDialog.setCancelable(true);
		    	final String encodage = "utf-8";
			    	new Thread(new Runnable(){
			        	public void run(){
			        		Looper.prepare();
			        		String myString = null ;
			            	if(DorvaDorApplication.isOnline(ScreenSaver.this)){ 
		            			 HttpURLConnection connection = null;
		            			 try{
		            			 // Every query value is URL-encoded as UTF-8.
		            			 URL url = new URL(LSPServerURL.HTTP_REQUEST_UPDATE_EDITABLE_CHANNEL
		            					 +"directorId="+URLEncoder.encode(auth_string,encodage)
		            					 +"&deviceId="+URLEncoder.encode(deviceID,encodage)
		            					 +"&showId="+URLEncoder.encode(showID,encodage)
		            					 +"&name="+URLEncoder.encode(LSPServerURL.DEVICE_NAME, encodage)
		            					 );                                                                                            		                                    
		            			 connection = (HttpURLConnection) url.openConnection();
		            			 connection.connect();
		            			 Charset charset = Charset.forName("ISO_8859_1");
		                         CharsetDecoder charsetDecoder = charset.newDecoder();
		            			 InputStream is = connection.getInputStream();                			 
		            			 BufferedReader r = new BufferedReader(new InputStreamReader(is, charsetDecoder));
		            			 StringBuilder baf = new StringBuilder();
		            			 String current;		                        				
		            			 while((current = r.readLine()) != null){
		            				 baf.append(current);
		            			 }	            			
		            			 // The trimmed body is the result; every caught failure leaves it
		            			 // null.
		            			 myString = baf.toString().trim();
		            			 if(baf.length() > 1){
		            				 baf.delete(0, baf.length() - 1); 
		            			 }
				                 baf.setLength(0);
		            			 StringBuilder string = new StringBuilder();
		            			 is.close();
		            			 r.close();
		            		 } catch (MalformedURLException e) {
		            			 Log.e("screensaver","malformed "+e);
		            			 myString = null ;
		            			 showLSPDialogOnUiThread(ID_DIALOG_NO_INTERNET);
		            		 } catch (UnknownHostException e) {
		            			 Log.e("screensaver","Unkonow "+e);
		            			 myString = null ;
		            			 showLSPDialogOnUiThread(ID_DIALOG_NO_INTERNET);
		            		 } catch (IOException e) {
		            			 Log.e("screensaver","ioexception "+e);
		            			 myString = null ;
		            			 showLSPDialogOnUiThread(ID_DIALOG_NO_INTERNET);
		            		 } catch (Exception e) {
		            			 Log.e("screensaver","exception "+e);
		            			 myString = null ;
		            		 }finally{
		            			 if (connection!=null) connection.disconnect();
		            		 }  
		            	 }
			        	 myProgressDialog.dismiss();
			        	 final String result = myString;
			        	 runOnUiThread(new Runnable(){
			        	 public void run(){
			        	 try {
							// A non-null reply without "Error" in it shows the success toast with
							// the show source; a null reply, for example when offline, shows the
							// error toast.
							if (result!=null && !result.contains("Error")) {
									 Toast tt = Toast.makeText(ScreenSaver.this, getString(R.string.message_loading_update_edit_chan_success_p1)+" "+ ModManager.getModel().getCurrentShowSource() +" "+getString(R.string.message_loading_update_edit_chan_success_p2), Toast.LENGTH_LONG);
									 tt.show();
							}else {
								Toast tt = Toast.makeText(ScreenSaver.this, getString(R.string.message_loading_update_edit_chan_error), Toast.LENGTH_LONG);
								tt.show();
							}
						} catch (Exception e) {
							DorvaDorApplication.thumbmailService.purgeAll();
							DorvaDorApplication.thumbmailServiceImagette.purgeAll();
						}		        	 
		            	 }});
		            	 Looper.myLooper().quit();
		            }
			   	}).start();
			    }
	    

    /**
     * Posts an offline comment on a new thread after fetching the device id. The message and
     * sender are URL-encoded, the recipient is added only when non-null, and the reply is not
     * read.
     */
    private void sendCommentary(final String channelID,final String pictID, final String showID, final String message, final int x, final int y, final String sender, final String receipient ){    	
    	getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
            public void onResult(final String deviceID) {
            	new Thread(new Runnable(){	        	
        	        public void run(){ 
        				 HttpClient httpClient = LSPHttpClient.getInstance().getHttpClient();  
        				 String address;
        				 try {  
        						System.setProperty("http.keepAlive", "false");
        						 address =LSPServerURL.HTTP_REQUEST_OFFLINE_COMMENTARY+
        							"deviceId="+deviceID+
        							"&channelId="+channelID +
        							"&showId="+showID+
        							"&pictureId="+pictID+
        							"&message="+URLEncoder.encode(message, "utf-8") +
        							"&coordX="+x+
        							"&coordY="+y+
        							"&sender="+URLEncoder.encode(sender, "utf-8");	
        						 	if(receipient!=null) {        		
        						 		address = address + "&recipient="+URLEncoder.encode(receipient, "utf-8");        						 			
        						 	}
        						HttpGet httget = new HttpGet(address);
        						httpClient.execute(httget);
        				 } catch (FileNotFoundException e) {
        						e.printStackTrace(); 	
        						Log.e("Commentary", "send to server fnfe: "+e);
        					} catch (UnknownHostException e) {
        						e.printStackTrace();
        						Log.e("Commentary", "send to server uhe : "+e);
        					} catch (OutOfMemoryError e) {
        						DorvaDorApplication.thumbmailService.purgeAll();
        						DorvaDorApplication.thumbmailServiceImagette.purgeAll();
        						System.gc();
        					} catch (Exception e) {
        						e.printStackTrace();
        						Log.e("Commentary", "send to server e : "+e);
        					}finally{
        						httpClient.getConnectionManager().shutdown();        						
        					}
        	        }
                	}).start();
            }
        });
		
	}
    /**
     * Needs a model with both a current show id and picture id; otherwise it does nothing. A
     * progress dialog covers a PictureDetailTASK, and the handler closes it on any message.
     */
    public void downloadAndLaunchPicture(){
    	try {
			if (ModManager.getModel()!=null && ModManager.getModel().getCurrentShowID()!=null && ModManager.getModel().getCurrentPictID()!=null) {
				final ProgressDialog myProgressDialog = 
		    			ProgressDialog.show(this, "", getString(R.string.message_loading_liveplay_director), true);
				DetailPictureParser parser = new DetailPictureParser(ModManager.getModel().getCurrentShowID(), ModManager.getModel().getCurrentPictID());
				Handler endChanMaj = new Handler() {
					public void handleMessage(Message msg) {
						myProgressDialog.dismiss();
					}
				};
				final PictureDetailTASK mydetailTask = new PictureDetailTASK(this,channel_aff.get(ModManager.getModel().getPosition_ch()), parser, endChanMaj);
				myProgressDialog.setCancelable(true);
				// Cancelling restarts flipping when no panel is open and cancels the task.
				myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
					public void onCancel(DialogInterface dialog) {
						if (ModManager.getModel()!=null && !ModManager.getModel().isFlipping() && !modeSecondView && !modeThirdView) {
							ModManager.getModel().startFlipping();
						}
						if(mydetailTask != null)
							mydetailTask.cancel(true);
					}
				});
				if (ModManager.getModel()!=null && ModManager.getModel().isFlipping()) {
					ModManager.getModel().stopFlipping();
				}
				mydetailTask.execute();
			}
		} catch (Exception e) {
			Log.e("Screensaver", " downloadAndLaunchPicture crash : "+e);
		}		
    }

}
