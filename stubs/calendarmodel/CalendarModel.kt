// Stand-in for the month-calendar library's model classes (calendarmodel), which are not served:
// only the members LunarCalendarWidget uses.
package calendarmodel

import java.time.LocalDate
import java.time.YearMonth

/** Where a shown day sits relative to the page's month. */
enum class DayPosition { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** ALL_MONTHS shows the days before the 1st in every month, FIRST_MONTH only in the first. */
enum class InDateStyle { ALL_MONTHS, FIRST_MONTH }

data class CalendarDay(val date: LocalDate, val position: DayPosition)

/** One page of the calendar: a month, or a strip of weeks, as rows of 7 days. */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>)
