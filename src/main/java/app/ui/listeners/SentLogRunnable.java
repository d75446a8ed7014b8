/*
 * Writes outgoing Bluetooth data to the test screen's log as hex text, colored blue.
 */
package app.ui.listeners;

import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.TestBLEActivity;

public final class SentLogRunnable implements Runnable {

    public final TestBLEActivity activity;
    public final byte[] data;

    public SentLogRunnable(TestBLEActivity activity, byte[] data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        // The "Sent:" prefix and blue color set outgoing data apart from green received lines in
        // the same log.
        activity.appendLog("Sent: " + AppHelper.toHex(data), R.color.dark_sky_blue);
    }
}
