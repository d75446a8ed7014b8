/*
 * Tests GraphView's time axis by comparing the labels it shows with dates formatted independently.
 * axisLabels reads the start label, then the children of xAxisLayout tagged X_LABEL in layout
 * order, then the end label. times builds the four labels expected for a range.
 */
package com.obronex.casecontroller.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The graph's time axis: for a range of hours ending at a time, the start and end labels and,
 * between them, one label a step (xLabelCount labels in all); a new range replaces the old labels.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphViewTest {
    private static List<String> axisLabels(GraphView graph) {
        List<String> texts = new ArrayList<>();
        texts.add(graph.startTimeLabel.getText().toString());
        for (int i = 0; i < graph.xAxisLayout.getChildCount(); i++) {
            View child = graph.xAxisLayout.getChildAt(i);
            // The tag check skips any other children of the axis layout.
            if ("X_LABEL".equals(child.getTag())) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        texts.add(graph.endTimeLabel.getText().toString());
        return texts;
    }

    private static List<String> times(Activity activity, long end, long step) {
        List<String> texts = new ArrayList<>();
        // i runs from 3 down to 0, so the oldest label comes first: with end and a step of 3600
        // the times are end - 10800, end - 7200, end - 3600 and end.
        for (int i = 3; i >= 0; i--) {
            // Times are in seconds; Date takes milliseconds.
            texts.add(AppHelper.formatDateTime(activity, new Date((end - i * step) * 1000)));
        }
        return texts;
    }

    @Test
    public void timeAxisLabelsStepThroughTheRange() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GraphView graph = new GraphView(activity, null);
        activity.setContentView(graph);
        long end = 1700000000L;

        graph.setTimeRange(3, end, end);
        // Idles so that work setTimeRange posts to the main looper has run before the labels are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(times(activity, end, 3600), axisLabels(graph));

        // 24 hours split into 3 steps gives 8 hours a step; had the old labels stayed, the list
        // would hold more than four entries.
        graph.setTimeRange(24, end + 60, end + 60);
        ShadowLooper.idleMainLooper();
        assertEquals(times(activity, end + 60, 8 * 3600), axisLabels(graph));
    }
}
