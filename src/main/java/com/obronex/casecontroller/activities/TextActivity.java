/*
 * Shows a text screen whose title and body come from the intent extras TITLE and TEXT.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.widget.TextView;

import app.ui.listeners.ToolbarActivity;
import app.util.AppHelper;

import com.obronex.akconnect.R;

public class TextActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);
        this.showBackButton();

        // A missing extra is read as null.
        this.setTitle(getIntent().getStringExtra("TITLE"));

        TextView textView = findViewById(R.id.text);
        textView.setText(getIntent().getStringExtra("TEXT"));

        // A 12 dp inset on all sides, with the navigation bar height added at the bottom.
        int inset = AppHelper.dpToPx(this, 12.0F);
        textView.setPadding(inset, inset, inset, inset + AppHelper.getBottomInset(this));
    }

}
