// Stand-in for the Adjust SDK's AdjustConfig, which can't be had here.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String appToken;
	final String environment;
	OnAttributionChangedListener listener;

	public AdjustConfig(Context context, String appToken, String environment)
	{
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setOnAttributionChangedListener(OnAttributionChangedListener listener)
	{
		this.listener = listener;
	}
}
