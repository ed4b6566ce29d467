// Stand-in for the AppsFlyer SDK's AppsFlyerLib, whose server can't be reached here: it logs
// what it is handed, and the install's af_status is the system property appsflyer.status,
// read when tracking starts, else Organic.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib
{
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private AppsFlyerConversionListener listener;

	public static AppsFlyerLib getInstance()
	{
		return instance;
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context)
	{
		Log.d("AppsFlyerLib", "init " + devKey);
		this.listener = listener;
		return this;
	}

	public void startTracking(Application application)
	{
		Log.d("AppsFlyerLib", "startTracking");
		final Map<String, Object> conversionData = new HashMap<String, Object>();
		conversionData.put("af_status", System.getProperty("appsflyer.status", "Organic"));
		final AppsFlyerConversionListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onConversionDataSuccess(conversionData);
			}
		});
	}

	public void sendDeepLinkData(Activity activity)
	{
		Log.d("AppsFlyerLib", "sendDeepLinkData");
	}

	public void setCustomerUserId(String id)
	{
		Log.d("AppsFlyerLib", "setCustomerUserId " + id);
	}
}
