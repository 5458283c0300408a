/*
 * Decides whether to ask for advertising consent before the banner is attached, and shows that
 * prompt as a pair of linked dialogs. showConsentIfNeeded reads the consent state, guesses the
 * user's region with isEuropeanUser, and either opens the consent dialog or attaches the banner at
 * once. From the consent dialog, accepting or cancelling gives consent. The second button opens
 * the opt-out dialog, whose Back button and cancel rebuild the consent dialog. All dialog work is
 * posted to the ads handler, and the static dialog field holds whichever dialog was created last,
 * so every button and dismissConsentDialog act on it.
 */
package com.garnobex.painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.TimeZone;

public class ConsentDialog {

	/**
	 * Shared by both dialogs and overwritten each time one is created; click handlers dismiss
	 * through it, so it must be assigned before any button can be pressed.
	 */
	private static AlertDialog dialog;

	/**
	 * Cities whose time zone IDs contain "euro" but which isEuropeanUser does not count as
	 * European.
	 */
	private enum TimeZoneCity {
		Kaliningrad, Kiev, Minsk, Moscow, Samara, Simferopol, Uzhgorod, Volgograd, Zaporozhye;

		/**
		 * Matches by substring, ignoring case: "europe/moscow" contains "moscow" and gives true. A
		 * null ID throws, and the caller's try block absorbs that.
		 */
		public static boolean containsCity(String timezoneId) {
			boolean found = false;
			String id = timezoneId.toLowerCase();
			for (TimeZoneCity city : values()) {
				if (id.contains(city.name().toLowerCase())) {
					found = true;
					break;
				}
			}
			return found;
	    }
	}
	/**
	 * Two-letter codes that count as European for the consent prompt; a code matches by enum name.
	 */
	private enum EuCountry {
		AT, // Austria
		BE, // Belgium
		BG, // Bulgaria
		HR, // Croatia
		CY, // Cyprus
		CZ, // Czechia
		DK, // Denmark
		EE, // Estonia
		FI, // Finland
		FR, // France
		DE, // Germany
		GR, // Greece
		HU, // Hungary
		IE, // Ireland or Eire
		IT, // Italy
		LV, // Latvia
		LT, // Lithuania
		LU, // Luxembourg
		MT, // Malta
		NL, // Netherlands
		PL, // Poland
		PT, // Portugal
		RO, // Romania
		SK, // Slovakia
		SI, // Slovenia
		ES, // Spain
		SE, // Sweden
		GB, // United Kingdom (UK / Great Britain)
		GF, // French Guiana
		PF, // French Polynesia
		TF, // French Southern Territories
		EL, // Greece (sometimes used in codes)
		UK, // United Kingdom (alternative code)
		ME, // Montenegro
		IS, // Iceland
		AL, // Albania
		RS, // Serbia
		TR, // Turkey
		MK; // North Macedonia

		// static method to check if a country code corresponds to a country in the
		// enum
		public static boolean isEuCountry(String countryCode) {
			// A linear scan using equalsIgnoreCase, so a null or unknown code returns false rather
			// than throwing.
			boolean found = false;
			for (EuCountry country : values()) {
				if (country.name().equalsIgnoreCase(countryCode)) {
					found = true;
					break;
				}
			}
			return found;
		}
	}

	public static void showConsentIfNeeded(final Context context,
			final PainterLayout state) {
		// Consent is asked only for consentState 0 or 1 and only while ads are available. A European
		// user returns before attachBanner is called.
		if((state.consentState == 0 || state.consentState == 1) && state.ads.enabled) {
			if (isEuropeanUser(context)) {
				// Purchase is offered only when a billing object exists; ads.enabled is already
				// known to be true at this point.
				showConsentDialog(context, true, state, state.billing != null && state.ads.enabled);
				return;
			}
			
			// For a user outside Europe, state 0 is moved to 1 and saved, so later starts skip the
			// region check only if state 1 is handled elsewhere; the banner is then attached
			// without a dialog.
			if(state.consentState == 0) {
				state.consentState = 1;
				state.settings.saveSettings((byte)2);
			}
		}
		
		// Reached for users outside Europe, for consent states other than 0 or 1, and whenever ads
		// are disabled.
		state.ads.attachBanner(context);
	}

