/* Stand-in for the Play Store's billing service: it sells nothing (the user cancels). */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class StandInBillingService extends IInAppBillingService.Stub
{
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		// Ignores every argument and never gives a BUY_INTENT, unlike Play's service.
		answer.putInt("RESPONSE_CODE", 1);
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		return answer;
	}
}
