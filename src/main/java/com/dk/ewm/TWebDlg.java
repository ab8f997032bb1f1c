/*
 * Shows one web page in a separate activity that is started with "url" and "back" extras. onCreate
 * reads the extras, calls init to set up the WebView, the spinner dialog and the JavaScript bridge
 * named "TWeb", and then loads the URL, taking relative paths from the app assets. Page progress
 * shows or hides the spinner. Links outside the shop's hosts open in an external viewer, and the
 * back key walks page history unless "back" was set.
 */
package com.dk.ewm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Secondary web page window
 */
public class TWebDlg extends Activity {
	// WEB Control
	WebView wv;
	// ProgressBar
	ProgressDialog pd;
	// Menu Handler
	Handler handler;
	// Back Dialog
	static boolean backTWeb = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set Content
		setContentView(R.layout.twebdlg);
		// Get URL
		Intent intent = getIntent();
		// backTWeb is static, so the flag from the most recently created window applies to every
		// open TWebDlg.
		backTWeb = intent.getBooleanExtra("back", false);
		String url = intent.getStringExtra("url");
		// A missing or empty url falls back to index2.html, which then gets the asset prefix
		// below.
		if (url == null || url.equals("")) {
			url = "index2.html";
		}
		// Init View
		init();
		// Load Start URL
		if ((url.indexOf("file:///") != -1) || (url.indexOf("http://") != -1)
				|| (url.indexOf("https://") != -1)) {
		} else {
			url = "file:///android_asset/" + url;
		}
		loadurl(wv, url);
		// Create Menu Handler
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	public void onDestroy() {
		// pd is always set here, because onCreate calls init before anything else can run.
		pd.dismiss();
		super.onDestroy();
	}

	/**
	 * WEB Initialization
	 */
	public void init() {

		wv = (WebView) findViewById(R.id.dlgwv);

		WebSettings webSettings = wv.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links off the shop's hosts open externally, away from the bridge
				String host = Uri.parse(url).getHost();
				if (!url.startsWith("file") && (host == null || !(host.equals("shop.example")
						|| host.endsWith(".shop.example")))) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
				// Returning true after loadurl means the link is loaded explicitly through the
				// UI-thread path instead of by the WebView's default handling.
				loadurl(view, url);
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				try {
					// Any progress below 100 shows the spinner again, and exceptions from the
					// dialog are ignored.
					if (progress == 100) {
						pd.hide();
					} else {
						pd.show();
					}
				} catch (Exception e) {

				}
				super.onProgressChanged(view, progress);
			}

			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				// A page calling window.close() ends this activity.
				TWebDlg.this.finish();
			}
		});

		// Registered with cls "TWebDlg", so share and openDlg from the page come back to this
		// activity.
		wv.addJavascriptInterface(new JSInterface(this, "TWebDlg"), "TWeb");

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
	}

	/**
	 * Catch Key Press Event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// When the back extra is true, history is skipped and the default handling closes the
		// window.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!backTWeb)
				&& wv.canGoBack()) {
			wv.goBack();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Open URL (UI Thread)
	 */
	public void loadurl(final WebView view, final String url) {
		// runOnUiThread lets bridge calls from a non-UI thread load pages; on the UI thread it
		// runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	/**
	 * Open a dialog
	 */
	public void openDlg(String url, boolean back) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("back", back);
		intent.setClass(this, TWebDlg.class);
		startActivity(intent);
	}

	/**
	 * Open share options
	 */
	public void shareTo(String title, String content, String picurl) {
		// Share Options
		Intent it = new Intent(Intent.ACTION_SEND);
		// String Share Type
		it.setType("text/plain");
		// Set Subject
		it.putExtra(Intent.EXTRA_SUBJECT, title);
		// Set Content
		it.putExtra(Intent.EXTRA_TEXT, content);
		// New Windows
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Attach picture
		it.putExtra(Intent.EXTRA_STREAM, Uri.parse(picurl));
		// Open Activity Chooser
		startActivity(Intent.createChooser(it, getTitle()));
	}
}
