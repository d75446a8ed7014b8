package app.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base class for fragments whose texts can be refreshed.
 * You should not instantiate it directly.
 */
public abstract class AbstractCaseFragment extends Fragment {

    /**
     * Method to refresh texts in current view.
     */
    public abstract void refreshTexts();
}
