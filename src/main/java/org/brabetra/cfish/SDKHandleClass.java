/*
 * Sets up the Flurry, AppsFlyer, Adjust and AppLovin SDKs for a Unity game from the host activity,
 * and passes attribution results back to a Unity object chosen by name. init must run first,
 * because it stores the activity that GetDeviceId, launchMarket and IsAppInstalled read. The
 * attribution callbacks fill afQuery and ajQuery. getQuery sends the first non-empty value of
 * FBSdk.queryString, afQuery or ajQuery under "onQuery", and sends an empty string once all three
 * are empty; otherwise it polls again. UnitySendMessage keeps retrying every second until
 * SDKHandleClassCallInit has set the receiver name.
 */
package org.brabetra.cfish;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHandleClass
{
	public static Activity activity;
	public static String androidId;
	
	public static String sdkName = "";
    
    public static void init(final Activity activity)
    {
    	SDKHandleClass.activity = activity;
    	
    	// Read once here; GetDeviceId reads it again if this gives null.
    	androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		//初始化fl
		FlurryAgentListener onFlurryListener = new FlurryAgentListener() {
			@Override public void onSessionStarted() { System.out.println("fl set over"); }
		};
		// The session continues if the app comes back within 10 s (10 * 1000 ms), only warnings
		// and above are logged, and uncaught exceptions are reported.
		FlurryAgent.Builder builder = new FlurryAgent.Builder()
			.withLogEnabled(true)
			.withCaptureUncaughtExceptions(true)
			.withContinueSessionMillis(10 * 1000L)
			.withLogLevel(Log.WARN)
			.withListener(onFlurryListener)
			;
		builder.build(activity, activity.getString(R.string.flurry_app_id));
		
		//统计用户ID
		FlurryAgent.setUserId(SDKHandleClass.GetDeviceId());
		
		//AppsFlyer
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener(){
		    public void onConversionDataSuccess(Map<String, Object> conversionData){
		    	// Reset to empty before scanning, so an organic install still leaves "" for
		    	// getQuery to treat as a finished, empty result.
		    	SDKHandleClass.afQuery = "";
		        for (String attrName : conversionData.keySet()) {
		        	Log.d("Unity", "AppsFlyer attribute: " + attrName + " = " + conversionData.get(attrName));
		        	
		        	if (attrName.equals("af_status"))
		        	{
		        		// Only a "Non-organic" status is stored, and the stored value is that
		        		// status text itself, not a campaign or network.
		        		if (conversionData.get(attrName).equals("Non-organic"))
		        		{
		        			SDKHandleClass.afQuery = conversionData.get(attrName).toString();
				        	SDKHandleClass.UnitySendMessage("onAfterQuery", SDKHandleClass.afQuery);
		        		}
		        	}
		        }

		    }
		    public void onConversionDataFail(String errorMessage) {
		    	// A failure also leaves "", so getQuery can stop polling instead of waiting for a
		    	// value.
		    	SDKHandleClass.afQuery = "";
		    	
		        Log.d("Unity", "AppsFlyer onConversionDataFail: " + errorMessage);
		    }
		    public void onAppOpenAttribution(Map<String, String> attributionData) {
		    	
		    }
		    public void onAttributionFailure(String errorMessage) {
		    	
		    }
		};
		
		// The listener is passed at init, before startTracking, so the conversion callback exists
		// when tracking begins.
		AppsFlyerLib.getInstance().init(activity.getString(R.string.AF_DEV_KEY), conversionListener, activity.getApplicationContext());
		AppsFlyerLib.getInstance().startTracking(activity.getApplication());
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
		AppsFlyerLib.getInstance().setCustomerUserId(SDKHandleClass.GetDeviceId());
    	
    	//AdJust
    	String appToken = activity.getString(R.string.adjust_app_id);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(activity, appToken, environment);
        
        // attribution change callback
        OnAttributionChangedListener adjustListener = new OnAttributionChangedListener() {
        	@Override
        	public void onAttributionChanged(AdjustAttribution attribution) {
        		// Same reset as afQuery: "" marks a finished, empty result.
        		SDKHandleClass.ajQuery = "";
        		Log.d("Unity", "Adjust onAttributionChanged: " + attribution.network);
        		// Any network other than "Organic" is kept and pushed to Unity under
        		// "onAfterQuery".
        		if (attribution != null && !attribution.network.equals("Organic")) {
        			SDKHandleClass.ajQuery = attribution.network;
				        	SDKHandleClass.UnitySendMessage("onAfterQuery", SDKHandleClass.ajQuery);
        		}
        	}
        };
        config.setOnAttributionChangedListener(adjustListener);
		
		Adjust.onCreate(config);
		
		AppLovinSdk.initializeSdk(activity);
    }
	
	/**
	 * Returns the cached id. If Android gives none, it uses "DeviceIdRandom" plus a random double
	 * in [0, 1), cached so later calls in the same process match, though a new process gets a new
	 * value. It needs activity from init.
	 */
	public static String GetDeviceId()
    {
		if (androidId == null)
		{
			androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (androidId == null)
		{
			androidId = "DeviceIdRandom" + new Random().nextDouble();
		}
    	return androidId;
    }
    
    /**
     * Sets the Unity object that receives messages; until it is non-empty, UnitySendMessage defers
     * every send.
     */
    public static void SDKHandleClassCallInit(String name)
    {
    	SDKHandleClass.sdkName = name;
    }
    
    /**
     * Sends at once if a receiver name is set. Otherwise it reposts itself after 1000 ms on a
     * Handler bound to the calling thread's looper, and repeats until the name is set.
     */
    public static void UnitySendMessage(final String handlename, final String msg)
	{
    	if (SDKHandleClass.sdkName != null && !SDKHandleClass.sdkName.isEmpty())
    	{
    		UnityPlayer.UnitySendMessage(SDKHandleClass.sdkName, handlename, msg);
    	}
    	else
    	{
    		// receiver not registered yet; retry later
    		Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    UnitySendMessage(handlename, msg);
                }
            }, 1000);
    	}
	}
    
    /**
	 * json string to dict
	 */
    public static Map<String, Object> getAttachParamDic(String json)
    {
    	// If the JSON is malformed, the map comes back empty. Values keep their JSON types, such
    	// as numbers or nested JSONObject, and are not turned into strings.
    	Map<String, Object> dic = new HashMap<String, Object>();
    	{
			try 
			{
				JSONObject obj = new JSONObject(json);
			
				Iterator<String> keysIter = obj.keys();
				while(keysIter.hasNext())
				{
					String key = keysIter.next();
					dic.put(key, obj.get(key));
				}
			} catch (JSONException e) {
				// NO-OP
			}
		}
    	return dic;
    }
    
    /**
	 * dict to json string
	 */
	public static String getAttachParamString(Map<String, Object> params) 
	{
		// Serialized through JSONObject's map constructor.
		JSONObject json = new JSONObject(params);
		return json.toString();
	}
	
	//FL创建事件
	public static void FlurryLogEvent(String eventName, String json)
	{
		// getString turns non-string values into text, so 3 becomes "3". If parsing fails, the
		// event is still logged with an empty map.
		Map<String, String> map = new HashMap<String, String>();
		try 
			{
				JSONObject obj = new JSONObject(json);
			
				Iterator<String> keysIter = obj.keys();
				while(keysIter.hasNext())
				{
					String key = keysIter.next();
					map.put(key, obj.getString(key));
				}
			} catch (JSONException e) {
				// NO-OP
			}
		
		FlurryAgent.logEvent(eventName, map);
	}
	
	//FL创建错误
	public static void FlurryLogError(String name, String message)
	{
		// The third Flurry argument is always an empty string.
		FlurryAgent.onError(name, message, "");
	}
	
	//留评论
	//强制转到商店内容页面我们的弹出的，无论启动浏览器距离
	public static void launchMarket() {     
		// First tries the Play Store app by its explicit activity class. If that activity is
		// missing, it opens the https store page in any viewer. If neither can open, it does
		// nothing.
		String mAddress = "market://details?id=" + activity.getPackageName();
		Uri marketUri = Uri.parse(mAddress);
		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity" );
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			activity.startActivity(marketIntent);
		}
		catch(ActivityNotFoundException ex1)
		{
			try 
			{
				Intent webIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				// setData replaces the market: URI given in the constructor with the web address.
				webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
				activity.startActivity(webIntent);
			} 
			catch (ActivityNotFoundException ex2) 
			{
				
			}
		}
	}
	
	public static void launchComment() { 
		launchMarket();
	}
	
	/**
	 * True only when the package exists and is enabled; a missing package gives false.
	 */
	public static boolean IsAppInstalled(String packageNameTarget)
   {
		try
		{
			PackageManager pm = activity.getPackageManager();   
			ApplicationInfo info = pm.getApplicationInfo(packageNameTarget, 0 );   
			if(info.enabled)
			{
				return true;
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
		    
		}
		
		return false;
	}
   
   
   /**
    * Query states: null means no callback yet, "" means a callback finished with nothing to
    * report, and non-empty is the value to send.
    */
   static String ajQuery;
   static String afQuery;
   /**
    * The priority order is FBSdk.queryString, then afQuery, then ajQuery.
    */
   public static void getQuery()
   {
	   if (FBSdk.queryString != null && !FBSdk.queryString.isEmpty())
	   {
		   SDKHandleClass.UnitySendMessage("onQuery", FBSdk.queryString);
		   return;
	   }
	   if (SDKHandleClass.afQuery != null && !SDKHandleClass.afQuery.isEmpty())
	   {
		   SDKHandleClass.UnitySendMessage("onQuery", SDKHandleClass.afQuery);
		   return;
	   }
	   if (SDKHandleClass.ajQuery != null && !SDKHandleClass.ajQuery.isEmpty())
	   {
		   SDKHandleClass.UnitySendMessage("onQuery", SDKHandleClass.ajQuery);
		   return;
	   }
	   // An empty string is sent only when all three are "" rather than null, so every source has
	   // answered.
	   if (FBSdk.queryString != null && FBSdk.queryString.isEmpty())
	   {
		   if (SDKHandleClass.afQuery != null && SDKHandleClass.afQuery.isEmpty())
		   {
			   if (SDKHandleClass.ajQuery != null && SDKHandleClass.ajQuery.isEmpty())
			   {
				   SDKHandleClass.UnitySendMessage("onQuery", "");
				   return;
			   }
		   }
	   }
	   
	   // results not ready yet; poll again
	   new Thread() {         
		   // Each retry starts a new thread that sleeps 500 ms and calls getQuery again. Polling
		   // stops once a source is ready, or silently if the thread is interrupted.
		   public void run() {                 
			   try
			   	{                     
				   Thread.sleep(500);                     
					SDKHandleClass.getQuery();
			     }
			   	catch (InterruptedException e)
			     {                    
				   // NO-OP
				 }         
		     }     
		}.start();
   }
}
