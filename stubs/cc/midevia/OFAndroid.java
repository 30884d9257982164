/*
 * Stand-in for the cc.midevia engine, which can't be had here: the engine's app. It loads the
 * native renderer stand-in (stubs/renderer.c), reports its resources unpacked, passes the app's
 * pause and resume to the engine's objects, and handles no key or menu item.
 */
package cc.midevia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

public class OFAndroid
{
	public static boolean unpackingDone = false;

	private static OFActivity activity = null;

	static
	{
		System.loadLibrary("renderer");
	}

	public OFAndroid(String packageName, final OFActivity activity)
	{
		OFAndroid.activity = activity;
		if (!unpackingDone)
		{
			// There is nothing to unpack; as the engine does from its own thread, the activity
			// hears of it after this constructor has returned.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					unpackingDone = true;
					activity.onUnpackingResourcesDone();
				}
			});
		}
	}

	public static Context getContext()
	{
		return activity;
	}

	public void pause()
	{
		for (OFAndroidObject object : OFAndroidObject.objects)
		{
			object.appPause();
		}
	}

	public void resume()
	{
		for (OFAndroidObject object : OFAndroidObject.objects)
		{
			object.appResume();
		}
	}

	public static boolean keyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	public static boolean keyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	public static boolean menuItemSelected(int id)
	{
		return false;
	}
}
