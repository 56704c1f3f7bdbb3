/*
 * Carries one code from IabHelper; every non-zero value, whether from the service or the helper,
 * counts as failure.
 */
package com.eldara.sam.util;

/** A billing call's response code: 0 is success. */
public class IabResult
{
	int mResponse;

	public IabResult(int response) { mResponse = response; }

	public int getResponse() { return mResponse; }
	public boolean isSuccess() { return mResponse == 0; }
}
