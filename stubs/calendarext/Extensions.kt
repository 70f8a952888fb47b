// Stand-in for the month-calendar library's extensions (calendarext), which are not served.
package calendarext

import java.time.LocalDate
import java.time.YearMonth

val LocalDate.yearMonth: YearMonth
    get() = YearMonth.of(year, month)
