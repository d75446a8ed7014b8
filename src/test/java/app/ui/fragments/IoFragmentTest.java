/*
 * Attaches an IoFragment to a bare FragmentActivity, checks that its list shows the four channel
 * titles in a fixed order, then clicks one row and checks the started activity and its IO_TYPE
 * extra. commitNow followed by idling the main looper lets the fragment's view and list rows be
 * built before the test reads them.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.InputOutputChannelActivity;
import com.obronex.casecontroller.communication.cdf.IOType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The I/O tab: the four kinds of channel, each opening the channel screen for its type.
 */
@RunWith(RobolectricTestRunner.class)
public class IoFragmentTest {
    @Test
    public void listsTheChannelKindsAndOpensOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IoFragment io = new IoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, io).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = io.getView().findViewById(R.id.recycler_view);
        // Position 2 holds io_ao_title, which matches the IOType.AO extra checked after the click
        // below.
        int[] titles = {R.string.io_ai_title, R.string.io_do_title, R.string.io_ao_title, R.string.io_di_title};
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), ((TextView) list.getChildAt(i).findViewById(R.id.parameter)).getText().toString());
        }
        list.getChildAt(2).performClick();
        // Robolectric records the started intent instead of starting it, so it is read from the
        // activity's shadow.
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputOutputChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(IOType.AO, channel.getSerializableExtra("IO_TYPE"));
    }
}
