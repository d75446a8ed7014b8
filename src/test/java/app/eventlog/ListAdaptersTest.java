/*
 * Builds OptionListAdapter and ListPickerAdapter by hand, checks their item counts and view types,
 * then lays them out in a real RecyclerView through shown() so that bound rows can be inspected
 * and clicked. OptionListAdapter takes each row's view type from the constructor used for its
 * item. ListPickerAdapter adds a display-code row and a footnote row after its items, each only
 * when given one.
 */
package app.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.views.HorizontalSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapters the option, settings and picker screens are built of: their rows and view
 * types, and what a bound row does.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    /**
     * Hosts the adapter in a fresh activity with a vertical LinearLayoutManager at 400 × 2000 px,
     * enough height for the few rows used here to be laid out and reachable by getChildAt.
     */
    private static RecyclerView shown(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // measure and layout are called directly, so the child views exist as soon as this
        // returns, without waiting for a layout pass.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 2000);
        return recyclerView;
    }

    @Test
    public void optionRowsTakeTheirTypeFromTheirItemAndBindIt() {
        List<String> clicks = new ArrayList<>();
        OptionListAdapter adapter = new OptionListAdapter(Robolectric.setupActivity(Activity.class));
        // Applied only to the last row, as the margins of row 2 and row 0 checked below show.
        adapter.lastItemBottomMargin = 80;
        adapter.options.add(new OptionListAdapter.OptionItem("Readout"));
        adapter.options.add(new OptionListAdapter.OptionItem("Left", "Right", HorizontalSwitchButton.SwitchSide.RIGHT, side -> clicks.add(side.name())));
        adapter.options.add(new OptionListAdapter.OptionItem("Cut-in", "4.0", false, view -> clicks.add("row")));
        assertEquals(3, adapter.getItemCount());
        // The readout-only item gives type 1, the parameter row with a value gives type 2 and the
        // switch item gives type 3, so the type follows the item's constructor and not its
        // position.
        assertEquals(List.of(1, 3, 2), List.of(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));

        RecyclerView list = shown(adapter);
        // Child index equals adapter position here because the list is not scrolled.
        HorizontalSwitchButton switchButton = list.getChildAt(1).findViewById(R.id.switch_button);
        assertEquals("Left", switchButton.leftTitle.getText().toString());
        assertEquals(HorizontalSwitchButton.SwitchSide.RIGHT, switchButton.state);
        View parameterRow = list.getChildAt(2);
        assertEquals("4.0", ((TextView) parameterRow.findViewById(R.id.value)).getText().toString());
        assertEquals(80, ((RecyclerView.LayoutParams) parameterRow.getLayoutParams()).bottomMargin);
        assertEquals(0, ((RecyclerView.LayoutParams) list.getChildAt(0).getLayoutParams()).bottomMargin);
        // Binding tells no listener; a click on the row goes to the item's listener.
        assertTrue(clicks.isEmpty());
        // performClick on the row view reaches the item's listener; binding called neither this
        // listener nor the switch's.
        parameterRow.performClick();
        assertEquals(List.of("row"), clicks);
    }

    @Test
    public void pickerRowsComeBeforeTheDisplayCodeAndTheFootnote() {
        String[] items = {"Off", "On", "Auto"};
        // Three items plus footnote "note" and display code "C12" give 5 rows; rows 2, 3 and 4 are
        // the last item, the display code and the footnote.
        ListPickerAdapter both = new ListPickerAdapter(items, 0, true, "note", "C12");
        assertEquals(5, both.getItemCount());
        assertEquals(List.of(1, 2, 3), List.of(both.getItemViewType(2), both.getItemViewType(3), both.getItemViewType(4)));
        ListPickerAdapter footnoteOnly = new ListPickerAdapter(items, 0, true, "note", null);
        assertEquals(4, footnoteOnly.getItemCount());
        assertEquals(3, footnoteOnly.getItemViewType(3));
        // With neither extra, the count is just the three items.
        assertEquals(3, new ListPickerAdapter(items, 0, true, null, null).getItemCount());

        // A click on a selectable row moves the selection mark to it.
        RecyclerView list = shown(both);
        list.getChildAt(2).performClick();
        // Idling the main looper runs whatever the click posted before the rows are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, both.selectedIndex);
        // Row 0, the earlier selection, loses its indicator and row 2 gains it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.left_indicator).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.left_indicator).getVisibility());
        assertEquals("C12", ((TextView) list.getChildAt(3).findViewById(R.id.label_value)).getText().toString());
    }
}
