/*
 * Same write as EditParameterIntValueRunnable, but for a value of any type: run queues one
 * WriteParameterValuesRequest that pairs the activity's parameterId with the stored object on the
 * current connection.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.utils.App;

import java.util.Objects;

import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;

public final class EditParameterValueRunnable implements Runnable  {
    public final EditParameterActivity activity;
    public final Object value;

    public EditParameterValueRunnable(EditParameterActivity activity, Object value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        EditParameterActivity activity = this.activity;
        Object obj = this.value;
        Objects.requireNonNull(activity);
        // The object is passed as it is, with no type check, and a current connection must exist
        // when run executes.
        App.getCurrentConnection().enqueue(new WriteParameterValuesRequest(new ParameterValue(activity.parameterId, obj)));
    }
}
