/* Stand-in for Google Play's billing interface (AIDL, version 3), in-process. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		/**
		 * Casts directly; real AIDL stubs return a proxy for remote binders.
		 */
		public static IInAppBillingService asInterface(IBinder obj) { return (IInAppBillingService) obj; }

		public IBinder asBinder() { return this; }
	}
}
