/*
 * Connects to the Play in-app billing service and applies the "remove_ads" purchase. The
 * constructor binds the service; once connected, a saved "rest" flag in the "settings" preferences
 * decides whether owned purchases still need querying, and a successful query grants each owned
 * SKU and stores the flag so later launches skip it. launchPurchase starts the buy flow with
 * request code 1001, whose result Main.onActivityResult hands back to onProductPurchased. The text
 * in statusView follows serviceConnected and purchasePending.
 */
package com.garnobex.painter;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingHelper {

	public Context context;
	public PainterLayout controller;
	public TextView statusView;
	public AlertDialog dialog;
	public IInAppBillingService billingService;
	public ServiceConnection serviceConnection;
	public boolean serviceConnected;
	/**
	 * Whether owned purchases have already been queried and applied; persisted under "rest".
	 */
	public boolean restored;
	public boolean purchasePending;
	public Handler handler;

	public BillingHelper(Context context, PainterLayout controller) {
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				serviceConnected = true;
				billingService = IInAppBillingService.Stub.asInterface(service);
				// Loading before the check means purchases restored on an earlier run are not
				// queried again.
				loadState();
				if (!restored) {
					queryPurchases();
				}
			}

			public void onServiceDisconnected(ComponentName className) {
				billingService = null;
				serviceConnected = false;
			}
		};

		this.context = context;
		this.controller = controller;
		handler = new Handler();
		restored = false;
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		purchasePending = false;
	}

	private void processOwnedItems(ArrayList<String> ownedSkus) {
		for (int i = 0; i < ownedSkus.size(); i++) {
			grantProduct(ownedSkus.get(i));
		}
		restored = true;
		saveState();
		updateStatusText();
	}

	/**
	 * Only "remove_ads" has any effect; other SKUs are ignored.
	 */
	private void grantProduct(String sku) {
		if (sku.equals("remove_ads")) {
			if (controller != null) {
				ConsentDialog.dismissConsentDialog(controller);
			}
			if (controller.ads != null && controller.ads.enabled) {
				controller.disableAds(context);
			}
		}
	}

	private void loadState() {
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		restored = prefs.getBoolean("rest", false);
	}

	private void saveState() {
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rest", restored);
		// commit writes synchronously, so the flag is stored before the status text is updated.
		editor.commit();
	}

	public String getStatusMessage(byte language) {
		String message = "";
		if (!serviceConnected) {
			if (language == 0) {
				message = "Billing is not supported by your device";
			} else {
				message = "Покупка не поддерживается на Вашем устройстве";
			}
		} else {
			if (purchasePending) {
				if (language == 0) {
					message = "Expecting server response...";
				} else {
					message = "Обработка транзакции...";
				}
			} else if (language == 0) {
				message = "Disabling Ads frees up more space for the palette";
			} else {
				message = "Отключение рекламы освободит больше места для палитры";
			}
		}
		return message;
	}

	public void unbind() {
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
		}
	}

	public void launchPurchase(String sku) {
		try {
			// Uses billing API version 3 with an empty developer payload; any failure, including
			// an unconnected service, is swallowed and purchasePending stays false.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			Intent intent = new Intent();
			((Main)context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, intent, 0, 0, 0);
			purchasePending = true;
			updateStatusText();
		} catch (Exception ignored) {
		}
	}

	public void queryPurchases() {
		try {
			Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// Only a zero response code counts as success; otherwise, or on an exception, restored
			// stays false and the next service connection queries again.
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				processOwnedItems(ownedSkus);
			}
		} catch (Exception ignored) {
		}
	}

	public void onProductPurchased(String sku) {
		grantProduct(sku);
	}

	public void updateStatusText() {
		try {
			// Posted to the handler created in the constructor, so the TextView is changed on that
			// thread's looper rather than on the caller's thread.
			handler.post(new Runnable() {
				public void run() {
					if (statusView != null) {
						statusView.setText(getStatusMessage(controller.language));
					}
				}
			});
		} catch (Exception ignored) {
		}
	}
}
