/*
 * Robolectric tests of the JSInterface bridge that DKEWM registers on its WebView as DKEWM, and of
 * the TWebDlg second window with its own TWeb bridge. Each test gets a freshly set up activity.
 * History, dialogs and started intents are read back through Robolectric shadows and DKEWMTest's
 * helpers.
 */
package com.dk.ewm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private final DKEWM a = Robolectric.buildActivity(DKEWM.class).setup().get();
	private final JSInterface bridge = (JSInterface) shadowOf(a.wv).getJavascriptInterface("DKEWM");

	/**
	 * Checks that a share chooser wraps an ACTION_SEND of the given MIME type with text as its
	 * body, and returns the inner intent for further checks.
	 */
	private static Intent shared(Intent chooser, String type) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent it = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, it.getAction());
		assertEquals(type, it.getType());
		assertEquals("text", it.getStringExtra(Intent.EXTRA_TEXT));
		return it;
	}

	/**
	 * Builds TWebDlg from the url and back extras, then gives its WebView two history entries so
	 * back handling has somewhere to go.
	 */
	private TWebDlg dlg(String url, boolean back) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TWebDlg.class)
				.putExtra("url", url).putExtra("back", back);
		TWebDlg d = Robolectric.buildActivity(TWebDlg.class, i).setup().get();
		DKEWMTest.twoPages(d.wv);
		return d;
	}

	/** TWebDlg loads on the UI thread, at once. */
	private static void assertLoads(String want, WebView wv) {
		assertEquals(want, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void everyPublicBridgeMethodIsOpenToPages() {
		// Pages can call only methods carrying @JavascriptInterface, so a public method without
		// the annotation would be unreachable from them.
		for (Method m : JSInterface.class.getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers())) {
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
			}
		}
	}

	@Test
	public void historyExitAndNetwork() {
		assertFalse(bridge.canBack());
		DKEWMTest.twoPages(a.wv);
		assertTrue(bridge.canBack());
		bridge.callBack();
		assertEquals(1, shadowOf(a.wv).getGoBackInvocations());
		// With history exhausted, a second callBack raises the exit dialog; it is dismissed so the
		// next check finds the one exit raises.
		bridge.callBack();
		DKEWMTest.exitDialog().dismiss();
		assertFalse(bridge.exit());
		DKEWMTest.exitDialog();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(cm.getActiveNetworkInfo().getType(), bridge.getNetStatus());
		// With no active network the status becomes -1; otherwise it equals the network's type
		// constant.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, bridge.getNetStatus());
	}

	@Test
	public void shareTextOrPicture() {
		// An empty picture URI shares plain text, while a URI switches the type to image/jpeg and
		// attaches the URI as EXTRA_STREAM.
		bridge.share("title", "text", "");
		shared(shadowOf(a).getNextStartedActivity(), "text/plain");
		bridge.share("title", "text", "content://pics/1.jpg");
		Intent it = shared(shadowOf(a).getNextStartedActivity(), "image/jpeg");
		assertEquals(Uri.parse("content://pics/1.jpg"), it.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void openDlgStartsSecondWindowOnTheNamedPage() {
		bridge.openDlg("page.html", false);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(TWebDlg.class.getName(), it.getComponent().getClassName());
		TWebDlg d = Robolectric.buildActivity(TWebDlg.class, it).setup().get();
		// A bare page name resolves inside the asset folder, a full URL loads as given, and an
		// empty url falls back to index2.html.
		assertLoads("file:///android_asset/page.html", d.wv);
		assertLoads("http://www.shop.example/a", dlg("http://www.shop.example/a", false).wv);
		TWebDlg empty = dlg("", false);
		assertLoads("file:///android_asset/index2.html", empty.wv);
		WebViewClient client = shadowOf(empty.wv).getWebViewClient();
		// Links on the shop host are reported as handled but load in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(empty.wv, "http://www.shop.example/b"));
		assertLoads("http://www.shop.example/b", empty.wv);
		// outside pages open outside, without the bridge
		assertTrue(client.shouldOverrideUrlLoading(empty.wv, "http://other.example/"));
		assertLoads("http://www.shop.example/b", empty.wv);
		assertEquals(Uri.parse("http://other.example/"), shadowOf(empty).getNextStartedActivity().getData());
	}

	@Test
	public void secondWindowBackCloseAndShare() {
		TWebDlg d = dlg("", false);
		DKEWMTest.pressBack(d);
		assertEquals(1, shadowOf(d.wv).getGoBackInvocations());
		// With back false, the back key walks history and the window stays open.
		assertFalse(d.isFinishing());
		shadowOf(d.wv).getWebChromeClient().onProgressChanged(d.wv, 30);
		// Progress below 100 shows the dialog, and 100 hides it.
		assertTrue(d.pd.isShowing());
		shadowOf(d.wv).getWebChromeClient().onProgressChanged(d.wv, 100);
		assertFalse(d.pd.isShowing());
		shadowOf(d.wv).getWebChromeClient().onCloseWindow(d.wv);
		assertTrue(d.isFinishing());

		TWebDlg leaving = dlg("", true);
		DKEWMTest.pressBack(leaving);
		// With back true, the back key closes the window without touching history.
		assertEquals(0, shadowOf(leaving.wv).getGoBackInvocations());
		assertTrue(leaving.isFinishing());

		JSInterface tweb = (JSInterface) shadowOf(leaving.wv).getJavascriptInterface("TWeb");
		tweb.share("title", "text", "content://pics/1.jpg");
		// The TWeb bridge shares as text/plain even with a picture URI, yet still attaches that
		// URI.
		Intent it = shared(shadowOf(leaving).getNextStartedActivity(), "text/plain");
		assertEquals(Uri.parse("content://pics/1.jpg"), it.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
