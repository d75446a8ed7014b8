package com.obronex.casecontroller.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.casecontroller.CaseController;
import app.eventlog.ListPickerAdapter;
import app.ui.listeners.EditParameterCancelClick;
import app.ui.listeners.EditParameterCancelListener;
import app.ui.listeners.EditParameterDialogClickListener;
import app.ui.listeners.EditParameterFadeRunnable;
import app.ui.listeners.EditParameterFocusClick;
import app.ui.listeners.EditParameterIntValueRunnable;
import app.ui.listeners.EditParameterLockClick;
import app.ui.listeners.EditParameterSetupTask;
import app.ui.listeners.EditParameterValueRunnable;
import app.ui.listeners.LockParameterTask;
import app.ui.listeners.ToolbarActivity;
import app.ui.listeners.UnableToSaveDialogRunnable;
import app.util.AppHelper;
import protocol.request.ReadParameterValuesRequest;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Edits the parameter whose unique id comes in the "PARAMETER_ID" extra: a number within its
 * limits, or one value of its enumeration. The value is written, read back with the config lock,
 * and the screen closes once the controller holds the new value.
 */
public class EditParameterActivity extends ToolbarActivity implements Observer {
    public long parameterId;
    public CaseController settings;
    public ControllerDefinitionFile definitionFile;
    public ParameterDescription parameter;
    public boolean hasAccess;
    public ConstraintLayout contentContainer;
    /**
     * The value shown when the editor was built: the formatted number, or the raw enumeration
     * value. Back asks before leaving only when the edited value differs from it.
     */
    public String originalValue;
    public String minDisplayValue;
    public String maxDisplayValue;
    public ListPickerAdapter enumSelection;
    /**
     * Set by LockParameterTask after the write; the next reading of the parameter then decides
     * between closing and the "unable to save" dialog.
     */
    public boolean finishWhenDone;
    public Object writtenValue;
    public boolean setupPosted;
    public final ArrayList<Long> requiredIds = new ArrayList<>();
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_parameter);
        showBackButton();

        if (App.getCurrentConnection() == null) {
            finish();
            return;
        }

        // The id is -1 when the extra is missing.
        parameterId = getIntent().getLongExtra("PARAMETER_ID", -1);
        settings = App.getCurrentConnection().getSettings();
        definitionFile = settings.definitionFile;
        parameter = definitionFile.getParameterDescription(parameterId);
        // A write level equal to the session's access level is allowed.
        hasAccess = parameter.getAccLevelW() <= settings.accessLevel;
        setTitle(parameter.getText(definitionFile));
        contentContainer = findViewById(R.id.content);

        // The editor is built once the value, the config lock and the dynamic limits (-1 means
        // none: a number shows its own limit) have been read.
        requiredIds.add(parameterId);
        // The config lock is read for every parameter, whether it is protected or not.
        requiredIds.add(definitionFile.getConfigLock().getUniqueID());
        if (parameter.getDynMinIdx() != -1) {
            requiredIds.add(definitionFile.getParameterDescriptionFromIdx(parameter.getDynMinIdx()).getUniqueID());
        } else if (!parameter.isEnumeratedValue()) {
            minDisplayValue = parameter.getMinDisplayValue(settings);
        }
        if (parameter.getDynMaxIdx() != -1) {
            requiredIds.add(definitionFile.getParameterDescriptionFromIdx(parameter.getDynMaxIdx()).getUniqueID());
        } else if (!parameter.isEnumeratedValue()) {
            maxDisplayValue = parameter.getMaxDisplayValue(settings);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.getCurrentConnection() == null) {
            return;
        }
        // The observer is attached and a fresh read requested on every resume. It is removed in
        // onPause.
        settings.addObserver(this);
        App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(requiredIds));
        // Called directly, since every value may already be known and no change would then be
        // notified.
        update(null, null);
    }

    @Override
    public void onPause() {
        settings.deleteObserver(this);
        super.onPause();
    }

    /**
     * Posts the editor once every required value is known; after a write, the reading of the
     * parameter closes the screen when it holds the written value, or reports the failure.
     */
    @Override
    public void update(Observable observable, Object arg) {
        // If any value is still unknown, the next notification tries again.
        for (long id : requiredIds) {
            if (settings.getParameterValue(id) == null) {
                return;
            }
        }

        // The editor is built only once; later notifications never rebuild it.
        if (!setupPosted) {
            setupPosted = true;
            contentContainer.post(new EditParameterSetupTask(this));
        } else if (finishWhenDone && Long.valueOf(parameterId).equals(arg)) {
            // Cleared first, so only one reading decides the outcome of a write.
            finishWhenDone = false;
            // Compared with equals, so the value read back must have the same boxed type as the
            // value written.
            if (writtenValue.equals(settings.readValue(parameterId))) {
                contentContainer.post(this::closeEditor);
            } else {
                contentContainer.post(new UnableToSaveDialogRunnable(this));
                // The progress bar fades only for a number. In the enumeration list the spinner is
                // on the chosen row.
                if (enumSelection == null) {
                    contentContainer.post(new EditParameterFadeRunnable(this, findViewById(R.id.progress_bar)));
                }
            }
        }
    }

    /**
     * Validates the edited value, asks to open the config lock when a protected parameter is
     * locked (lockCleared says it was just opened), then writes the value after delayMs and
     * reads it back.
     */
    public void applyValue(boolean lockCleared, int delayMs) {
        String edited = getEditedValue();
        // Nothing was changed, so there is nothing to write.
        if (edited == null || edited.equals(originalValue)) {
            closeEditor();
            return;
        }

        Object value;
        if (enumSelection != null) {
            // An enumeration's edited value is its raw value, so "2" is written as 2.
            value = Integer.valueOf(edited);
        } else {
            // The limits are read when Save is pressed, so dynamic limits come from their latest
            // reading.
            float lowest = readLimit(parameter.getDynMinIdx(), parameter.getMinDisplayValue(settings));
            float highest = readLimit(parameter.getDynMaxIdx(), parameter.getMaxDisplayValue(settings));
            Float input = null;
            try {
                // A comma is accepted as the decimal separator, so "4,5" reads as 4.5.
                input = Float.valueOf(edited.replace(",", "."));
            } catch (NumberFormatException ignored) {
            }

            // Both limits are inclusive; text that is no number counts as out of range.
            if (input == null || input < lowest || input > highest) {
                Dialog dialog = AppHelper.createMessageDialog(this, getString(R.string.dialogs_out_of_bounds_title),
                        getString(R.string.dialogs_out_of_bounds_message).replace("%1", String.valueOf(lowest)).replace("%2", String.valueOf(highest)),
                        getString(R.string.dialogs_out_of_bounds_negative_button));
                dialog.findViewById(R.id.positive_button).setOnClickListener(new EditParameterFocusClick(this, dialog));
                dialog.show();
                return;
            }

            // From the shown unit to the controller's, then boxed as its storage type wants.
            Object converted = settings.convertUnits(parameterId, AppHelper.roundToDecimals(input, parameter.getDecimals()));
            value = parameter.getStorageType().convertObjectToValue(((Float) converted).doubleValue());
        }

        long configLockId = definitionFile.getConfigLock().getUniqueID();
        // A protected parameter can only be written while the config lock reads 0.
        if (!lockCleared && parameter.isConfigLockProtected() && ((Number) settings.getParameterValue(configLockId).value).intValue() != 0) {
            Dialog dialog;
            // The lock is offered only when the session can write it.
            if (settings.canWrite(configLockId)) {
                dialog = AppHelper.createConfirmDialog(this, R.string.dialogs_config_lock_title, R.string.dialogs_config_lock_message,
                        R.string.dialogs_config_lock_negative_button, R.string.dialogs_config_lock_positive_button);
                dialog.findViewById(R.id.negative_button).setOnClickListener(new EditParameterDialogClickListener(dialog));
                dialog.findViewById(R.id.positive_button).setOnClickListener(new EditParameterLockClick(this, dialog));
            } else {
                // The session's access level may not open the lock.
                dialog = AppHelper.createResourceMessageDialog(this, R.string.dialogs_low_access_level_title,
                        R.string.dialogs_low_access_level_message, R.string.dialogs_low_access_level_positive_button);
                dialog.findViewById(R.id.positive_button).setOnClickListener(new EditParameterDialogClickListener(dialog));
            }
            dialog.show();
            return;
        }

        // update compares the reading of the parameter with this value.
        writtenValue = value;
        if (enumSelection != null) {
            // The chosen row shows a spinner until the value is read back.
            enumSelection.progressPosition = enumSelection.selectedIndex;
            enumSelection.notifyItemChanged(enumSelection.selectedIndex);
            // Posted before LockParameterTask with the same delay, so the Handler runs the write
            // first.
            handler.postDelayed(new EditParameterIntValueRunnable(this, (Integer) value), delayMs);
        } else {
            // The number gives way to a spinner, and Save is removed, until the value is read back.
            findViewById(R.id.parameter_value).setVisibility(View.INVISIBLE);
            findViewById(R.id.parameter_value_unit).setVisibility(View.INVISIBLE);
            findViewById(R.id.progress_bar).setAlpha(1);
            attachRightView(null);
            // Posted before LockParameterTask with the same delay, so the Handler runs the write
            // first.
            handler.postDelayed(new EditParameterValueRunnable(this, value), delayMs);
        }
        handler.postDelayed(new LockParameterTask(this), delayMs);
    }

    /**
     * Asks before discarding a changed value.
     */
    @Override
    public void onBackPressed() {
        String edited = getEditedValue();
        if (edited != null && !edited.equals(originalValue)) {
            Dialog dialog = AppHelper.createConfirmDialog(this, R.string.dialogs_unsaved_changes_title, R.string.dialogs_unsaved_changes_message,
                    R.string.dialogs_unsaved_changes_negative_button, R.string.dialogs_unsaved_changes_positive_button);
            dialog.findViewById(R.id.negative_button).setOnClickListener(new EditParameterCancelListener(this, dialog));
            dialog.findViewById(R.id.positive_button).setOnClickListener(new EditParameterCancelClick(this, dialog));
            dialog.show();
        } else {
            // RESULT_CANCELED when nothing was changed or no editor was built.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * The edited value in the form of originalValue, or null while there is no editor.
     */
    private String getEditedValue() {
        if (enumSelection != null) {
            // -1: the current value matched no option and none has been picked.
            return enumSelection.selectedIndex == -1 ? originalValue : String.valueOf(
                    definitionFile.getEnumerationFromParameter(parameterId).getValues(settings)[enumSelection.selectedIndex].getValue());
        }
        EditText valueEdit = findViewById(R.id.parameter_value);
        return valueEdit == null ? null : valueEdit.getText().toString();
    }

    /**
     * The dynamic limit's value when the parameter has one (as ControlsFragment.checkBounds does),
     * otherwise its own limit.
     */
    private float readLimit(int dynamicIdx, String ownLimit) {
        // A dynamic limit uses the formatted reading of its parameter, in the same shown unit as
        // the typed value.
        String limit = dynamicIdx == -1 ? ownLimit : settings.getFormattedParameter(definitionFile.getParameterDescriptionFromIdx(dynamicIdx).getUniqueID());
        // A comma counts as the decimal point, so "12,5" gives 12.5.
        return Float.parseFloat(limit.replace(",", "."));
    }

    private void closeEditor() {
        // RESULT_OK both after a confirmed write and when nothing was changed.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
    }
}
