/*
 * Runnable that builds the edit screen for one parameter. It removes the loading spinner, adds a
 * save button when the user has access, and then inflates either a list picker for enumerated
 * values or a numeric editor. Both paths read the current value from the connection's settings,
 * record it in originalValue, push the view below the top inset and insert it first in
 * contentContainer. The activity's hasAccess, parameter, parameterId and definitionFile must be
 * set before it runs. It writes enumSelection, or the cached minimum and maximum labels, back onto
 * the activity.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.EditParameterActivity;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.utils.App;

import app.casecontroller.CaseController;
import app.util.AppHelper;
import app.eventlog.ListPickerAdapter;

public final class EditParameterSetupTask implements Runnable {
    public final EditParameterActivity activity;

    @Override
    public final void run() {
        EditParameterActivity activity = this.activity;
        // The spinner is removed so that only the built editor remains in the container.
        activity.contentContainer.removeView(activity.findViewById(R.id.spinner));
        if (activity.hasAccess) {
            activity.showRightTextButton(R.layout.toolbar_right_text_button, activity.getString(R.string.edit_parameter_save_button), new EditSaveListener(activity));
        }

        if (activity.parameter.isEnumeratedValue()) {
            EnumerationDescription enumeration = activity.definitionFile.getEnumerationFromParameter(activity.parameterId);
            // With no enumeration description for this id there are no choices to show, so the
            // activity closes.
            if (enumeration == null) {
                activity.finish();
            } else {
                CaseController controller = App.getCurrentConnection().getSettings();
                // Keeps the current raw value as text on the activity.
                activity.originalValue = String.valueOf(controller.readValue(activity.parameter.getUniqueID()));
                View view = activity.getLayoutInflater().inflate(R.layout.edit_parameter_enumeration, activity.contentContainer, false);
                // The cast requires the container to be a ConstraintLayout; the top margin grows
                // by the inset so the content clears the top inset area.
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin += AppHelper.getTopInset(activity);
                view.setLayoutParams(layoutParams);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // getValues is called again on each use; texts has one slot per value, in the
                // order returned.
                String[] texts = new String[enumeration.getValues(controller).length];
                // Stays -1 when no option matches the current value, so nothing is preselected; if
                // several options match, the last one wins.
                int selected = -1;

                for (int i = 0; i < enumeration.getValues(controller).length; i++) {
                    texts[i] = enumeration.getValues(controller)[i].getText(activity.definitionFile);
                    // The current value is cast to Integer and compared with each option's value;
                    // for example, a value of 2 with option values 0, 1, 2 selects index 2.
                    if (((Integer) controller.readValue(activity.parameter.getUniqueID())).intValue() == enumeration.getValues(controller)[i].getValue()) {
                        selected = i;
                    }
                }

                activity.enumSelection = new ListPickerAdapter(texts, selected, activity.hasAccess, activity.parameter.getHelpText(activity.definitionFile), activity.parameter.getLabel());
                // Clipping is off and the bottom padding equals the inset, so the last rows can
                // scroll clear of the bottom edge.
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(0, 0, 0, AppHelper.getBottomInset(activity));
                recyclerView.setAdapter(activity.enumSelection);
                // Index 0 places the editor before any views already in the container.
                activity.contentContainer.addView(view, 0);
            }
        } else {
            // Only storage types with ordinals 0 to 7 get the numeric editor.
            switch (activity.parameter.getStorageType().ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    ScrollView view = (ScrollView) activity.getLayoutInflater().inflate(R.layout.edit_parameter_number, activity.contentContainer, false);
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.topMargin += AppHelper.getTopInset(activity);
                    view.setLayoutParams(layoutParams);
                    ((TextView) view.findViewById(R.id.parameter_text)).setText(activity.parameter.getText(activity.definitionFile));
                    CaseController controller = App.getCurrentConnection().getSettings();
                    EditText valueEdit = (EditText) view.findViewById(R.id.parameter_value);
                    valueEdit.setFocusable(activity.hasAccess);
                    // Without access the field is greyed out and unfocusable, and the container
                    // takes focus instead.
                    if (!activity.hasAccess) {
                        valueEdit.setTextColor(activity.getColor(R.color.bluish_grey));
                        ((TextView) view.findViewById(R.id.parameter_value_unit)).setTextColor(activity.getColor(R.color.bluish_grey));
                        activity.contentContainer.setFocusable(true);
                        activity.contentContainer.setFocusableInTouchMode(true);
                    } else {
                        valueEdit.setOnEditorActionListener(new EditorDoneListener(activity));
                    }

                    // The formatted value both fills the field and becomes originalValue, so the
                    // two start out equal.
                    valueEdit.setText(activity.originalValue = controller.getFormattedValue(activity.parameter.getUniqueID()));
                    valueEdit.setHighlightColor(activity.getColor(R.color.dark_sky_blue));
                    String unit = controller.getUnitText(activity.parameterId);
                    String minDisplayValue = activity.minDisplayValue;
                    String notAvailable = "N/A";
                    // The minimum and maximum labels are looked up once, and then cached on the
                    // activity with "N/A" as the fallback.
                    // The bare formatted value is taken, as the labels below add the unit.
                    if (minDisplayValue == null) {
                        // The minimum label is the formatted value of another parameter, found by
                        // the index that getDynMinIdx returns.
                        String displayText = controller.getFormattedValue(activity.definitionFile.getParameterDescriptionFromIdx(activity.parameter.getDynMinIdx()).getUniqueID());
                        activity.minDisplayValue = displayText;
                        activity.minDisplayValue = displayText == null ? "N/A" : displayText;
                    }

                    if (activity.maxDisplayValue == null) {
                        // The maximum label works the same way through getDynMaxIdx; a null
                        // formatted value stores N/A, which is shown as N/A followed by the unit.
                        String displayText = controller.getFormattedValue(activity.definitionFile.getParameterDescriptionFromIdx(activity.parameter.getDynMaxIdx()).getUniqueID());
                        activity.maxDisplayValue = displayText;
                        activity.maxDisplayValue = displayText != null ? displayText : notAvailable;
                    }

                    ((TextView) view.findViewById(R.id.parameter_value_unit)).setText(String.format(" %s", unit));
                    ((TextView) view.findViewById(R.id.label_value)).setText(activity.parameter.getLabel());
                    ((TextView) view.findViewById(R.id.min_value)).setText(String.format("%s %s", activity.minDisplayValue, unit));
                    ((TextView) view.findViewById(R.id.max_value)).setText(String.format("%s %s", activity.maxDisplayValue, unit));
                    ((TextView) view.findViewById(R.id.default_value)).setText(String.format("%s %s", activity.parameter.getDefaultDisplayValue(controller), unit));
                    ((TextView) view.findViewById(R.id.footnote)).setText(activity.parameter.getHelpText(activity.definitionFile));
                    activity.contentContainer.addView(view, 0);
                    break;
                }
                // Other storage types add no editor view.
                default:
                    break;
            }
        }

    }

    public EditParameterSetupTask(EditParameterActivity activity) {
        this.activity = activity;
    }
}