	/**
	 * The european flag only enables the small-screen sizing, and allowPurchase adds the pay
	 * button; both are passed on to the opt-out dialog so its Back button can rebuild this one.
	 */
	public static void showConsentDialog(final Context context,
			final boolean european, final PainterLayout state, final boolean allowPurchase) {
		try {			
			// Dialog building runs later through handler.post. Every exception inside is
			// swallowed, so a failure shows nothing and applies no consent.
			state.ads.handler.post(new Runnable() {

				@Override
				public void run() {
					try {						
						
						DisplayMetrics dm = new DisplayMetrics();
						Activity activity = (Activity) context;
						activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
						// With 1080x1920 at 480 dpi, minSize is 1080 and margin is 27. The ratio
						// 1080/481 is about 2.245, so smallScreen is false because it is not below
						// 2.2, and smallScreen2 is true because it is below 2.3. The +1 keeps a
						// zero densityDpi from dividing by zero.
						int minSize = Math.min(dm.heightPixels, dm.widthPixels);
						int margin = minSize / 40;
						boolean smallScreen = european && minSize * 1.0f / (dm.densityDpi + 1) < 2.2f;
						boolean smallScreen2 = european && minSize * 1.0f / (dm.densityDpi + 1) < 2.3f;

			            try {
			            	float fontScale = context.getResources().getConfiguration().fontScale;
			            	// A large font scale can only turn the flags on. Above 1.02 it shrinks
			            	// the title text, and above 1.22 it widens the dialog.
			            	smallScreen = fontScale > 1.02f ? true : smallScreen;
			            	smallScreen2 = fontScale > 1.22f ? true : smallScreen2;
			            }
			            catch(Exception ex) { }
	
						
						LinearLayout ll = new LinearLayout(context);
						ll.setOrientation(LinearLayout.VERTICAL);
	
						Button button = new Button(context);
						button.setText(R.string.gdpr_yes_continue);
						button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								applyConsent(state);
							}
						});
	
						// Opens the opt-out dialog without giving consent; consent is applied only
						// from that dialog's first two buttons.
						Button button1 = new Button(context);
						button1.setText(R.string.gdpr_no_see_ads_that);
						button1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						button1.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								showOptOutDialog(context, european, state, allowPurchase);
							}
						});
						
