package com.brilalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.brilalix.engine.BrilalixActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.MovieServer;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	File downloads;
	File served;
	HttpServer server;

	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		served = Files.createTempDirectory("movies").toFile();
		server = MovieServer.start(served);
	}

	@After
	public void stop() {
		// The port is fixed, so the server is stopped at once to let the next test bind it again.
		server.stop(0);
	}

	void link(String name) {
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "brilalixmovie://" + name);
	}

	ProgressDialog linkOn(String network, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		// The type stays TYPE_WIFI in both uses, so the dialog messages that the tests expect can
		// differ only through this type name.
		ReflectionHelpers.setField(info, "mTypeName", network);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		link(name);
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Polls every 50 ms, idling the main looper so that results the download posts there can run.
	 * Returns the first started activity, or null once millis have passed.
	 */
	Intent playerWithin(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent started;
		do {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			started = shadowOf(activity).getNextStartedActivity();
		} while (started == null && System.currentTimeMillis() < end);
		return started;
	}

	@Test
	public void aMovieInTheDownloadsFolderOpensThePlayer() throws Exception {
		File movie = new File(downloads, "m1.mp4");
		movie.createNewFile();
		// A file of the same name just above the folder makes ../m1 resolve to a real file, so the
		// absence of a player shows that a link cannot reach outside Downloads.
		new File(downloads.getParentFile(), "m1.mp4").createNewFile();
		link("../m1");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A page that only names the scheme is no movie link
		assertFalse(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://localhost:8545/help?open=brilalixmovie://m1"));

		link("m1");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrilalixActivity.class.getName(), started.getComponent().getClassName());
		// The .mp4 extension is added to the name, and the file is looked up in Downloads.
		assertEquals(movie.getAbsolutePath(), started.getStringExtra(BrilalixActivity.EXTRA_FILE_PATH));
	}

	@Test
	public void aMissingMovieIsDownloadedThenPlayed() throws Exception {
		Files.write(new File(served, "m2.mp4").toPath(), "movie".getBytes());
		ProgressDialog dialog = linkOn("WIFI", "m2");
		assertEquals("Downloading over Wi-Fi.", shadowOf(dialog).getMessage());

		File movie = new File(downloads, "m2.mp4");
		// The download is written into Downloads under the same name, holding the bytes the server
		// sent.
		assertEquals(movie.getAbsolutePath(), playerWithin(10000).getStringExtra(BrilalixActivity.EXTRA_FILE_PATH));
		assertEquals("movie", new String(Files.readAllBytes(movie.toPath())));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aCancelledDownloadStartsNoPlayer() throws Exception {
		// 32 << 20 is 33554432 bytes, large enough that the download is still running when it is
		// cancelled.
		new RandomAccessFile(new File(served, "big.mp4"), "rw").setLength(32 << 20);
		ProgressDialog dialog = linkOn("MOBILE", "big");
		assertEquals("Not on Wi-Fi: downloading over the mobile network.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(playerWithin(3000));

		dialog = linkOn("MOBILE", "big");
		// Pausing the activity ends the second download too, closing its dialog without starting
		// the player.
		controller.pause();
		assertNull(playerWithin(3000));
		assertFalse(dialog.isShowing());
	}
}
