/*
 * Checks how FBSdk.init handles the Facebook deferred link, which AppLinkData reads from the
 * system property facebook.deferredLink at each fetch and answers on the main looper. A link found
 * at start goes into FBSdk.queryString and is not sent to the game. With no link, queryString
 * becomes "" and the fetch repeats each simulated second.
 */
package org.brabetra.cfish;

import static org.brabetra.cfish.SDKHandleClassTest.log;
import static org.brabetra.cfish.SDKHandleClassTest.runMainLooper;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBSdkTest
{
	Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKHandleClass.SDKHandleClassCallInit("Receiver");
		// Reset so each test starts with no link and no fetch count.
		FBSdk.queryString = null;
		FBSdk.defCount = 0;
	}

	@After
	public void tearDown()
	{
		// Without this, a link set by one test would still be fetched in the next.
		System.clearProperty("facebook.deferredLink");
	}

	@Test
	public void aLinkFoundAtStartIsKeptForTheQueryAndNotSent()
	{
		System.setProperty("facebook.deferredLink", "cfish://promo");
		FBSdk.init(activity);
		runMainLooper(5);

		assertEquals("cfish://promo", FBSdk.queryString);
		assertEquals(List.of(), log("UnityPlayer"));
		// A single fetch shows the poll does not start when the link is found at start.
		assertEquals(1, log("AppLinkData").size());
	}

	@Test
	public void withoutALinkItPollsEachSecondThirtyTimesAtMostAndSendsOneThatAppears()
	{
		FBSdk.init(activity);
		runMainLooper(0);
		assertEquals("", FBSdk.queryString);
		assertEquals(List.of(), log("UnityPlayer"));

		System.setProperty("facebook.deferredLink", "cfish://promo");
		runMainLooper(1);
		assertEquals("Receiver.onAfterQuery(cfish://promo)", log("UnityPlayer").get(0));
		assertEquals("cfish://promo", FBSdk.queryString);

		runMainLooper(60);
		// This is the fetch at init plus 30 repeats, though 61 simulated seconds have passed.
		assertEquals(1 + 30, log("AppLinkData").size());
	}
}
