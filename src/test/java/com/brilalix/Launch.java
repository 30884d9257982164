package com.brilalix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher does, under Robolectric, and prints what the screen shows.
 * Run by: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brilalix");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
		boolean shown = activity.findViewById(R.id.webViewController).getVisibility() == View.VISIBLE;
		System.out.println("Controller bar: " + (shown ? "shown" : "hidden"));
	}
}
