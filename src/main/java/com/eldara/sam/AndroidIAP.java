/*
 * Handles the Cordova action "requestIAP" by starting a Google Play purchase through the shared
 * helper kept on Sam. A successful purchase of the requested item triggers an inventory refresh.
 * The refreshed inventory is stored back on Sam, and then every purchase field is passed to the
 * game's JavaScript as one URL-encoded query string. A failed purchase instead has its response
 * code mapped to one of the message keys below, which is shown through setMsgDialog. The Cordova
 * callback is answered as soon as the flow is launched, so the real outcome reaches the page only
 * through these JavaScript calls.
 */
package com.eldara.sam;

import static com.eldara.sam.util.IabHelper.*;

import android.net.Uri;
import android.util.Log;

import com.eldara.sam.util.IabHelper;
import com.eldara.sam.util.IabResult;
import com.eldara.sam.util.Inventory;
import com.eldara.sam.util.Purchase;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidIAP extends CordovaPlugin
{
	String TAG = "AndroidIAP"; 
	/**
	 * Set once, when the plugin instance is created, so later changes to Sam.mAppView are not seen
	 * here.
	 */
	CordovaWebView mAppView = Sam.mAppView;
	
	/**
	 * Message keys placed inside single quotes as the argument of setMsgDialog.
	 */
	public final String SUCCESS_PURCHASE = "googleplay_purchasesuccess";
	public final String ERROR_UNKNOWN = "googleplay_unknownerror";
	public final String ERROR_REQFAILURE = "googleplay_requestfailure";
	public final String ERROR_PURCHASEVERIFY = "googleplay_verificationfailure";
	public final String ERROR_PURCHASEFAILURE = "googleplay_purchasefailure";
	public final String ERROR_PURCHASECANCEL = "googleplay_purchasecancel";
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) 
	{
		// Read from Sam on each call; the purchase flow and the inventory refresh both use this
		// same helper.
		final IabHelper mHelper = Sam.mHelper;
		final int RC_REQUEST = 10001;
		
		boolean result = false;
		if (action.equals("requestIAP")) {
			Log.i(TAG, "Execute RquestIAP");
			try {
				// data must hold the item id at index 0 and the extra string at index 1; a missing
				// entry throws JSONException, which sends the error callback and returns false.
				final String mItemId = data.getString(0);
				final String mExtra = data.getString(1);
				
				mHelper.launchPurchaseFlow(cordova.getActivity(), mItemId, RC_REQUEST,
                   new IabHelper.OnIabPurchaseFinishedListener() {
                       public void onIabPurchaseFinished(IabResult result, Purchase info, String purchaseData, String dataSignature) {

                           // A success is acted on only when the returned purchase exists and its
                           // SKU equals the requested item id; otherwise nothing is sent to the
                           // game.
                           if (result.isSuccess()) {
                               // successfully bought an item.
                               if (info != null && info.getSku().equals(mItemId)) {
                                   final String orderId = info.getOrderId();
                                   final String productId = info.getSku();
                                   final long purchaseTime = info.getPurchaseTime();
                                   final int purchaseState = info.getPurchaseState();
                                   final String developerPayload = info.getDeveloperPayload();
                                   final String purchaseToken = info.getToken();
                                   // Removes every occurrence of "PurchaseInfo:" from the raw
                                   // purchase data before it is encoded.
                                   final String strPurchaseData = purchaseData.replaceAll("PurchaseInfo:", "");

                                   // refresh the inventory, then hand the purchase to the game
                                   mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                       @Override
                                       public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                           // The inventory is stored only when the query succeeds,
                                           // but the game is called below either way.
                                           if (result.isSuccess()) {
                                               Sam.itemInventory = inventory;
                                           }

                                           // Text fields go through Uri.encode and the numeric
                                           // fields are appended as they are; an order id of "A B"
                                           // gives "&orderid=A%20B&productid=...".
                                           String strParams = "&orderid="+Uri.encode(orderId)+"&productid="+Uri.encode(productId)+"&purchasetime="+purchaseTime+
                                                "&purchasestate="+purchaseState+"&developerpayload="+Uri.encode(developerPayload)+"&purchasetoken="+Uri.encode(purchaseToken)+
                                                "&purchasedata="+Uri.encode(strPurchaseData)+"&datasignature="+Uri.encode(dataSignature);

                                           // JSONObject.quote turns the whole query string into a
                                           // quoted JavaScript string literal with its quotes and
                                           // backslashes escaped.
                                           webView.loadUrl("javascript:GAME_MODULE.extensionModule.mainGame.requestGooglePlayProductPurchase("+JSONObject.quote(strParams)+")");
                                           Log.d(TAG, "Query inventory was successful.");
                                       }
                                   });
                               }
                           } else {
                               // Some codes share a message: the unknown-purchase and bad-response
                               // codes both show purchase failure, send-intent failure and remote
                               // exception both show request failure, and any unlisted code shows
                               // the unknown error.
                               int responseCode = result.getResponse();
                               switch(responseCode) {
                                   case -1008 : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_UNKNOWN+"')"); break;
                                   case IABHELPER_UNKNOWN_PURCHASE_RESPONSE : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_PURCHASEFAILURE+"')"); break;
                                   case IABHELPER_USER_CANCELLED : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_PURCHASECANCEL+"')"); break;
                                   case IABHELPER_SEND_INTENT_FAILED : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_REQFAILURE+"')"); break;
                                   case -1003 : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_PURCHASEVERIFY+"')"); break;
                                   case IABHELPER_BAD_RESPONSE : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_PURCHASEFAILURE+"')"); break;
                                   case IABHELPER_REMOTE_EXCEPTION : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_REQFAILURE+"')"); break;
                                   default : mAppView.loadUrl("javascript:setMsgDialog('"+ERROR_UNKNOWN+"')"); break;
                               }
                           }
                       }
                   }, mExtra);

                // Sent right after launching, before the purchase listener runs; result is true
                // only on this path, and any other action returns false.
                callbackContext.success();
                result = true;
			} catch (JSONException e) {
				callbackContext.error(e.getMessage());
			}
		}
		return result;
	}
}
