/*
 * Tests the update check and the bridge's network calls against a Loopback HTTP server, which the
 * fixed URLs reach through proxy properties. The update menu item should read the version list and
 * start Update with the server's and the installed version codes. With no network it should only
 * show a toast.
 */
package com.dk.ewm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * One entry, version code 2 named 2.0, one above the test build's installed code of 1.
	 */
	private static final String VER = "[{\"verCode\":\"2\",\"verName\":\"2.0\"}]";

	@Test
	public void menuUpdateReadsVerTxtAndOpensUpdate() throws Exception {
		try (Loopback server = new Loopback("/client/update/android/ver.txt",
				VER.getBytes(StandardCharsets.UTF_8))) {
			DKEWM a = Robolectric.buildActivity(DKEWM.class).setup().get();
			shadowOf(a).clickMenuItem(R.id.update);
			// Takes the next Update intent; the loop below skips any that lack auto false until
			// the menu's intent arrives.
			Intent it = Loopback.started(a, Update.class);
			// on Mondays onCreate's own check may come first
			while (it.getBooleanExtra("auto", true)) {
				it = Loopback.started(a, Update.class);
			}
			assertEquals("2.0", it.getStringExtra("newVerName"));
			assertEquals(2, it.getIntExtra("newVerCode", 0));
			// verCode carries the installed version, which is 1 in the test build.
			assertEquals(1, it.getIntExtra("verCode", 0));
		}
	}

	@Test
	public void noNetworkShowsToastAndStartsNothing() {
		DKEWM a = Robolectric.buildActivity(DKEWM.class).setup().get();
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(a).clickMenuItem(R.id.update);
		assertEquals(a.getString(R.string.msg_network_unavaliable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void bridgeGivesVersionAndServerBodies() throws Exception {
		DKEWM a = Robolectric.buildActivity(DKEWM.class).setup().get();
		JSInterface bridge = (JSInterface) shadowOf(a.wv).getJavascriptInterface("DKEWM");
		assertEquals("1.0", bridge.getVersion());
		try (Loopback server = new Loopback("/api", "好".getBytes(StandardCharsets.UTF_8))) {
			assertEquals("好", bridge.get("http://www.shop.example/api"));
			assertEquals("好", bridge.post("http://www.shop.example/api", "a=1&b=2"));
			assertEquals("a=1&b=2", server.lastBody);
		}
		int closed;
		// Binding and then closing a socket frees a port that nothing listens on, so the request
		// to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// A failing get returns the exception's text instead of throwing.
		assertTrue(bridge.get("http://127.0.0.1:" + closed + "/").startsWith("java.net.ConnectException"));
	}
}
