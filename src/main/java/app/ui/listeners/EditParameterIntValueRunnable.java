/*
 * When run, writes the stored int to the parameter being edited: it queues one
 * WriteParameterValuesRequest on the current connection, pairing the activity's parameterId with
 * the value boxed as an Integer.
 */
package app.ui.listeners;

import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.utils.App;

import java.util.Objects;

import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;

public final class EditParameterIntValueRunnable implements Runnable  {
    public final EditParameterActivity activity;
    public final int value;

    public EditParameterIntValueRunnable(EditParameterActivity activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        EditParameterActivity activity = this.activity;
        int intValue = this.value;
        Objects.requireNonNull(activity);
        // A current connection must exist when run executes; if getCurrentConnection returns null,
        // this line throws NullPointerException.
        App.getCurrentConnection().enqueue(new WriteParameterValuesRequest(new ParameterValue(activity.parameterId, Integer.valueOf(intValue))));
    }
}
