// Stand-in for the Adjust SDK, whose server can't be reached here: it logs the config, and the
// install's network is the system property adjust.network, read at onCreate, else Organic.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust
{
	public static void onCreate(final AdjustConfig config)
	{
		Log.d("Adjust", "onCreate " + config.appToken + " " + config.environment);
		final AdjustAttribution attribution = new AdjustAttribution();
		attribution.network = System.getProperty("adjust.network", "Organic");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				config.listener.onAttributionChanged(attribution);
			}
		});
	}
}
