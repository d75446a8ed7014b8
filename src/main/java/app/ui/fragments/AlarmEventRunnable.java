package app.ui.fragments;

import android.os.Handler;
import android.os.Looper;

import protocol.request.ReadAlarmHistoryRequest;
import protocol.response.DeviceMessage;
import protocol.response.ReadAlarmHistoryResponse;
import com.obronex.casecontroller.utils.App;

import java.util.Iterator;
import java.util.Objects;

/**
 * Handles one history response: prunes stale stored ids, stores the event, then asks for the next
 * older id. History is walked downward until id 0.
 */
public final class AlarmEventRunnable implements Runnable {
    public final AlarmsFragment fragment;
    public final DeviceMessage event;

    @Override
    public final void run() {
        AlarmsFragment alarmsFragment = this.fragment;
        DeviceMessage message = this.event;
        Objects.requireNonNull(alarmsFragment);
        if (message instanceof ReadAlarmHistoryResponse) {
            ReadAlarmHistoryResponse response = (ReadAlarmHistoryResponse) message;
            long eventId = response.alarmId;
            // Both the lock and the pruning use the map chosen by the current filter.
            synchronized (alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms) {
                Iterator<Long> keys = (alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).keySet().iterator();
                while (keys.hasNext()) {
                    Long eventIdObjectFromSource = keys.next();
                    String debugMsg = "eventId=" + eventIdObjectFromSource + " lastRequestedEventId=" + alarmsFragment.lastRequestedEventId + " responseEventId=" + eventId;
                    // After a latest request, stored ids above the returned one are removed. For
                    // example, with 10, 11 and 12 stored and 11 returned, 12 is removed.
                    if (alarmsFragment.lastRequestedEventId == 0xFFFFFFFFL) {
                        if (eventIdObjectFromSource > eventId) {
                            new StringBuilder().append("Deleting eventId=").append(eventIdObjectFromSource).append(" keySetSize=").append((alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).keySet().size()).toString();
                            keys.remove();
                            new StringBuilder().append("Deleted eventId=").append(eventIdObjectFromSource).append(" keySetSize=").append((alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).keySet().size()).toString();
                        }
                    } else if (eventIdObjectFromSource >= eventId && eventIdObjectFromSource <= alarmsFragment.lastRequestedEventId) {
                        new StringBuilder().append("Deleting eventId=").append(eventIdObjectFromSource).append(" keySetSize=").append((alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).keySet().size()).toString();
                        keys.remove();
                        new StringBuilder().append("Deleted eventId=").append(eventIdObjectFromSource).append(" keySetSize=").append((alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).keySet().size()).toString();
                    }
                }
                // Id 0 ends the chain. Pending is cleared and a fresh latest request runs on the
                // main thread after 2000 ms.
                if (eventId == 0) {
                    alarmsFragment.requestPending = false;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        alarmsFragment.requestAlarms();
                    }, 2000);
                } else {
                    (response.isActive() ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).put(eventId, response);
                }
            }
            alarmsFragment.spinner.post(new ShowListRunnable(alarmsFragment));
            alarmsFragment.refreshList();
            // lastRequestedEventId is set before enqueueing, so that pruning of the reply uses it.
            // For example, after 42 the next request asks for 41.
            if (App.getCurrentConnection() != null && eventId != 0) {
                AlarmsFragment alarmsFragment2 = fragment;
                long eventId2 = eventId - 1;
                alarmsFragment2.lastRequestedEventId = eventId2;
                App.getCurrentConnection().enqueueRequests(new ReadAlarmHistoryRequest(eventId2, fragment.showActive ? 2 : 5));
            }
        }
    }

    public AlarmEventRunnable(AlarmsFragment alarmsFragment, DeviceMessage deviceMessage) {


        this.fragment = alarmsFragment;
        this.event = deviceMessage;
    }
}
