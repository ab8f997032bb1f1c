/*
 * Lets JavaScript in a WebView call into the hosting activity. Each annotated method casts the
 * stored context to DKEWM or TWebDlg and forwards the call, while get and post run NetworkTool
 * requests and return their text. The cls string picks the activity type for share and openDlg;
 * the other forwarding methods cast to DKEWM.
 */
package com.dk.ewm;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * JavaScript For Java
 */
public class JSInterface {

	/**
	 * "DKEWM" sends share and openDlg to DKEWM; any other value sends them to TWebDlg.
	 */
	private String cls;
	private Context mContext;

	public JSInterface(Context c, String cls) {
		mContext = c;
		this.cls = cls;
	}

	/*
	 * Callback
	 */
	@JavascriptInterface
	public void callBack() {
		((DKEWM) mContext).back();
	}

	/*
	 * Can Back
	 */
	@JavascriptInterface
	public boolean canBack() {
		return ((DKEWM) mContext).canback();
	}

	/**
	 * Exit Application
	 */
	@JavascriptInterface
	public boolean exit() {
		((DKEWM) mContext).ConfirmExit();
		// Always returns false, because the activity only finishes later if the user confirms the
		// exit dialog.
		return false;
	}

	/*
	 * Network Status
	 */
	@JavascriptInterface
	public int getNetStatus() {
		// -1 when no network is connected, otherwise the ConnectivityManager type of the active
		// network.
		return ((DKEWM) mContext).checkNetWorkStatus();
	}

	/*
	 * Get Current Version Name
	 */
	@JavascriptInterface
	public String getVersion() {
		return ((DKEWM) mContext).getVersion();
	}

	/**
	 * Share URL
	 */
	@JavascriptInterface
	public void share(String title, String content, String picurl) {
		if (cls.equals("DKEWM")) {
			DKEWMShare(title, content, picurl);
		} else {
			TWebDlgShare(title, content, picurl);
		}
	}

	/*
	 * SEND GET REQUEST
	 */
	@JavascriptInterface
	public String get(String url) {
		// If the request throws, the exception's toString text is returned in place of the body,
		// so the caller gets a string either way.
		String res = "";
		try {
			res = NetworkTool.get(url);
		} catch (Exception e) {
			res = e.toString();
		}
		return res;
	}

	/*
	 * SEND POST REQUEST
	 */
	@JavascriptInterface
	public String post(String url, String params) {
		String res = "";
		try {
			res = NetworkTool.post(url, params);
		} catch (Exception e) {
			res = e.toString();
		}
		return res;
	}

	/**
	 * Open Dialog Window
	 */
	@JavascriptInterface
	public void openDlg(String url, boolean back) {
		if (cls.equals("DKEWM")) {
			((DKEWM) mContext).openDlg(url, back);
		} else {
			((TWebDlg) mContext).openDlg(url, back);
		}
	}

	/**
	 * DKEWM Share Call
	 */
	private void DKEWMShare(String title, String content, String picurl) {
		((DKEWM) mContext).shareTo(title, content, picurl);
	}

	/**
	 * TWeb Dialog Share Call
	 */
	private void TWebDlgShare(String title, String content, String picurl) {
		((TWebDlg) mContext).shareTo(title, content, picurl);
	}

}
