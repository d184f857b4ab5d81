package com.tellenia.Mantis;

// The outcome of an in-app billing operation.
public class IabResult
{
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + mMessage;
	}
}
