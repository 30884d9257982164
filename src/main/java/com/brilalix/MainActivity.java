/*
 * Hosts a full-screen WebView that shows a start page and acts on custom URL prefixes the page
 * navigates to: one stores an API key in default shared preferences, one wipes preferences, cache
 * and cookies, and one plays or fetches a movie. When the start page finishes loading, the stored
 * key, locale and app version are passed to the page through BrilalixJavascriptInterface. Movies
 * live as .mp4 files in the app's external downloads directory. An existing file is opened in
 * BrilalixActivity by path; a missing one is first downloaded with Ion behind a progress dialog.
 * The field downloading tracks that pending download, and onPause and the completion callback
 * reset it to null.
 */
package com.brilalix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brilalix.engine.BrilalixActivity;
import com.brilalix.utils.SystemUtils;
import com.brilalix.web.BrilalixJavascriptInterface;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

public class MainActivity extends Activity {
	/**
	 * Loaded in place of the start page when onCreate finds no active network.
	 */
	private final String errorHtml = "<body style='background: #3c3c3c;'><span style='color: #fff;'>Something went wrong...</span></body>";

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public WebView webView;
	private ViewGroup webViewController;

	/**
	 * Created in InitWebView; onPostResume calls it, which relies on onCreate having run
	 * InitWebView first.
	 */
	private BrilalixJavascriptInterface jsInterface;

	private File movieFile;
	private String movieFileName;

	/**
	 * Non-null only while a download started by downloadMovie is pending; the cancel button,
	 * onPause and the completion callback all check or reset it.
	 */
	private Future<File> downloading;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(MainActivity.this.toString(), "onCreate");

		// onPause and onStop clear this flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Fullscreen
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// Crashlytics
		Fabric.with(this, new Crashlytics());

		Ion.getDefault(getApplicationContext()).configure().setLogging("BrilalixLogs", Log.DEBUG);

		setContentView(R.layout.activity_main);

