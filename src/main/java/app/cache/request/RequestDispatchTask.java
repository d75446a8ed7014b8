package app.cache.request;

import app.casecontroller.CaseController;
import protocol.request.Request;

/**
 * Dispatch request to handle it on different thread.
 */
public final class RequestDispatchTask implements Runnable {
    /**
     * These fields are handed unchanged to the handler task.
     */
    public final DemoConnection controller;
    public final CaseController caseController;
    public final Request request;

    public RequestDispatchTask(DemoConnection controller, CaseController caseController, Request request) {
        this.controller = controller;
        this.caseController = caseController;
        this.request = request;
    }

    @Override
    public void run() {
        // Each dispatch starts a fresh thread, so requests can finish and respond out of order; each
        // answers while holding the demo, as dispatchResponse does, so a read answered alongside a
        // write never gives back the value from before that write.
        final RequestHandlerTask task = new RequestHandlerTask(controller, caseController, request);
        new Thread(() -> {
            synchronized (controller) {
                task.run();
            }
        }).start();
    }
}
