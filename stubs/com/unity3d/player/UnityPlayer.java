// Stand-in for the Unity engine's UnityPlayer, which can't run here: it logs each message
// where the engine would call that method of that game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
