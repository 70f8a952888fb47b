package com.android.iostheme.widgetcustom.recyclerviewhelper

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport.findAll
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.widgetcustom.MoreWidget
import com.android.iostheme.widgetcustom.SpacerView
import contacts.FavoriteContactsWidget
import suggestion.SuggestionWidget
import com.android.iostheme.LauncherUtils
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The tall screen set by the qualifiers lets all seven rows lay out at once, which row() needs
 * because findViewHolderForAdapterPosition returns holders only for laid-out rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WidgetSettingActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tapsMoveWidgetsAcrossTheHeaderAndDoneSavesTheOrder() {
        // The launcher is built before the editor so that it can be taken through stop and restart
        // after Done.
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup()
        val activity = Robolectric.buildActivity(WidgetSettingActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.widget_setting_recyclerview)!!
        // The default order is 0, 1, -1, 2, 3, 4, 5: Weather and Siri App Suggestions above the
        // More Widgets header, the rest below it.
        assertEquals(listOf("Weather", "Siri App Suggestions", "More Widgets", "Favorites", "Up Next",
            "Lunar Calendar", "Batteries"), titles(list))
        // Enabled rows (above the header) have a drag handle, disabled ones none.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.handle)!!.visibility)
        assertEquals(View.GONE, row(list, 3).findViewById<View>(R.id.handle)!!.visibility)

        // + on Favorites puts it last above the header; - on Weather puts it first below.
        row(list, 3).findViewById<View>(R.id.item_add_icon_container)!!.performClick()
        // After the first tap Weather is still at position 0 and the list reads Weather,
        // Suggestions, Favorites, header. Removing Weather then puts it straight after the header.
        row(list, 0).findViewById<View>(R.id.item_add_icon_container)!!.performClick()
        assertEquals(listOf("Siri App Suggestions", "Favorites", "More Widgets", "Weather", "Up Next",
            "Lunar Calendar", "Batteries"), titles(list))
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.handle)!!.visibility)
        assertEquals(View.GONE, row(list, 3).findViewById<View>(R.id.handle)!!.visibility)

        activity.findViewById<View>(R.id.btn_done)!!.performClick()
        // The saved ids follow list order: Suggestions 1, Favorites 2, header -1, then Weather 0
        // and the unchanged 3, 4 and 5.
        assertEquals(listOf(1, 2, -1, 0, 3, 4, 5), LauncherUtils.getPrefs(context).widgetOrder)
        assertTrue(activity.isFinishing)

        // Back on the launcher, the widget page is rebuilt in the saved order.
        launcher.pause().stop().restart().start().resume()
        val suggestions = findAll(launcher.get().findViewById(R.id.left_page)!!, SuggestionWidget::class.java).single()
        val page = suggestions.parent as ViewGroup
        // Spacers are filtered out so that only the widget classes are compared, in page order.
        val shown = (0 until page.childCount).map { page.getChildAt(it) }.filter { it !is SpacerView }.map { it.javaClass }
        assertEquals(listOf(SuggestionWidget::class.java, FavoriteContactsWidget::class.java, MoreWidget::class.java), shown)
    }

    @Test
    fun cancelKeepsTheStoredOrder() {
        val activity = Robolectric.buildActivity(WidgetSettingActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.widget_setting_recyclerview)!!
        // Row 4, Up Next, is below the header, so this tap moves it up, but only in the editor's
        // list, since Cancel discards it.
        row(list, 4).findViewById<View>(R.id.item_add_icon_container)!!.performClick()
        activity.findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertEquals(listOf(0, 1, -1, 2, 3, 4, 5), LauncherUtils.getPrefs(context).widgetOrder)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedOrderSkipsUnknownIds() {
        LauncherUtils.getPrefs(context).setWidgetOrder(arrayListOf(5, 9, -1, 0, 7))
        // The unknown ids 9 and 7 are dropped while -1 and the ids after it stay, and the known
        // ids missing from the stored order are not added back.
        assertEquals(listOf(5, -1, 0), WidgetConfig.loadWidgets(context).map { it.widgetId })
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Moves animate, so rows are read only once layout and animations have finished.
        idleUntil("rows laid out") { !list.isLayoutRequested && !list.isAnimating }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        // The header row has no name view and is itself a TextView, so its own text is read.
        val view = row(list, it)
        (view.findViewById<TextView>(R.id.item_tv_name) ?: view as TextView).text.toString()
    }
}
