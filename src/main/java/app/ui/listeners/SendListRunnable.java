/*
 * Sends a list of parameter values to the device in one write request on the current connection.
 */
package app.ui.listeners;

import com.obronex.casecontroller.utils.App;

import java.util.List;

import protocol.request.WriteParameterValuesRequest;

public final class SendListRunnable implements Runnable {

    public final List items;

    public SendListRunnable(List items) {
        this.items = items;
    }

    @Override
    public final void run() {
        // The whole list goes into a single request object that is queued, not sent item by item.
        App.getCurrentConnection().enqueueRequests(new WriteParameterValuesRequest(items));
    }
}
