/*
 * Starts the launcher with seven games and one social app installed, then checks its pages as a
 * user meets them. The tests cover the App Library grid with one card per category and a preview
 * cell for the overflow, the start of an app on tap, horizontal flings moving between pages, and a
 * theme stored while the launcher is stopped showing once it resumes. The store fills the grid on
 * background threads, so the tests wait with idleUntil and find cards through
 * LauncherTestSupport.card.
 */
package com.android.iostheme

import android.content.pm.ApplicationInfo
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.iostheme.LauncherTestSupport.findAll
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherTestSupport.install
import com.android.iostheme.widgetcustom.LeftPageView
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Native graphics: a label of 0 sp takes no height, as on a device, so the 2x2 preview is laid out as the user sees it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStartTest {

    @Before
    fun setUp() {
        LauncherTestSupport.resetStore()
        // Install times 1 to 7 give the games a fixed order; Chat keeps the default time of 1.
        for (i in 1..7) install("com.example.game$i", "Game $i", ApplicationInfo.CATEGORY_GAME, time = i.toLong())
        install("com.example.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL)
    }

    @Test
    fun libraryShowsACardPerCategoryAndATapStartsTheApp() {
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        assertTrue(launcher.findViewById<View>(R.id.workspace)!!.isShown)
        // The widget page is the page left of home.
        launcher.showPage(Launcher.PAGE_LEFT)
        // The left page must hold exactly one LeftPageView, found anywhere in its view tree.
        val leftPage = findAll(launcher.findViewById<View>(R.id.left_page)!!, LeftPageView::class.java).single()
        assertTrue(leftPage.isShown)
        launcher.showPage(Launcher.PAGE_APPS)
        val grid = launcher.findViewById<RecyclerView>(R.id.apps_list_view)!!
        idleUntil("category cards") { grid.adapter!!.itemCount > 0 }

        val games = card(grid, "Games")
        val cells = games.findViewById<RecyclerView>(R.id.recycler_apps)!!
        // Seven games: three icons, then the 2x2 preview of the other four, each icon inside it.
        assertEquals(4, cells.childCount)
        // Counts only icons that are direct children of the card's list, which leaves out the ones
        // nested in the preview.
        assertEquals(3, findAll(cells, BubbleTextView::class.java).count { it.parent === cells })
        val preview = cells.getChildAt(3).findViewById<RecyclerView>(R.id.recycler_apps)!!
        assertEquals(4, preview.childCount)
        // The last preview icon's drawable starts inside the preview's height; the icon's top plus
        // its top padding is where the drawable begins, and this holds only if the labels take no
        // height.
        assertTrue(preview.getChildAt(3).let { it.top + (it as BubbleTextView).compoundPaddingTop <= preview.height })
        assertEquals(1, card(grid, "Social").findViewById<RecyclerView>(R.id.recycler_apps)!!.childCount)

        val first = cells.getChildAt(0) as BubbleTextView
        first.performClick()
        val started = shadowOf(launcher).nextStartedActivity
        // The started intent targets the component of the tapped icon's AppInfo.
        assertEquals((first.tag as AppInfo).componentName, started.component)
    }

    @Test
    fun aFlingOnTheBareHomePageMovesToThePageBeside() {
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        val root = launcher.findViewById<View>(R.id.launcher)!!
        // Sends down, move and up 20 ms apart on the root view at a fixed y of 400; the move
        // halfway along gives the gesture a direction before it ends.
        fun fling(fromX: Float, toX: Float) {
            val t = SystemClock.uptimeMillis()
            for ((dt, action, x) in listOf(Triple(0L, MotionEvent.ACTION_DOWN, fromX),
                    Triple(20L, MotionEvent.ACTION_MOVE, (fromX + toX) / 2), Triple(40L, MotionEvent.ACTION_UP, toX))) {
                // Arguments are down time, event time, action, x, y and meta state; every event
                // shares the down time t.
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, 400f, 0))
            }
        }
        // A right-to-left swipe from home moves to the apps page.
        fling(300f, 50f)
        assertEquals(Launcher.PAGE_APPS, launcher.currentPage)
        // Two left-to-right swipes go from the apps page back to home, then to the left page.
        fling(50f, 300f)
        fling(50f, 300f)
        assertEquals(Launcher.PAGE_LEFT, launcher.currentPage)
    }

    @Test
    fun aThemeChangedInSettingsShowsOnReturn() {
        val controller = Robolectric.buildActivity(Launcher::class.java).setup()
        assertFalse(isDark(controller.get()))
        // The launcher is stopped while the theme preference changes, as when the user is in the
        // settings.
        controller.pause().stop()
        LauncherUtils.getPrefs(controller.get()).setThemeMode("1")
        controller.restart().start().resume()
        // The restart may recreate the activity, so controller.get() is read again on each poll
        // until the new theme shows.
        idleUntil("recreated") { isDark(controller.get()) }
    }

    /**
     * isLightTheme resolves to 0 (false) in a dark theme, which is what isDark tests for.
     */
    private fun isDark(launcher: Launcher): Boolean {
        val value = TypedValue()
        launcher.theme.resolveAttribute(android.R.attr.isLightTheme, value, true)
        return value.data == 0
    }

    private fun card(grid: RecyclerView, title: String) = LauncherTestSupport.card(grid, title)
}
