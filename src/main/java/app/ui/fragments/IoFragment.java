/*
 * Shows a list of four input/output categories and opens InputOutputChannelActivity for the chosen
 * type. onViewCreated sets up the RecyclerView and adapter before populateItems fills it, and
 * refreshTexts rebuilds the list so the titles follow the current language. An analytics session
 * starts when the view is created and whenever the fragment is shown, and ends when it is hidden.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.LogCategory;
import app.eventlog.OptionListAdapter;
import app.tracking.AnalyticsLogger;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.InputOutputChannelActivity;
import com.obronex.casecontroller.communication.cdf.IOType;

import java.util.ArrayList;
import java.util.UUID;

public class IoFragment extends AbstractCaseFragment {
    public OptionListAdapter adapter;

    public UUID analyticsSessionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_io, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding ends the session but keeps the id; showing always starts a new session and
        // replaces the stored id.
        if (hidden) {
            if (analyticsSessionId != null) {
                AnalyticsLogger.getInstance().endSession(analyticsSessionId);
            }
        } else {
            analyticsSessionId = AnalyticsLogger.getInstance().startSession(LogCategory.IO);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.Adapter recyclerAdapter = new OptionListAdapter(getContext());
        adapter = (OptionListAdapter) recyclerAdapter;
        recyclerView.setAdapter(recyclerAdapter);
        analyticsSessionId = AnalyticsLogger.getInstance().startSession(LogCategory.IO);
        populateItems();
    }

    @Override
    public void refreshTexts() {
        populateItems();
    }

    /**
     * Replaces the adapter's whole list and notifies it, so a second call, e.g. from refreshTexts,
     * still leaves four items. adapter must already be set by onViewCreated.
     */
    public final void populateItems() {
        ArrayList<OptionListAdapter.OptionItem> items = new ArrayList<>();
        items.add(new OptionListAdapter.OptionItem(getString(R.string.io_ai_title), null, true, new AiButtonListener(this)));
        items.add(new OptionListAdapter.OptionItem(getString(R.string.io_do_title), null, true, new DoButtonListener(this)));
        items.add(new OptionListAdapter.OptionItem(getString(R.string.io_ao_title), null, true, new AoButtonListener(this)));
        items.add(new OptionListAdapter.OptionItem(getString(R.string.io_di_title), null, true, new DiButtonListener(this)));
        adapter.options = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when detached. The type travels under the key IO_TYPE, which putExtra accepts
     * only because IOType can be stored as an intent extra.
     */
    public final void openIoChannel(IOType iOType) {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, InputOutputChannelActivity.class);
            intent.putExtra("IO_TYPE", iOType);
            startActivity(intent);
            // The slide animation is set right after startActivity, which is when
            // overridePendingTransition takes effect.
            activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        }
    }

}
