/*
 * Runs the start screen of the app: it sets up the StartApp ad SDK, fetches a short line-based
 * config from a remote URL on a worker thread, and passes the results in a Bundle to a Handler on
 * the UI thread. The handler uses a country flag to decide whether the GDPR consent dialog must
 * come before the splash ad and the auto-interstitial settings, and it may then show a link
 * dialog. Sixteen buttons open S4bcu4fbS1Activity with a category string from "1" to "8". The
 * options menu reopens the consent dialog or opens two web links. Consent is kept in private
 * shared preferences, so later launches skip the dialog.
 */
package com.jaldemex.new_cars_mod;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned on the UI thread in onCreate after the config thread has started; volatile so that
     * the thread's wait loop sees the assignment and can post its result.
     */
    volatile Handler handler;
    /**
     * Filled by the handler from the config result; runDialogLink reads the title, text and link,
     * and strGdprCountry holds "flag:country", such as "1:DE".
     */
    String strUrlLink, strGdprCountry, strDialogLink, strDialogTitle, strDialogText;
    /**
     * Preferences file and key that record whether the consent choice has been made;
     * sendPersonalizedAdsConsent sets the key to true and setStartAppSdkAccordingToConsent reads
     * it.
     */
    public static final String PREFS_GDPR_INFO = "gdpr_mainprefs";
    private static final String SHARED_PREFS_GDPR_DLG_SHOWN = "gdpr_dlg_shown";
    /**
     * Two-letter country codes checked against the device locale's country; a match sets the
     * leading flag of strGdprCountry to "1". List.contains matches exactly and is case-sensitive.
     */
    String gdprCountry[] = { "ME", "YT", "RE", "MF", "BG", "HR", "CY", "CZ", "DK","EE", "FI", "AT", "BE", "FR", "DE", "GR", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "GI", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "NC", "TF", "AI", "BM", "IO", "VG", "KY", "FK", "MS", "PN", "AX", "PM", "GL", "BL", "SX", "AW", "CW", "WF", "PF", "SH", "GS", "MC", "SM", "VA", "JE", "GG", "GF", "GP", "TC", "IS", "LI", "NO", "EU", "AD", "MQ" };
	
	/**
	 * Shows a dialog that can't be cancelled, with the server-supplied title and text; OK opens
	 * strDialogLink through an ACTION_VIEW intent. The handler posts it only in mode 3 when the
	 * link starts with "mark". Any exception, including no app to open the link, is swallowed.
	 */
	final Runnable runDialogLink = new Runnable() {
		
		@Override
		public void run() {
			
			try {
				
				// From Lollipop on the Material alert theme is passed; older releases get the
				// default theme, and otherwise both branches build the same dialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					
					new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert)
					.setTitle(strDialogTitle)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							Uri linkUri = Uri.parse(strDialogLink);
							Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
							
							try {
								startActivity(intent);
							}
							catch (Exception exc) {}
						}
					})
					.setMessage(strDialogText)
					.setCancelable(false)
					.show();
				}
				else {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(strDialogTitle)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							Uri linkUri = Uri.parse(strDialogLink);
							Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
							
							try {
								startActivity(intent);
							}
							catch (Exception exc) {}
						}
					})
					.setMessage(strDialogText)
					.setCancelable(false)
					.show();
				}
			}
			catch (Exception exc) {}
		}
	};
	
	
	/**
	 * Shown from onCreate when there is no active network; the dialog can't be cancelled, so its
	 * only way out is the OK button, which closes the activity.
	 */
	final Runnable runDialogNoInt = new Runnable() {
		
		@Override
		public void run() {
			
			try {
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					
					new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert)
					.setTitle(getString(R.string.nointconmywjeongwhttulo))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(getString(R.string.nointconmywjeongwhtxtto))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							finish();
						}
					})
					.setCancelable(false)
					.show();
				}
				else {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.nointconmywjeongwhttulo))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(getString(R.string.nointconmywjeongwhtxtto))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							 finish();
						}
					})
					.setCancelable(false)
					.show();
				}
			}
			catch (Exception exc) {}
		}
	};
	
	/**
	 * Reports the choice and the current time to the StartApp SDK, then marks the dialog as shown,
	 * so later launches skip it whatever the answer was. commit writes synchronously, so the flag
	 * is stored before the caller goes on.
	 */
	private void sendPersonalizedAdsConsent(boolean consent) {
		StartAppSDK.setUserConsent(MainActivity.this,
				"pas", System.currentTimeMillis(), consent);
		SharedPreferences sharedPref = getSharedPreferences(PREFS_GDPR_INFO, Context.MODE_PRIVATE);
		sharedPref.edit().putBoolean(SHARED_PREFS_GDPR_DLG_SHOWN, true).commit();
	}
	
	@Override
	public void onBackPressed() {
		
		// Lets the ad SDK react to the back key before the activity handles it.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Runs runnable at once when a choice was stored earlier or the country flag is off; only a
	 * listed country with no stored choice defers it until the user answers. For example, the flag
	 * from "1:DE" gives isGDPR true.
	 */
	private void setStartAppSdkAccordingToConsent(boolean isGDPR, final Runnable runnable) {
		
		final SharedPreferences sharedPref = getSharedPreferences(PREFS_GDPR_INFO, MODE_PRIVATE);
		
		boolean dialogShown = sharedPref.getBoolean(SHARED_PREFS_GDPR_DLG_SHOWN, false);
		
		if (dialogShown) {
			// user already set his/her consent for using of the personalized ads
			runnable.run();
		}
		else if (isGDPR) {
			showGdprDialog(new Runnable() {
				@Override
				public void run() {
					runnable.run();
				}
			});
		}
		else {
			// outside of the GDPR area no consent dialog is needed
			runnable.run();
		}
	}

	/**
	 * Builds a full-screen dialog with no title bar from a layout with accept and reject buttons.
	 * Each button runs the callback first, then records true or false and dismisses. From the menu
	 * runnable is null, so the buttons still record the choice.
	 */
	private void showGdprDialog(final Runnable runnable) {

		// Set layout and prepare dialog
		LayoutInflater inflater=getLayoutInflater();
		View dialoglayout=inflater.inflate(R.layout.dilgg_mywjeongwhgdpr, null);

		final Dialog gdprDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		gdprDialog.setContentView(dialoglayout);

		Button acceptButton = dialoglayout.findViewById(R.id.okS4bcu4fbBttno);
		acceptButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (runnable != null) {
					runnable.run();
				}

				// User clicked to accept the use of the personalized ads
				sendPersonalizedAdsConsent(true);
				gdprDialog.dismiss();
			}
		});

		Button cancelButton = dialoglayout.findViewById(R.id.cancelS4bcu4fbBttno);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public  void onClick(View v) {
				if (runnable != null) {
					runnable.run();
				}
				// User clicked to reject the use of the personalized ads
				sendPersonalizedAdsConsent(false);
				gdprDialog.dismiss();

			}
		});

		// Cancelling counts as a rejection only when a callback was given, and the callback still
		// runs so the splash flow goes on; with a null callback, cancelling records nothing.
		gdprDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (runnable != null) {
					runnable.run();
					sendPersonalizedAdsConsent(false);
				}
			}
		});

		gdprDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The built-in splash is turned off so that the handler can show it later, once the
		// consent step is done.
		StartAppSDK.init(this, getString(R.string.strtpapmywjeongwhcodo), true);
		
		StartAppAd.disableSplash();
		
		// Runs on a worker thread: it builds the GDPR flag from the locale, asks the config URL
		// for this app's settings, then sends everything to the handler. Any network or parse
		// failure keeps the defaults, so mode 0 and the local flag still reach the handler.
		Runnable runConInfo = new Runnable() {
			
			@Override
			public void run() {
				
				String strDialogLink = "";
				String strDialogText = "";
				String strDialogTitle = "";
				int nOnMode = 0;
				
				String appCode  = getString(R.string.aapmywjeongwhcodo);
				String strUrlAdd = "";
				String strGdprCountryCo = "";
				String strGdprCountry = " ";
				
				// Android N exposes a locale list; earlier releases use the single locale field.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					strGdprCountryCo = getResources().getConfiguration().getLocales().get(0).getCountry();
				}
				else {
					strGdprCountryCo = getResources().getConfiguration().locale.getCountry();
				}

				// Check if the country is included in the list of countries in EEA + UK or not
				boolean isEEACountry = Arrays.asList(gdprCountry).contains(strGdprCountryCo);

				// For example, locale country "FR" gives "1:FR" and "US" gives "0:US"; an empty
				// country gives "0:".
				strGdprCountry =
						(isEEACountry ? "1" : "0") + ":" + strGdprCountryCo;
				
				HttpURLConnection connection;
				try {
					// The app code from resources is sent as query parameter i.
					connection = (HttpURLConnection) 
							new URL(getString(R.string.minfomywjeongwhurlnk) + "?i=" + appCode).openConnection();
					connection.connect();
					
					// Only a 200 response is read; any other status keeps the defaults.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						
						try {
							BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
							int i = 0;
							// Thirteen empty slots, of which the loop fills at most the first
							// nine, so a shorter reply leaves the rest as empty strings rather
							// than null.
							String[] strArray = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
							String line;
							
							// & does not short-circuit, so both sides run on each pass and a tenth
							// line is read but not stored.
							while ((line = reader.readLine()) != null & i < 9) {
								strArray[i] = line;
								i++;
							}
							
							nOnMode = Integer.parseInt(strArray[0]);
							if (nOnMode != 0) {
								strGdprCountry = strArray[1].isEmpty() ? strGdprCountry : strArray[1];
								strUrlAdd = strArray[2];
								strDialogLink = strArray[5];
								strDialogText = strArray[4];
								strDialogTitle = strArray[3];
							}
							else {
								strGdprCountry = strArray[1].isEmpty() ? strGdprCountry : strArray[1];
							}
						}
						finally {
							connection.disconnect();
						}
					}
					else {
						connection.disconnect();
					}
				}
				catch (Exception exc) {}
				
				// wait until the handler has been created on the UI thread
				while (handler == null) {
				}
				
				// The bundle carries all six results across threads; handleMessage reads them back
				// under the same keys.
				Message msg = handler.obtainMessage();
				
				Bundle bundle = new Bundle();
				bundle.putString("S4bcu4fbdlo", strDialogLink);
				bundle.putString("S4bcu4fbdxo", strDialogText);
				bundle.putString("S4bcu4fbdto", strDialogTitle);
				bundle.putString("S4bcu4fbulo", strUrlAdd);
				bundle.putString("S4bcu4fbgdpcono", strGdprCountry);
				bundle.putInt("S4bcu4fbonmoddo",nOnMode);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};

		// Only a null active network counts as offline; a network that exists but isn't connected
		// still starts the thread.
		ConnectivityManager conman = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conman.getActiveNetworkInfo();
		
		if (netInfo != null) {
			new Thread(runConInfo).start();
		}
		else {
			// With no network no message is ever sent, so the consent dialog and the splash never
			// run; the activity ends when the user confirms this dialog.
			runDialogNoInt.run();
		}

		// Created after the thread starts, so the thread waits for this assignment; built on the
		// UI thread with no Looper argument, it runs handleMessage there, where dialogs can be
		// shown.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				Bundle bundle = msg.getData();
				strUrlLink = bundle.getString("S4bcu4fbulo");
				strGdprCountry = bundle.getString("S4bcu4fbgdpcono");
				strDialogLink = bundle.getString("S4bcu4fbdlo");
				strDialogTitle = bundle.getString("S4bcu4fbdto");
				strDialogText = bundle.getString("S4bcu4fbdxo");
				int nOnMode = bundle.getInt("S4bcu4fbonmoddo");
				final boolean isGDPR = strGdprCountry.charAt(0) == '1';

				setStartAppSdkAccordingToConsent(isGDPR, new Runnable() {
					@Override
					public void run() {
						// Runs only after the consent step has finished; savedInstanceState comes
						// from onCreate.
						StartAppAd.showSplash(MainActivity.this, savedInstanceState, new SplashConfig()
								.setTheme(SplashConfig.Theme.OCEAN)
						);

						StartAppAd.disableAutoInterstitial();
						// Auto-interstitials are disabled, yet their spacing is still set to 54
						// seconds.
						StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(54));

						// Mode 3 together with a link starting with "mark" posts the link dialog
						// 203 ms later on the UI thread's queue.
						if (nOnMode == 3 & strDialogLink.startsWith("mark")) {
							new Handler().postDelayed(runDialogLink, 203);
						}
					}
				});
			}
		};

		// The content view is set after the handler is assigned; the screen shows while the config
		// thread may still be running.
		setContentView(R.layout.activity_main);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Each image button and its matching text button start the same activity with the same
		// category extra, "1" to "8".
		ImageButton catbtn1 = findViewById(R.id.imgoS4bcu4fbBtn1);
		
		catbtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "1");
				startActivity(intent);
			}
		});
		
		ImageButton catbtn2 = findViewById(R.id.imgoS4bcu4fbBtn2);
		
		catbtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "2");
				startActivity(intent);
			}
		});
		
		ImageButton catbtn3 = findViewById(R.id.imgoS4bcu4fbBtn3);
		
		catbtn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "3");
				startActivity(intent);
			}
		});
		
		ImageButton catbtn4 = findViewById(R.id.imgoS4bcu4fbBtn4);
		
		catbtn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "4");
				startActivity(intent);
			}
		});
		
		ImageButton catbtn5 = findViewById(R.id.imgoS4bcu4fbBtn5);
		
		catbtn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "5");
				startActivity(intent);
			}
		});
		
		ImageButton catbtn6 = findViewById(R.id.imgoS4bcu4fbBtn6);
		
		catbtn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "6");
				startActivity(intent);
			}
		});
		
		ImageButton catbtn7 = findViewById(R.id.imgoS4bcu4fbBtn7);
		
		catbtn7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "7");
				startActivity(intent);
			}
		});
		
		ImageButton catbtn8 = findViewById(R.id.imgoS4bcu4fbBtn8);
		
		catbtn8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "8");
				startActivity(intent);
			}
		});
		
		// The text buttons repeat the image buttons above, each passing the same extra as its
		// image counterpart.
		Button cattxt1 = findViewById(R.id.buttnS4bcu4fb1);
		
		cattxt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "1");
				startActivity(intent);
			}
		});
		
		Button cattxt2 = findViewById(R.id.buttnS4bcu4fb2);
		
		cattxt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "2");
				startActivity(intent);
			}
		});
		
		Button cattxt3 = findViewById(R.id.buttnS4bcu4fb3);
		
		cattxt3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "3");
				startActivity(intent);
			}
		});
		
		Button cattxt4 = findViewById(R.id.buttnS4bcu4fb4);
		
		cattxt4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "4");
				startActivity(intent);
			}
		});
		
		Button cattxt5 = findViewById(R.id.buttnS4bcu4fb5);
		
		cattxt5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "5");
				startActivity(intent);
			}
		});
		
		Button cattxt6 = findViewById(R.id.buttnS4bcu4fb6);
		
		cattxt6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "6");
				startActivity(intent);
			}
		});
		
		Button cattxt7 = findViewById(R.id.buttnS4bcu4fb7);
		
		cattxt7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "7");
				startActivity(intent);
			}
		});
		
		Button cattxt8 = findViewById(R.id.buttnS4bcu4fb8);
		
		cattxt8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(MainActivity.this, S4bcu4fbS1Activity.class);
				intent.putExtra("mywjeongwhmm", "8");
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		// Returning true makes the menu show.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_mnuads:
				try {
					// Reopens the consent dialog with no callback, so a choice made here is stored
					// but doesn't run the splash flow again.
					showGdprDialog(null);
				}
				catch (Exception exc) {}
				break;
			case R.id.action_mnuprivacy: {
				// The privacy and about items open their resource URLs in another app; if no app
				// handles the link, the exception is ignored.
				Uri locationUri = Uri.parse(getString(R.string.pliccymywjeongwhurlnk));
				Intent intent = new Intent(Intent.ACTION_VIEW, locationUri);
				try {
					startActivity(intent);
				} catch (Exception exc) {
				}
			}
				break;
			case R.id.action_mnuabout: {
				Uri locationUri = Uri.parse(getString(R.string.abottumywjeongwhurlnk));
				Intent intent = new Intent(Intent.ACTION_VIEW, locationUri);
				try {
					startActivity(intent);
				} catch (Exception exc) {
				}
			}
				break;
		}

		// Every item is reported as handled, including unknown ones.
		return true;
	}
}
