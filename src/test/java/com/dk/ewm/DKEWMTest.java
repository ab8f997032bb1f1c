/*
 * Robolectric tests of the main DKEWM screen: its start page and bridge, which links stay in the
 * WebView, the back key and menu, and the file chooser round trip. The static helpers pressBack,
 * twoPages, exitDialog and click are shared with the other test classes, which depend on the exact
 * prompt text and on click draining the main looper.
 */
package com.dk.ewm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DKEWMTest {
	private final DKEWM a = Robolectric.buildActivity(DKEWM.class).setup().get();
	private final WebView wv = a.findViewById(R.id.wv);

	static void pressBack(Activity act) {
		// Sends both the down and the up event, so the key is seen whichever event the activity
		// acts on.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Gives the WebView a page to go back to. */
	static void twoPages(WebView view) {
		shadowOf(view).pushEntryToHistory("file:///android_asset/index.html");
		shadowOf(view).pushEntryToHistory("file:///android_asset/index2.html");
	}

	static AlertDialog exitDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Matches the prompt text exactly, so if that text changes, every caller of this helper
		// fails.
		assertEquals("是否退出?", shadowOf(d).getMessage());
		return d;
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the main looper runs the work the click posted before the caller checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsMainPageWithBridge() {
		assertEquals(R.id.tab1, shadowOf(a).getContentView().getId());
		assertEquals("file:///android_asset/index.html", shadowOf(wv).getLastLoadedUrl());
		assertTrue(shadowOf(wv).getJavascriptInterface("DKEWM") instanceof JSInterface);
	}

	@Test
	public void shopLinksStayInsideOthersOpenOutside() {
		View pb = a.findViewById(R.id.pb);
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		chrome.onProgressChanged(wv, 100);
		assertEquals(View.GONE, pb.getVisibility());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Other hosts, and non-http schemes such as mailto and tel, go to a VIEW intent carrying
		// the same URI.
		for (String url : new String[] { "http://notshop.example/", "mailto:a@shop.example", "tel:123" }) {
			assertTrue(client.shouldOverrideUrlLoading(wv, url));
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			assertEquals(Uri.parse(url), it.getData());
		}
		// no load follows, so no progress shows; a scheme that nothing handles does nothing
		shadowOf(a.getApplication()).checkActivities(true);
		// checkActivities(true) makes startActivity throw when nothing resolves the intent, yet
		// the call must still return true.
		assertTrue(client.shouldOverrideUrlLoading(wv, "nohandler:1"));
		assertEquals(View.GONE, pb.getVisibility());
		// The shop host, its subdomains over https and local asset pages load in place, and only
		// these loads make the progress bar visible.
		assertFalse(client.shouldOverrideUrlLoading(wv, "http://shop.example/"));
		assertFalse(client.shouldOverrideUrlLoading(wv, "https://m.shop.example/a"));
		assertFalse(client.shouldOverrideUrlLoading(wv, "file:///android_asset/index2.html"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, pb.getVisibility());
		chrome.onProgressChanged(wv, 100);
		assertEquals(View.GONE, pb.getVisibility());
	}

	@Test
	public void backKeyWalksHistoryThenAsksToExit() {
		twoPages(wv);
		pressBack(a);
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		pressBack(a);
		// The negative button keeps the activity running, and the positive one finishes it.
		click(exitDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		pressBack(a);
		click(exitDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuShowsVersionAndAsksToExit() {
		shadowOf(a).clickMenuItem(R.id.about);
		// The about toast ends with the version name, which is 1.0 in the test build.
		assertEquals("关于 Version:1.0", ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(R.id.exit);
		exitDialog();
	}

	@Test
	public void pickedFileReachesThePageCallbackAndCancelGivesNull() {
		// Starts as EMPTY, not null, so the final assertNull proves that cancelling delivered
		// null.
		Uri[] got = { Uri.EMPTY };
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		chrome.openFileChooser(v -> got[0] = v, "", "");
		// The chooser wraps a GET_CONTENT intent and is started for a result, which receiveResult
		// then answers.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri picked = Uri.parse("content://media/1");
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, got[0]);
		chrome.openFileChooser(v -> got[0] = v, "", "");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
	}
}
