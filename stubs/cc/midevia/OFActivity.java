/*
 * Stand-in for the cc.midevia engine, which can't be had here: the activity that the engine's app
 * runs in. It starts with none of the engine's objects, and its stop stops them.
 */
package cc.midevia;

import android.app.Activity;
import android.os.Bundle;

public class OFActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The engine's objects belong to the activity that runs it
		OFAndroidObject.objects.clear();
	}

	/** Called by the engine when its resources are unpacked */
	public void onUnpackingResourcesDone()
	{
	}

	protected void onStop()
	{
		super.onStop();
		for (OFAndroidObject object : OFAndroidObject.objects)
		{
			object.appStop();
		}
	}
}
