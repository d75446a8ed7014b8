/*
 * Rebuilds a GraphView's x-axis time labels. It first removes the labels tagged "X_LABEL" from an
 * earlier run, then writes the end and start times into the two fixed edge labels. It then adds
 * xLabelCount − 2 intermediate labels, chained between the edges with a ConstraintSet. The shared
 * Calendar is changed in place: it arrives holding the end time, is stepped back by the whole
 * range, then moves forward stepSeconds per label, so it no longer holds the end time afterwards.
 * Because of the tag pass, repeated runs don't pile up labels.
 */
package app.ui.listeners2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.util.AppHelper;

import com.obronex.casecontroller.views.GraphView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public final class GraphAxisLabelsTask implements Runnable {
    public final GraphView graphView;
    public final Calendar calendar;
    public final int stepSeconds;

    public GraphAxisLabelsTask(GraphView graphView, Calendar calendar, int stepSeconds) {
        this.graphView = graphView;
        this.calendar = calendar;
        this.stepSeconds = stepSeconds;
    }

    @Override
    public final void run() {
        // Views are collected first and removed afterwards, because removing by index while
        // looping would shift the remaining children and skip some.
        ArrayList arrayList = new ArrayList();
        int childCount = graphView.xAxisLayout.getChildCount();
        for (int i2 = 0; i2 < childCount; i2++) {
            View childAt = graphView.xAxisLayout.getChildAt(i2);
            if ((childAt instanceof TextView) && "X_LABEL".equals(childAt.getTag())) {
                arrayList.add(childAt);
            }
        }
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            graphView.xAxisLayout.removeView((View) iterator.next());
        }
        graphView.endTimeLabel.setText(AppHelper.formatDateTime(graphView.getContext(), calendar.getTime()));
        // Stepping back the whole range in seconds turns the end time into the start
        // time, e.g. 24 hours back by 86400 seconds.
        calendar.add(Calendar.SECOND, (graphView.timeRangeHours * 60 * 60) * -1);
        graphView.startTimeLabel.setText(AppHelper.formatDateTime(graphView.getContext(), calendar.getTime()));
        // The first intermediate label sits one step after the start. With a start of 00:00,
        // stepSeconds 21600 and xLabelCount 5, the loop adds three labels reading 06:00, 12:00 and
        // 18:00.
        calendar.add(Calendar.SECOND, stepSeconds);
        // Number of intermediate labels, not counting the two edges. When xLabelCount is 2 or
        // less, the loop is skipped and only the edge labels remain.
        int i3 = graphView.xLabelCount - 2;
        // Holds the previous label in the chain; it starts at the start label.
        TextView textView = graphView.startTimeLabel;
        if (1 <= i3) {
            int i4 = 1;
            while (true) {
                TextView textView2 = new TextView(graphView.getContext());
                textView2.setTag("X_LABEL");
                textView2.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                // The label needs an id because ConstraintSet addresses views only by id.
                textView2.setId(View.generateViewId());
                Context context = graphView.getContext();
                textView2.setText(AppHelper.formatDateTime(context, calendar.getTime()));
                textView2.setTextColor(context.getColor(android.R.color.white));
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                graphView.xAxisLayout.addView(textView2);
                ConstraintSet constraintSet = new ConstraintSet();
                // Copy the current constraints of every child into the set
                constraintSet.clone(graphView.xAxisLayout);
                // Top and bottom are pinned to the axis row, centring the label
                // vertically.
                constraintSet.connect(textView2.getId(), ConstraintSet.TOP, graphView.xAxisLayout.getId(), ConstraintSet.TOP);
                constraintSet.connect(textView2.getId(), ConstraintSet.BOTTOM, graphView.xAxisLayout.getId(), ConstraintSet.BOTTOM);
                // The start of the new label attaches to the end of the previous one, chaining labels
                // left to right.
                constraintSet.connect(textView2.getId(), ConstraintSet.START, textView.getId(), ConstraintSet.END);
                // For the start label, the back-link is skipped, so its end edge stays
                // unconstrained. For later labels, the two-way links form a chain.
                if (textView.getId() != graphView.startTimeLabel.getId()) {
                    constraintSet.connect(textView.getId(), ConstraintSet.END, textView2.getId(), ConstraintSet.START);
                }
                // The last intermediate label is also tied to the end label, which closes the
                // chain between the two fixed edges.
                if (i4 == graphView.xLabelCount - 2) {
                    constraintSet.connect(textView2.getId(), ConstraintSet.END, graphView.endTimeLabel.getId(), ConstraintSet.START);
                }
                ConstraintLayout constraintLayout2 = graphView.xAxisLayout;
                constraintSet.applyTo(constraintLayout2);
                constraintLayout2.setConstraintSet(null);
                calendar.add(Calendar.SECOND, stepSeconds);
                // The loop stops after label i3, so exactly xLabelCount − 2 labels are added.
                if (i4 == i3) {
                    break;
                }
                i4++;
                textView = textView2;
            }
        }
        // Later children draw on top, so the marker is raised above the labels just added to keep
        // it visible.
        graphView.markerLabel.bringToFront();
    }
}
