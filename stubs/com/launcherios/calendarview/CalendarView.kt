// Stand-in for the month-calendar view (com.launcherios.calendarview), which is not served: only
// the members LunarCalendarWidget calls. It shows one page at a time, a month (hasBoundaries) or
// maxRowCount weeks from a date, and the scroll calls switch the page without animation.
package com.launcherios.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import calendarext.yearMonth
import calendarmodel.CalendarDay
import calendarmodel.CalendarMonth
import calendarmodel.DayPosition
import calendarmodel.InDateStyle
import com.launcherapp.iostheme.R
import com.launcherios.calendarview.ui.ViewContainer
import com.launcherios.calendarview.ui.ViewContainerBinder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val dayViewResource: Int
    private var startMonth: YearMonth = YearMonth.now()
    private var endMonth: YearMonth = startMonth
    private var firstDayOfWeek = DayOfWeek.MONDAY
    private var anchor: LocalDate? = null
    private var shownMonth: CalendarMonth? = null
    private val cells = ArrayList<ViewContainer>()
    private val cellDays = ArrayList<CalendarDay?>()

    /** Height in pixels of one row of day cells. */
    var dayHeight = 0
        private set

    var dayBinder: ViewContainerBinder<*>? = null
        set(value) {
            field = value
            createCells()
            render()
        }

    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    var maxRowCount = 6
        set(value) {
            field = value
            render()
        }

    var inDateStyle = InDateStyle.ALL_MONTHS
        set(value) {
            field = value
            render()
        }

    var hasBoundaries = true
        set(value) {
            field = value
            render()
        }

    init {
        orientation = VERTICAL
        val a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView)
        dayViewResource = a.getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
        a.recycle()
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.endMonth = endMonth
        this.firstDayOfWeek = firstDayOfWeek
        createCells()
        render()
    }

    fun scrollToMonth(month: YearMonth) = scrollToDate(month.atDay(1))

    fun smoothScrollToMonth(month: YearMonth) = scrollToMonth(month)

    fun scrollToDate(date: LocalDate) {
        val first = startMonth.atDay(1)
        val last = endMonth.atEndOfMonth()
        anchor = if (date < first) first else if (date > last) last else date
        render()
    }

    fun smoothScrollToDate(date: LocalDate) = scrollToDate(date)

    fun findFirstVisibleDay(): CalendarDay? = cellDays.firstOrNull { it != null }

    fun findLastVisibleDay(): CalendarDay? = cellDays.lastOrNull { it != null }

    /** Binds again the shown cell of that day, if any. */
    fun notifyDateChanged(date: LocalDate, position: DayPosition) {
        val index = cellDays.indexOf(CalendarDay(date, position))
        if (index >= 0) bindCell(index)
    }

    // 6 rows of 7 cells, inflated once the binder and the setup are both known.
    private fun createCells() {
        val binder = dayBinder ?: return
        if (cells.isNotEmpty() || dayViewResource == 0) return
        val inflater = LayoutInflater.from(context)
        for (row in 0 until 6) {
            val rowView = LinearLayout(context)
            for (column in 0 until 7) {
                val dayView = inflater.inflate(dayViewResource, rowView, false)
                if (dayHeight == 0) {
                    val height = dayView.layoutParams.height
                    dayHeight = if (height > 0) height else (48 * resources.displayMetrics.density).toInt()
                }
                rowView.addView(dayView, LayoutParams(0, dayHeight, 1f))
                cells.add(binder.create(dayView))
                cellDays.add(null)
            }
            addView(rowView, LayoutParams(LayoutParams.MATCH_PARENT, dayHeight))
        }
    }

    private fun render() {
        val date = anchor ?: return
        if (cells.isEmpty()) return
        val rows = maxRowCount.coerceIn(1, 6)
        val month = date.yearMonth
        val firstWeek = (if (hasBoundaries) month.atDay(1) else date)
            .with(TemporalAdjusters.previousOrSame(firstDayOfWeek))
        // With boundaries a month is cut into pages of `rows` weeks (six rows fill the grid with
        // the next month's days) and the page holding the date is shown; without, the weeks run
        // on across months from the date's week.
        val monthWeeks = (month.atEndOfMonth().toEpochDay() - firstWeek.toEpochDay()) / 7 + 1
        val pageStart = if (hasBoundaries && rows < 6) (date.toEpochDay() - firstWeek.toEpochDay()) / 7 / rows * rows else 0
        val pageRows = if (hasBoundaries && rows < 6) minOf(rows.toLong(), monthWeeks - pageStart).toInt() else rows
        val first = firstWeek.plusWeeks(pageStart)
        val weeks = (0 until pageRows).map { week ->
            (0 until 7).map { day ->
                val cellDate = first.plusDays(week * 7L + day)
                // With boundaries days are placed by the page's month, without by the whole range.
                val low = if (hasBoundaries) month else startMonth
                val high = if (hasBoundaries) month else endMonth
                CalendarDay(cellDate, when {
                    cellDate.yearMonth < low -> DayPosition.PREVIOUS_MONTH
                    cellDate.yearMonth > high -> DayPosition.NEXT_MONTH
                    else -> DayPosition.THIS_MONTH
                })
            }
        }
        val showInDates = !hasBoundaries || inDateStyle == InDateStyle.ALL_MONTHS || month == startMonth
        for (index in cells.indices) {
            val row = index / 7
            val day = if (row < pageRows) weeks[row][index % 7] else null
            val shown = day != null && (showInDates || day.position != DayPosition.PREVIOUS_MONTH)
            cellDays[index] = if (shown) day else null
            cells[index].view.visibility = if (shown) View.VISIBLE else View.INVISIBLE
            getChildAt(row).visibility = if (row < pageRows) View.VISIBLE else View.GONE
            bindCell(index)
        }
        val page = CalendarMonth(month, weeks)
        if (page != shownMonth) {
            shownMonth = page
            monthScrollListener?.invoke(page)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun bindCell(index: Int) {
        val day = cellDays[index] ?: return
        (dayBinder as ViewContainerBinder<ViewContainer>?)?.bind(cells[index], day)
    }
}
