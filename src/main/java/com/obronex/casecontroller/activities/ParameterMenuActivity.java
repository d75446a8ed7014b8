/*
 * Shows one group of the controller definition as a list: a readout/settings switch, then that
 * group's parameters filtered by mode, visibility and having a value, then its visible subgroups.
 * Group 0 is shown unless the intent carries a "GROUP" extra. While resumed, the activity observes
 * the settings store and polls every 2 s for the group's parameter values and the definition's
 * visibility parameters. update posts ParameterMenuHideSpinner only once every value it needs is
 * known.
 */
package com.obronex.casecontroller.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eventlog.OptionListAdapter;
import app.analytics.LogCategory;
import app.casecontroller.CaseController;
import protocol.request.ReadParameterValuesRequest;
import app.tracking.AnalyticsLogger;
import app.ui.listeners.ParameterGroupClickListener;
import app.ui.listeners.ParameterMenuHideSpinner;
import app.ui.listeners.ParameterMenuOpenEditClick;
import app.ui.listeners.ParameterMenuSwitchListener;
import app.ui.listeners.ToolbarActivity;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.GroupDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;
import com.obronex.casecontroller.views.HorizontalSwitchButton;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class ParameterMenuActivity
		extends ToolbarActivity
		implements Observer
{
	public GroupDescription group;
	public boolean readoutMode = true;
	public boolean visible;
	public OptionListAdapter adapter;
	public RecyclerView recyclerView;
	public ArrayList<Long> parameterIds;
	public CaseController parameterStore;
	public ControllerDefinitionFile controllerDefinition;
	/**
	 * Created during construction, so it posts to the main thread.
	 */
	public Handler handler = new Handler();
	/**
	 * Reschedules itself every 2000 ms whether or not it sent requests; the condition only skips
	 * sending while hidden or before setup.
	 */
	public Runnable pollTask = new Runnable()
	{
		@Override
		public void run()
		{
			if(visible &&
					App.getCurrentConnection() != null &&
					parameterIds != null &&
					parameterIds.size() > 0 &&
					controllerDefinition != null)
			{
				App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(parameterIds));
				App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(controllerDefinition.getVisibilityParameters()));
			}
			handler.postDelayed(pollTask, 2000);
		}
	};
	public UUID analyticsSessionId;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_parameter_menu);
		setTitle(R.string.parameter_menu_title);
		showBackButton();

		// Without a connection there is no settings store, so the screen closes before anything
		// reads it.
		if(App.getCurrentConnection() == null)
		{
			finish();
			return;
		}

		parameterStore = App.getCurrentConnection().getSettings();
		controllerDefinition = parameterStore.definitionFile;
		group = controllerDefinition.getGroup(0);

		if(getIntent().hasExtra("GROUP"))
		{
			group = (GroupDescription) getIntent().getSerializableExtra("GROUP");
			setTitle(group.getText());
		}

		this.recyclerView = findViewById(R.id.recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		this.recyclerView.setItemAnimator(new DefaultItemAnimator());

		parameterIds = new ArrayList<>();

		// Only PARAMETER items are polled; each item's index is resolved to its parameter's unique
		// id.
		for(GroupDescription.Item item : group.getItems())
		{
			if(item.getItemType().equals(GroupDescription.Item.Type.PARAMETER))
			{
				ParameterDescription parameterDescription =
				controllerDefinition.getParameterDescriptionFromIdx(item.getIndex());
				parameterIds.add(parameterDescription.getUniqueID());
			}
		}

		adapter = new OptionListAdapter(this);
		recyclerView.setAdapter(adapter);

		update(null, null);

		analyticsSessionId = AnalyticsLogger
				.getInstance()
				.startSession(LogCategory.PARAMETER_MENU);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AnalyticsLogger.getInstance().endSession(analyticsSessionId);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		visible = true;
		if(App.getCurrentConnection() != null)
		{
			App.getCurrentConnection().getSettings().addObserver(this);
			//Start poll requests
			handler.removeCallbacks(pollTask);
			handler.post(pollTask);

			update(null, null);
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onPause()
	{
		// Removing the callback breaks the self-rescheduling chain.
		handler.removeCallbacks(pollTask);
		visible = false;
		if(App.getCurrentConnection() != null)
		{
			App.getCurrentConnection().getSettings().deleteObserver(this);
		}
		super.onPause();
	}

	public final void rebuildItemList()
	{
		ArrayList<OptionListAdapter.OptionItem> items = new ArrayList<>();

		//Readout vs Settings
		if(parameterIds.size() > 0)
		{
			HorizontalSwitchButton.SwitchSide side =
					readoutMode ? HorizontalSwitchButton.SwitchSide.RIGHT : HorizontalSwitchButton.SwitchSide.LEFT;
			items.add(new OptionListAdapter.OptionItem(
					getString(R.string.filter_option_readout),
					getString(R.string.filter_option_settings),
					side,
					new ParameterMenuSwitchListener(this))
			);
		}

		for(GroupDescription.Item item : group.getItems()){
			if (item.getItemType() != null) {
				switch (item.getItemType()) {
					case PARAMETER:
						ParameterDescription parameterDescription = controllerDefinition.getParameterDescriptionFromIdx(item.getIndex());
						//Add only parameters that match filter
						if((readoutMode && !parameterDescription.isReadout()) || (!readoutMode && parameterDescription.isReadout()))
						{
							if(parameterDescription.isVisible(parameterStore))
							{
								// Parameters with no value received yet are left out.
								if(parameterStore.getParameterValue(parameterDescription.getUniqueID()) != null)
								{
									// Editable when the write level does not exceed the store's
									// level, e.g. 2 against 3 gives access.
									boolean hasAccess =
											parameterDescription.getAccLevelW() <= parameterStore.accessLevel;
									String value =
											parameterStore.getDisplayTextWithUnit(
													parameterDescription.getUniqueID(), " ");
									items.add(new OptionListAdapter.OptionItem(
											parameterDescription.getText(controllerDefinition),
											value,
											hasAccess,
											new ParameterMenuOpenEditClick(this, parameterDescription)));
								}
							}
							else
							{
								parameterDescription.getUniqueID();
							}
						}
						break;

					case GROUP:
						GroupDescription groupDescription = controllerDefinition.getGroup(item.getIndex());

						// Subgroups are always clickable but shown only when visible for the
						// current values.
						if (groupDescription.isVisible(parameterStore)) {
							items.add(new OptionListAdapter.OptionItem(
									groupDescription.getText(),
									null,
									true,
									new ParameterGroupClickListener(this, groupDescription)));
						}
						break;
				}
			}
		}
		adapter.options = items;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns at the first group or visibility parameter still lacking a value; only when all are
	 * known does it post the spinner-hiding task to the UI thread.
	 */
	@Override
	public void update(Observable observable, Object o)
	{
		for (Long id : parameterIds)
		{
			if(parameterStore.getParameterValue(id) == null) return;
		}

		for (long id : parameterStore.definitionFile.getVisibilityParameters()){
			if(parameterStore.getParameterValue(id) == null) return;
		}

		recyclerView.post(new ParameterMenuHideSpinner(this));
	}
}
