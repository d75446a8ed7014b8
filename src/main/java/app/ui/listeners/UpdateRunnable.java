/*
 * Rebuilds the input/output channel list from the controller's definition file and current values,
 * then swaps the list into the activity's adapter. For digital and analog outputs it may first add
 * a three-position main switch row, and the switch's current value alone decides whether the rest
 * of the list is editable. A header follows, then one row per I/O configuration of the screen's
 * category. A configuration gets a row only if its mode parameter leads, through the selected
 * mode's virtual I/O, to a readable physical value; any break in that chain drops the row.
 */
package app.ui.listeners;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.InputOutputChannelActivity;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.IOConfigDescription;
import com.obronex.casecontroller.communication.cdf.IOType;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.VirtualIODescription;
import com.obronex.casecontroller.views.HorizontalRadioButton;

import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import app.eventlog.IoChannelAdapter;

import java.util.ArrayList;
import java.util.List;

public final class UpdateRunnable implements Runnable {
    public final InputOutputChannelActivity activity;

    public UpdateRunnable(InputOutputChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View progress = activity.findViewById(R.id.spinner);
        progress.setVisibility(View.GONE);
        RecyclerView recyclerView = activity.recyclerView;
        recyclerView.setVisibility(View.VISIBLE);

        List<IoChannelAdapter.IoChannelItem> items = new ArrayList<>();

        // editable starts false, and only a main switch value of -1 turns it on. It then chooses
        // the header, the row listeners, the values shown and the adapter flag.
        boolean editable = false;
        if ((activity.ioType.equals(IOType.DO)) || (activity.ioType.equals(IOType.AO))) {
            CaseController deviceData = activity.caseController;
            EnumerationDescription enumerationDescription = deviceData.definitionFile.getEnumerationFromParameter(ParameterId.MAIN_SWITCH.registerCode);
            // The switch row needs an enumeration with exactly three values, taken in order as
            // left, center and right. A missing enumeration, another count or a non-Integer value
            // skips the row and leaves editable false.
            if ((enumerationDescription != null) && (enumerationDescription.getValues(deviceData).length == 3)) {
                EnumerationDescription.EnumerationValue leftValue = enumerationDescription.getValues(deviceData)[0];
                EnumerationDescription.EnumerationValue centerValue = enumerationDescription.getValues(deviceData)[1];
                EnumerationDescription.EnumerationValue rightValue = enumerationDescription.getValues(deviceData)[2];
                HorizontalRadioButton.RadioPosition optionState;
                Object valueRaw = deviceData.readValue(ParameterId.MAIN_SWITCH.registerCode);
                if (valueRaw instanceof Integer) {
                    int value = (int)valueRaw;
                    // A value of -1 makes the list editable. For example, if the values are 0, 1
                    // and 2, -1 matches none of them, so optionState stays null and no position is
                    // selected.
                    editable = value == -1;
                    if (value == leftValue.getValue()) {
                        optionState = HorizontalRadioButton.RadioPosition.LEFT;
                    } else if (value == centerValue.getValue()) {
                        optionState = HorizontalRadioButton.RadioPosition.CENTER;
                    } else if (value == rightValue.getValue()) {
                        optionState = HorizontalRadioButton.RadioPosition.RIGHT;
                    } else {
                        optionState = null;
                    }

                    ParameterDescription parameterDescription = deviceData.definitionFile.getParameterDescription(ParameterId.MAIN_SWITCH.registerCode);
                    String title = parameterDescription.getText(deviceData.definitionFile);
                    String leftText = leftValue.getText(deviceData.definitionFile);
                    String centerText = centerValue.getText(deviceData.definitionFile);
                    String rightText = rightValue.getText(deviceData.definitionFile);
                    // canEdit comes from the controller's write check and is separate from
                    // editable, which depends only on the switch value.
                    boolean canEdit = deviceData.canWrite(ParameterId.MAIN_SWITCH.registerCode);
                    items.add(new IoChannelAdapter.IoChannelItem(title, leftText, centerText, rightText, optionState, canEdit, new MainSwitchSelectionListener(leftValue, deviceData, centerValue,rightValue)));

                }
            }
        }

        // The header reads settings when the list is editable and status otherwise.
        @StringRes int header;
        if (editable) {
            header = R.string.io_channel_section_header_settings;
        } else {
            header = R.string.io_channel_section_header_status;
        }
        items.add(new IoChannelAdapter.IoChannelItem(activity.getString(header)));

        ControllerDefinitionFile definitionFile = activity.caseController.definitionFile;
        List<IOConfigDescription> configurations = definitionFile.getIOConfigForCategory(activity.ioType.getCategory());
        for (IOConfigDescription configuration : configurations) {
            ParameterDescription modeParameter =
                    definitionFile.getParameterDescriptionFromIdx(configuration.getIOFunctionVarIdx());
            if ((modeParameter == null) || (!modeParameter.isVisible(activity.caseController))
                    || (!modeParameter.isEnumeratedValue())) {
                configuration.getPinName();
                continue;
            }

            // Casting the Object with (int) unboxes an Integer; a null or a value of another type
            // throws here.
            int idx = (int) activity.caseController.readValue(modeParameter.getUniqueID());
            EnumerationDescription descr =
                    definitionFile.getEnumerationFromParameter(modeParameter.getUniqueID());
            EnumerationDescription.EnumerationValue selectedMode =
                    descr.getValue(idx, activity.caseController);

            if (selectedMode == null) {
                continue;
            }

            // The selected mode's numeric value is the key for the virtual I/O lookup.
            VirtualIODescription virtualIO = definitionFile.getVirtualIO(selectedMode.getValue());
            if (virtualIO == null) {
                configuration.getPinName();
                continue;
            }

            ParameterDescription physicalValue =
                    definitionFile.getParameterDescriptionFromIdx(virtualIO.getParamIdx());
            if (physicalValue == null) {
                configuration.getPinName();
                virtualIO.getParamIdx();
                continue;
            }

            Object value = activity.caseController.readValue(physicalValue.getUniqueID());

            // A parameter with no value read yet is left out of the list.
            if (value == null) {
                configuration.getPinName();
                continue;
            }

            String title = physicalValue.getText(definitionFile);

            String format;
            // Visible parameters show value and unit, and hidden ones show only the unit text; a
            // null result becomes an empty string.
            if (physicalValue.isVisible(activity.caseController)) {
                format = activity.caseController.getDisplayTextWithUnit(physicalValue.getUniqueID(), "");
            } else {
                format = activity.caseController.getUnitText(physicalValue.getUniqueID());
            }
            if (format == null) {
                format = "";
            }

            Object val = format;
            // For enumerated values, val becomes the raw Integer when editable and the option text
            // otherwise. With no match it keeps the formatted string, so the adapter receives
            // mixed types.
            if (physicalValue.isEnumeratedValue()) {
                EnumerationDescription des =
                        definitionFile.getEnumerationFromParameter(physicalValue.getUniqueID());
                EnumerationDescription.EnumerationValue v = des.getValue((int) value, activity.caseController);
                if (v != null) {
                    val = editable ? v.getValue() : v.getText(activity.caseController.definitionFile);
                }
            }

            InputOutputSwitchListener inputListener = null;
            // Rows get a switch listener only in editable mode; otherwise the listener stays null.
            if (editable) {
                inputListener = new InputOutputSwitchListener(activity, virtualIO, physicalValue);
            }

            // Use the override parameter, or the calibration parameter if there is none:
            int actionParamIdx = virtualIO.getOverrideVarIdx();
            // For example, an override index of -1 with a calibration index of 12 uses the
            // parameter at index 12.
            if (actionParamIdx == -1) {
                actionParamIdx = virtualIO.getCalibrateVarIdx();
            }

            ParameterDescription actionParam = definitionFile.getParameterDescriptionFromIdx(actionParamIdx);
            boolean showAction = false;
            if (actionParam != null) {
                // Write permission is checked before visibility, so a writable hidden parameter
                // gives showAction true with actionParam null.
                showAction = activity.caseController.canWrite(actionParam.getUniqueID());
                if (!actionParam.isVisible(activity.caseController)) {
                    actionParam = null;
                }
            }

            items.add(new IoChannelAdapter.IoChannelItem(configuration, title, val, actionParam, inputListener, showAction));
        }
        IoChannelAdapter adapter = activity.adapter;
        // The list is replaced whole, and editable is set before notifyDataSetChanged, so every
        // rebind sees the new mode.
        adapter.items = items;
        adapter.editable = editable;
        adapter.notifyDataSetChanged();
    }
}
