/*
 * Click handler for one legend row in the graph filter. It flips the row's check mark and keeps
 * the activity's selected log items in step, adding the item's id when the row is checked and
 * removing it when the row is cleared.
 */
package app.ui.listeners;

import android.view.View;

import com.obronex.casecontroller.activities.GraphFilterActivity;

import java.util.Objects;

import app.ui.listeners2.LegendItemView;
import protocol.response.ReadLogItemsResponse;

public final class GraphFilterCheckListener implements View.OnClickListener {
    public final GraphFilterActivity activity;
    public final ReadLogItemsResponse.LogItem logItem;

    @Override
    public final void onClick(View view) {
        GraphFilterActivity activity = this.activity;
        ReadLogItemsResponse.LogItem logItem = this.logItem;
        Objects.requireNonNull(activity);
        LegendItemView legend = (LegendItemView) view;
        legend.setChecked(!legend.checked);
        // The state is read after the toggle, so the selection follows what the row now shows.
        if (legend.checked) {
            activity.selectedLogItems.add(logItem.itemId);
        } else {
            activity.selectedLogItems.remove(logItem.itemId);
        }
    }

    public GraphFilterCheckListener(GraphFilterActivity activity, ReadLogItemsResponse.LogItem logItem) {
        this.activity = activity;
        this.logItem = logItem;
    }

}
