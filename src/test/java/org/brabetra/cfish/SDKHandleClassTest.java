/*
 * Tests SDKHandleClass, the bridge between the Unity game and the analytics, attribution and ad
 * SDKs. It checks that messages are held until a receiver game object is registered. It checks
 * that init starts each SDK with its key from the string resources and the device id. It checks
 * how the query answer is chosen from FBSdk.queryString, afQuery and ajQuery, where null means not
 * answered yet and "" means answered with nothing. It also checks the JSON helpers, the store
 * links and the install check. The log and runMainLooper helpers here are shared with the other
 * tests, since the SDKs answer by posting to the main looper.
 */
package org.brabetra.cfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SDKHandleClassTest
{
	Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Some tests never call init, so the activity is set directly.
		SDKHandleClass.activity = activity;
		SDKHandleClass.sdkName = "";
		SDKHandleClass.androidId = null;
		SDKHandleClass.afQuery = null;
		SDKHandleClass.ajQuery = null;
		FBSdk.queryString = null;
	}

	@After
	public void tearDown()
	{
		System.clearProperty("appsflyer.status");
		System.clearProperty("adjust.network");
	}

	/** What a stand-in logged under its tag: for UnityPlayer, what reached the game. */
	static List<String> log(String tag)
	{
		// Each entry's message text, in logging order; UnityPlayer entries read
		// gameObject.method(message).
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	static void runMainLooper(int seconds)
	{
		// Runs the main-looper tasks due within the given simulated seconds; 0 runs only those
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void messageSentBeforeAReceiverIsRegisteredArrivesOnceOneIs()
	{
		SDKHandleClass.UnitySendMessage("onQuery", "early");
		runMainLooper(1);
		// Even after a second nothing arrives, because there is no receiver yet.
		assertEquals(List.of(), log("UnityPlayer"));

		SDKHandleClass.SDKHandleClassCallInit("Receiver");
		// The held message is delivered first, and the later one goes straight out without another
		// looper run.
		runMainLooper(1);
		SDKHandleClass.UnitySendMessage("onAfterQuery", "late");
		assertEquals(List.of("Receiver.onQuery(early)", "Receiver.onAfterQuery(late)"), log("UnityPlayer"));
	}

	@Test
	public void initStartsTheSdksWithTheKeysAndTheDeviceIdAndSendsNothingForAnOrganicInstall()
	{
		SDKHandleClass.SDKHandleClassCallInit("Receiver");
		SDKHandleClass.init(activity);
		// Runs the posted SDK callbacks: the Flurry session start, the AppsFlyer conversion data
		// and the Adjust attribution.
		runMainLooper(0);

		String id = SDKHandleClass.GetDeviceId();
		assertEquals(List.of("session started " + activity.getString(R.string.flurry_app_id), "setUserId " + id),
				log("FlurryAgent"));
		// containsAll leaves the order and any further AppsFlyer lines unchecked.
		assertTrue(log("AppsFlyerLib").containsAll(
				List.of("init " + activity.getString(R.string.AF_DEV_KEY), "startTracking", "setCustomerUserId " + id)));
		assertEquals(List.of("onCreate " + activity.getString(R.string.adjust_app_id) + " production"), log("Adjust"));
		assertEquals(List.of("initializeSdk"), log("AppLovinSdk"));
		assertEquals(List.of(), log("UnityPlayer"));
		// An organic install still counts as answered, as "", not null.
		assertEquals("", SDKHandleClass.afQuery);
		assertEquals("", SDKHandleClass.ajQuery);
	}

	@Test
	public void initForwardsAPaidInstallFromAppsFlyerAndAdjust()
	{
		System.setProperty("appsflyer.status", "Non-organic");
		System.setProperty("adjust.network", "Unattributed");
		SDKHandleClass.SDKHandleClassCallInit("Receiver");
		SDKHandleClass.init(activity);
		runMainLooper(0);

		// AppsFlyer's answer comes first because its callback was posted before Adjust's.
		assertEquals(List.of("Receiver.onAfterQuery(Non-organic)", "Receiver.onAfterQuery(Unattributed)"),
				log("UnityPlayer"));
	}

	@Test
	public void deviceIdIsTheAndroidIdElseOneRandomValue()
	{
		String random = SDKHandleClass.GetDeviceId();
		assertTrue(random.startsWith("DeviceIdRandom"));
		// The random id is kept in androidId, so a second call returns the same value.
		assertEquals(random, SDKHandleClass.GetDeviceId());

		// Clearing the cached value makes the next call read the android_id setting again.
		SDKHandleClass.androidId = null;
		Settings.System.putString(activity.getContentResolver(), "android_id", "a1b2c3");
		assertEquals("a1b2c3", SDKHandleClass.GetDeviceId());
	}

	@Test
	public void queryPrefersTheFacebookLinkThenAppsFlyerThenAdjust()
	{
		SDKHandleClass.SDKHandleClassCallInit("Receiver");
		FBSdk.queryString = "cfish://promo";
		SDKHandleClass.afQuery = "Non-organic";
		SDKHandleClass.ajQuery = "Unattributed";
		// Each value is non-null when getQuery is called, so the choice is made at once: link,
		// then Non-organic after the link is emptied, then Unattributed after afQuery is emptied.
		SDKHandleClass.getQuery();
		FBSdk.queryString = "";
		SDKHandleClass.getQuery();
		SDKHandleClass.afQuery = "";
		SDKHandleClass.getQuery();

		assertEquals(List.of("Receiver.onQuery(cfish://promo)", "Receiver.onQuery(Non-organic)",
				"Receiver.onQuery(Unattributed)"), log("UnityPlayer"));
	}

	@Test
	public void queryWaitsUntilAllThreeHaveAnsweredThenSendsEmpty() throws InterruptedException
	{
		SDKHandleClass.SDKHandleClassCallInit("Receiver");
		FBSdk.queryString = "";
		SDKHandleClass.afQuery = "";
		SDKHandleClass.getQuery();
		// ajQuery is still null, so after 1.2 s, more than two half-second polls, nothing has been
		// sent.
		Thread.sleep(1200);
		assertEquals(List.of(), log("UnityPlayer"));

		SDKHandleClass.ajQuery = "";
		// Waits up to 5 s in 100 ms steps for the poll to notice that Adjust has answered.
		for (int i = 0; i < 50 && log("UnityPlayer").isEmpty(); i++)
		{
			Thread.sleep(100);
		}
		assertEquals(List.of("Receiver.onQuery()"), log("UnityPlayer"));
	}

	@Test
	public void flurryGetsTheEventWithItsPairsAsStringsAndTheError()
	{
		SDKHandleClass.FlurryLogEvent("level_won", "{\"score\":30}");
		SDKHandleClass.FlurryLogEvent("level_lost", "{\"score\":");
		SDKHandleClass.FlurryLogError("save", "disk full");

		// The score 30 arrives as a string in the pairs. Malformed JSON still logs the event, with
		// no pairs. The trailing space is the separator before an empty error class.
		assertEquals(List.of("logEvent level_won {score=30}", "logEvent level_lost {}", "onError save disk full "),
				log("FlurryAgent"));
	}

	@Test
	public void jsonBecomesItsPairsAndBackAndMalformedJsonGivesNone()
	{
		Map<String, Object> pairs = SDKHandleClass.getAttachParamDic("{\"id\":7,\"title\":\"Fish\"}");
		// The number 7 stays an Integer, and writing the map back to JSON and parsing it again
		// gives an equal map.
		assertEquals(Map.of("id", 7, "title", "Fish"), pairs);
		assertEquals(pairs, SDKHandleClass.getAttachParamDic(SDKHandleClass.getAttachParamString(pairs)));
		assertEquals(Map.of(), SDKHandleClass.getAttachParamDic("{\"id\":"));
	}

	@Test
	public void rateOpensThePlayStoreAppElseTheStorePageInTheBrowser()
	{
		// With this set, starting an activity fails unless an activity resolves the intent, so the
		// test decides which links can open.
		shadowOf(activity.getApplication()).checkActivities(true);
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		String page = "https://play.google.com/store/apps/details?id=org.brabetra.cfish";
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
		// Only the web page resolves so far, so the browser page opens.
		SDKHandleClass.launchComment();
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.brabetra.cfish"))
				.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		// Once the Play Store app resolves the market link, launchMarket opens it in that app.
		packages.addResolveInfoForIntent(market, new ResolveInfo());
		SDKHandleClass.launchMarket();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=org.brabetra.cfish", store.getDataString());
		assertEquals("com.android.vending", store.getComponent().getPackageName());
	}

	@Test
	public void appCountsAsInstalledOnlyWhenPresentAndEnabled()
	{
		assertFalse(SDKHandleClass.IsAppInstalled("com.example.reel"));

		PackageInfo reel = new PackageInfo();
		reel.packageName = "com.example.reel";
		reel.applicationInfo = new ApplicationInfo();
		reel.applicationInfo.packageName = reel.packageName;
		reel.applicationInfo.enabled = true;
		shadowOf(activity.getPackageManager()).installPackage(reel);
		assertTrue(SDKHandleClass.IsAppInstalled("com.example.reel"));

		// The package is still installed but disabled, which must count as not installed.
		activity.getPackageManager().setApplicationEnabledSetting("com.example.reel",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		assertFalse(SDKHandleClass.IsAppInstalled("com.example.reel"));
	}
}
