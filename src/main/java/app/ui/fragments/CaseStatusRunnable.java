package app.ui.fragments;

import android.view.View;

import app.casecontroller.Connection;

import com.obronex.akconnect.R;

/**
 * A class holding the DashboardFragment and triggering updates on the case status views.
 */
public final class CaseStatusRunnable implements Runnable {
    public final DashboardFragment owner;
    public final Connection controllerCase;
    public final View rootView;


    /**
     * Constructs a CaseStatusRunnable with the given DashboardFragment, connection and rootView.
     *
     * @param owner       The DashboardFragment to be updated.
     * @param controllerCase The Connection whose values will be used for the update.
     * @param rootView    The root view of the fragment.
     */
    public CaseStatusRunnable(final DashboardFragment owner, final Connection controllerCase, final View rootView) {
        this.owner = owner;
        this.controllerCase = controllerCase;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        // Same rebuild as CaseContainerRunnable, but the values come from the connection's
        // settings.
        owner.buildCaseViews(controllerCase.getSettings(), rootView.findViewById(R.id.case_container));
    }
}
