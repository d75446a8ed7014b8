/*
 * Shows a single-choice list configured by a PickerConfiguration passed as the CONFIGURATION
 * extra, with the ListPickerAdapter tracking the chosen index. returnSelection finishes with
 * RESULT_OK and the chosen index as RESULT_POSITION. Back compares that index with the starting
 * position: when it differs, a confirm dialog is shown; when it is the same, the screen closes
 * with RESULT_CANCELED.
 */
package com.obronex.casecontroller.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;

import app.ui.listeners.ListPickerCancelClickListener;
import app.ui.listeners.ListPickerDoneClickListener;
import app.ui.listeners.ListPickerSaveChangesListener;
import app.ui.listeners.ToolbarActivity;
import app.eventlog.ListPickerAdapter;

import com.obronex.akconnect.R;

import java.io.Serializable;

public class ListPickerActivity extends ToolbarActivity {
   
   /**
    * Serializable so it can travel as an intent extra; selectedPosition is the index that starts
    * selected and is the baseline for unsaved-change checks.
    */
   public static class PickerConfiguration implements Serializable {
      public final String title;
      public final String buttonText;
      public final String[] items;
      public final boolean allowEmpty;
      public final int selectedPosition;

      public PickerConfiguration(String title, String buttonText, String[] items, boolean allowEmpty, int selectedPosition) {
         this.title = title;
         this.buttonText = buttonText;
         this.items = items;
         this.allowEmpty = allowEmpty;
         this.selectedPosition = selectedPosition;
      }
   }

   public PickerConfiguration configuration;

   /**
    * Assigned in onCreate; returnSelection and onBackPressed read its selectedIndex.
    */
   public ListPickerAdapter listAdapter;

   
   public final void returnSelection() {
      Intent intent = new Intent();
      intent.putExtra("RESULT_POSITION", listAdapter.selectedIndex);
      setResult(RESULT_OK, intent);
      finish();
      // Called after finish so the closing screen slides out to the right.
      overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
   }

   
   @Override
   public void onBackPressed() {

      // Ask before discarding a changed selection
      if (listAdapter.selectedIndex != configuration.selectedPosition) {
         // Each dialog button is given both this activity and the dialog.
         Dialog unsavedChangesDialog = AppHelper.createConfirmDialog(this, R.string.dialogs_unsaved_changes_title, R.string.dialogs_unsaved_changes_message, R.string.dialogs_unsaved_changes_negative_button, R.string.dialogs_unsaved_changes_positive_button);
         unsavedChangesDialog.findViewById(R.id.negative_button).setOnClickListener(new ListPickerCancelClickListener(this, unsavedChangesDialog));
         unsavedChangesDialog.findViewById(R.id.positive_button).setOnClickListener(new ListPickerSaveChangesListener(this, unsavedChangesDialog));
         unsavedChangesDialog.show();
      }
      else {
         // An unchanged selection counts as a cancel, so callers get no position.
         setResult(RESULT_CANCELED);
         super.onBackPressed();
      }
   }

   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_list_picker);
      configuration = (PickerConfiguration) getIntent().getSerializableExtra("CONFIGURATION");

      // Without a configuration there is nothing to show, so the screen closes before the toolbar
      // is set up.
      if (configuration == null) {
         finish();
         return;
      }

      showBackButton();
      setTitle(configuration.title);
      showRightTextButton(R.layout.toolbar_right_text_button, configuration.buttonText, new ListPickerDoneClickListener(this));

      RecyclerView recyclerView = findViewById(R.id.recycler_view);

      recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      // Assigns the field inline while attaching the adapter, starting from the configured
      // position and allowEmpty setting.
      recyclerView.setAdapter(listAdapter = new ListPickerAdapter(configuration.items, configuration.selectedPosition, configuration.allowEmpty, null, null));
   }
}
