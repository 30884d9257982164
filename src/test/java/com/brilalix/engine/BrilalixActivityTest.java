/*
 * Robolectric tests for BrilalixActivity and MotionSensor. Before each test, System.out is
 * redirected into a buffer, from which the renderer's lines are read back. An accelerometer and a
 * gyroscope are added to the shadow sensor manager so that registrations on them can be checked.
 * After each test, the old stream is put back.
 */
package com.brilalix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class BrilalixActivityTest {
	/**
	 * Kept so that restore can put System.out back for later tests.
	 */
	final PrintStream out = System.out;
	final ByteArrayOutputStream renderer = new ByteArrayOutputStream();
	final Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrilalixActivity.class)
			.putExtra(BrilalixActivity.EXTRA_FILE_PATH, "/movies/m.mp4");
	final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	/**
	 * Both sensors are added to the manager in listenToTheRenderer, so code asking the manager for
	 * these types finds them.
	 */
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);

	@Before
	public void listenToTheRenderer() {
		// The renderer stand-in prints what it gets on System.out
		System.setOut(new PrintStream(renderer, true));
		sensors.addSensor(accelerometer);
		sensors.addSensor(gyroscope);
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	boolean keepsScreenOn(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void thePlayerHandsTheFileToTheRendererFedByTheSensors() {
		// The engine has yet to unpack: the path goes over when it reports that it has
		BrilalixAndroid.unpackingDone = false;
		ActivityController<BrilalixActivity> controller = Robolectric.buildActivity(BrilalixActivity.class, intent).setup();
		// The screen is kept on while the player runs.
		assertTrue(keepsScreenOn(controller.get()));
		assertTrue(renderer.toString().contains("renderer: file /movies/m.mp4, view type 0"));
		// One listener is registered for both sensors, and its events reach the renderer, as the
		// accelerometer values below show.
		SensorEventListener listener = sensors.getListeners().get(0);
		assertTrue(sensors.hasListener(listener, accelerometer) && sensors.hasListener(listener, gyroscope));

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).setTimestamp(1).build());
		assertTrue(renderer.toString().contains("renderer: accelerometer 1 2 3"));

		// Pausing drops the keep-on flag, unregisters every sensor listener and finishes the
		// activity, so playback does not outlast leaving it.
		controller.pause();
		assertFalse(keepsScreenOn(controller.get()));
		assertTrue(sensors.getListeners().isEmpty());
		assertTrue(controller.get().isFinishing());

		// Unpacked now: the next player hands the path over on resume, an image as view type 1
		renderer.reset();
		Robolectric.buildActivity(BrilalixActivity.class, new Intent(intent).putExtra(BrilalixActivity.EXTRA_FILE_PATH, "/movies/p.jpg")).setup();
		assertTrue(renderer.toString().contains("renderer: file /movies/p.jpg, view type 1"));
		// The view type follows the extension: .mp4 gives 0, .jpg gives 1, and a path with no
		// extension gives -1.
		Robolectric.buildActivity(BrilalixActivity.class, new Intent(intent).putExtra(BrilalixActivity.EXTRA_FILE_PATH, "/movies/notes")).setup();
		assertTrue(renderer.toString().contains("renderer: file /movies/notes, view type -1"));
	}

	@Test
	public void resumeRegistersAgainOnlyTheSensorsSetUp() {
		// Built straight on the manager, outside any activity, so only its own calls register
		// listeners.
		MotionSensor sensor = new MotionSensor((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensor.setupMagneticField();
		// Setting up the magnetic field alone leaves no listener registered, and pausing after the
		// gyroscope setup removes whatever was registered.
		assertTrue(sensors.getListeners().isEmpty());
		sensor.setupGyroscope();
		sensor.appPause();
		assertTrue(sensors.getListeners().isEmpty());

		// Resume registers the gyroscope again but not the accelerometer, which was never set up.
		sensor.appResume();
		SensorEventListener listener = sensors.getListeners().get(0);
		assertTrue(sensors.hasListener(listener, gyroscope));
		assertFalse(sensors.hasListener(listener, accelerometer));
	}

	@Test
	public void keysFallToTheActivityAndFinishReturnsThePosition() {
		BrilalixActivity player = Robolectric.buildActivity(BrilalixActivity.class, intent).setup().get();
		// Neither event is consumed before the activity's default back handling, which finishes
		// the activity.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());

		// finish with a position returns RESULT_OK and puts the position in the RESULT_POTITION
		// extra; the delta of 0 requires the exact float.
		player.finish(42.5f);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(42.5f, shadowOf(player).getResultIntent().getFloatExtra(BrilalixActivity.RESULT_POTITION, 0), 0);
	}
}
