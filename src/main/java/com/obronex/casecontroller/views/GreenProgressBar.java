package com.obronex.casecontroller.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obronex.akconnect.R;

/**
 * Progress bar of the download and upload dialogs: a green bar over a grey track, filled to the
 * fraction last set (0 to 1).
 */
public class GreenProgressBar extends View
{
    public final Paint trackPaint = new Paint();
    public final Paint barPaint = new Paint();
    public double progress;

    public void setProgress(double progress)
    {
        this.progress = progress;
        // invalidate only schedules onDraw, so the new fraction shows on the next frame.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // Drawn after the track so it covers it. At progress 0.4 on a 300 px wide view it ends at
        // x = 120.
        canvas.drawRect(0, 0, (float) (getWidth() * progress), getHeight(), barPaint);
    }

    public GreenProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        trackPaint.setColor(context.getColor(R.color.light_grey_two));
        barPaint.setColor(context.getColor(R.color.green));
    }
}
