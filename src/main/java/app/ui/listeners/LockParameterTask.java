/*
 * Marks the parameter editor to finish once pending work completes, then, if a connection exists,
 * requests fresh values for both the configuration lock and the edited parameter.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.utils.App;

import protocol.request.ReadParameterValuesRequest;

public final class LockParameterTask implements Runnable {
    public final EditParameterActivity activity;

    public LockParameterTask( EditParameterActivity parameter )
    {
        this.activity = parameter;
    }

    @Override
    public final void run() {
        EditParameterActivity activity = this.activity;
        // The flag is set even without a connection, so the screen is still marked to close.
        activity.finishWhenDone = true;

        if ( App.getCurrentConnection() != null )
        {
            App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(new long[]{activity.definitionFile.getConfigLock().getUniqueID(), activity.parameter.getUniqueID()}));
        }
    }
}
