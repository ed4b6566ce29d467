// Stand-in for the Facebook SDK's FacebookSdk, which can't be had here: it only logs.
package com.facebook;

import android.util.Log;

public class FacebookSdk
{
	public static void setAutoInitEnabled(boolean enabled)
	{
		Log.d("FacebookSdk", "setAutoInitEnabled " + enabled);
	}

	public static void fullyInitialize()
	{
		Log.d("FacebookSdk", "fullyInitialize");
	}
}
