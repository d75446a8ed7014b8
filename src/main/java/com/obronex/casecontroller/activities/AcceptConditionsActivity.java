package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.listeners.AcceptTermsClickListener;
import app.ui.listeners.ScrollHintListener;
import app.ui.listeners.ToggleFirstConditionListener;
import app.ui.listeners.ToggleSecondConditionListener;
import app.ui.listeners.ToolbarActivity;
import app.util.AppHelper;

import com.obronex.akconnect.R;

/**
 * The terms and the privacy policy shown on first start; both must be ticked before the accept
 * button goes on to the main screen.
 */
public class AcceptConditionsActivity extends ToolbarActivity {
    /**
     * Index 0 is the terms, index 1 the privacy policy.
     */
    public boolean[] accepted = new boolean[2];

    /**
     * Each row's listener gets this activity; the accepted array and updateViews are public for
     * those listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_conditions);
        setTitle(R.string.app_settings_terms_and_privacy);

        ((TextView) findViewById(R.id.text)).setText(AppHelper.readRawText(this, R.raw.toc));
        ScrollView scrollView = findViewById(R.id.scroll_view);
        // The scroll view and its fade view go to the listener together, and it is told of every
        // scroll change.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollHintListener(scrollView, findViewById(R.id.scroll_fade)));

        findViewById(R.id.terms_row).setOnClickListener(new ToggleFirstConditionListener(this));
        findViewById(R.id.privacy_row).setOnClickListener(new ToggleSecondConditionListener(this));
        findViewById(R.id.accept_button).setOnClickListener(new AcceptTermsClickListener(this));
        // Drawn once here so the start state shows before any tap: both boxes unticked and the
        // button dimmed.
        updateViews();
    }

    /**
     * True only when both boxes are ticked; this sets the button's look.
     */
    public boolean allAccepted() {
        return accepted[0] && accepted[1];
    }

    /**
     * The check boxes show their state; the accept button looks enabled only when both are ticked.
     */
    public void updateViews() {
        findViewById(R.id.terms_check).setBackgroundResource(accepted[0] ? R.drawable.selected_rectangle_checkbox : R.drawable.unselected_rectangle_checkbox);
        findViewById(R.id.privacy_check).setBackgroundResource(accepted[1] ? R.drawable.selected_rectangle_checkbox : R.drawable.unselected_rectangle_checkbox);
        TextView acceptButton = findViewById(R.id.accept_button);
        acceptButton.setBackgroundResource(allAccepted() ? R.drawable.charcoal_grey_rounded_corners_3 : R.drawable.disabled_button);
        acceptButton.setTextColor(getColor(allAccepted() ? android.R.color.white : R.color.bluish_grey));
    }
}
