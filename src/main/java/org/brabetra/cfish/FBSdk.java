/*
 * Fetches a deferred app-link target after initialising the Facebook SDK, and keeps its URI in
 * queryString for other code to read. init stores the activity and runs a first fetch. If that
 * fetch returns nothing, getDeferred keeps polling about once a second. A later hit is also pushed
 * to Unity through SDKHandleClass.UnitySendMessage under "onAfterQuery".
 */
package org.brabetra.cfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

public class FBSdk {
	
	public static String queryString;
    /**
     * Set by init and used by getDeferred as the context for every later fetch, so init must run
     * before polling starts.
     */
    public static Activity activity;

	// facebook SDK init
    public static void init(final Activity act) {
        activity =act;

		//facebook初始化
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();

		//進入app
        AppLinkData.fetchDeferredAppLinkData(act,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {

						if(appLinkData != null) {
                            queryString = appLinkData.getTargetUri().toString();
                            Log.d("Unity", "queryString: " + queryString);
                        }
						else
                        {
                            // An empty string rather than null marks that no link was found, and
                            // polling begins from here.
                            queryString = "";
                            getDeferred();
                        }
					}
				});
    }

    /**
     * Counts getDeferred calls. With the check below, the method runs at most 30 times: the call
     * that raises it to 30 schedules nothing further.
     */
    static int defCount =0;
    public static void getDeferred()
    {
        AppLinkData.fetchDeferredAppLinkData(activity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {

                        if(appLinkData != null) {
                            queryString = appLinkData.getTargetUri().toString();
                            Log.d("Unity", "queryString: " + queryString);

                            SDKHandleClass.UnitySendMessage("onAfterQuery",queryString);
                        }
                        else
                        {
                            queryString = "";

                        }
                    }
                });

        defCount+=1;
        if(defCount < 30)
        {
            // The next call is posted a second later without waiting for the fetch result. The
            // no-argument Handler binds to the looper of the thread calling getDeferred.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDeferred();
                }
            }, 1 * 1000);
        }

    }

    public static void onDestroy() {

	}
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    }
}
