package org.brabetra.cfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: the calls a Unity game's scripts make at launch, with Robolectric as the Android
 * host, since Unity can't run here. Not one of the tests; start it with mvn test -Dtest=GameLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class GameLaunch
{
	@Test
	public void launch() throws InterruptedException
	{
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SDKHandleClass.SDKHandleClassCallInit("SDKHandle");
		SDKHandleClass.init(activity);
		FBSdk.init(activity);
		NotificationClass.init(activity);
		ShareClass.Init(activity);
		SDKHandleClass.getQuery();

		// the SDKs answer on the main looper, where the deferred-link poll runs for 30 s at most;
		// getQuery polls on its own thread every half second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Thread.sleep(1500);

		System.out.println("Reached the game through UnityPlayer.UnitySendMessage:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
		{
			System.out.println("  " + item.msg);
		}
	}
}
