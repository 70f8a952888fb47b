/*
 * Robolectric tests that insert calendar events around the current time through the content
 * resolver, then check what the calendar card lists. Each test registers TableProvider for the
 * calendar authority and starts a launcher. The showWidget helper puts a new card on the widget
 * page, reloads it and waits until its list has items before any assertion runs.
 */
package app.calendarwidget

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport.findAll
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherUtils
import com.android.iostheme.widgetcustom.TableProvider
import com.android.iostheme.widgetcustom.WidgetPageTestSupport.showOnWidgetPage
import com.android.iostheme.widgetcustom.WidgetPageTestSupport.startLauncher
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarEventWidgetTest {
    private lateinit var launcher: Launcher

    @Before
    fun setUp() {
        // Registered before the launcher starts, so the card's queries and addEvent's inserts go
        // to the same provider.
        Robolectric.setupContentProvider(TableProvider::class.java, CalendarContract.AUTHORITY)
        launcher = startLauncher()
    }

    @Test
    fun listsTodaysEventsExpandsAndOpensOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        addEvent("Standup", hour = 10)
        addEvent("Holiday", hour = 0, allDay = 1)
        addEvent("Gym", hour = 8)
        // A deleted event and an event for tomorrow are inserted to show that neither is listed.
        addEvent("Cancelled", hour = 9, deleted = 1)
        addEvent("Tomorrow", hour = 10, dayOffset = 1)
        val widget = showWidget()

        // Collapsed: the first two, all-day first; the arrow expands to the third.
        assertEquals(listOf("Holiday", "Gym"), titles(widget))
        widget.findViewById<View>(R.id.tvShowMore)!!.performClick()
        assertEquals(listOf("Holiday", "Gym", "Standup"), titles(widget))
        // Expanding writes the state to the preferences, which is what lets a new card start
        // expanded.
        assertTrue(LauncherUtils.getPrefs(launcher).isCalendarExpanded())

        // The third row is Standup, the first event inserted, which the expected URI treats as id
        // 1; tapping it starts a view intent for that event.
        rows(widget)[2].performClick()
        val opened = shadowOf(launcher).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("content://com.android.calendar/events/1", opened.data.toString())
    }

    @Test
    fun anEventAtTheNextMidnightIsNotToday() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        // Late starts at 23:00 today and Midnight at 00:00 tomorrow, so today's range must stop
        // before the next midnight.
        addEvent("Late", hour = 23)
        addEvent("Midnight", hour = 0, dayOffset = 1)
        assertEquals(listOf("Late"), titles(showWidget()))
    }

    @Test
    fun showsTwoEventsCollapsedAndTwentyExpanded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        // Inserts 25 events, all today: i from 0 to 23 gives hours 23 down to 0, and i = 24 gives
        // 23 again. That is more than the 20 the expanded list shows.
        for (i in 0 until 25) addEvent("Event $i", hour = 23 - i % 24)
        val widget = showWidget()
        assertEquals(2, widget.findViewById<RecyclerView>(R.id.recycler_view_calendar_event)!!.adapter!!.itemCount)
        widget.findViewById<View>(R.id.tvShowMore)!!.performClick()
        assertEquals(20, widget.findViewById<RecyclerView>(R.id.recycler_view_calendar_event)!!.adapter!!.itemCount)
        // The expanded state is kept: a new widget starts expanded.
        assertEquals(20, showWidget().findViewById<RecyclerView>(R.id.recycler_view_calendar_event)!!.adapter!!.itemCount)
    }

    @Test
    fun withoutPermissionAsksAndAGrantFillsTheCardAtOnce() {
        // The widget page's own calendar card, enabled first.
        LauncherUtils.getPrefs(launcher).setWidgetOrder(arrayListOf(3, -1, 0, 1, 2, 4, 5))
        // Started after the order is saved, so its widget page is built from that order; this
        // local launcher hides the field for the rest of the test.
        val launcher = startLauncher()
        launcher.showPage(Launcher.PAGE_LEFT)
        // The single call fails unless the page holds exactly one calendar card.
        val widget = findAll(launcher.findViewById<View>(R.id.left_page)!!, CalendarEventWidget::class.java).single()
        val noPermission = widget.findViewById<View>(R.id.ll_calendar_event_no_permission)!!
        // No permission was granted in this test, so the card shows its request view.
        assertEquals(View.VISIBLE, noPermission.visibility)
        noPermission.performClick()
        assertEquals(listOf(Manifest.permission.READ_CALENDAR),
            shadowOf(launcher).lastRequestedPermission.requestedPermissions.toList())

        // Both steps are needed: the grant makes the permission check pass, and the result call,
        // carrying the launcher's calendar request code, is what refills the card.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        launcher.onRequestPermissionsResult(LauncherUtils.REQUEST_CALENDAR_PERMISSION,
            arrayOf(Manifest.permission.READ_CALENDAR), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // No events were inserted, so the card showing its empty text marks that loading has
        // finished.
        idleUntil("events loaded") { widget.findViewById<View>(R.id.tv_no_calendar_event)!!.isShown }
        assertEquals(View.GONE, noPermission.visibility)
    }

    /**
     * With loaded set to false it returns without waiting; otherwise the wait ends only once at
     * least one event today has been listed.
     */
    private fun showWidget(loaded: Boolean = true): CalendarEventWidget {
        val widget = CalendarEventWidget(launcher)
        showOnWidgetPage(launcher, widget)
        widget.reload()
        val list = widget.findViewById<RecyclerView>(R.id.recycler_view_calendar_event)!!
        if (loaded) idleUntil("events loaded") { list.adapter!!.itemCount > 0 }
        return widget
    }

    private fun rows(widget: View): List<View> {
        val list = widget.findViewById<RecyclerView>(R.id.recycler_view_calendar_event)!!
        // Waits for layout so that every item has a bound child view before the rows are read.
        idleUntil("rows laid out") { !list.isLayoutRequested && list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles(widget: View) = rows(widget).map { it.findViewById<TextView>(R.id.event_title)!!.text.toString() }

    /**
     * The event starts at hour:00:00.000 on today plus dayOffset, in the default time zone, and
     * lasts one hour; dayOffset 1 with hour 0 gives the next midnight.
     */
    private fun addEvent(title: String, hour: Int, allDay: Int = 0, deleted: Int = 0, dayOffset: Int = 0) {
        val start = Calendar.getInstance()
        start.add(Calendar.DAY_OF_MONTH, dayOffset)
        start.set(Calendar.HOUR_OF_DAY, hour)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        val values = ContentValues()
        values.put(CalendarContract.Events.TITLE, title)
        values.put(CalendarContract.Events.EVENT_LOCATION, "")
        values.put(CalendarContract.Events.ORGANIZER, "me@example.com")
        values.put(CalendarContract.Events.DTSTART, start.timeInMillis)
        values.put(CalendarContract.Events.DTEND, start.timeInMillis + 3600_000)
        values.put(CalendarContract.Events.ALL_DAY, allDay)
        values.putNull(CalendarContract.Events.EVENT_COLOR)
        values.put(CalendarContract.Events.DELETED, deleted)
        RuntimeEnvironment.getApplication().contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
    }
}
