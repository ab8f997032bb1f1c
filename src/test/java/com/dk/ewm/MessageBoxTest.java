/*
 * Tests that ConfirmContinue, called from a worker thread, shows the message box with the given
 * text and returns 0 for Cancel and 1 for OK.
 */
package com.dk.ewm;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	private final DKEWM a = Robolectric.buildActivity(DKEWM.class).setup().get();

	/** Asks from a worker thread, as a page's call does, and presses the button on the UI thread. */
	private int ask(int button) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		// The call runs on another thread because showDialog blocks its caller until a button
		// press, and only the test thread performs that press.
		FutureTask<Integer> call = new FutureTask<>(() -> a.ConfirmContinue("继续吗?"));
		new Thread(call).start();
		// Waits for a new dialog that is showing, not the one a previous ask left behind.
		Loopback.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("继续吗?", ((TextView) d.findViewById(R.id.textViewInfo)).getText().toString());
		d.findViewById(button).performClick();
		return call.get();
	}

	@Test
	public void confirmContinueReturnsThePressedButton() throws Exception {
		assertEquals(0, ask(R.id.btnCancel));
		assertEquals(1, ask(R.id.btnOK));
	}
}
