package com.garvavia.any.phone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import citystub.CityServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: mounted storage, the stand-in city server, waiting on background work. */
public class TestSupport {
	/** Mounts external storage and starts the stand-in server (once per JVM). */
	public static void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CityServer.start();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** True when the screen shows a text of some size that is exactly this word. */
	public static boolean shows(android.app.Activity a, String word) {
		return shows(a.getWindow().getDecorView(), word);
	}

	private static boolean shows(android.view.View v, String word) {
		if (v instanceof android.widget.TextView && v.isShown() && v.getWidth() > 0
				&& word.equals(((android.widget.TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (shows(((android.view.ViewGroup) v).getChildAt(i), word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Urls.getDir is fixed when Urls loads (in the first test of the JVM), while Robolectric gives
	 * each test a new external storage folder: this points storage back at Urls' folder and
	 * empties the app's /Anyang folder there, so each test starts as a fresh install.
	 */
	public static void freshStorage() throws java.io.IOException {
		ShadowEnvironment.setExternalStorageDirectory(com.garvavia.any.phone.config.Urls.getESD.toPath());
		java.nio.file.Path app = new java.io.File(com.garvavia.any.phone.config.Urls.getESD, "Anyang").toPath();
		if (java.nio.file.Files.exists(app)) {
			try (java.util.stream.Stream<java.nio.file.Path> all = java.nio.file.Files.walk(app)) {
				all.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
			}
		}
	}
}
