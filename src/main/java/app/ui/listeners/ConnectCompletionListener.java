/*
 * Listens on the connection for a parameter list response that holds both the current time and the
 * daylight saving parameters. When such a response arrives, it closes the dialog, marks the
 * connect activity as exiting and finishes it with a slide-out-to-bottom animation. Other
 * responses and all errors are ignored.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

import java.util.HashSet;
import java.util.Iterator;

import app.casecontroller.Connection;
import app.casecontroller.ParameterId;
import protocol.response.DeviceMessage;
import protocol.response.ParameterListResponse;
import rpc.message.payload.ParameterValue;

public class ConnectCompletionListener implements Connection.Listener {

    public final ConnectActivity activity;

    public final Dialog dialog;

    public ConnectCompletionListener(ConnectActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(DeviceMessage response) {
        if (response instanceof ParameterListResponse) {
            ParameterListResponse parameterListResponse = (ParameterListResponse) response;
            // The ids go into a set, so repeated ids in the response do no harm and each lookup
            // below is a single hash check.
            HashSet<Long> receivedIds = new HashSet();
            Iterator iterator = parameterListResponse.values.iterator();

            while (iterator.hasNext()) {
                ParameterValue parameterValue = (ParameterValue) iterator.next();
                receivedIds.add(parameterValue.parameterId);
            }

            // Both ids must be in the same response; a list that holds only one of them leaves the
            // dialog open until a later response carries both.
            if (receivedIds.contains(ParameterId.CURRENT_TIME.registerCode) && receivedIds.contains(ParameterId.DAYLIGHT_SAVING.registerCode)) {
                this.dialog.dismiss();
                activity.exiting = true;
                this.activity.overridePendingTransition(R.anim.nothing, R.anim.anim_slide_out_to_bottom);
                activity.finish();
            }
        }

    }

    @Override
    public void onError(Connection.ConnectionError error, String description) {
    }
}
