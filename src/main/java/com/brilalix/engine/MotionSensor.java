/*
 * Streams accelerometer, gyroscope and magnetic field readings from the device into native code.
 * The constructor only stores the SensorManager; each setup method then picks the first sensor of
 * its type, remembers it in a field and registers the one shared listener at game rate. That
 * listener switches on the event's sensor type and hands the x, y and z values to a matching
 * static native method. appPause and appStop unregister the listener from every sensor, while
 * appResume registers again only the sensors that an earlier setup call found, so a sensor must be
 * set up before a resume can restore it.
 */
package com.brilalix.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import cc.midevia.OFAndroidObject;

import java.util.List;

public class MotionSensor extends OFAndroidObject
{
	private static final String TAG = MotionSensor.class.getSimpleName();

	/**
	 * Set once by the constructor and used for every register and unregister call, so it must not
	 * be null when any setup or lifecycle method runs.
	 */
	private SensorManager mSensorManager = null;
	/**
	 * Each sensor field stays null until its setup method finds a sensor of that type; appResume
	 * treats a non-null field as meaning that sensor was set up.
	 */
	private Sensor mGyroscope = null;
	private Sensor mAccelerometer = null;
	private Sensor mMagneticField = null;
	
	/**
	 * One listener object serves all three sensors, so a single unregisterListener call stops
	 * every one of them at once.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener()
	{
		private final String TAG = "SensorEventListener";
		
		public void onSensorChanged(SensorEvent event)
		{
			// Only these three types are ever registered with this listener; any other type would
			// fall through the switch with no effect.
			switch (event.sensor.getType())
			{
				case Sensor.TYPE_ACCELEROMETER:
					updateAccelerometer(event);
					break;
				
				case Sensor.TYPE_GYROSCOPE:
					updateGyroscope(event);
					break;
					
				case Sensor.TYPE_MAGNETIC_FIELD:
					updateMagneticField(event);
					break;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
			// We do not use
		}

		private void updateGyroscope(SensorEvent event)
		{
			// The display is looked up on every event through the context held by BrilalixAndroid.
			WindowManager windowManager =
					(WindowManager) BrilalixAndroid.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			
			float x = 0.0f;
			float y = 0.0f;
			switch (display.getRotation())
			{
				case Surface.ROTATION_90: // left-mode
					x = -event.values[1];
					y =  event.values[0];
					break;
				
				case Surface.ROTATION_180: // inverted portrait
					x =  event.values[0];
					y = -event.values[1];
					break;
				
				case Surface.ROTATION_270: // right-mode
					x =  event.values[1];
					y = -event.values[0];
					break;
				
				case Surface.ROTATION_0: // portrait
				default:
					x = event.values[0];
					y = event.values[1];
					break;
			}
			// Sends values[0], values[1] and values[2] in that order as the native x, y and z.
			updateGyroscopeNative(event.values[0], event.values[1], event.values[2]);
		}

		private void updateAccelerometer(SensorEvent event)
		{
			WindowManager windowManager =
					(WindowManager) BrilalixAndroid.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			
			float x = 1.0f;
			float y = 0.0f;
			switch (display.getRotation())
			{
				case Surface.ROTATION_90: // left-mode
					x = -event.values[1];
					y =  event.values[0];
					break;
				
				case Surface.ROTATION_180: // inverted portrait
					x =  event.values[0];
					y = -event.values[1];
					break;
				
				case Surface.ROTATION_270: // right-mode
					x =  event.values[1];
					y = -event.values[0];
					break;
				
				case Surface.ROTATION_0: // portrait
				default:
					x = event.values[0];
					y = event.values[1];
					break;
			}
			updateAccelerometerNative(event.values[0], event.values[1], event.values[2]);
		}

		private void updateMagneticField(SensorEvent event)
		{
			WindowManager windowManager =
					(WindowManager) BrilalixAndroid.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			
			float x = 0.0f;
			float y = 0.0f;
			switch (display.getRotation())
			{
				case Surface.ROTATION_90: // left-mode
					x = -event.values[1];
					y =  event.values[0];
					break;
				
				case Surface.ROTATION_180: // inverted portrait
					x =  event.values[0];
					y = -event.values[1];
					break;
				
				case Surface.ROTATION_270: // right-mode
					x =  event.values[1];
					y = -event.values[0];
					break;
				
				case Surface.ROTATION_0: // portrait
				default:
					x = event.values[0];
					y = event.values[1];
					break;
			}
			updateMagneticFieldNative(event.values[0], event.values[1], event.values[2]);
		}
	};
	
	
	MotionSensor(SensorManager sensorManager)
	{
		mSensorManager = sensorManager;
	}

	void setupGyroscope()
	{
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
		// On an empty list the field stays null and nothing is registered, so later resumes also
		// skip this sensor.
		if (sensors.size() > 0)
		{
			// When several gyroscopes are reported, only the first in the list is used.
			mGyroscope = sensors.get(0);
			mSensorManager.registerListener(mSensorListener, mGyroscope,
                    SensorManager.SENSOR_DELAY_GAME);
			Log.v(TAG, "gyroscope set up correctly");
		}
		else
		{
			Log.e(TAG, "no gyroscope available");
		}
	}
	
	void setupAccelerometer()
	{
		List<Sensor> accSensors = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (accSensors.size() > 0) 
		{
			mAccelerometer = accSensors.get(0);
			mSensorManager.registerListener(mSensorListener, mAccelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
		}
		else
		{
			Log.e(TAG, "no accelerometer available");
		}
	}

	void setupMagneticField()
	{
		List<Sensor> magSensors = mSensorManager
				.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if (magSensors.size() > 0) 
		{
			mMagneticField = magSensors.get(0);
			mSensorManager.registerListener(mSensorListener, mMagneticField,
                    SensorManager.SENSOR_DELAY_GAME);
		}
		else
		{
			Log.e(TAG, "no magnetic field available");
		}
	}
	
	/**
	 * The sensor fields are kept, so a later appResume can register the same sensors again.
	 */
	protected void appPause()
	{
		mSensorManager.unregisterListener(mSensorListener);
	}

	/**
	 * Each sensor is registered at game rate with the shared listener, matching the rate its setup
	 * method used.
	 */
	protected void appResume()
	{
		if (mGyroscope != null)
		{
			mSensorManager.registerListener(mSensorListener, mGyroscope,
                    SensorManager.SENSOR_DELAY_GAME);
		}
		if (mAccelerometer != null)
		{
			mSensorManager.registerListener(mSensorListener, mAccelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
		}
		if(mMagneticField != null)
		{
			mSensorManager.registerListener(mSensorListener, mMagneticField,
                    SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	protected void appStop()
	{
		mSensorManager.unregisterListener(mSensorListener);
	}
	
	/**
	 * Native receivers for the forwarded readings; static, so no MotionSensor instance is passed
	 * to native code.
	 */
	public static native void updateAccelerometerNative(float x, float y, float z);
	public static native void updateGyroscopeNative(float x, float y, float z);
	public static native void updateMagneticFieldNative(float x, float y, float z);
}
