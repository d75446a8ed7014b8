package app.ui.fragments;

import android.view.View;

import app.casecontroller.CaseController;

import com.obronex.akconnect.R;

/**
 * A class holding the DashboardFragment and triggering updates on the case container views.
 */
public final class CaseContainerRunnable implements Runnable {
    public final DashboardFragment owner;
    public final CaseController caseValues;
    public final View rootView;

    /**
     * Constructs a CaseContainerRunnable with the given fragment, CaseController, and view.
     *
     * @param owner       The DashboardFragment that owns the case container.
     * @param caseValues  The CaseController whose values determine the view.
     * @param rootView    The view in which the case container views will be drawn.
     */
    public CaseContainerRunnable(final DashboardFragment owner, final CaseController caseValues, final View rootView) {
        this.owner = owner;
        this.caseValues = caseValues;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        // Rebuilds the case views from the given controller values.
        owner.buildCaseViews(caseValues, rootView.findViewById(R.id.case_container));
    }
}
