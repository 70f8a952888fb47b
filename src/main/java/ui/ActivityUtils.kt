/*
 * A stateless helper that must be called after setContentView, because it looks the toolbar up
 * among the activity's views.
 */
package ui

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.launcherapp.iostheme.R

class ActivityUtils {
    companion object {
        /**
         * Gives the activity an action bar for its title and menu: the layout's toolbar when the
         * theme has no action bar of its own.
         */
        @JvmStatic
        fun setupActionBar(activity: AppCompatActivity) {
            if (activity.supportActionBar == null) {
                // A layout without a view of id toolbar leaves the activity without an action bar.
                activity.findViewById<Toolbar>(R.id.toolbar)?.let { activity.setSupportActionBar(it) }
            }
        }
    }
}
