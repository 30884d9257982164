/*
 * Stand-in for the cc.midevia engine, which can't be had here: an object that the engine tells of
 * the app's pause and resume, and of the activity's stop.
 */
package cc.midevia;

import java.util.ArrayList;
import java.util.List;

public abstract class OFAndroidObject
{
	/** Every object of the running app, as the engine knows them */
	static final List<OFAndroidObject> objects = new ArrayList<OFAndroidObject>();

	public OFAndroidObject()
	{
		objects.add(this);
	}

	protected abstract void appPause();

	protected abstract void appResume();

	protected abstract void appStop();
}
