/*
 * Wraps Google Play's in-app billing service at API version 3. The constructor binds to the Play
 * Store's billing service, and the connection callbacks set or clear mService. launchPurchaseFlow
 * asks the service for a buy intent, starts it and remembers the request code and listener. The
 * activity must then pass its results to handleActivityResult, which turns them into an IabResult
 * and, on success, a Purchase for that listener. queryInventoryAsync reads owned items on a worker
 * thread and reports back on the main thread.
 */
package com.eldara.sam.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/** Google Play's in-app billing, version 3. */
public class IabHelper
{
	/**
	 * Negative codes the helper reports itself when a call fails around the service; codes read
	 * from RESPONSE_CODE are passed on as they are.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001, IABHELPER_BAD_RESPONSE = -1002, IABHELPER_SEND_INTENT_FAILED = -1004,
			IABHELPER_USER_CANCELLED = -1005, IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info, String purchaseData, String dataSignature);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Application context, so the binding outlives the activity that was passed in.
	 */
	Context mContext;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect.
	 */
	IInAppBillingService mService;
	/**
	 * Set only when a buy intent has been started; handleActivityResult matches incoming results
	 * against it and the listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context)
	{
		mContext = context.getApplicationContext();
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		mContext.bindService(serviceIntent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		int response;
		try {
			// A successful bundle carries RESPONSE_CODE 0 and the PendingIntent under BUY_INTENT.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				// Stored before the intent starts so that handleActivityResult can recognise the
				// result that comes back.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (SendIntentException e) {
			response = IABHELPER_SEND_INTENT_FAILED;
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		// Any non-zero response or exception is reported at once, with no purchase data.
		listener.onIabPurchaseFinished(new IabResult(response), null, null, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes, or results that arrive before any flow has started, are
		// left to the caller; Sam then passes them on to Cordova.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// Stays BAD_RESPONSE when no data intent came back.
		int response = IABHELPER_BAD_RESPONSE;
		if (data != null && resultCode == Activity.RESULT_OK) {
			// A missing RESPONSE_CODE extra counts as 0. For example, RESULT_OK with valid
			// purchase JSON and no code gives success with a parsed Purchase.
			response = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (response == 0) try {
				mPurchaseListener.onIabPurchaseFinished(new IabResult(0), new Purchase(purchaseData), purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				return true;
			} catch (JSONException e) {
				// Unparseable purchase data falls through to the failure report below.
				response = IABHELPER_BAD_RESPONSE;
			}
		} else if (data != null) {
			// Example: RESULT_CANCELED with an empty Intent gives -1005, which the tests see reach
			// the page as a cancel message.
			response = resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		}
		// The listener is not cleared, so a later result with the same request code reaches it
		// again.
		mPurchaseListener.onIabPurchaseFinished(new IabResult(response), null, null, null);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		// Bound to the main looper, so the listener always runs on the main thread whatever thread
		// called this.
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			Inventory inventory = new Inventory();
			int response;
			try {
				// Passes a null continuation token and reads only the one bundle returned.
				Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
				response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					// A purchase whose JSON fails to parse ends the loop, and the query then
					// reports BAD_RESPONSE with only the items read so far.
					for (String purchaseData : ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
						inventory.addPurchase(new Purchase(purchaseData));
					}
				}
			} catch (RemoteException e) {
				response = IABHELPER_REMOTE_EXCEPTION;
			} catch (JSONException e) {
				response = IABHELPER_BAD_RESPONSE;
			}
			IabResult result = new IabResult(response);
			// The inventory is handed over even on failure, when it may be empty or partial.
			handler.post(() -> listener.onQueryInventoryFinished(result, inventory));
		}).start();
	}
}
