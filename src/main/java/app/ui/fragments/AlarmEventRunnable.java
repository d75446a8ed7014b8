/*
 * Handles one alarm-history reply on a background thread and drives paging through the device's
 * alarm history. It drops entries in the currently shown map that the reply supersedes, and stores
 * the reply in activeAlarms or clearedAlarms according to its own isActive. It then posts the
 * spinner and list updates and asks the connection for the next-lower id. A reply with id 0 ends
 * the walk: requestPending is cleared and requestAlarms is scheduled on the main looper two
 * seconds later.
 */
package app.ui.fragments;

import android.os.Handler;
import android.os.Looper;

import protocol.request.ReadAlarmHistoryRequest;
import protocol.response.DeviceMessage;
import protocol.response.ReadAlarmHistoryResponse;
import com.obronex.casecontroller.utils.App;

import java.util.Iterator;
import java.util.Objects;

public final class AlarmEventRunnable implements Runnable {
    public final AlarmsFragment alarmsFragment;
    public final DeviceMessage event;

    @Override
    public final void run() {
        Objects.requireNonNull(alarmsFragment);
        if (event instanceof ReadAlarmHistoryResponse) {
            ReadAlarmHistoryResponse response = (ReadAlarmHistoryResponse) event;
            long eventId = response.alarmId;
            // The map object is used as the lock because refreshList and reset lock on the same
            // map from other threads.
            synchronized (alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms) {
                Iterator<Long> keys = (alarmsFragment.showActive ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).keySet().iterator();
                while (keys.hasNext()) {
                    Long storedId = keys.next();
                    // 0xFFFFFFFF marks the first page, so every stored id above the returned one
                    // is dropped; otherwise ids from the returned one up to the requested one are
                    // dropped, e.g. requested 10 and got 7 removes 7, 8, 9 and 10 before 7 is
                    // stored again.
                    if (alarmsFragment.lastRequestedEventId == 0xFFFFFFFFL) {
                        if (storedId > eventId) {
                            keys.remove();
                        }
                    } else if (storedId >= eventId && storedId <= alarmsFragment.lastRequestedEventId) {
                        keys.remove();
                    }
                }
                // Id 0 is not stored; it only ends the walk.
                if (eventId == 0) {
                    alarmsFragment.requestPending = false;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        alarmsFragment.requestAlarms();
                    }, 2000);
                } else {
                    (response.isActive() ? alarmsFragment.activeAlarms : alarmsFragment.clearedAlarms).put(eventId, response);
                }
            }
            // The spinner and list visibility change is posted because this runs off the UI
            // thread.
            alarmsFragment.spinner.post(new ShowListRunnable(alarmsFragment));
            alarmsFragment.refreshList();
            if (App.getCurrentConnection() != null && eventId != 0) {
                // Pages down one id at a time, e.g. after reply 7 it asks for 6 with flag 2 under
                // the active filter or 5 under cleared, and records 6 for the pruning above.
                long nextEventId = eventId - 1;
                alarmsFragment.lastRequestedEventId = nextEventId;
                App.getCurrentConnection().enqueueRequests(new ReadAlarmHistoryRequest(nextEventId, alarmsFragment.showActive ? 2 : 5));
            }
        }
    }

    public AlarmEventRunnable(AlarmsFragment alarmsFragment, DeviceMessage deviceMessage) {


        this.alarmsFragment = alarmsFragment;
        this.event = deviceMessage;
    }
}
