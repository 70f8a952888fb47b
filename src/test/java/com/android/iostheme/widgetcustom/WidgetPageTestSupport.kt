/*
 * Starts the launcher and places a view on its left page. showOnWidgetPage returns only once the
 * page is shown and no layout is pending, so tests can read the view's children right away.
 */
package com.android.iostheme.widgetcustom

import android.view.View
import android.widget.FrameLayout
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.launcherapp.iostheme.R
import org.robolectric.Robolectric

/** Widget page helpers: a started launcher, with a view shown on its page left of home. */
object WidgetPageTestSupport {

    fun startLauncher(): Launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()

    fun showOnWidgetPage(launcher: Launcher, view: View) {
        launcher.findViewById<FrameLayout>(R.id.left_page)!!.addView(view)
        launcher.showPage(Launcher.PAGE_LEFT)
        idleUntil("widget page laid out") { view.isShown && !view.isLayoutRequested }
    }
}
