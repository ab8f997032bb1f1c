package com.dk.ewm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main activity hosting the web app
 */
public class DKEWM extends Activity {
    // log tag
    private static final String TAG = DKEWM.class
	    .getSimpleName();
    // WebView State
    private static final String WEBVIEW_STATE_PRESENT = "DKEWMwv_state_present";
    // update Auto or Not
    static boolean autoupdate = false;
    // check Update once on monday
    static boolean hasautorun = false;
    // WEB Control
    WebView wv;
    // Loading View
    ProgressBar pb;
    // Menu Handler
    Handler handler;
    // File Open Callback
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;

    boolean hasstart = false;

    /** Called when the activity is first created. */
    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle icicle) {
	super.onCreate(icicle);
	setContentView(R.layout.main);
	hasautorun = false;
	// Init View
	init();
	// Load Start URL
	loadurl(wv, "file:///android_asset/index.html");
	// Get Current Day
	Calendar c = Calendar.getInstance();
	c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	// Check Update Only On Monday
	if ((c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) && (!hasautorun)) {
	    autoupdate = true;
	    hasautorun = true;
	    // Check Update
	    checkUpdate();
	}
	// Create Menu Handler
	handler = new Handler() {
	    public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
		    switch (msg.what) {
		    }
		}
		super.handleMessage(msg);
	    }
	};
    }

    public void onDestroy() {
	super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.options_menu, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	switch (item.getItemId()) {
	case R.id.about:
	    Toast.makeText(
		    this,
		    getString(R.string.about) + " Version:"
			    + getString(R.string.app_versionName), Toast.LENGTH_LONG)
		    .show();
	    break;
	case R.id.update:
	    autoupdate = false;
	    checkUpdate();
	    break;
	case R.id.exit:
	    ConfirmExit();
	    break;
	}
	return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	return true;
    }

    @Override
    protected void onActivityResult(final int requestCode,
	    final int resultCode, final Intent intent) {

	// Process Open File Callback Result
	if (requestCode == FILECHOOSER_RESULTCODE) {

	    if (null == mUploadMessage) {
		return;
	    }

	    Uri result = intent == null || resultCode != RESULT_OK ? null
		    : intent.getData();
	    mUploadMessage.onReceiveValue(result);
	    mUploadMessage = null;

	}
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

	// Check Pic Url is or Not Set
	if (picurl == null || picurl.equals("")) {
	    // String Share Type
	    it.setType("text/plain");
	} else {
	    // Picture Share Type
	    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    it.putExtra(Intent.EXTRA_STREAM, Uri.parse(picurl));
	    it.setType("image/jpeg");
	}
	// Set Subject
	it.putExtra(Intent.EXTRA_SUBJECT, title);
	// Set Content
	it.putExtra(Intent.EXTRA_TEXT, content);
	// New Windows
	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// Open Activity Chooser
	startActivity(Intent.createChooser(it, getTitle()));
    }

    /**
     * WEB Initialization
     */
    public void init() {
	// Get PB View
	pb = (ProgressBar) findViewById(R.id.pb);
	// Get WEB View
	wv = (WebView) findViewById(R.id.wv);
	// Get WEB Settings
	WebSettings webSettings = wv.getSettings();
	// Save password is false
	webSettings.setSavePassword(false);
	// Save FormData is false
	webSettings.setSaveFormData(false);
	// Enable JavaScript Runs
	webSettings.setJavaScriptEnabled(true);
	// Open JavaScript Runs in Windows
	webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	// Enable HTML5 Web Store
	webSettings.setDomStorageEnabled(true);
	// Set Cache Size
	webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
	// Get Cache Directory
	String appCachePath = getApplicationContext()
		.getDir("cache", Context.MODE_PRIVATE).getPath();
	// Set Cache Path
	webSettings.setAppCachePath(appCachePath);
	// Allow File Access Is True
	webSettings.setAllowFileAccess(true);
	// Enable APP Cache
	webSettings.setAppCacheEnabled(true);
	// Set Cache Mode
	webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	// Scroll bars overlay the content
	wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	// Start Internal browser
	wv.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(final WebView view,
		    final String url) {
		// Links without a host (mailto:, tel:, ...) open externally
		String host = Uri.parse(url).getHost();
		if (!url.startsWith("file")
			&& (host == null || !(host.equals("shop.example")
				|| host.endsWith(".shop.example")))) {
		    Intent intent = new Intent(Intent.ACTION_VIEW,
			    Uri.parse(url));
		    try {
			startActivity(intent);
		    } catch (ActivityNotFoundException e) {
		    }
		    return true;
		} else {
		    pb.setVisibility(View.VISIBLE);
		    return false;
		}
	    }
	});

	wv.setWebChromeClient(new WebChromeClient() {
	    public void onProgressChanged(WebView view, int progress) {
		try {
		    if (progress == 100) {
			pb.setVisibility(View.GONE);
		    }
		    pb.setProgress(progress);
		} catch (Exception e) {

		}
		super.onProgressChanged(view, progress);
	    }

	    public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		ConfirmExit();
	    }

	    public void onReachedMaxAppCacheSize(long requiredStorage,
		    long quota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(requiredStorage * 2);
	    }

	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		DKEWM.this.startActivityForResult(Intent.createChooser(i,
			"File Chooser"), FILECHOOSER_RESULTCODE);
	    }

	    public void openFileChooser(ValueCallback uploadMsg,
		    String acceptType) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		DKEWM.this.startActivityForResult(
			Intent.createChooser(i, "File Browser"),
			FILECHOOSER_RESULTCODE);
	    }

	    public void openFileChooser(ValueCallback<Uri> uploadMsg,
		    String acceptType, String capture) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		DKEWM.this.startActivityForResult(Intent.createChooser(i,
			"File Chooser"), DKEWM.FILECHOOSER_RESULTCODE);
	    }
	});

	wv.addJavascriptInterface(new JSInterface(this, "DKEWM"), "DKEWM");
    }

    /**
     * Catch Key Press Event
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean returnValue = true;
	if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
	    wv.goBack();
	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
	    ConfirmExit();
	} else {
	    returnValue = super.onKeyDown(keyCode, event);
	}
	return returnValue;
    }

    /**
     * Exit Dialog
     */
    public void ConfirmExit() {
	AlertDialog.Builder ad = new AlertDialog.Builder(this);
	ad.setTitle("退出");
	ad.setMessage("是否退出?");
	ad.setCancelable(false);
	ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int i) {
		DKEWM.this.finish();
	    }
	});
	ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int i) {

	    }
	});
	ad.show();
    }

    /**
     * Continue Dialog
     */
    public int ConfirmContinue(String message) {
	return new MessageBox(this, message, true).showDialog();
    }

    /**
     * Open URL
     */
    public void loadurl(WebView view, final String url) {
	pb.setVisibility(View.VISIBLE);
	view.loadUrl(url);
    }

    /**
     * Back History(back Form JS)
     */
    public boolean back() {
	if (wv.canGoBack()) {
	    wv.goBack();
	} else {
	    // back = false, exit app
	    ConfirmExit();
	}
	return true;
    }

    /**
     * Check Can Back (for JS)
     */
    public boolean canback() {
	return wv.canGoBack();
    }

    /**
     * Get Current Version
     */
    public String getVersion() {
	return Config.getVerName(this);
    }

    /**
     * Check Update (Thread)
     */
    private void checkUpdate() {
	int netstat = checkNetWorkStatus();
	if (netstat < 0) {
	    // Network unavailable
	    Toast.makeText(this, getString(R.string.msg_network_unavaliable),
		    Toast.LENGTH_LONG).show();
	} else {
	    new Thread() {
		@Override
		public void run() {
		    try {
			// Get Version Info
			String verjson = NetworkTool
				.get("http://update.shop.example/client/update/android/ver.txt");
			// Parse Array
			JSONArray array = new JSONArray(verjson);
			// JSON Object Length
			if (array.length() > 0) {
			    // Get first Object
			    JSONObject obj = array.getJSONObject(0);
			    try {
				// Get current and Internet version info
				int vercode = Config.getVerCode(DKEWM.this);
				// Show update screen when a newer version exists,
				// or always on a manual check
				int newVerCode = Integer.parseInt(obj
					.getString("verCode"));
				String newVerName = obj.getString("verName");
				if ((newVerCode > vercode) || (!autoupdate)) {
				    // Open Update Dialog
				    Intent intent = new Intent();
				    intent.putExtra("auto", autoupdate);
				    intent.putExtra("newVerName", newVerName);
				    intent.putExtra("newVerCode", newVerCode);
				    intent.putExtra("verCode", vercode);
				    intent.setClass(DKEWM.this, Update.class);
				    startActivity(intent);
				}
			    } catch (Exception e) {
			    }
			}
		    } catch (Exception e) {
			Log.e(TAG, e.toString());
		    }
		}
	    }.start();
	}
    }

    /**
     * Check Network Status
     */
    public int checkNetWorkStatus() {
	int stat = -1;
	ConnectivityManager cManager;
	NetworkInfo info;
	cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	info = cManager.getActiveNetworkInfo();
	if (info != null && info.isAvailable()
		&& (info.getState() == NetworkInfo.State.CONNECTED)) {
	    stat = info.getType();
	}

	return stat;
    }

}
