/*
 * Stores the latest capture error; run is empty, so only an overriding subclass shows mMessage.
 */
package com.norrevex.simplechurch.util.audio;

public class WavCaptureTaskErrorHandler implements Runnable
{
	protected String mMessage;

	public void updateErrorMessage(String message)
	{
		mMessage = message;
	}

	@Override
	public void run()
	{

	}
}
