/*
 * Cordova activity that loads the launch page and exposes its web view and a new IabHelper through
 * static fields. Activity results go to the helper first and reach Cordova only when the helper
 * declines them.
 */
package com.eldara.sam;

import android.content.Intent;
import android.os.Bundle;

import com.eldara.sam.util.IabHelper;
import com.eldara.sam.util.Inventory;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class Sam extends CordovaActivity
{
	public static CordovaWebView mAppView;
	public static IabHelper mHelper;
	public static Inventory itemInventory;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
		mAppView = appView;
		mHelper = new IabHelper(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
