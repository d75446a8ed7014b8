package app.cache.request;

import android.content.Context;

import app.casecontroller.CaseController;
import app.casecontroller.Connection;
import protocol.request.Request;

/**
 * Stands in, in tests, for a controller connected over Bluetooth (the BLE session, which needs a
 * controller at the other end): the demo controller answers every request, while the screens see a
 * connection that is not the demo, as with a real controller (backup copy and upload buttons).
 */
public class ConnectedDemo extends Connection {
    public final DemoConnection demo;

    public ConnectedDemo(Context context) {
        demo = new DemoConnection(context);
    }

    @Override
    public CaseController getSettings() {
        return demo.getSettings();
    }

    @Override
    public void addListener(Listener listener) {
        demo.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        demo.removeListener(listener);
    }

    @Override
    public synchronized void enqueueRequests(Request... requests) {
        demo.enqueueRequests(requests);
    }

    @Override
    public void processQueue() {
        demo.processQueue();
    }

    @Override
    public void disconnect() {
        demo.disconnect();
    }
}
