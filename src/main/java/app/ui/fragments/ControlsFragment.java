/*
 * Drives the controls dashboard for the connected case controller. It collects a set of watched
 * register ids, polls them together with the definition file's visibility parameters, and redraws
 * only once every one of them has a value. The poll task reposts itself every 2 seconds while the
 * fragment is shown in a resumed MainActivity, and it sends reads only after more than 5 seconds
 * without recorded activity. The fragment observes the controller from show or resume until hide
 * or pause. bindRadioButton maps three-value enumerations onto radio buttons, and checkBounds
 * checks input against static or dynamic limits.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import protocol.request.ReadParameterValuesRequest;
import rpc.message.payload.ParameterValue;
import app.tracking.AnalyticsLogger;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.MainActivity;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalRadioButton;

import java.util.Date;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ControlsFragment extends AbstractCaseFragment implements Observer {

    public CaseController controller;
    public ParameterDescription parameter;
    /**
     * Register ids whose values must all be cached before update redraws; requestParameters sends
     * them as one read request. Because this is a set, running onViewCreated again adds no
     * duplicates.
     */
    public Set<Long> watchedIds = new HashSet<>();
    /**
     * The poll task compares this with the current time and skips reads until more than 5000 ms
     * have passed since it.
     */
    public Date lastActivity = new Date();
    /**
     * Runs the poll task on the thread that created the fragment. Each restart calls
     * removeCallbacks before post, so a second copy of the task is not queued.
     */
    public Handler handler = new Handler();

    /**
     * Filled in onViewCreated; they stay 0 if no context was available then.
     */
    public int charcoalColor;
    public int bluishGreyColor;
    public int brightRedColor;

    /**
     * The task stops reposting itself once the fragment is hidden, the activity is not a resumed
     * MainActivity, or the fragment is detached, so the loop ends without a cancel.
     * onHiddenChanged and onResume start it again.
     */
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() instanceof MainActivity && !isHidden() && MainActivity.isResumed) {
                Date now = new Date();
                // Example: with lastActivity at t=0 and the first run at 0, the runs at 0, 2000
                // and 4000 ms send nothing, and the run at 6000 ms sends reads because 6000 - 0 >
                // 5000.
                if (now.getTime() - lastActivity.getTime() > 5000) {
                    requestParameters();
                }
                handler.postDelayed(pollTask, 2000);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_controls, container, false);
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown, the fragment fetches the controller again because the connection may have
        // changed while hidden. The update call then draws at once if all values are already
        // cached.
        if (!hidden) {
            if (App.getCurrentConnection() != null) {
                this.controller = App.getCurrentConnection().getSettings();
                this.controller.addObserver(this);
            }
            update(null, null);
            handler.removeCallbacks(pollTask);
            handler.post(pollTask);
        } else {
            // While hidden, the fragment neither receives change notifications nor polls.
            if (this.controller != null) {
                this.controller.deleteObserver(this);
            }
            handler.removeCallbacks(pollTask);
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        // Pausing detaches the observer and cancels the poll in the same way as hiding. onResume
        // reverses both steps.
        if (this.controller != null) {
            this.controller.deleteObserver(this);
        }
        handler.removeCallbacks(pollTask);
    }




    /*
    on Resume - start the updater and the refresh request
     */


    @Override
    public void onResume() {
        super.onResume();
        // A view made while there was no connection is set up for the connection there is now.
        if (this.parameter == null && App.getCurrentConnection() != null) {
            onViewCreated(getView(), null);
        }
        if (this.controller != null) {
            this.controller.addObserver(this);
            update(null, null);
        }
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);


    }

    /*
    initialization of the fragment
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // parameters polled for the dashboard
        this.watchedIds.add(ParameterId.CUT_OUT.registerCode);
        this.watchedIds.add(ParameterId.MAIN_SWITCH.registerCode);
        this.watchedIds.add(ParameterId.CASE_CLEANING.registerCode);
        this.watchedIds.add(ParameterId.START_DEFROST.registerCode);
        this.watchedIds.add(ParameterId.STOP_DEFROST.registerCode);
        this.watchedIds.add(ParameterId.DEFROST_TIME.registerCode);
        this.watchedIds.add(ParameterId.MC_DEFROST_STATE.registerCode);

        // getContext is null when the fragment is detached; the colours then keep their previous
        // values.
        if (getContext() != null) {
            charcoalColor = getContext().getColor(R.color.charcoal_grey);
            bluishGreyColor = getContext().getColor(R.color.bluish_grey);
            brightRedColor = getContext().getColor(R.color.bright_red);
        }
        if (App.getCurrentConnection() != null) {
            this.controller = App.getCurrentConnection().getSettings();
            // CUT_OUT is the parameter that checkBounds validates. A dynamic index of -1 means it
            // has no dynamic limit. Otherwise the parameter holding the limit is added to the
            // watched ids, so it is polled and its value is cached for checkBounds.
            parameter = controller.definitionFile.getParameterDescription(ParameterId.CUT_OUT.registerCode);
            if (parameter.getDynMinIdx() != -1) {
                ParameterDescription minDyn = controller.definitionFile.getParameterDescriptionFromIdx(parameter.getDynMinIdx());
                watchedIds.add(minDyn.getUniqueID());
            }
            if (parameter.getDynMaxIdx() != -1) {
                ParameterDescription maxDyn = controller.definitionFile.getParameterDescriptionFromIdx(parameter.getDynMaxIdx());
                watchedIds.add(maxDyn.getUniqueID());
            }
        }
    }

    /*
    refresh the texts for the titles
     */


    @Override
    public void refreshTexts() {
        // Redraws the dashboard first. The titles are reset only when a view exists, so calling
        // this before the view is created does nothing more.
        update(null, null);
        View view = getView();
        if (view == null) {
            return;
        }
        TextView temperatureTitle = view.findViewById(R.id.temperature_title);
        TextView defrostTitle = view.findViewById(R.id.defrost_title);
        temperatureTitle.setText(R.string.controls_temperature);
        defrostTitle.setText(R.string.controls_defrost_title);
    }




    /*
    requests the values of the watched and the visibility parameters for the current connection
     */



    public final void requestParameters() {
        if (App.getCurrentConnection() != null) {
            // Both reads are queued together. update needs the watched values and the visibility
            // values before it draws, so they arrive as one batch.
            App.getCurrentConnection().enqueueRequests(
                    new ReadParameterValuesRequest(watchedIds),
                    new ReadParameterValuesRequest(this.controller.definitionFile.getVisibilityParameters())
            );
        }
    }


    /*
    set up and handle the radio buttons
     */


    public final void bindRadioButton(final HorizontalRadioButton button, final ParameterId id, boolean isEdit) {
        // A parameter that is not visible for the controller's current values hides the button,
        // and the method returns before binding any labels or listener.
        ParameterDescription parameter = controller.definitionFile.getParameterDescription(id.registerCode);
        if (parameter.isVisible(this.controller)) {
            button.setVisibility(View.VISIBLE);
        } else {
            id.name();
            AnalyticsLogger.logError("ControlsFragment");
            button.setVisibility(View.GONE);
            return;
        }
        // Only enumerations with exactly three values map onto left, center and right. Any other
        // count, a missing enumeration or an uncached value leaves the button's earlier labels,
        // state and listener unchanged.
        EnumerationDescription enumeration = controller.definitionFile.getEnumerationFromParameter(id.registerCode);
        if (enumeration == null) { return; }
        if (enumeration.getValues(controller).length != 3) { return; }
        EnumerationDescription.EnumerationValue leftValue = enumeration.getValues(controller)[0];
        EnumerationDescription.EnumerationValue centerValue = enumeration.getValues(controller)[1];
        EnumerationDescription.EnumerationValue rightValue = enumeration.getValues(controller)[2];
        Object currentState = controller.readValue(id.registerCode);
        if (currentState == null) {
            return;
        }
        HorizontalRadioButton.RadioPosition pos = null;
        // The current value is matched against each option in turn. For example, with options 0, 1
        // and 2 and a current value of 2, the result is RIGHT. If nothing matches, pos stays null
        // and no position is selected.
        if ((int)currentState == leftValue.getValue()) { pos = HorizontalRadioButton.RadioPosition.LEFT; }
        else if ((int)currentState == centerValue.getValue()) { pos = HorizontalRadioButton.RadioPosition.CENTER; }
        else if ((int)currentState == rightValue.getValue()) { pos = HorizontalRadioButton.RadioPosition.RIGHT; }
        button.setLabels(parameter.getText(controller.definitionFile), leftValue.getText(controller.definitionFile), centerValue.getText(controller.definitionFile), rightValue.getText(controller.definitionFile));
        button.setState(pos);
        // isEdit only controls whether the user can change the button. The listener receives all
        // three options plus the parameter and id, so it can map a chosen position back to a
        // value.
        button.setEnabled(isEdit);
        button.setStateListener(new ModeSelectListener(this, leftValue, centerValue, rightValue, parameter, id));

    }

    /**
     * Called both as the Observer callback and directly with null arguments; the arguments are
     * never read.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Nothing is drawn before a controller is known.
        if (this.controller == null) {
            return;
        }
        // Any missing watched or visibility value stops the redraw, so a partial poll result never
        // produces a half-filled dashboard.
        for (Long id : this.watchedIds) {
            if (this.controller.getParameterValue(id) == null) {
                return;
            }
        }
        for (Long id : this.controller.definitionFile.getVisibilityParameters()) {
            if (this.controller.getParameterValue(id) == null) {
                return;
            }
        }
        View v = getView();
        // Posting to the view runs DashboardUpdater on the UI thread whichever thread delivered
        // the notification. The isAdded check skips drawing after the fragment is detached.
        if (v != null && isAdded()) {
            v.post(new DashboardUpdater(this, v));
        }
    }


    /*
    checking if the inputs are within countroller bounds
     */


    public final boolean checkBounds(Double input) {
        // A dynamic limit is taken from the current formatted value of the limit parameter. Commas
        // are turned into dots so decimal-comma text parses. When there is no dynamic index or no
        // formatted value, the static display minimum or maximum is used instead.
        Float lowest = null;
        if (parameter.getDynMinIdx() != -1) {
            ParameterDescription minDyn = controller.definitionFile.getParameterDescriptionFromIdx(parameter.getDynMinIdx());
            ParameterValue val = controller.getParameterValue(minDyn.getUniqueID());
            String min = controller.getFormattedParameter(val.parameterId);
            if (min != null) {
                lowest = Float.valueOf(min.replace(",", "."));
            }
        }
        if (lowest == null) {
            lowest = Float.valueOf(parameter.getMinDisplayValue(this.controller).replace(",", "."));
        }
        Float highest = null;
        if (parameter.getDynMaxIdx() != -1) {
            ParameterDescription maxDyn = controller.definitionFile.getParameterDescriptionFromIdx(parameter.getDynMaxIdx());
            ParameterValue val = controller.getParameterValue(maxDyn.getUniqueID());
            String max = controller.getFormattedParameter(val.parameterId);
            if (max != null) {
                highest = Float.valueOf(max.replace(",", "."));
            }
        }
        if (highest == null) {
            highest = Float.valueOf(parameter.getMaxDisplayValue(this.controller).replace(",", "."));
        }
        // The bounds are inclusive. Example: min "-5,0" and max "10" give -5.0 and 10.0. An input
        // of 10.0 passes, while 12.5 shows a message with "-5.0" and "10.0" in place of %1 and %2
        // and returns false.
        if (input < lowest || input > highest) {
            String minStr = String.valueOf(lowest);
            String maxStr = String.valueOf(highest);

            String message = getString(R.string.dialogs_out_of_bounds_message)
                    .replace("%1", minStr).replace("%2", maxStr);

            final Dialog d = AppHelper.createMessageDialog(this.getActivity(),
                    getString(R.string.dialogs_out_of_bounds_title),
                    message,
                    getString(R.string.dialogs_out_of_bounds_negative_button));
            // The dialog's positive button only dismisses it. The method has already returned
            // false by the time the user sees the dialog.
            d.findViewById(R.id.positive_button).setOnClickListener(new DialogDismissListener(d));
            d.show();
            return false;
        }
        return true;
    }



}
