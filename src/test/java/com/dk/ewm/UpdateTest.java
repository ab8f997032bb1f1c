/*
 * Tests the Update screen with newVerName 2.0, verCode 1 and a chosen newVerCode. Accepting
 * downloads the APK from a Loopback server and starts the installer, and a download failure toasts
 * and finishes. Declining and the latest-version case both close the screen.
 */
package com.dk.ewm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Update start(int newVerCode) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Update.class)
				.putExtra("newVerName", "2.0").putExtra("newVerCode", newVerCode).putExtra("verCode", 1);
		return Robolectric.buildActivity(Update.class, i).setup().get();
	}

	@Test
	public void newerVersionDownloadsAndHandsToInstaller() throws Exception {
		Update u = start(2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		assertTrue(msg, msg.contains("1.0") && msg.contains("2.0"));
		// A few bytes including 0xff, compared byte for byte to show the download is copied
		// without any text decoding.
		byte[] apk = { 'P', 'K', 3, 4, 0, (byte) 0xff };
		try (Loopback server = new Loopback("/client/update/android/DKEWM.apk", apk)) {
			DKEWMTest.click(d, DialogInterface.BUTTON_POSITIVE);
			// The download runs on a background thread, so started keeps idling the looper until
			// the install intent appears.
			Intent it = Loopback.started(u, null);
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			assertEquals("application/vnd.android.package-archive", it.getType());
			// The installer's data URI points at the file that the download wrote.
			assertArrayEquals(apk, Files.readAllBytes(new File(it.getData().getPath()).toPath()));
			assertTrue(u.isFinishing());
		}
	}

	@Test
	public void failedDownloadTellsAndCloses() throws Exception {
		Update u = start(2);
		// Nothing serves the APK path, so the server answers 404 and opening the stream throws
		// FileNotFoundException.
		try (Loopback server = new Loopback("/elsewhere", new byte[0])) {
			DKEWMTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			Loopback.until(u::isFinishing);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
		// A failed download starts no installer.
		assertNull(shadowOf(u).getNextStartedActivity());
	}

	@Test
	public void notNowCloses() {
		Update u = start(2);
		DKEWMTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(u.isFinishing());
	}

	@Test
	public void sameVersionSaysLatestAndOkCloses() {
		Update u = start(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains(u.getString(R.string.msg_is_latest_version)));
		DKEWMTest.click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(u.isFinishing());
	}
}
