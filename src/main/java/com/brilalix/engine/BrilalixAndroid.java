package com.brilalix.engine;

import android.hardware.SensorManager;

import cc.midevia.OFActivity;
import cc.midevia.OFAndroid;

public class BrilalixAndroid extends OFAndroid
{
	private static final String TAG = BrilalixAndroid.class.getSimpleName();
	
	/**
	 * Shared by all instances. It stays null until makeMotionSensor runs, and the setup methods
	 * below do nothing while it is null.
	 */
	private static MotionSensor smSensor = null;
	
	
	public BrilalixAndroid(String appPackageName, OFActivity activity)
	{
		super(appPackageName, activity);
	}

	public static void makeMotionSensor(SensorManager sensorManager)
	{
		// Each call replaces the previous sensor object.
		smSensor = new MotionSensor(sensorManager);
	}
	
	/**
	 * Set resource path to Native side.
	 * The path can be url or local file path.
	 */
	public void setFilePath(String path, int viewTypeId)
	{
		setFilePathOnNative(path, viewTypeId);
	}
	
	public static void setupAccelerometer()
	{
		if (smSensor != null)
		{
			smSensor.setupAccelerometer();
		}
	}
	
	public static void setupGyroscope()
	{
		if (smSensor != null)
		{
			smSensor.setupGyroscope();
		}
	}
	
	public static void setupMagneticField()
	{
		if (smSensor != null)
		{
			smSensor.setupMagneticField();
		}
	}
	
	/**
	 * Set resource path to Native side.
	 * The path can be url or local file path.
	 */
	private static native void setFilePathOnNative(String path, int viewTypeId);
}
