package app.ui.fragments;

import com.obronex.casecontroller.utils.App;

import protocol.request.ParameterListInfoRequest;
import protocol.response.DeviceMessage;
import protocol.response.LogReadDataResponse;
import protocol.response.ParameterListResponse;
import protocol.response.ReadLogItemsResponse;
import protocol.response.ReadLogServiceMethodsResponse;

/**
 * A public final class that implements the {@link Runnable} interface.
 * Process the data update and update the UI
 */
public final class DataUpdateRunnable implements Runnable {
    public final DashboardFragment owner;
    public final DeviceMessage update;

    /**
     * Constructor to create a new DataUpdateRunnable instance.
     *
     * @param owner  The {@link DashboardFragment} instance that owns this Runnable.
     * @param update The {@link DeviceMessage} instance containing the update data.
     */
    public DataUpdateRunnable(final DashboardFragment owner, final DeviceMessage update) {
        this.owner = owner;
        this.update = update;
    }

    @Override
    public void run() {
        if (update instanceof ParameterListResponse) {
            // The isRefreshing flag keeps a second parameter list from starting another graph load
            // while one is running.
            if (owner.getDeviceDateTime() != null && !owner.isRefreshing) {
                owner.isRefreshing = true;
                owner.requestGraphData();
            }
        } else if (update instanceof ReadLogServiceMethodsResponse) {
            if (App.getCurrentConnection() != null) {
                // 0xFFFF and 0x00 are passed as they stand to request parameter list info.
                App.getCurrentConnection().enqueue(new ParameterListInfoRequest(0xFFFF, 0x00));
            }
        } else if (update instanceof ReadLogItemsResponse) {
            final ReadLogItemsResponse readLogItemsResponse = (ReadLogItemsResponse) update;

            // Cleared first so an empty item list leaves no stale time range behind.
            owner.logItem = null;

            // Load the last six hours of data for the first log item
            if (readLogItemsResponse.items.length > 0) {
                owner.logItem = readLogItemsResponse.items[0];
                // 6 * 60 * 60 = 21600 seconds before the last timestamp, assuming timestamps count
                // seconds.
                owner.requestGraphRange(owner.lastTimestamp - 6 * 60 * 60);
            }
        } else if (update instanceof LogReadDataResponse) {
            LogReadDataResponse logResponse = (LogReadDataResponse) update;

            synchronized (owner) {
                if (logResponse != null) {
                    if (logResponse.items != null) {
                        synchronized (owner.parameterValues) {
                            for (final LogReadDataResponse.LogDataItem logData : logResponse.items) {
                                // Keyed by timestamp, so a repeated timestamp overwrites the
                                // earlier item instead of adding a duplicate.
                                owner.parameterValues.put(logData.timestamp, logData);
                            }
                        }
                    }

                    // A full page of 50 items means more data may follow
                    if (logResponse.items != null && logResponse.items.length == 50) {
                        final long lastLoadedTime = logResponse.items[logResponse.items.length - 1].getTime();

                        owner.requestGraphRange(lastLoadedTime);
                    } else {
                        // loadPending is cleared only when a short page, or no items at all, ends
                        // the paging.
                        owner.loadPending = false;
                    }
                } else {
                    owner.loadPending = false;
                }
            }
        }
    }
}
