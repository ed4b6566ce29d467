// Stand-in for the AppsFlyer SDK's conversion listener, which can't be had here.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener
{
	void onConversionDataSuccess(Map<String, Object> conversionData);
}