						// Does not dismiss the dialog itself while ads are enabled, so the
						// purchase flow opens over it.
						Button button2 = new Button(context);
						button2.setText(R.string.gdpr_pay_for_adfree);
						button2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						button2.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								removeAds(state);
							}
						});
	
						TextView titleText = new TextView(context);
						titleText.setText(R.string.gdpr_text1);
						// Unit 0 is pixels, so the title matches the button's pixel text size,
						// scaled down to 90% on small screens.
						titleText.setTextSize(0, (smallScreen ? 0.9f : 1.0f) * button.getTextSize());
						// The top padding is dropped only when the screen is tight and the fourth
						// (pay) button is also shown.
						titleText.setPadding(margin, smallScreen2 && allowPurchase ? 0 : margin, margin, margin);				
						titleText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// A language value of 0 picks one policy page, and any other value
								// picks the other.
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(state.language == 0 ? "http://privacy.example/p/privacy-policy-en.html" : "http://privacy.example/p/privacy-policy-ru.html"));
								context.startActivity(browserIntent);
							}
						});
	
						// An empty full-width, margin-high spacer under the buttons.
						RelativeLayout l = new RelativeLayout(context);
						RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT, margin);
						l.setLayoutParams(l1);
						ll.setPadding(margin, 0, margin, 0);
						ll.addView(titleText);
						ll.addView(button);
						ll.addView(button1);
						if(allowPurchase) {
							ll.addView(button2);
						}
						ll.addView(l);
	
						// Cancelling with Back or an outside tap counts as consent, the same as
						// the first button.
						AlertDialog.Builder alert = new AlertDialog.Builder(
								state.context).setTitle(R.string.app_name).setCancelable(true)
								.setView(ll).setOnCancelListener(new OnCancelListener() {

									@Override
									public void onCancel(DialogInterface arg0) {
										applyConsent(state);
									}
								});
						
						// Stored before show so the click handlers above find this instance.
						dialog = alert.create();
						dialog.show();
						
						if(smallScreen2) {
							// Stretches the dialog to full screen width after show when the screen
							// is tight.
							dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						}
					}
					catch (Exception ex) {
					}
				}});
		}
		catch(Exception ex) {
		}
	}

	/**
	 * Skips posting when no dialog has been created. The posted task checks isShowing, so calling
	 * this after a button already dismissed the dialog is harmless.
	 */
	public static void dismissConsentDialog(PainterLayout state) {
		if(dialog != null) {
			try {
				state.ads.handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if(dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						catch(Exception ex) {
						}
					}});
			}
			catch(Exception ex) {
			}
		}
	}

	/**
	 * Tries the network country, then the SIM country, then the locale, then the time zone. l
	 * becomes 2 once any source gives a usable non-European answer. A European match returns true
	 * at once. If network or SIM gave a non-European code, the result is false without looking at
	 * locale or time zone. A non-European locale still lets the time zone check run, so locale
	 * "US" with zone "Europe/Berlin" gives true. If no source gives a usable answer (empty locale,
	 * zone "UTC" shorter than 10 characters), l stays 0 and the result is true. Below API 14 the
	 * result is always false.
	 */
	private static boolean isEuropeanUser(final Context context) {
		if (Build.VERSION.SDK_INT >= 14) {
			int l = 0;
			boolean result;
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The network country is read only for phones that are neither CDMA nor without a
				// radio.
				if (tm != null
						&& tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA
						&& tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
					String code = tm.getNetworkCountryIso();
					if (code != null && code.length() == 2) {
						if (EuCountry.isEuCountry(code.toUpperCase()))
							return true;
						l = 2;
					}
				}
			} catch (Exception ex) {
			}
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					String code = tm.getSimCountryIso();
					if (code != null && code.length() == 2) {
						if (EuCountry.isEuCountry(code.toUpperCase()))
							return true;
						l = 2;
					}
				}
			} catch (Exception ex) {
			}
			if (l == 2) {
				result = false;
			} else {
				try {
					String code = context.getResources().getConfiguration().locale.getCountry();
					if (code != null && code.length() == 2) {
						if (EuCountry.isEuCountry(code.toUpperCase()))
							return true;
						l = 2;
					}
				} catch (Exception ex) {
				}
				try {
					String timezone = TimeZone.getDefault().getID()
							.toLowerCase();
					if (timezone.length() >= 10) {
						// "europe/moscow" contains "euro" but is an excluded city, so it sets l to
						// 2; any zone ID of 10 or more characters that is not a European match
						// sets l to 2 as well.
						if (timezone.contains("euro")
								&& !TimeZoneCity.containsCity(timezone))
							return true;
						l = 2;
					}
				} catch (Exception ex) {
				}
				result = l != 2;
			}
			return result;
		}

		return false;
	}

	/**
	 * Uses the same sizing rules as the consent dialog. Its first two buttons both give consent,
	 * while Back and cancel return to the consent dialog without giving it.
	 */
	private static void showOptOutDialog(final Context context,
			final boolean european, final PainterLayout state, final boolean allowPurchase) {
		try {
			state.ads.handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						DisplayMetrics dm = new DisplayMetrics();
						Activity activity = (Activity) context;
						activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
						int minSize = Math.min(dm.heightPixels, dm.widthPixels);
						int margin = minSize / 40;
						boolean smallScreen = european && minSize * 1.0f / (dm.densityDpi + 1) < 2.2f;
						boolean smallScreen2 = european && minSize * 1.0f / (dm.densityDpi + 1) < 2.3f;
		
						try {
			            	float fontScale = context.getResources().getConfiguration().fontScale;
			            	smallScreen = fontScale > 1.02f ? true : smallScreen;
			            	smallScreen2 = fontScale > 1.22f ? true : smallScreen2;
			            }
			            catch(Exception ex) { }
	
						
						LinearLayout ll = new LinearLayout(context);
						ll.setOrientation(LinearLayout.VERTICAL);
	
						Button button = new Button(context);
						button.setText(R.string.gdpr_i_opted);
						button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						button.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								applyConsent(state);
							}
						});
	
						Button button1 = new Button(context);
						button1.setText(R.string.gdpr_i_dont_have);
						button1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						button1.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								applyConsent(state);
							}
						});
	
						Button button2 = new Button(context);
						button2.setText(R.string.gdpr_back);
						button2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						button2.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								showConsentDialog(context, european, state, allowPurchase);
							}
						});
	
						TextView titleText = new TextView(context);
						titleText.setTextSize(0, (smallScreen ? 0.9f : 1.0f) * button.getTextSize());
						titleText.setPadding(margin, smallScreen2 ? 0 : margin, margin, margin);
						titleText.setText(R.string.gdpr_text2);
						// This second call overrides the one above, so the top padding is always
						// margin here.
						titleText.setPadding(margin, margin, margin, margin);
						titleText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
	                            try {
	                            	// Opens the Google Play services ads settings screen by
	                            	// explicit component. If that activity is missing, the
	                            	// exception is swallowed and the tap does nothing.
	                            	Intent intent = new Intent(Intent.ACTION_MAIN, null);
				            		intent.addCategory(Intent.CATEGORY_LAUNCHER);
				            		intent.setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.ads.settings.AdsSettingsActivity"));
				            		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				            		context.startActivity(intent);
	                            }
	                            catch(Exception ex) {
	                            }
							}
						});
	
						RelativeLayout l = new RelativeLayout(context);
						RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT, margin);
						l.setLayoutParams(l1);
						ll.setPadding(margin, 0, margin, 0);
						ll.addView(titleText);
						ll.addView(button);
						ll.addView(button1);
						ll.addView(button2);
						ll.addView(l);
	
						AlertDialog.Builder alert = new AlertDialog.Builder(
								state.context).setTitle(R.string.gdpr_how_to_disable)
								.setView(ll).setOnCancelListener(new OnCancelListener() {
	
									@Override
									public void onCancel(DialogInterface arg0) {
										showConsentDialog(context, european, state, allowPurchase);
									}
								}).setCancelable(true);
						dialog = alert.create();
						dialog.show();
	
						if(smallScreen2) {
							dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						}
					}
					catch (Exception ex) {
					}
				}});
		}
		catch(Exception ex) {
		}
	}

	private static void applyConsent(PainterLayout state) {
		// Both dialogs give consent only through this method.
		state.giveConsent();
	}

	private static void removeAds(PainterLayout state)
	{
		// Starts the purchase of the "remove_ads" product while ads are enabled; otherwise the
		// dialog is just dismissed, and any failure there is ignored.
		if(state.ads.enabled) {
			state.billing.launchPurchase("remove_ads");
		}
		else {
			try {
				dialog.dismiss();
			}
			catch(Exception ex) { }
		}
	}
}
