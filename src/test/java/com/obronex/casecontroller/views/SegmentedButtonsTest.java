/*
 * Drives the two segmented button views with real touch events under Robolectric, after laying
 * each out at 300 by 80 pixels so that a touch's x coordinate falls in a known segment. Each test
 * records what the state listener receives in a list. It then checks that list against the
 * selected state and against the selection indicator's translation. After a touch, the translation
 * is read only once the main looper has been run for a second.
 */
package com.obronex.casecontroller.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.obronex.casecontroller.views.HorizontalRadioButton.RadioPosition;
import com.obronex.casecontroller.views.HorizontalSwitchButton.SwitchSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The segmented buttons of the controls, I/O, alarm and parameter screens: a touch on another
 * segment selects it and tells the listener; a touch on the selected one, a cancelled gesture, a
 * disabled button or a radio button with nothing selected yet do nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentedButtonsTest {
    /**
     * Measures with EXACTLY specs and lays out at the origin, so the width is 300 whatever the
     * view would ask for; the segment boundaries the tests rely on (100 and 200 for three
     * segments, 150 for two) follow from that width.
     */
    private static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 80);
        return view;
    }

    /**
     * Builds a single-pointer event at height 40, the vertical middle, with down time and event
     * time 0, and returns whether the view consumed it.
     */
    private static boolean touch(View view, int action, float x) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 40, 0));
    }

    @Test
    public void radioButtonReportsTheThirdPickedByTouch() {
        HorizontalRadioButton button = laidOut(new HorizontalRadioButton(RuntimeEnvironment.getApplication(), null));
        List<RadioPosition> picked = new ArrayList<>();
        button.setStateListener(picked::add);

        // Nothing selected yet: touches are ignored.
        touch(button, MotionEvent.ACTION_DOWN, 250);
        assertTrue(picked.isEmpty());

        button.setState(RadioPosition.LEFT);
        assertTrue(picked.isEmpty());
        // With three 100-pixel segments, x 150 lies in the middle one, so CENTER is reported; the
        // MOVE that follows is not consumed and picks nothing.
        assertTrue(touch(button, MotionEvent.ACTION_DOWN, 150));
        assertFalse(touch(button, MotionEvent.ACTION_MOVE, 160));
        assertTrue(touch(button, MotionEvent.ACTION_DOWN, 299));
        assertEquals(List.of(RadioPosition.CENTER, RadioPosition.RIGHT), picked);
        // Lets the indicator reach its place; RIGHT is the third segment, whose left edge is at 2
        // × 100 = 200.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(200f, button.selectionIndicator.getTranslationX(), 0.01f);

        // Once disabled, a touch at x 10, the LEFT segment, changes neither the selection nor the
        // listener's list.
        button.setEnabled(false);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        assertEquals(RadioPosition.RIGHT, button.selectedPosition);
        assertEquals(2, picked.size());

        button.setState(null);
        assertEquals(View.INVISIBLE, button.selectionIndicator.getVisibility());
    }

    @Test
    public void switchButtonReportsTheSidePickedByTouch() {
        HorizontalSwitchButton button = laidOut(new HorizontalSwitchButton(RuntimeEnvironment.getApplication(), null));
        List<SwitchSide> sides = new ArrayList<>();
        button.setSwitchState(SwitchSide.LEFT);
        button.setStateListener(sides::add);

        // x 100 is in the left half (0 to 150), the side already set, so the touch is not
        // consumed; the cancel at x 250 is not consumed and picks nothing either.
        assertFalse(touch(button, MotionEvent.ACTION_DOWN, 100));
        assertFalse(touch(button, MotionEvent.ACTION_CANCEL, 250));
        assertTrue(touch(button, MotionEvent.ACTION_DOWN, 250));
        assertFalse(touch(button, MotionEvent.ACTION_UP, 250));
        assertEquals(List.of(SwitchSide.RIGHT), sides);
        assertEquals(SwitchSide.RIGHT, button.state);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // RIGHT is the second of two 150-pixel halves, so the indicator ends at 150.
        assertEquals(150f, button.selectionIndicator.getTranslationX(), 0.01f);

        // A bound row shows its side without telling the listener.
        button.setSwitchState(SwitchSide.LEFT);
        // Checked without running the looper: the direct setter puts the indicator in place at
        // once.
        assertEquals(0f, button.selectionIndicator.getTranslationX(), 0.01f);
        assertEquals(1, sides.size());
    }
}
