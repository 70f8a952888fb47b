/*
 * A Robolectric test of the lunar calendar card on a LeftPageView, checked against the current
 * date, so every expected value is computed from LocalDate.now rather than fixed. It covers the
 * collapsed week strip, expanding to a month grid, and paging with the previous, next and today
 * buttons.
 */
package app.quadevio

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import calendarutils.ChineseCalendar
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherUtils
import com.android.iostheme.widgetcustom.LeftPageView
import com.android.iostheme.widgetcustom.WidgetPageTestSupport.showOnWidgetPage
import com.android.iostheme.widgetcustom.WidgetPageTestSupport.startLauncher
import com.launcherapp.iostheme.R
import com.launcherios.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters

@RunWith(RobolectricTestRunner::class)
class LunarCalendarWidgetTest {

    @Test
    fun weekStripExpandsToTheMonthAndPages() {
        val launcher = startLauncher()
        // Saved before the page is created, so the page is built with this order.
        LauncherUtils.getPrefs(launcher).setWidgetOrder(arrayListOf(4, -1))
        val page = LeftPageView(launcher)
        showOnWidgetPage(launcher, page)
        val calendar = page.findViewById<CalendarView>(R.id.lunar_calendar_view)!!
        val today = LocalDate.now()
        // previousOrSame keeps today when it is a Monday; a Thursday gives the Monday three days
        // before it.
        val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

        // Collapsed: this week, Monday first, today in blue with its lunar day under it.
        assertEquals((0L until 7L).map { monday.plusDays(it).dayOfMonth.toString() }, days(calendar))
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so that value minus one is the
        // cell index.
        val todayCell = cells(calendar)[today.dayOfWeek.value - 1]
        assertEquals(color(R.color.color_blue_ios), todayCell.findViewById<TextView>(R.id.tv_day)!!.currentTextColor)
        val lunar = ChineseCalendar.getChinaDate(today.year, today.monthValue, today.dayOfMonth)
        // When element 1 is "1", the cell shows "1/" followed by element 0; otherwise it shows
        // element 1 alone.
        assertEquals(if (lunar[1] == "1") "1/" + lunar[0] else lunar[1],
            todayCell.findViewById<TextView>(R.id.tv_lunar_day)!!.text.toString())
        // Skipped on a Sunday, when cell 6 is today and takes the today colour instead.
        if (today.dayOfWeek != DayOfWeek.SUNDAY) {
            assertEquals(color(R.color.color_sunday), cells(calendar)[6].findViewById<TextView>(R.id.tv_day)!!.currentTextColor)
        }
        // The month label always has two digits, so month 3 shows "03".
        assertEquals("%02d".format(today.monthValue), text(page, R.id.tv_solar_month))

        // Expanded: the month grid of six weeks (the later month when this week straddles two).
        val arrow = page.findViewById<View>(R.id.tvShowMore)!!
        arrow.performClick()
        // Waits until the arrow can be clicked again before the grid is read.
        idleUntil("expanded") { arrow.isClickable }
        val sunday = monday.plusDays(6)
        // A week running from the end of one month into the next opens on the next month.
        val month = if (YearMonth.from(monday) == YearMonth.from(sunday)) YearMonth.from(monday) else YearMonth.from(sunday)
        // Six visible weeks of seven days each.
        assertEquals(42, cells(calendar).size)
        assertEquals(month.atDay(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)),
            calendar.findFirstVisibleDay()!!.date)
        assertEquals("%02d".format(month.monthValue), text(page, R.id.tv_solar_month))

        page.findViewById<View>(R.id.btn_next_month)!!.performClick()
        assertEquals("%02d".format(month.plusMonths(1).monthValue), text(page, R.id.tv_solar_month))
        // The year label is checked too, so a step from December to January must change it.
        assertEquals(month.plusMonths(1).year.toString(), text(page, R.id.tv_solar_year))
        page.findViewById<View>(R.id.btn_prev_month)!!.performClick()
        // Two steps back from month + 1 land on month − 1.
        page.findViewById<View>(R.id.btn_prev_month)!!.performClick()
        assertEquals("%02d".format(month.minusMonths(1).monthValue), text(page, R.id.tv_solar_month))
        page.findViewById<View>(R.id.btn_today)!!.performClick()
        assertEquals("%02d".format(today.monthValue), text(page, R.id.tv_solar_month))
    }

    /**
     * Only visible week rows count, so the collapsed strip gives 7 cells, listed in row order.
     */
    private fun cells(calendar: CalendarView): List<View> = (0 until calendar.childCount)
        .map { calendar.getChildAt(it) as ViewGroup }.filter { it.visibility == View.VISIBLE }
        .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }

    private fun days(calendar: CalendarView) = cells(calendar).map { it.findViewById<TextView>(R.id.tv_day)!!.text.toString() }

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id)!!.text.toString()

    private fun color(id: Int) = ContextCompat.getColor(org.robolectric.RuntimeEnvironment.getApplication(), id)
}
