/*
 * Writes incoming Bluetooth data to the test screen's log as hex text, colored green.
 */
package app.ui.listeners;

import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.TestBLEActivity;

public final class ReceivedLogRunnable implements Runnable {

    public final TestBLEActivity activity;
    public final byte[] data;

    public ReceivedLogRunnable(TestBLEActivity activity, byte[] data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        // The "Received:" prefix and the green color set incoming data apart from sent lines in
        // the same log.
        activity.appendLog("Received: " + AppHelper.toHex(data), R.color.green);
    }
}
