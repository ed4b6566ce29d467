/*
 * Opens the Android share chooser for text, a URL or an image, using the activity stored by Init,
 * which must be called first. Shared images are rescaled to a fixed height, re-encoded as JPEG,
 * written to the external cache and shared by a file Uri. Every chooser uses request code
 * ShareRequestId, and onActivityResult does nothing with the result.
 */
package org.brabetra.cfish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareClass
{
	static Activity activity;	

	
	public static void Init(Activity activity)
	{
		ShareClass.activity = activity;
	}
	
	/**
	 * Scales the image so its height is 300 px, with the width in proportion: 600x900 becomes
	 * 200x300. It encodes as JPEG at quality 85 and returns null if compression throws.
	 */
	static byte[] getThumbImageData(byte[] data)
	{
		//表示语句块
        {
        	Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        	
        	Matrix matrix = new Matrix();
        	// The same factor on both axes keeps the aspect ratio; images shorter than 300 px are
        	// enlarged.
        	matrix.postScale(300.0f / photo.getHeight(), 300.0f / photo.getHeight());
        	photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        	
        	byte[] dataforsend = null;
            try
            {
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                dataforsend =  baos.toByteArray();
                baos.close();
            }
            catch(Exception ex)
            {
            	
            }

            return dataforsend;
        }
	}
	
	static byte[] getCompressImageData(byte[] data)
	{
		//表示语句块
        {
        	Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        	
        	Matrix matrix = new Matrix();
        	// The target height is 1136: for 720x1280 the factor is 0.8875, giving 639x1136.
        	matrix.postScale(1136.0f / photo.getHeight(), 1136.0f / photo.getHeight());
        	photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        	
        	byte[] dataforsend = null;
            try
            {
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 90 here, against 85 for the thumbnail.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                dataforsend =  baos.toByteArray();
                baos.close();
            }
            catch(Exception ex)
            {
            	
            }

            return dataforsend;
        }
	}
	
	/**
	 * Send text to other platform
	 * 
	 * @param text text to share
	 */
	public static void SendTextToShareClass(String text)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain")
			.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
			.putExtra(Intent.EXTRA_TEXT, text)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The chooser is titled with the activity's title.
		Intent shareIntent = Intent.createChooser(intent, activity.getTitle());
    	
    	activity.startActivityForResult(shareIntent, ShareRequestId);
	}
	
	/**
	 * Share image to other platform
	 * @param data Image File Data
	 * @param sceneId unused
	 */
	public static void SendImageToShareClass(byte[] data, int sceneId)
	{
		// The image is rescaled and re-encoded before it is written.
		byte[] $finaldata = ShareClass.getCompressImageData(data);
		

        try
        {
        	// The same file is overwritten on every share, so only the latest image is kept.
        	FileOutputStream stream = new FileOutputStream(activity.getExternalCacheDir().getPath() + "/flickbirdscreenshot.png");
            stream.write($finaldata, 0, $finaldata.length);
            stream.flush();
            stream.close();
        }
        catch (IOException e)
        {

        }
		
		// Points at the file just written.
		final Uri uri = Uri.fromFile(new File(activity.getExternalCacheDir().getPath() + "/flickbirdscreenshot.png"));
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
				.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent shareIntent = Intent.createChooser(intent, activity.getTitle());
    	
    	activity.startActivityForResult(shareIntent, ShareRequestId);
	}
	
	/**
	 * Share url to other platform
	 * @param url unused
	 * @param fullurl subject to share
	 * @param title text to share
	 * @param data unused
	 * @param sceneId unused
	 */
	public static void SendURLToShareClass(String url, String fullurl, String title, byte[] data, int sceneId)
	{
		// fullurl goes in the subject and title in the body; url, data and sceneId are not read.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain")
			.putExtra(Intent.EXTRA_SUBJECT, fullurl)
			.putExtra(Intent.EXTRA_TEXT, title)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent shareIntent = Intent.createChooser(intent, activity.getTitle());
    	
    	activity.startActivityForResult(shareIntent, ShareRequestId);
	}
	
	/**
	 * No-op: share results are not handled.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	/**
	 * Request code passed with every share chooser.
	 */
	final static int ShareRequestId = 12221;

	
}
