/*
 * Every check reads the theme mode from the launcher preferences on each call, so a changed
 * setting takes effect at the next check with no cached value.
 */
package theme

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import com.android.iostheme.AppContextHolder
import com.android.iostheme.LauncherUtils
import com.launcherapp.iostheme.R

/**
 * The light or dark theme chosen in the settings ("0" light, "1" dark).
 */
class ThemeConfig {
    companion object {
        fun isDarkTheme(): Boolean {
            // The light theme is assumed before AppContextHolder has an instance, and any mode
            // other than "1" is light as well.
            val holder = AppContextHolder.getInstance() ?: return false
            return LauncherUtils.getPrefs(holder.context).themeMode == "1"
        }

        fun applyTheme(activity: Activity) {
            // Like any setTheme call, this has to come before the activity inflates its views.
            activity.setTheme(if (isDarkTheme()) R.style.LauncherThemeDark else R.style.LauncherTheme)
        }
    }

    /** Theme checks for one surface of the launcher; the surface flag (2 widgets, 4 library) shares the one setting. */
    object ThemeUtils {
        @JvmStatic
        fun isDarkTheme(surface: Int): Boolean = ThemeConfig.isDarkTheme()

        @JvmStatic
        fun getThemedContext(context: Context, surface: Int): Context =
            ContextThemeWrapper(context, if (isDarkTheme(surface)) R.style.LauncherThemeDark else R.style.LauncherTheme)
    }
}
