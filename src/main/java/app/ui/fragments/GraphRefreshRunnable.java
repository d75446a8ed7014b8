/*
 * Redraws the dashboard graph from the CaseController's first log item and the log samples the
 * fragment has collected. It writes owner.logItem, which DataUpdateRunnable also sets, looks up
 * that item's parameter in the definition file, and hides the whole graph container when the
 * parameter is not visible. With a connection it turns each entry of owner.parameterValues into a
 * time-sorted point list for the GraphView; with no log items it clears the label and draws an
 * empty graph.
 */
package app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import app.bluetooth.connection.BleConnectionManager;
import app.casecontroller.CaseController;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.GraphView;

import protocol.response.LogReadDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A public final class that implements the {@link Runnable} interface.
 * Refresh data in the graph and update UI
 */
public final class GraphRefreshRunnable implements Runnable {
    public final DashboardFragment owner;
    public final View rootView;
    public final CaseController caseValues;

    /**
     * A class constructor for initializing a GraphRefreshRunnable.
     *
     * @param owner      The DashboardFragment to contain the graph.
     * @param rootView   The view for the DashboardFragment to refresh.
     * @param caseValues The CaseController to fetch values from.
     */
    public GraphRefreshRunnable(final DashboardFragment owner, final View rootView, final CaseController caseValues) {
        this.owner = owner;
        this.rootView = rootView;
        this.caseValues = caseValues;
    }

    @Override
    public void run() {
        final View graphLabelIcon = rootView.findViewById(R.id.graph_label_icon);
        final TextView graphViewLabel = rootView.findViewById(R.id.graph_view_label);
        final GraphView graphView = rootView.findViewById(R.id.graph_view);

        // Both a null and an empty array take the clearing branch at the bottom.
        if (caseValues.logItems != null && caseValues.logItems.length > 0) {
            owner.logItem = caseValues.logItems[0];

            final long id = owner.logItem.parameterId;
            final ParameterDescription parameterDescription = caseValues.
                    definitionFile.
                    getParameterDescription(id);

            // Returning here skips the label, icon and data updates, so the GraphView keeps
            // whatever points it last had while the container is hidden.
            if (!parameterDescription.isVisible(caseValues)) {
                rootView.findViewById(R.id.graph_container).setVisibility(View.GONE);

                return;
            } else {
                rootView.findViewById(R.id.graph_container).setVisibility(View.VISIBLE);
            }

            graphViewLabel.setText(parameterDescription.getText(caseValues.definitionFile));
            graphLabelIcon.setVisibility(View.VISIBLE);

            // The || short-circuits, so App.transport is cast to BleConnectionManager only when
            // there is no current connection; with neither link the graph data is left unchanged.
            boolean isConnected = App.currentConnection != null || ((BleConnectionManager)
                    App.transport).protocolSession != null;

            if (isConnected) {
                final List<GraphView.GraphPoint> records = new ArrayList<GraphView.GraphPoint>();
                // The definition file is the one of the controller whose values are drawn.
                final ControllerDefinitionFile controllerDefinitionFile = caseValues.definitionFile;

                // Locks the same map that DataUpdateRunnable locks around its put loop, so this
                // iteration cannot overlap that loop.
                synchronized (owner.parameterValues) {
                    for (final LogReadDataResponse.LogDataItem logValue : owner.parameterValues.values()) {
                        // Each logged value's data must be a Float for this cast; the decimal
                        // count comes from the parameter's description.
                        final float value = AppHelper.roundToDecimals(
                                ((Float) logValue.data).floatValue(),
                                parameterDescription.getDecimals());

                        records.add(new GraphView.GraphPoint(logValue.getTime(), value, owner.logItem.parameterId, caseValues));
                    }
                }

                // Sorting by GraphPoint.time puts the points in ascending time whatever order the
                // map's values() yields.
                Collections.sort(records, GraphPointTimeComparator.BY_TIME);

                final Map<Long, List<GraphView.GraphPoint>> newData = new HashMap<Long, List<GraphView.GraphPoint>>();

                // The single series is keyed by the log item's itemId, while each point carries
                // its parameterId.
                newData.put((long) owner.logItem.itemId, records);

                graphView.setData(newData, controllerDefinitionFile);
            }
        } else {
            // Clear the graph
            graphViewLabel.setText(null);
            // INVISIBLE rather than GONE keeps the icon's space, so the label row does not shift.
            graphLabelIcon.setVisibility(View.INVISIBLE);
            graphView.setData(new HashMap<Long, List<GraphView.GraphPoint>>(), caseValues.definitionFile);
        }
    }
}
