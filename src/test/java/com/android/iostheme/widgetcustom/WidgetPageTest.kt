/*
 * Builds LeftPageView on a started launcher and checks which widgets it shows for a stored widget
 * order. Ids before the -1 entry are shown in order, ids after it are left out, and the more
 * widget always ends the page. The second test adds contacts through TableProvider, installs apps
 * and sends a battery broadcast. It then checks what the favourites, suggestions and battery
 * widgets display and which screens their cells open.
 */
package com.android.iostheme.widgetcustom

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.BatteryManager
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.calendarwidget.CalendarEventWidget
import app.quadevio.LunarCalendarWidget
import com.android.iostheme.AppInfo
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherTestSupport.install
import com.android.iostheme.LauncherUtils
import com.android.iostheme.widgetcustom.WidgetPageTestSupport.showOnWidgetPage
import com.android.iostheme.widgetcustom.WidgetPageTestSupport.startLauncher
import com.android.iostheme.widgetcustom.recyclerviewhelper.WidgetSettingActivity
import com.launcherapp.iostheme.R
import contacts.FavoriteContactsWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import suggestion.SuggestionWidget
import weather.widget.WeatherWidget

@RunWith(RobolectricTestRunner::class)
class WidgetPageTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun buildsTheSavedOrderUpToTheHeaderAndEndsWithMore() {
        val launcher = startLauncher()
        val page = LeftPageView(launcher)
        showOnWidgetPage(launcher, page)
        // Default: weather and suggestions, then the more widget, each followed by a spacer.
        assertEquals(listOf(WeatherWidget::class.java, SuggestionWidget::class.java, MoreWidget::class.java), widgets(page))
        // With Weather among the shown widgets, the more widget's weather info is visible.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.more_widget_weather_info)!!.visibility)

        // In this order 3, 4, 2 and 5 are the calendar, lunar, favourites and battery widgets. Ids
        // 0 and 1, weather and suggestions, come after the -1 entry and are dropped.
        LauncherUtils.getPrefs(launcher).setWidgetOrder(arrayListOf(3, 4, 2, 5, -1, 0, 1))
        // rebuildWidgets is called so that the existing page rereads the stored order and replaces
        // its widgets.
        page.rebuildWidgets()
        assertEquals(listOf(CalendarEventWidget::class.java, LunarCalendarWidget::class.java,
            FavoriteContactsWidget::class.java, BatteryWidget::class.java, MoreWidget::class.java), widgets(page))
        // Weather is no longer shown, so the more widget hides its weather info.
        assertEquals(View.GONE, page.findViewById<View>(R.id.more_widget_weather_info)!!.visibility)

        // The more widget's button opens the widget order editor.
        page.findViewById<View>(R.id.more_widget_button)!!.performClick()
        assertEquals(WidgetSettingActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun favouritesSuggestionsAndBatteryShowTheirData() {
        Robolectric.setupContentProvider(TableProvider::class.java, ContactsContract.AUTHORITY)
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Only starred contacts count as favourites, so Bob is never listed.
        addContact("Ann", starred = 1)
        addContact("Bob", starred = 0)
        for (i in 1..5) install("com.example.app$i", "App $i", 0)
        // A sticky broadcast stays available to receivers registered later, such as the battery
        // widget built below.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        val launcher = startLauncher()
        // This is stored before the page is created, so the page shows favourites, suggestions and
        // battery, then the header ends the list.
        LauncherUtils.getPrefs(launcher).setWidgetOrder(arrayListOf(2, 1, 5, -1))
        val page = LeftPageView(launcher)
        showOnWidgetPage(launcher, page)

        val favourites = page.favoriteContacts
        assertEquals(listOf("Ann"), labels(favourites))
        // Showing the page again reloads the favourites.
        addContact("Cid", starred = 1)
        // Cid was added after the first load, so leaving the page and coming back must list Cid as
        // well.
        launcher.showPage(Launcher.PAGE_HOME)
        launcher.showPage(Launcher.PAGE_LEFT)
        assertEquals(listOf("Ann", "Cid"), labels(favourites))
        favourites.findViewById<ViewGroup>(R.id.favorites_row)!!.getChildAt(0).performClick()
        // Ann was inserted first and got _id 1, so tapping the first favourite views contacts/1.
        assertEquals("content://com.android.contacts/contacts/1", shadowOf(launcher).nextStartedActivity.data.toString())

        val suggestions = page.suggestionWidget
        // Five apps are installed but the row shows four suggestions.
        assertEquals(4, labels(suggestions).size)
        val first = suggestions.findViewById<ViewGroup>(R.id.suggestions_row)!!.getChildAt(0)
        first.performClick()
        // Each suggestion cell carries its AppInfo as its tag, and the click must launch that
        // app's component.
        assertEquals((first.tag as AppInfo).componentName, shadowOf(launcher).nextStartedActivity.component)

        // Level 42 of scale 100 shows as 42%, and the charging status makes the charging icon
        // visible.
        assertEquals("42%", page.findViewById<TextView>(R.id.battery_level)!!.text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.battery_charging)!!.visibility)
    }

    private fun widgets(page: LeftPageView): List<Class<*>> {
        val container = page.findViewById<ViewGroup>(R.id.left_page_container)!!
        // Stepping by 2 skips the spacer that follows each widget.
        return (0 until container.childCount step 2).map { container.getChildAt(it).javaClass }
    }

    private fun labels(widget: View): List<String> {
        // The helper serves both widgets: favourites use favorites_row and suggestions use
        // suggestions_row.
        val row = widget.findViewById<ViewGroup>(R.id.favorites_row) ?: widget.findViewById<ViewGroup>(R.id.suggestions_row)!!
        return (0 until row.childCount).map { row.getChildAt(it).findViewById<TextView>(R.id.cell_label)!!.text.toString() }
    }

    private fun addContact(name: String, starred: Int) {
        val values = ContentValues()
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name)
        values.put(ContactsContract.Contacts.STARRED, starred)
        // The first path segment, contacts, names the TableProvider table, which is built from the
        // first contact's name and starred columns.
        context.contentResolver.insert(ContactsContract.Contacts.CONTENT_URI, values)
    }
}
