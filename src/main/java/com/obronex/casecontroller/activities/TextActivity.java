package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.widget.TextView;

import b.h.b.e_2;

import app.ui.listeners.ToolbarActivity;

import com.obronex.akconnect.R;

public class TextActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);
        this.showBackButton();

        this.setTitle(getIntent().getStringExtra("TITLE"));

        TextView textView = findViewById(R.id.text);
        textView.setText(getIntent().getStringExtra("TEXT"));

        // A 12-unit inset on all sides, with extra bottom padding from e_2.F added.
        int iPxInset = e_2.v(this, 12.0F);
        textView.setPadding(iPxInset, iPxInset, iPxInset, iPxInset + e_2.F(this));
    }

}
