// Stand-in for the Flurry SDK, whose server can't be reached here: it logs the session start,
// the user id, each event with its pairs and each error.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	public static class Builder
	{
		private FlurryAgentListener listener;

		/**
		 * These options are ignored in this stub, unlike Flurry, where they set logging, crash
		 * capture, session timeout and log level.
		 */
		public Builder withLogEnabled(boolean enabled) { return this; }

		public Builder withCaptureUncaughtExceptions(boolean capture) { return this; }

		public Builder withContinueSessionMillis(long millis) { return this; }

		public Builder withLogLevel(int level) { return this; }

		public Builder withListener(FlurryAgentListener listener)
		{
			this.listener = listener;
			return this;
		}

		public void build(Context context, String apiKey)
		{
			Log.d("FlurryAgent", "session started " + apiKey);
			final FlurryAgentListener target = listener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onSessionStarted();
				}
			});
		}
	}

	public static void setUserId(String userId)
	{
		Log.d("FlurryAgent", "setUserId " + userId);
	}

	public static void logEvent(String eventName, Map<String, String> parameters)
	{
		Log.d("FlurryAgent", "logEvent " + eventName + " " + parameters);
	}

	public static void onError(String errorId, String message, String errorClass)
	{
		Log.d("FlurryAgent", "onError " + errorId + " " + message + " " + errorClass);
	}
}
