/*
 * Activity where a user enters an email and name to start registration with the server. Inputs are
 * saved to default shared preferences, the email is checked against a pattern, and then a
 * registration request carrying the device id is sent from a worker thread. The server reply,
 * stored in the message field, is then examined on the UI thread to choose between returning to
 * the registration menu, an email-sent dialog or a no-connection dialog. The back key and back
 * controls return to the registration menu.
 */
package com.selvevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationBeginActivity extends DorvaDorActivity {
	/**
	 * Written by the worker thread in sendEmail and read afterwards in the runnable that thread
	 * posts to the UI thread.
	 */
	private String message = null;

	/**
	 * Substring looked for in the server reply; when present the device is treated as already
	 * registered.
	 */
	private static final String PARSER_ACCOUNT_KNOWN = "Status: device known";
	/**
	 * Dialog ids passed to showLSPDialog; only ID_DIALOG_EMAIL falls through to showDialog and is
	 * built in onCreateDialog.
	 */
	private static final int ID_DIALOG_NO_INTERNET = 3;
	private static final int ID_DIALOG_EMAIL = 4;
	protected static final int ID_DIALOG_FIELD_EMPTY = 5;
	private static final int ID_DIALOG_ALREADY_ACOUNT = 6;
	private static final int ID_DIALOG_BAD_EMAIL = 7;
	/**
	 * Default shared preferences where the Next button stores the entered email and name.
	 */
	private SharedPreferences preferences;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sorti du preferences pour enregistrement du texte
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		build_view();
	}

	/**
	 * Builds the registration view and sets up its listeners.
	 */
	private void build_view() {
		setContentView(R.layout.registrationbegin);
		// The getter ignores the img source and always supplies the register drawable scaled to
		// two thirds, for example 90x60 becomes 60x40; if loading throws, null is returned.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					drawable = getResources().getDrawable(R.drawable.register);
					drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.5), (int) (drawable.getIntrinsicHeight() / 1.5));
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("Exception thrown", e.getMessage());
				}
				return drawable;
			}
		};

		TextView text = (TextView) findViewById(R.id.reg_text2);
		// The img tag between the two text parts is resolved by imgGetter above.
		text.setText(Html.fromHtml(getString(R.string.reg_mail_p1) + " <img src='some_image'> " + Html.fromHtml(getString(R.string.reg_mail_p2)),
				imgGetter, null));

		// Tapping the text finishes this screen, opens the registration menu and then tries to
		// open the password-lost page in a browser with the device id appended.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistrationBeginActivity.this.finish();
				RegistrationBeginActivity.this.startActivity(new Intent(RegistrationBeginActivity.this, RegistrationMenu.class));
				try {
					RegistrationBeginActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(LSPServerURL.HTTP_REQUEST_PASSWORD_LOST + DorvaDorApplication.APPLICATION_DEVICE_ID)));
				} catch (Exception e) {
					Log.e("RegistrationBegin", "Exception occur : " + e);
				}
			}
		});

		((ImageViewAdaptable) findViewById(R.id.reg_menu_img)).buildView(0.3, RegistrationBeginActivity.this);

		// Autocomplete suggestions for the email field; left empty on SDK levels below 5.
		String[] stacc;
		Log.i("tag", "msg" + Build.VERSION.SDK);
		try {
			if (Integer.parseInt(Build.VERSION.SDK) < 5) {
				stacc = new String[0];
			} else {
				stacc = RegistrationField.fillautocompletetext(this);
			}
		} catch (VerifyError e) {
			stacc = new String[0];
		}

		AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.reg_email);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.list_item, stacc);
		textView.setAdapter(adapter);

				// Back button: opens the registration menu and closes this screen.
				final ImageButton back = (ImageButton) findViewById(R.id.reg_lmdp);
				TextView text_help = (TextView) findViewById(R.id.reg_tmdp);
				back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							RegistrationBeginActivity.this.startActivity(new Intent(RegistrationBeginActivity.this, RegistrationMenu.class));
							RegistrationBeginActivity.this.finish();
						} catch (ActivityNotFoundException e) {
							Log.e("RegistrationBegin", "activity not found : " + e);
						}
					}
				});
				// The label under the button forwards taps to the button, so both behave the same.
				text_help.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						back.performClick();
					}
				});
				// Highlights the label orange while pressed and clears it on release; returning
				// false lets the click still be delivered.
				text_help.setOnTouchListener(new View.OnTouchListener() {
				
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(Color.rgb(255, 165, 0));
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundColor(0);
						}
						return false;
					}
				});
				final ImageButton next = (ImageButton) findViewById(R.id.reg_suivant);
				TextView tnext = (TextView) findViewById(R.id.reg_tsuivant);
				next.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The inputs are saved with the registration flag before any validation,
						// so they persist even when the checks below fail.
						final SharedPreferences.Editor prefeditor = RegistrationBeginActivity.this.preferences.edit();
						prefeditor.putBoolean("registration", true);
						prefeditor.putString("regmail", ((AutoCompleteTextView) RegistrationBeginActivity.this.findViewById(R.id.reg_email)).getText().toString());
						prefeditor.putString("regdirectorname", ((EditText) RegistrationBeginActivity.this.findViewById(R.id.reg_name)).getText().toString());
						prefeditor.commit();

						Pattern p = Pattern.compile("^[_a-z0-9+-]+(\\.[_a-z0-9+-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$", Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(((AutoCompleteTextView) RegistrationBeginActivity.this.findViewById(R.id.reg_email)).getText().toString());
						if (!m.matches()) {
							showLSPDialog(ID_DIALOG_BAD_EMAIL);
						} else if (((AutoCompleteTextView) RegistrationBeginActivity.this.findViewById(R.id.reg_email)).getText().toString().length() != 0 && ((EditText) RegistrationBeginActivity.this.findViewById(R.id.reg_name)).getText().toString().length() != 0) {
							Toast.makeText(RegistrationBeginActivity.this, RegistrationBeginActivity.this.getString(R.string.reg_inprogress), Toast.LENGTH_LONG)
									.show();
							try {
								sendEmail(((AutoCompleteTextView) RegistrationBeginActivity.this.findViewById(R.id.reg_email)).getText().toString(), ((EditText) RegistrationBeginActivity.this.findViewById(R.id.reg_name)).getText().toString());
							} catch (Exception e) {
								Log.e("RegistrationBegin", "send email crash : " + e);
							}
						} else {
							try {
								showLSPDialog(ID_DIALOG_FIELD_EMPTY);
							} catch (Exception e) {
								Log.e("RegistrationBegin", "bad email crash : " + e);
							}
                        }
                    }
                });
                tnext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        next.performClick();
                    }
                });
                // Same orange press highlight as the help label.
                tnext.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(Color.rgb(255, 165, 0));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setBackgroundColor(0);
                        }
                        return false;
                    }
                });
            }

    /**
     * Shows a non-cancelable progress dialog, asks the agent for the device id, and on the
     * callback starts a worker thread that runs the blocking request and then posts result
     * handling to the UI thread.
     */
    private void sendEmail(final String email, final String name) {
        final ProgressDialogFragment progress = ProgressDialogFragment.newInstance(getString(R.string.txt_detPictLoad),
                                                                                   getString(R.string.message_loading_liveplay_director));
        progress.setCancelable(false);
        progress.show(getSupportFragmentManager(), "progress");
        getCapptainAgent().getDeviceId(new CapptainAgent.Callback<String>() {
            @Override
            public void onResult(final String deviceID) {
                new Thread(new Runnable() {
                    public void run() {
                        // Gives this thread a looper. loop() below does not return until the
                        // looper is quit, which the posted runnable does once the result is handled.
                        Looper.prepare();
                        final Looper looper = Looper.myLooper();
                        // Blocking network call on the worker thread; the reply or null is stored
                        // in the shared message field.
                        message = sendEmail(email, name, deviceID);
                        // The UI-thread runnable reads message only after the assignment above,
                        // since it is posted afterwards.
                        RegistrationBeginActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Nothing is shown once the activity is finishing. Any
                                    // exception in this block is logged.
                                    if (!isFinishing()) {
                                        progress.dismiss();
                                        // A reply containing the known-device text goes back to
                                        // the menu with a toast; any other reply shows the email
                                        // dialog; null, meaning offline or failure, shows the
                                        // no-connection dialog.
                                        if (message != null && message.contains(PARSER_ACCOUNT_KNOWN)) {
                                            Toast.makeText(
                                                    RegistrationBeginActivity.this,
                                                    RegistrationBeginActivity.this.getString(R.string.info_dialog_device_known),
                                                    Toast.LENGTH_LONG).show();
                                            startActivity(new Intent(RegistrationBeginActivity.this,
                                                    RegistrationMenu.class));
                                            finish();
                                        } else if (message != null) {
                                            showLSPDialog(ID_DIALOG_EMAIL);
                                        } else {
                                            showLSPDialog(ID_DIALOG_NO_INTERNET);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("RegistrationBegin", "result handling crash : " + e);
                                    try {
                                        progress.dismiss();
                                    } catch (Exception ex) {
                                        Log.e("RegistrationBegin", "progress dismiss crash : " + ex);
                                    }
                                } finally {
                                    // Quitting in finally ends Looper.loop on the worker thread
                                    // even when result handling throws.
                                    looper.quit();
                                }

                            }
                        });
                        Looper.loop();
                    }
                }).start();
            }
        });
    }

    /**
     * Returns the trimmed response body, or null when the device is offline or any exception
     * occurs during the request.
     */
    private String sendEmail(String email, String name, String deviceID) {
        HttpURLConnection myHttpLink = null;
        String myString = null;
        if (DorvaDorApplication.isOnline(RegistrationBeginActivity.this)) {
            try {
                // The base URL must already end where a query parameter can start, since
                // "directorEmail=" is appended directly; each value is URL-encoded as UTF-8,
                // including the configured language code and the device name.
                URL myURL = new URL(LSPServerURL.HTTP_REQUEST_REG_MAIL + "directorEmail="
                                    + URLEncoder.encode(email, "utf-8")
                                    + "&directorName="
                                    + URLEncoder.encode(name.toString(), "utf-8")
                                    + "&deviceId="
                                    + URLEncoder.encode(deviceID, "utf-8")
                                    + "&lang="
                                    + URLEncoder.encode(getResources().getConfiguration().locale.getLanguage(), "utf-8")
                                    + "&name="
                                    + URLEncoder.encode(LSPServerURL.DEVICE_NAME, "utf-8"));
                myHttpLink = (HttpURLConnection) myURL.openConnection();
                myHttpLink.connect();

                // The response bytes are decoded as ISO-8859-1.
                Charset charset = Charset.forName("ISO_8859_1");
                CharsetDecoder charsetDecoder = charset.newDecoder();

                InputStream is = myHttpLink.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(is, charsetDecoder));
                StringBuilder baf = new StringBuilder();
                String current;
                // Lines are appended without separators, so a two-line reply "a" and "b" becomes
                // "ab" before trimming.
                do {
                    current = r.readLine();
                    if (current != null) {
                        baf.append(current);
                    }
                } while (current != null);

                myString = baf.toString();
                myString = myString.trim();

                if (baf.length() > 1) {
                    baf.delete(0, baf.length() - 1);
                }
                baf.setLength(0);
                baf = new StringBuilder();
                is.close();
                r.close();
            } catch (MalformedURLException e) {
                Log.e("registrationbegin", "malformed " + e);
                myString = null;
            } catch (UnknownHostException e) {
                Log.e("registrationbegin", "Unkonow " + e);
                myString = null;
            } catch (IOException e) {
                Log.e("registrationbegin", "ioexception " + e);
                myString = null;
            } catch (Exception e) {
                Log.e("registrationbegin", "exception " + e);
                myString = null;
            } finally {
                if (myHttpLink != null) {
                    myHttpLink.disconnect();
                }
            }
        }
        return myString;
	}

	/**
	 * The four listed ids get a one-button dialog whose listener does nothing beyond closing it;
	 * any other id goes to showDialog unless the activity is finishing.
	 */
	private void showLSPDialog(final int id) {
		switch (id) {
		case ID_DIALOG_NO_INTERNET:
			LSPDialogManager.simpleDialog(this, R.string.info_dialog_noIntenert, R.string.info_dialog_noIntenert_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
				}
			});
			break;
		case ID_DIALOG_FIELD_EMPTY:
			LSPDialogManager.simpleDialog(this, R.string.info_dialog_deb_reg, R.string.info_dialog_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

				}
			});
			break;
		case ID_DIALOG_ALREADY_ACOUNT:
			LSPDialogManager.simpleDialog(this, R.string.info_dialog_alreadyaccount_reg, R.string.info_dialog_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

				}
			});
			break;
		case ID_DIALOG_BAD_EMAIL:
			LSPDialogManager.simpleDialog(this, R.string.badmail, R.string.info_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			break;
		default:
			if (!isFinishing()) {
				showDialog(id);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case ID_DIALOG_EMAIL:
			builder = new AlertDialog.Builder(RegistrationBeginActivity.this);
			builder.setMessage(getString(R.string.info_dialog_email));
			// Not cancelable, so the OK button is the way out and always leads back to the menu.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.info_dialog_email_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					try {
						// Removing the dialog drops the cached instance so a later showDialog
						// builds it again; a failure here is ignored so navigation still happens.
						RegistrationBeginActivity.this.removeDialog(ID_DIALOG_EMAIL);
					} catch (Exception e) {

					}
					RegistrationBeginActivity.this.startActivity(new Intent(RegistrationBeginActivity.this, RegistrationMenu.class));
					RegistrationBeginActivity.this.finish();
				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.startActivity(new Intent(this, RegistrationMenu.class));
			this.finish();
			return true;
		}
		return false;

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			((ImageViewAdaptable) findViewById(R.id.reg_menu_img)).buildView(0.3, RegistrationBeginActivity.this);
		} catch (Exception e) {
        }
    }
}
