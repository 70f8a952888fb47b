package app.settings;

import androidx.fragment.app.Fragment;

/**
 * A settings screen hosted by SettingsActivity, which shows the title it returns in its toolbar.
 */
public abstract class BaseSettingsFragment extends Fragment {

    /** The string resource of the screen's toolbar title. */
    public abstract int setToolbarTitle();
}
