/*
 * Opens the alarm detail screen for one row of the alarm list. The listener holds the adapter,
 * whose fragment hosts the list, and the row's entry. On click it looks up the alarm's description
 * in the current connection's definition file by the entry's key. It then puts the alarm and that
 * description into the intent, starts the activity from the fragment and sets a slide-from-right
 * transition.
 */
package app.eventlog;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.AlarmDetailsActivity;
import com.obronex.casecontroller.communication.cdf.AlarmDescription;
import com.obronex.casecontroller.utils.App;

import java.util.Objects;

import protocol.response.ReadAlarmHistoryResponse;

// Clicking an item navigates to the alarm detail screen
public final class AlarmDetailsClickListener implements View.OnClickListener {
    public final AlarmListAdapter adapter;
    public final AlarmListAdapter.AlarmItem entry;

    @Override
    public final void onClick(View v) {
        Fragment fragment = adapter.fragment;
        ReadAlarmHistoryResponse alarm = entry.alarm;
        long alarmId = entry.key;
        // Stops with a NullPointerException when the adapter has no fragment, before any lookup or
        // navigation happens.
        Objects.requireNonNull(fragment);
        // The entry's key is the alarm id used to find its description.
        AlarmDescription alarmDescription = App.getCurrentConnection().getSettings().definitionFile.getAlarmDescription(alarmId);
        FragmentActivity fragmentActivity = fragment.getActivity();
        Intent intent = new Intent(fragmentActivity, AlarmDetailsActivity.class);
        intent.putExtra("ALARM", alarm);
        intent.putExtra("ALARM_DESCRIPTION", alarmDescription);
        fragment.startActivity(intent);
        FragmentActivity activity = fragment.getActivity();
        // Android applies overridePendingTransition to the activity start that just happened, so
        // this call has to follow startActivity.
        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
    }

    public AlarmDetailsClickListener(AlarmListAdapter adapter, AlarmListAdapter.AlarmItem entry) {
        this.adapter = adapter;
        this.entry = entry;
    }
}
