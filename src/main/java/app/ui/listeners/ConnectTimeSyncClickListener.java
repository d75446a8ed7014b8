/*
 * Handles the confirming tap of a time-sync dialog. It closes the dialog and works out the phone's
 * current time and daylight offset, plus the same pair at the zone's next transition. It then
 * queues a TimeSynchronizationRequest with these values, followed by a read of the device's
 * current-time and daylight-saving parameters. ConnectCompletionListener is added to the
 * connection before the requests are enqueued.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.obronex.casecontroller.activities.ConnectActivity;

import app.casecontroller.Connection;
import app.casecontroller.ParameterId;
import protocol.request.ReadParameterValuesRequest;
import protocol.request.TimeSynchronizationRequest;
import app.util.AppHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public final class ConnectTimeSyncClickListener implements View.OnClickListener {
    public final ConnectActivity activity;
    public final Dialog dialog;
    public final Connection connection;

    public ConnectTimeSyncClickListener(ConnectActivity activity, Dialog dialog, Connection connection) {
        this.activity = activity;
        this.dialog = dialog;
        this.connection = connection;
    }

    @Override
    public void onClick(View v) {
        ConnectActivity activity = this.activity;
        Dialog dialog = this.dialog;
        Connection connection = this.connection;
        dialog.dismiss();

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        int offsetMS = cal.get(Calendar.DST_OFFSET);
        int offsetMinutes = offsetMS / 1000 / 60;
        // The daylight shift is sent in 15-minute steps: 3,600,000 ms gives 60 minutes and 4
        // sections, and outside daylight time it is 0.
        int offsetSections = offsetMinutes / 15;
        int dstMS = 0;
        if (tz.inDaylightTime(now)) {
            dstMS = cal.getTimeZone().getDSTSavings();
        }
        // In daylight time the DST savings, such as one hour, are subtracted from the epoch
        // milliseconds before the conversion to seconds.
        long timeS = (cal.getTimeInMillis() - dstMS) / 1000;
        timeS = AppHelper.encodeSeconds(AppHelper.localSeconds(timeS));

        // Move the calendar to the next time zone transition:
        cal.setTimeInMillis(DateTimeZone.forTimeZone(cal.getTimeZone()).nextTransition(cal.getTimeInMillis()));
        // Joda returns the given instant when the zone has no transitions, and in that case the
        // next values equal the current ones.
        long nextInDaylight = cal.getTimeInMillis();
        int nextDstMS = 0;
        if (tz.inDaylightTime(new Date(nextInDaylight))) {
            nextDstMS = cal.getTimeZone().getDSTSavings();
        }
        long nextTimeS = (nextInDaylight - nextDstMS) / 1000;
        nextTimeS = AppHelper.encodeSeconds(AppHelper.localSeconds(nextTimeS));
        // DST_OFFSET is read after setTimeInMillis, so it reflects the offset at the transition
        // instant, not at the current time.
        int nextOffsetMinutes = cal.get(Calendar.DST_OFFSET) / 1000 / 60;
        int nextOffsetSections = nextOffsetMinutes / 15;

        connection.addListener(new ConnectCompletionListener(activity, dialog));
        connection.enqueueRequests(new TimeSynchronizationRequest(timeS, offsetSections, nextTimeS, nextOffsetSections),
                new ReadParameterValuesRequest(new long[]{ParameterId.CURRENT_TIME.registerCode, ParameterId.DAYLIGHT_SAVING.registerCode}));
    }
}
