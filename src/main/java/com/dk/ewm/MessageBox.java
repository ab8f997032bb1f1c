/*
 * Shows a confirm dialog for a worker thread and blocks that thread until a button is pressed.
 * showDialog posts the dialog's construction to the UI thread. The click handler writes result and
 * then counts down the latch the caller waits on, so the caller reads result after the press.
 */
package com.dk.ewm;

import java.util.concurrent.CountDownLatch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Modal Message Box (called off the UI thread)
 */
public class MessageBox {

	private Activity mActivity;
	private String message;
	private boolean cancel;
	// Pressed Button: 1 OK, 0 Cancel
	private int result = 0;

	public MessageBox(Activity activity, String message, boolean cancel) {
		mActivity = activity;
		this.message = message;
		this.cancel = cancel;
	}

	/**
	 * Show On The UI Thread, Wait For A Button
	 */
	public int showDialog() {
		final CountDownLatch pressed = new CountDownLatch(1);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				final Dialog dlg = new Dialog(mActivity);
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.setContentView(R.layout.messagebox);
				// Back presses and outside touches cannot close it, so only a button releases the
				// latch.
				dlg.setCancelable(false);
				((TextView) dlg.findViewById(R.id.textViewInfo))
						.setText(message);
				View.OnClickListener click = new View.OnClickListener() {
					public void onClick(View v) {
						result = (v.getId() == R.id.btnOK) ? 1 : 0;
						dlg.dismiss();
						pressed.countDown();
					}
				};
				dlg.findViewById(R.id.btnOK).setOnClickListener(click);
				View btnCancel = dlg.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(click);
				btnCancel.setVisibility(cancel ? View.VISIBLE : View.GONE);
				dlg.show();
			}
		});
		try {
			pressed.await();
		} catch (InterruptedException e) {
			// On interrupt the flag is restored and result is returned without waiting further;
			// that is 0 unless a press already landed.
			Thread.currentThread().interrupt();
		}
		return result;
	}
}
