/* Stand-in for the GCM client library's base service: hands each GCM intent to its callback. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService() { super("GCMIntentService"); }

	protected abstract void onRegistered(Context context, String registrationId);
	protected abstract void onUnregistered(Context context, String registrationId);
	protected abstract void onMessage(Context context, Intent intent);
	protected abstract void onError(Context context, String errorId);
	protected void onDeletedMessages(Context context, int total) { }

	protected boolean onRecoverableError(Context context, String errorId) { return true; }

	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		String error = intent.getStringExtra("error");
		if (intent.getAction().endsWith("REGISTRATION")) {
			if (intent.hasExtra("registration_id")) {
				onRegistered(context, intent.getStringExtra("registration_id"));
			} else if (intent.hasExtra("unregistered")) {
				onUnregistered(context, intent.getStringExtra("unregistered"));
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// The return value is dropped and no retry is scheduled, unlike the GCM library,
				// which retries with backoff when it is true.
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		} else if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
			onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
		} else {
			onMessage(context, intent);
		}
	}
}
