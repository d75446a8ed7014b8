/*
 * Shows a graph filter screen with the log items as checkable legend entries and five time-range
 * radio buttons for 1, 3, 6, 12 and 24 hours. The log items, the checked item ids and the interval
 * in hours arrive as intent extras, and the screen closes at once if no log items are given.
 * selectedLogItems holds the itemId of each checked entry, and selectedInterval holds the 1-based
 * position of the chosen time button. Every click listener is given this activity, and
 * updateRadioButtons redraws the five buttons from selectedInterval.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.GraphFilterCancelListener;
import app.ui.listeners.GraphFilterCancelClick;
import app.ui.listeners.GraphFilterApplyListener;
import app.ui.listeners.GraphFilterIntervalListener;
import app.ui.listeners.GraphFilterCheckListener;
import app.ui.listeners.GraphFilterTwelveHoursListener;
import app.ui.listeners.GraphFilterTwentyFourHoursListener;
import app.ui.listeners.GraphFilterSixHoursListener;
import app.ui.listeners.GraphFilterOneHourListener;
import app.ui.listeners.ScrollIndicatorListener;
import protocol.response.ReadLogItemsResponse;
import app.ui.listeners2.LegendItemView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;

import java.util.HashSet;

public class GraphFilterActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Ordered by position, so the button for selectedInterval N sits at index N - 1.
     */
    public final int[] timeRadioButtonIds = {
            R.id.time_1_radio_button,
            R.id.time_2_radio_button,
            R.id.time_3_radio_button,
            R.id.time_4_radio_button,
            R.id.time_5_radio_button,
    };

    public ReadLogItemsResponse.LogItem[] logItems;
    public HashSet<Integer> selectedLogItems = new HashSet<>();
    /**
     * 1-based radio button position, not hours; stays at the first button (1 hour) when no
     * interval extra is passed.
     */
    public int selectedInterval = 1;

    /**
     * Walks all five buttons and gives only the one at selectedInterval - 1 the filled circle and
     * selected background, clearing the image of the rest; if selectedInterval lies outside 1..5,
     * no button is marked.
     */
    public final void updateRadioButtons() {
        for (int index = 0; index < timeRadioButtonIds.length; index++) {
            ImageView imageView = findViewById(timeRadioButtonIds[index]);
            if (index == selectedInterval - 1) {
                imageView.setImageResource(R.drawable.dark_sky_blue_circle);
                imageView.setBackgroundResource(R.drawable.selected_circle_radio_button);
            } else {
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.drawable.unselected_circle_radio_button);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_filter_activity);

        // Null when the extra is absent, which is handled after the interval is read.
        logItems = (ReadLogItemsResponse.LogItem[]) getIntent().getSerializableExtra("LOG_ITEMS");
        if (getIntent().hasExtra("SELECTED_LOG_ITEMS")) {
            // Replaces the empty default set, so with no extra nothing starts checked.
            selectedLogItems = (HashSet<Integer>) getIntent().getSerializableExtra("SELECTED_LOG_ITEMS");
        }

        if (getIntent().hasExtra("SELECTED_INTERVAL")) {
            // Map the interval in hours to the position of its radio button
            int interval = getIntent().getIntExtra("SELECTED_INTERVAL", 1);
            // For example 12 hours gives position 4; 1 hour falls to the default and stays 1.
            switch (interval) {
                case 24:
                    selectedInterval = 5;
                    break;
                case 12:
                    selectedInterval = 4;
                    break;
                case 6:
                    selectedInterval = 3;
                    break;
                case 3:
                    selectedInterval = 2;
                    break;
                default:
                    selectedInterval = interval;
                    break;
            }
        }

        // Nothing to list, so the screen closes before any view or listener is set up.
        if (logItems == null) {
            finish();
            return;
        }


        LinearLayout column1 = findViewById(R.id.legend_column_1);
        LinearLayout column2 = findViewById(R.id.legend_column_2);


        ScrollView scrollView = findViewById(R.id.scroll_view);
        ImageView scrollFadeView = findViewById(R.id.scroll_fade);
        // The listener is given both the scroll view and the fade image.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollIndicatorListener(scrollView, scrollFadeView));

        findViewById(R.id.close_button).setOnClickListener(new GraphFilterCancelListener(this));
        findViewById(R.id.cancel_button).setOnClickListener(new GraphFilterCancelClick(this));
        findViewById(R.id.save_button).setOnClickListener(new GraphFilterApplyListener(this));


        // Without a connection no legend entries are added, but the time controls below are still
        // set up.
        if (App.getCurrentConnection() != null) {
            ControllerDefinitionFile definitionFile = App.getCurrentConnection().getSettings().definitionFile;

            for (int index = 0; index < logItems.length; index++) {
                ReadLogItemsResponse.LogItem logItem = logItems[index];
                // The parameter id is what gets passed as the parameter key here. itemId is
                // only used for the checked state.
                ParameterDescription parameterDescription = definitionFile.getParameterDescription(logItem.parameterId);
                // Hidden parameters are skipped, yet index keeps counting them, so the column
                // split below uses the full array length.
                if (!parameterDescription.isVisible(App.getCurrentConnection().getSettings())) {
                    continue;
                }

                LegendItemView itemView = new LegendItemView(this);
                itemView.setTitle(parameterDescription.getText(definitionFile));
                itemView.setChecked(selectedLogItems.contains(logItem.itemId));
                itemView.setOnClickListener(new GraphFilterCheckListener(this, logItem));

                // With more than four items the second half goes into the second column
                LinearLayout target;
                // The 2. forces floating-point division so odd counts round up: with 7 items
                // ceil(3.5) = 4, indices 0 to 3 go left and 4 to 6 go right; with 4 or fewer items
                // all stay in the first column.
                if (logItems.length > 4 && index >= Math.ceil(logItems.length / 2.)) {
                    target = column2;
                } else {
                    target = column1;
                }

                target.addView(itemView);
            }
        }

        TextView oneHourLabel = findViewById(R.id.time_1_label);
        // The format strings hold a literal %1 placeholder, filled by plain text replacement
        // rather than String.format.
        oneHourLabel.setText(getString(R.string.graph_filter_time_singular_format).replace("%1", String.valueOf(1)));

        TextView threeHoursLabel = findViewById(R.id.time_2_label);
        threeHoursLabel.setText(getString(R.string.graph_filter_time_plural_format).replace("%1", String.valueOf(3)));

        TextView sixHoursLabel = findViewById(R.id.time_3_label);
        sixHoursLabel.setText(getString(R.string.graph_filter_time_plural_format).replace("%1", String.valueOf(6)));

        TextView twelveHoursLabel = findViewById(R.id.time_4_label);
        twelveHoursLabel.setText(getString(R.string.graph_filter_time_plural_format).replace("%1", String.valueOf(12)));

        TextView twentyFourHoursLabel = findViewById(R.id.time_5_label);
        twentyFourHoursLabel.setText(getString(R.string.graph_filter_time_plural_format).replace("%1", String.valueOf(24)));

        findViewById(R.id.time_1_container).setOnClickListener(new GraphFilterOneHourListener(this));
        findViewById(R.id.time_2_container).setOnClickListener(new GraphFilterIntervalListener(this));
        findViewById(R.id.time_3_container).setOnClickListener(new GraphFilterSixHoursListener(this));
        findViewById(R.id.time_4_container).setOnClickListener(new GraphFilterTwelveHoursListener(this));
        findViewById(R.id.time_5_container).setOnClickListener(new GraphFilterTwentyFourHoursListener(this));

        // Runs last so the buttons show the interval taken from the intent.
        updateRadioButtons();
    }
}
