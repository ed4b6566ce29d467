// Stand-in for the Flurry SDK's session listener, which can't be had here.
package com.flurry.android;

public interface FlurryAgentListener
{
	void onSessionStarted();
}