		InitWebView();

		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no default network. A connection still being set up counts as
		// connected. InitWebView has already requested the start page, so this load replaces it
		// with the error body.
		if(ni == null || ! ni.isConnectedOrConnecting()) {
		    
			webView.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
			Toast.makeText(this, getString(R.string.progress_message_not_connected), Toast.LENGTH_LONG).show();
		}

	}

	// Backキーを押したらwebviewをBack
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		webView = findViewById(R.id.webView);

		// Back is consumed only when the WebView has history; otherwise the default key handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	public void InitWebView() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		
		CookieSyncManager.createInstance(getApplicationContext());

		webView = findViewById(R.id.webView);
		// The bar holding the back and close buttons; the page callbacks below show it only away
		// from the start page.
		webViewController = findViewById(R.id.webViewController);

		ImageButton backButton = webViewController.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});

		ImageButton closeButton = webViewController.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(getString(R.string.default_load_url));
			}
		});

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setJavaScriptEnabled(true);
		jsInterface = new BrilalixJavascriptInterface(this, webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(toString(), "WebView shouldOverrideUrlLoading()" + url);

				// Returning true stops the WebView from loading the URL itself, so the three
				// custom prefixes below are never navigated to.
				boolean result = true;

				if (url.startsWith(getString(R.string.brilalix_url_scheme))) {
					// Everything after the prefix is saved as API_KEY; for a prefix P, the URL
					// P+"abc" stores "abc". replaceFirst treats the prefix as a regular expression
					// and removes its first match.
					String api_key = url.replaceFirst(getString(R.string.brilalix_url_scheme), "");
					Log.d(toString(), "api_key received");
					editor  = sharedPreferences.edit();
					editor.putString("API_KEY", api_key);
					editor.apply();

					view.loadUrl(getString(R.string.default_load_url));
				} else if (url.startsWith(getString(R.string.brilalix_movie_scheme))) {
					// The rest of the URL is a bare name; startMovie appends ".mp4".
					movieFileName = url.substring(getString(R.string.brilalix_movie_scheme).length());
					startMovie(movieFileName);
				} else if (url.startsWith(getString(R.string.brilalix_logout_scheme))) {
					Log.d(toString(), "---- logout ----");
					
					editor  = sharedPreferences.edit();
					// clear removes every stored preference, not only API_KEY.
					editor.clear();
					editor.apply();

					view.clearCache(true);
					
					CookieManager cookieManager = CookieManager.getInstance();
				    cookieManager.removeAllCookie();
				    
					
					view.loadUrl(getString(R.string.default_load_url));
					
				} else {
					if (url.contains("https://")) {
						Log.d(toString(), "HTTPS Access");
						view.clearCache(true);
					}
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(toString(), "WebView onPageStarted()");
				webViewController.setVisibility(View.GONE);
				
				// Equality is exact, so a start URL differing only by a query or trailing slash
				// still shows the bar.
				if (!url.equals(getString(R.string.default_load_url))) {
					webViewController.setVisibility(View.VISIBLE);
				}
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(toString(), "WebView onPageFinished()");
				webViewController.setVisibility(View.GONE);
				
				if (url.equals(getString(R.string.default_load_url))) {
					Log.d(toString(), "onPageFinished: " + url);
					// Runs on every finished load of the start URL; after logout, preferences are
					// empty and the page gets "".
					jsInterface.login(sharedPreferences.getString("API_KEY", ""));
					jsInterface.setLocale(SystemUtils.getLocaleString());
					jsInterface.setAppVersion(SystemUtils.getVersionCode(view.getContext()), SystemUtils.getVersionName(view.getContext()));
					
				} else {
					webViewController.setVisibility(View.VISIBLE);
				}

				super.onPageFinished(view, url);
			}
		});

		webView.loadUrl(getString(R.string.default_load_url));
	}


	/**
	 * Builds downloads/name.mp4 and plays it if present, otherwise downloads it first. Request
	 * code 8545 gets no special handling in onActivityResult.
	 */
	private void startMovie(String movieFileName) {
		File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		movieFile = new File(downloadsDir, movieFileName + ".mp4");
		Log.d(MainActivity.this.toString(), "movieFile: " + movieFile.getAbsolutePath());

		// A name such as "../x" resolves outside the downloads directory and is dropped here
		// before any file access.
		if (!isWithinDirectory(downloadsDir, movieFile)) {
			Log.d(MainActivity.this.toString(), "invalid movie file name: " + movieFileName);
			return;
		}
		
		if (movieFile.exists()) {
			// 動画再生
			Log.d(MainActivity.this.toString(), "movieFile exists!");
			Intent intent_brilalixActivity = new Intent(this, BrilalixActivity.class);
			intent_brilalixActivity.putExtra("HCSC_EX_FILE_PATH", movieFile.getAbsolutePath());
			startActivityForResult(intent_brilalixActivity, 8545);
		} else {
			// ダウンロード
			downloadMovie(movieFileName, movieFile);
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator
	 * stops a sibling such as "/d/dl2/x" from matching the base "/d/dl". A null dir falls back to
	 * the working directory, and any I/O failure returns false.
	 */
	private static boolean isWithinDirectory(File dir, File file) {
		try {
			String base = (dir == null ? new File("") : dir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The URL is download_file_url + name + download_file_name. The dialog ignores Back, so Cancel
	 * and the completion callback are the ways it closes.
	 */
	private void downloadMovie(String movieFileName, File dstFile) {
		// ダウンロード
		String downloadUrl = getString(R.string.download_file_url) + movieFileName + getString(R.string.download_file_name);

		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(getString(R.string.progress_downloading_title));
		progressDialog.setMessage(getProgressDialogMessage());
		progressDialog.setCancelable(false);

		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(toString(), "Cancel");

				// cancel(false) does not interrupt a running transfer. This handler closes the
				// dialog with cancel() but leaves the field set.
				if(downloading != null && ! downloading.isCancelled()) {

					try {
						downloading.cancel(false);
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();

						Log.d(toString(), e.getMessage());
					}
				}

				webView.setClickable(true);
				dialog.cancel();
			}
		}); 

		// Blocks taps on the page while the download runs; each exit path sets it clickable again.
		webView.setClickable(false);

		progressDialog.show();

		// Ion drives the dialog's progress bar, writes the response body to dstFile and hands the
		// same file to the callback.
		downloading = Ion.with(getApplicationContext())
				.load(downloadUrl)
				.progressDialog(progressDialog)
				.progress(new ProgressCallback() {
					@Override
					public void onProgress(long downloaded, long total) {
						Log.d(toString(), "downloaded: " + downloaded + " total: " + total);
					}
				})
				.write(dstFile)
				.setCallback(new FutureCallback<File>() {
					@Override
					public void onCompleted(Exception e, File result) {
						// A null exception means the file was written completely, so its path is
						// passed to BrilalixActivity exactly as startMovie does for an existing
						// file.
						if (e == null) {
							// ダウンロード成功

							Log.d(toString(), "download success: " + result);

							// 動画開始
							Intent intent_brilalixActivity = new Intent(getApplicationContext(), BrilalixActivity.class);
							intent_brilalixActivity.putExtra("HCSC_EX_FILE_PATH", result.getAbsolutePath());
							startActivityForResult(intent_brilalixActivity, 8545);

						} else {
							// ダウンロード失敗
							Log.d(toString(), (e.getMessage() == null ? "Downloading was cancelled." : e.getMessage()));
							
							try {
								Thread.sleep(2000);
							} catch (InterruptedException interrupted) {
								interrupted.printStackTrace();
							}
						}

						// Both outcomes run this cleanup, so page taps return and the dialog
						// closes after either success or failure.
						webView.setClickable(true);
						progressDialog.dismiss();
						downloading = null;            
					}
				});
	}

	/**
	 * Chooses the dialog text from the active network. A connection whose type name is "WIFI" gets
	 * the Wi-Fi text, any other connected type gets the not-on-Wi-Fi text, and no connection gets
	 * the offline text.
	 */
	private String getProgressDialogMessage() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		String message;

		if (nInfo != null && nInfo.isConnected()) {
			if (nInfo.getTypeName().equals("WIFI")) {
				message = getString(R.string.progress_message_wifi_connected);
			} else {
				message = getString(R.string.progress_message_wifi_not_connected);
			}
		} else {
			message = getString(R.string.progress_message_not_connected);
		}

		return message;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onPostResume() {
		Log.d(MainActivity.this.toString(), "---- onPostResume ----");
		super.onPostResume();

		// VIEWインテントで起動された場合、アクセストークンをとる
		Intent intent = getIntent();
		String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			sharedPreferences.edit().putString("API_KEY", uri.getHost()).apply();

			jsInterface.login(sharedPreferences.getString("API_KEY", ""));
			// Taken once, so that a later resume does not log in again
			intent.setAction(null);
		}
	}

	@Override
	protected void onPause() {
		Log.d(MainActivity.this.toString(), "---- onPause ----");

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ダウンロードをキャンセル
		if(downloading != null && !downloading.isDone()) {
			downloading.cancel(false);
			webView.setClickable(true);
			progressDialog.dismiss();
			downloading = null;
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(MainActivity.this.toString(), "---- onStop ----");

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(MainActivity.this.toString(), "---- onDestroy ----");
		super.onDestroy();
	}	
}
