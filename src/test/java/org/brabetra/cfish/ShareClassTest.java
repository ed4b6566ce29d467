/*
 * Tests ShareClass's text, image and link sharing, each of which starts a chooser for result with
 * request code 12221 around an ACTION_SEND intent. Init in setUp hands ShareClass the activity.
 * The shared helper takes the next started activity and unwraps the send intent for the checks.
 */
package org.brabetra.cfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ShareClassTest
{
	Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareClass.Init(activity);
	}

	/** The ACTION_SEND intent inside the chooser that was started with the share request code. */
	Intent shared()
	{
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(12221, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareTextOffersTheTextWithTheAppNameAsSubject()
	{
		ShareClass.SendTextToShareClass("Come fishing");
		Intent send = shared();
		assertEquals("text/plain", send.getType());
		assertEquals("Come fishing", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareImageWritesItScaledTo1136HighAsJpegAndOffersThatFile() throws Exception
	{
		// A solid red 640x568 image; scaling it to a height of 1136 doubles both sides, giving
		// 1280x1136.
		Bitmap screenshot = Bitmap.createBitmap(640, 568, Bitmap.Config.ARGB_8888);
		screenshot.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, png);

		ShareClass.SendImageToShareClass(png.toByteArray(), 0);

		// The file name ends in .png, yet the next line expects JPEG content.
		File file = new File(activity.getExternalCacheDir(), "flickbirdscreenshot.png");
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(Files.readAllBytes(file.toPath()), 2));
		Bitmap written = BitmapFactory.decodeFile(file.getPath());
		assertEquals(1280, written.getWidth());
		assertEquals(1136, written.getHeight());
		// This is the middle pixel. The loose bounds allow for JPEG compression, which shifts
		// colours slightly.
		int pixel = written.getPixel(640, 568);
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
		Intent send = shared();
		assertEquals("image/*", send.getType());
		// The stream extra is a file Uri pointing at the written file.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareLinkOffersTheTitleWithTheFullUrlAsSubject()
	{
		// Only the title and the full URL are checked; the short link, the null and the 0 do not
		// show up in the intent.
		ShareClass.SendURLToShareClass("short", "https://example.org/cfish?from=share", "Catch with me", null, 0);
		Intent send = shared();
		assertEquals("text/plain", send.getType());
		assertEquals("Catch with me", send.getStringExtra(Intent.EXTRA_TEXT));
		// The full URL is offered as the subject, not the title.
		assertEquals("https://example.org/cfish?from=share", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
