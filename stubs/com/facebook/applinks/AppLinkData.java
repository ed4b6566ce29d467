// Stand-in for the Facebook SDK's AppLinkData, whose server can't be reached here: the deferred
// link is the system property facebook.deferredLink, read at each fetch, or none when unset.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData
{
	public interface CompletionHandler
	{
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri targetUri;

	private AppLinkData(Uri targetUri)
	{
		this.targetUri = targetUri;
	}

	public Uri getTargetUri()
	{
		return targetUri;
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler)
	{
		String link = System.getProperty("facebook.deferredLink");
		Log.d("AppLinkData", "fetchDeferredAppLinkData " + link);
		final AppLinkData data = link == null ? null : new AppLinkData(Uri.parse(link));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onDeferredAppLinkDataFetched(data);
			}
		});
	}
}
