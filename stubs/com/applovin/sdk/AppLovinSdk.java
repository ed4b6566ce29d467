// Stand-in for the AppLovin ad SDK, which can't be had here: it only logs.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk
{
	public static void initializeSdk(Context context)
	{
		Log.d("AppLovinSdk", "initializeSdk");
	}
}
