package com.brilalix.engine;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import cc.midevia.OFActivity;

public class BrilalixActivity extends OFActivity
{
	public final static String EXTRA_FILE_PATH = "HCSC_EX_FILE_PATH";
	public final static String RESULT_POTITION = "HCSC_R_POTITION";

	private static final String TAG = BrilalixActivity.class.getSimpleName();
	
	private BrilalixAndroid mApp = null;
	private String mFilePath = null;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the display on while this activity is in the foreground; onPause clears the flag
		// again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Created before the app object. The static sensor setup methods in BrilalixAndroid ignore
		// calls made while this sensor object does not exist yet.
		BrilalixAndroid.makeMotionSensor( (SensorManager) getSystemService(SENSOR_SERVICE) );
		this.mApp = new BrilalixAndroid(this.getPackageName(), this);
	}

	/**
	 * Check the file path, and return view type id for the view.
	 * @param filePath Resource path you want to set to view.
	 * @return View type id.
	 * (0: Video, 1: Image, -1: invalid)
	 */
	private int getViewTypeId(String filePath)
	{
		String extention = MimeTypeMap.getFileExtensionFromUrl(filePath);
		
		// The type is decided from the extension alone, and the prefix match ignores case.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
		if (mimeType == null)
		{
			return -1;
		}
		else if (mimeType.toLowerCase().startsWith("video"))
		{
			return 0;
		}
		else if (mimeType.toLowerCase().startsWith("image"))
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}
	
	public void onDetachedFromWindow()
	{
		// Intentionally does nothing
	}

	protected void onPause()
	{
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.mApp.pause();
		// Every pause ends the activity, so coming back always starts again from onCreate.
		this.finish();
	}

	protected void onResume()
	{
		super.onResume();
		// The path is read again on each resume. If unpacking has not finished,
		// onUnpackingResourcesDone hands this stored path over later instead.
		mFilePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
		if(BrilalixAndroid.unpackingDone)
		{
			mApp.setFilePath(mFilePath, getViewTypeId(mFilePath));
		}
		mApp.resume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (BrilalixAndroid.keyDown(keyCode, event))
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (BrilalixAndroid.keyUp(keyCode, event))
		{
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (BrilalixAndroid.menuItemSelected(item.getItemId()))
		{
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    return super.onPrepareOptionsMenu(menu);
	}

	public void onGLSurfaceCreated()
	{
	}

	/**
	 * Counterpart of onResume: delivers the path stored there once unpacking has finished.
	 */
	public void onUnpackingResourcesDone()
	{
		mApp.setFilePath(mFilePath, getViewTypeId(mFilePath));
	}

	public void onLoadPercent(float p) {}

	public void finish(float potition)
	{
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putFloat(RESULT_POTITION, potition);
		data.putExtras(bundle);
		// The caller reads the position as a float under RESULT_POTITION.
		this.setResult(RESULT_OK, data);
		
		this.finish();
	}
	
}
