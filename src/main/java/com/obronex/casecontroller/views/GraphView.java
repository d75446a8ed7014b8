package com.obronex.casecontroller.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.casecontroller.CaseController;
import app.text.TextHelper;
import app.ui.listeners2.GraphAxisLabelsTask;
import app.ui.listeners2.GraphHideLabelTask;
import app.ui.listeners2.GraphLabelPlaceTask;
import app.ui.listeners2.GraphLabelSlideTask;
import app.ui.listeners2.GraphLayoutParamsTask;
import app.ui.listeners2.GraphRefreshTask;
import app.ui.listeners2.GraphShowLabelTask;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Time-series chart of logged values. Each series is drawn as a line over the time range, which
 * ends at endTime and spans timeRangeHours, between the lowest and the highest value of all series.
 * Touching it shows the value of the nearest point in the marker label.
 */
public class GraphView extends ConstraintLayout
{
    /**
     * One logged value of a parameter, at a time in seconds.
     */
    public static class GraphPoint
    {
        /**
         * Seconds, on the same scale as endTime.
         */
        public final long time;
        public final float value;
        public final long parameterId;
        public final CaseController controller;

        public GraphPoint(long time, float value, long parameterId, CaseController controller)
        {
            this.time = time;
            this.value = value;
            this.parameterId = parameterId;
            this.controller = controller;
        }
    }

    // Line colours, given to the series in the order of their keys
    public static final int[] SERIES_COLORS = {R.color.dark_sky_blue, R.color.green, R.color.bright_red, R.color.light_grey_two};

    public ConstraintLayout xAxisLayout;
    public TextView startTimeLabel, endTimeLabel, markerLabel, maxValueLabel, minValueLabel;

    public int timeRangeHours;
    public int xLabelCount = 4;
    public long endTime;

    /**
     * Sorted by key; the position of a series sets its colour.
     */
    private Map<Long, List<GraphPoint>> series = new TreeMap<>();
    private ControllerDefinitionFile definitionFile;
    private float minValue, maxValue;
    private int plotLeft;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * The last argument of ReadLogDataRequest for a range of the given hours. The demo controller
     * reads it as the step between samples in seconds, so a range holds 180 samples.
     */
    public static int getServiceId(int hours)
    {
        // Each hour is 3600 seconds and 3600 is 20 times 180, so this is exact; e.g. 6 hours give
        // 21600 / 180 = 120.
        return hours * 60 * 60 / 180;
    }

    /**
     * The time axis ends at endSec and spans the given hours back from it; startSec is not read
     * (the dashboard passes its last time for both).
     */
    public void setTimeRange(int hours, long startSec, long endSec)
    {
        this.timeRangeHours = hours;
        this.endTime = endSec;

        final Calendar calendar = Calendar.getInstance();
        // Calendar takes milliseconds; endSec is a long, so the product does not overflow.
        calendar.setTimeInMillis(endSec * 1000);
        // One step between each two of the xLabelCount labels: 3 hours and 4 labels give an hour.
        post(new GraphAxisLabelsTask(this, calendar, hours * 60 * 60 / (xLabelCount - 1)));
        post(new GraphRefreshTask(this));
    }

    /**
     * Series by log item, each in time order. An empty map clears the graph.
     */
    public void setData(Map<Long, List<GraphPoint>> series, ControllerDefinitionFile definitionFile)
    {
        // Sorted by key, so each series keeps its colour from one update to the next.
        this.series = new TreeMap<>(series);
        this.definitionFile = definitionFile;
        post(new GraphRefreshTask(this));
    }

    /**
     * Works out the value range, places the y-axis labels and lines the time axis up with the
     * plot, then redraws.
     */
    public void refresh()
    {
        GraphPoint first = null;
        // Float.MIN_VALUE is the smallest positive float, so the negated maximum is the real
        // lowest start.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for(List<GraphPoint> points : series.values())
        {
            for(GraphPoint point : points)
            {
                if(first == null)
                    first = point;
                min = Math.min(min, point.value);
                max = Math.max(max, point.value);
            }
        }

        // With no points the labels stay empty and min and max keep their starting extremes;
        // nothing is drawn then.
        String maxText = "", minText = "";
        if(first != null)
        {
            // A flat line is drawn across the middle, one unit from either label.
            if(min == max)
            {
                min -= 1;
                max += 1;
            }
            // The labels use the decimals of the first series' parameter, or one if it is unknown.
            final ParameterDescription description = definitionFile.getParameterDescription(first.parameterId);
            final String format = "%." + (description != null ? description.getDecimals() : 1) + "f";
            maxText = String.format(Locale.getDefault(), format, max);
            minText = String.format(Locale.getDefault(), format, min);
        }
        minValue = min;
        maxValue = max;

        // The plot starts right of the wider y label, and the time axis is moved to start with it.
        plotLeft = (int) Math.max(maxValueLabel.getPaint().measureText(maxText), minValueLabel.getPaint().measureText(minText)) + AppHelper.dpToPx(getContext(), 4);
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) xAxisLayout.getLayoutParams();
        layoutParams.setMarginStart(plotLeft);
        // The new margin is applied by a posted task, after the current pass.
        post(new GraphLayoutParamsTask(this, layoutParams));

