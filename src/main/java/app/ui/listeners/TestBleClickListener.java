/*
 * Starts the BLE test screen from the main activity for a result and slides it in from the right.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.activities.TestBLEActivity;

public final class TestBleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TestBleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = this.activity;
        Intent intent = new Intent(activity, TestBLEActivity.class);
        // Request code 1 is the code MainActivity.onActivityResult receives when this screen
        // returns.
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
    }
}
