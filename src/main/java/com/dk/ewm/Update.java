/*
 * Activity that compares the version codes passed in its intent and offers an update. If
 * newVerCode exceeds verCode it asks first. On consent, downFile shows a spinner and fetches the
 * APK from the fixed server folder into app-private storage on a background thread. Back on the UI
 * thread, install hands the file to the package installer and finishes. Declining, confirming the
 * latest version and a failed download all finish the activity.
 */
package com.dk.ewm;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * Update Screen
 */
public class Update extends Activity {
	// log tag
	private static final String TAG = Update.class.getSimpleName();
	// Update Server Folder (beside ver.txt)
	static final String UPDATE_SERVER = "http://update.shop.example/client/update/android/";
	// APK File Name
	static final String UPDATE_APKNAME = "DKEWM.apk";
	// Download Dialog
	ProgressDialog pd;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		Intent intent = getIntent();
		// Missing extras default to 0, so with neither supplied the codes are equal and the
		// latest-version message shows; newVerCode 2 against verCode 1 offers the update.
		int newVerCode = intent.getIntExtra("newVerCode", 0);
		int verCode = intent.getIntExtra("verCode", 0);
		String current = getString(R.string.msg_current_version)
				+ Config.getVerName(this);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.msg_app_update);
		// Non-cancelable, so the dialog closes only through one of its buttons.
		ad.setCancelable(false);
		if (newVerCode > verCode) {
			// Newer Version: Ask
			ad.setMessage(current + "\n"
					+ getString(R.string.msg_find_new_version)
					+ intent.getStringExtra("newVerName") + "\n"
					+ getString(R.string.msg_update_now));
			ad.setPositiveButton(R.string.button_update,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							downFile(UPDATE_SERVER + UPDATE_APKNAME);
						}
					});
			ad.setNegativeButton(R.string.button_not_update, close());
		} else {
			// Latest Version
			ad.setMessage(current + "\n"
					+ getString(R.string.msg_is_latest_version));
			ad.setPositiveButton(R.string.button_ok, close());
		}
		ad.show();
	}

	/**
	 * Close Button
	 */
	private DialogInterface.OnClickListener close() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				Update.this.finish();
			}
		};
	}

	/**
	 * Download APK (Thread), Then Install
	 */
	void downFile(final String url) {
		pd = new ProgressDialog(this);
		pd.setTitle(getString(R.string.msg_downloading));
		pd.setMessage(getString(R.string.msg_waitting));
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The file is written under the same name that install reads back with
					// getFileStreamPath, and download closes the file stream when it is done.
					NetworkTool.download(url, openFileOutput(UPDATE_APKNAME,
							Context.MODE_WORLD_READABLE));
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							install();
						}
					});
				} catch (final Exception e) {
					// valueOf turns a null exception message into the text null.
					Log.e(TAG, String.valueOf(e.getMessage()));
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(Update.this, e.toString(), Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Hand The APK To The Package Installer
	 */
	void install() {
		File apk = getFileStreamPath(UPDATE_APKNAME);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Finishing right after starting the installer leaves nothing of this screen on the back
		// stack.
		finish();
	}
}