        post(new GraphLabelPlaceTask(maxValueLabel, maxText, plotTop()));
        post(new GraphLabelPlaceTask(minValueLabel, minText, plotBottom()));
        invalidate();
    }

    private float plotTop()
    {
        // Half a line down, so the top label is centred on the highest value.
        return maxValueLabel.getLineHeight() / 2.0f;
    }

    private float plotBottom()
    {
        // Above the time axis and half a line up, so the bottom label is centred on the lowest
        // value.
        return getHeight() - xAxisLayout.getHeight() - minValueLabel.getLineHeight() / 2.0f;
    }

    private float xOf(long time)
    {
        // 60L makes the range a long; e.g. 6 hours, endTime 100000, width 1000 and plotLeft 100
        // put 78400 at 100 and 100000 at 1000.
        final long range = timeRangeHours * 60 * 60L;
        return plotLeft + (time - (endTime - range)) * (getWidth() - plotLeft) / (float) range;
    }

    private float yOf(float value)
    {
        // maxValue and minValue are never equal once there are points, since refresh widens a flat
        // range.
        return plotTop() + (maxValue - value) * (plotBottom() - plotTop()) / (maxValue - minValue);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Points before the start of the range are cut off at the y axis.
        canvas.save();
        // The left edge is the start of the plot, right of the y labels.
        canvas.clipRect(plotLeft, 0, getWidth(), getHeight());
        int index = 0;
        for(List<GraphPoint> points : series.values())
        {
            // Colours go by series position, the same order the legend uses.
            linePaint.setColor(getContext().getColor(SERIES_COLORS[index++ % SERIES_COLORS.length]));
            path.reset();
            for(int i = 0; i < points.size(); i++)
            {
                if(i == 0)
                    path.moveTo(xOf(points.get(i).time), yOf(points.get(i).value));
                else
                    path.lineTo(xOf(points.get(i).time), yOf(points.get(i).value));
            }
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Lifting or cancelling the touch hides the marker label.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            post(new GraphHideLabelTask(this));
            return true;
        }

        // The point of any series nearest to the finger along the time axis
        GraphPoint nearest = null;
        for(List<GraphPoint> points : series.values())
        {
            for(GraphPoint point : points)
            {
                // On a tie the earlier point stays.
                if(nearest == null || Math.abs(xOf(point.time) - event.getX()) < Math.abs(xOf(nearest.time) - event.getX()))
                    nearest = point;
            }
        }
        // No points, so the touch is not consumed.
        if(nearest == null)
            return false;

        final String value = String.valueOf(nearest.value);
        // With no unit the value is shown alone.
        final String unit = nearest.controller.getUnitText(nearest.parameterId);
        post(new GraphShowLabelTask(this, unit == null ? value : TextHelper.concat3(value, " ", unit)));
        post(new GraphLabelSlideTask(this, xOf(nearest.time)));
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // plotBottom depends on the height, so a new size needs the labels placed again.
        post(new GraphRefreshTask(this));
    }

    /**
     * A y-axis label at the left edge, moved down from the top by GraphLabelPlaceTask.
     */
    private TextView addValueLabel()
    {
        final TextView label = new TextView(getContext());
        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the top left; GraphLabelPlaceTask then moves it down.
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        label.setLayoutParams(layoutParams);
        label.setTextColor(getContext().getColor(android.R.color.white));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        addView(label);
        return label;
    }

    public GraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflate(getContext(), R.layout.graph_view, this);

        xAxisLayout = findViewById(R.id.x_axis_layout);
        startTimeLabel = findViewById(R.id.start_time_label);
        endTimeLabel = findViewById(R.id.end_time_label);
        markerLabel = findViewById(R.id.marker_label);
        // Added after the inflated layout, so both value labels sit above it.
        maxValueLabel = addValueLabel();
        minValueLabel = addValueLabel();

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AppHelper.dpToPx(getContext(), 2));
        // The series are drawn in onDraw, under the labels.
        setWillNotDraw(false);
    }
}
