/* Stand-in for the GCM client library's receiver: starts the app's GCMIntentService. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		// Starts the service directly, without the library's wake lock.
		context.startService(intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
