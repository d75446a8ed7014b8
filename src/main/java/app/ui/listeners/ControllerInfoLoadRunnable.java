/*
 * Runnable that fills the controller info list. It hides the spinner, reveals the list and builds
 * its rows from the current connection's controller settings. The list starts with a blank row and
 * a header row. After them comes one label and value row for each ID in visibleParameterIds whose
 * definition is visible for this controller and that has both a stored value and display text. The
 * finished rows are handed to a new adapter in a single step.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ControllerInfoActivity;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

import app.casecontroller.CaseController;
import app.eventlog.ValueListAdapter;

import java.util.ArrayList;

/**
 * Load controller information.
 */
public final class ControllerInfoLoadRunnable implements Runnable {
    public final ControllerInfoActivity activity;

    public ControllerInfoLoadRunnable(ControllerInfoActivity actActivity) {
        activity = actActivity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.spinner).setVisibility(View.GONE);
        activity.infoList.setVisibility(View.VISIBLE);
        final ArrayList<ValueListAdapter.ValueListItem> items = new ArrayList<>();
        // An empty item followed by the header item.
        items.add(new ValueListAdapter.ValueListItem());
        items.add(new ValueListAdapter.ValueListItem(activity.getString(R.string.controller_info_header_label)));
        // Assumes a current connection exists; values come from its settings, not from the
        // activity.
        final CaseController controller = App.getCurrentConnection().getSettings();
        for (Long parameterID : activity.visibleParameterIds) {
            final ParameterDescription desc = controller.definitionFile.getParameterDescription(parameterID);
            // Only list visible parameters.
            if (desc.isVisible(controller)) {
                // Skip parameters without a value.
                final Object rawValue = controller.readValue(parameterID);
                if (rawValue != null) {
                    String displayValue = controller.getDisplayTextWithUnit(desc.getUniqueID(), " ");
                    // In case of an enumeration, show the enumeration's text instead of the enumeration value.
                    if (desc.isEnumeratedValue()) {
                        // For enumerated parameters the raw value is cast to Integer and looked up
                        // in the parameter's enumeration. That entry's text replaces the
                        // unit-formatted text built just above.
                        displayValue = controller.definitionFile.getEnumerationFromParameter(parameterID).
                                getValue(((Integer) rawValue), controller).getText(controller.definitionFile);
                    }
                    if (displayValue != null) {
                        items.add(new ValueListAdapter.ValueListItem(desc.getText(controller.definitionFile), displayValue));
                    }
                }
            } else {
                desc.getUniqueID();
            }
        }
        final ValueListAdapter adapter = new ValueListAdapter(items, 0);
        activity.infoList.setAdapter(adapter);
    }
}
