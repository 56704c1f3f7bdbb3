package com.eldara.sam;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SamTest
{
	/**
	 * Has no purchaseTime, purchaseState or purchaseToken, so those fields appear as 0, 0 and
	 * empty in the page report.
	 */
	static final String DATA = "{\"orderId\":\"1\",\"productId\":\"gem\",\"developerPayload\":\"a&b\"}";
	/**
	 * Has no RESPONSE_CODE extra, which handleActivityResult reads as 0 (success).
	 */
	static final Intent PAID = new Intent().putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", "s+/=");

	/** A store that sells; only tests use it. */
	static class PaidStore extends StandInBillingService
	{
		/**
		 * When true, getPurchases answers code 6, so the inventory query that follows a purchase
		 * fails.
		 */
		boolean refreshFails;

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle answer = new Bundle();
			// No RESPONSE_CODE is put, so getInt reads 0 and launchPurchaseFlow starts this
			// intent.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
			answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(DATA);
			answer.putInt("RESPONSE_CODE", refreshFails ? 6 : 0);
			return answer;
		}
	}

	static Sam start(StandInBillingService store)
	{
		// Makes the helper's bindService connect to this store's binder, which the stub's
		// asInterface casts straight back.
		shadowOf(getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), store.asBinder());
		Sam sam = Robolectric.buildActivity(Sam.class).setup().get();
		// Delivers the pending service connection so that mService is set before any billing call.
		idleMainLooper();
		return sam;
	}

	/** cordova.exec through Cordova's bridge; gives the callback's messages. */
	static String exec(String args)
	{
		// The inner prompt performs gap_init and supplies the bridge secret for the outer prompt.
		// The outer prompt calls requestIAP with callback id cb, and its answer holds the encoded
		// callback messages that the tests search.
		return prompt(args, "gap:[" + prompt("", "gap_init:0") + ",\"AndroidIAP\",\"requestIAP\",\"cb\"]");
	}

	static String prompt(String message, String defaultValue)
	{
		// The confirm callback is ignored; the bridge's answer is read from the result afterwards.
		JsPromptResult result = new JsPromptResult(r -> { });
		shadowOf(page()).getWebChromeClient().onJsPrompt(page(), "https://localhost/", message, defaultValue, result);
		return result.getStringResult();
	}

	static WebView page()
	{
		return (WebView) Sam.mAppView.getView();
	}

	static String answer(Sam sam, int resultCode, Intent data) throws InterruptedException
	{
		// Replays the result with the request code that the last startIntentSenderForResult used.
		sam.onActivityResult(shadowOf(sam).getLastIntentSenderRequest().requestCode, resultCode, data);
		// After a paid result, work is posted back from another thread, such as
		// queryInventoryAsync's callback. This waits up to 200 × 10 ms for something to reach the
		// main looper, then runs it.
		for (int i = 0; i < 200 && data == PAID && ShadowLooper.shadowMainLooper().isIdle(); i++) Thread.sleep(10);
		idleMainLooper();
		return shadowOf(page()).getLastLoadedUrl();
	}

	@Test
	public void openingTheAppLoadsTheGamePage()
	{
		start(new StandInBillingService());
		// launchUrl resolves to the local index page, and the plugin must be registered as
		// AndroidIAP.
		assertEquals("https://localhost/index.html", shadowOf(page()).getLastLoadedUrl());
		assertNotNull(Sam.mAppView.getPluginManager().getPlugin("AndroidIAP"));
	}

	@Test
	public void aPaidPurchaseReachesThePageEvenWhenTheRefreshFails() throws Exception
	{
		PaidStore store = new PaidStore();
		Sam sam = start(store);
		assertTrue(exec("[\"gem\",\"a&b\"]").contains("S01 cb sOK"));
		String report = "javascript:GAME_MODULE.extensionModule.mainGame.requestGooglePlayProductPurchase(\"&orderid=1&productid=gem&purchasetime=0"
				+ "&purchasestate=0&developerpayload=a%26b&purchasetoken=&purchasedata=" + Uri.encode(DATA) + "&datasignature=s%2B%2F%3D\")";
		// Every purchase field is reported URL-encoded; for example, a&b becomes a%26b and s+/=
		// becomes s%2B%2F%3D.
		assertEquals(report, answer(sam, Activity.RESULT_OK, PAID));
		assertNotNull(Sam.itemInventory.getPurchase("gem"));
		// Second round: the inventory query now fails and the inventory starts null. The purchase
		// must still be reported, and the inventory must stay null.
		store.refreshFails = true;
		Sam.itemInventory = null;
		// Replaces the last loaded URL so that the next assertion can only match a new report.
		page().loadUrl("about:blank");
		exec("[\"gem\",\"a&b\"]");
		assertEquals(report, answer(sam, Activity.RESULT_OK, PAID));
		assertNull(Sam.itemInventory);
	}

	@Test
	public void aRefusedPurchaseTellsThePageWhy() throws Exception
	{
		start(new StandInBillingService());
		exec("[\"gem\",\"\"]");
		assertEquals("javascript:setMsgDialog('googleplay_unknownerror')", shadowOf(page()).getLastLoadedUrl());
		// A fresh activity bound to a store that sells, so the purchase UI starts and can then be
		// cancelled.
		Sam sam = start(new PaidStore());
		exec("[\"gem\",\"\"]");
		assertEquals("javascript:setMsgDialog('googleplay_purchasecancel')", answer(sam, Activity.RESULT_CANCELED, new Intent()));
	}

	@Test
	public void badCallsAreRefused()
	{
		Sam sam = start(new PaidStore());
		// One argument instead of two is refused, and no purchase UI starts.
		assertTrue(exec("[\"gem\"]").contains("F09 cb s"));
		assertNull(shadowOf(sam).getLastIntentSenderRequest());
		// An unknown action on the plugin is refused as well.
		assertTrue(prompt("[]", "gap:[" + prompt("", "gap_init:0") + ",\"AndroidIAP\",\"refund\",\"cb\"]").contains("F07 cb s"));
	}

	static NotificationManager push(Intent intent)
	{
		// The broadcast's receiver starts GCMIntentService. Its start request is then taken from
		// the shadow application and the service is run here synchronously.
		getApplication().sendBroadcast(intent.addCategory("com.eldara.sam"));
		idleMainLooper();
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(getApplication()).getNextStartedService()).create().handleIntent();
		return getApplication().getSystemService(NotificationManager.class);
	}

	@Test
	public void aPushMessageIsNotified()
	{
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// A copy without title or message extras must post no notification.
		assertEquals(0, shadowOf(push(new Intent(receive))).size());
		// receive is reused with extras added; the notification is expected under id 1.
		Notification notif = shadowOf(push(receive.putExtra("title", "Sam").putExtra("message", "Hi"))).getNotification(1);
		assertEquals("Sam", shadowOf(notif).getContentTitle());
		assertEquals("Hi", shadowOf(notif).getContentText());
		assertEquals("Hi", notif.tickerText);
		assertEquals(R.drawable.ic_launcher, notif.getSmallIcon().getResId());
		assertEquals(Notification.FLAG_AUTO_CANCEL, notif.flags);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notif.defaults);
		Intent open = shadowOf(notif.contentIntent).getSavedIntent();
		assertEquals(Sam.class.getName(), open.getComponent().getClassName());
		// Tapping the notification brings Sam back as single-top.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
	}

	@Test
	public void aRegistrationReachesOnRegistered()
	{
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1"));
		// GCMIntentService must log the registration id under this tag.
		assertEquals("Device registered: regId = r1", ShadowLog.getLogsForTag("GCMBaseIntentService").get(0).msg);
	}
}
