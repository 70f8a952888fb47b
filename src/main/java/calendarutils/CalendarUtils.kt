/*
 * Small calendar helpers: seven consecutive weekdays from a start day, wrapping past Sunday; the
 * month after a YearMonth; and a TextView color set from a color resource.
 */
package calendarutils

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.time.DayOfWeek
import java.time.YearMonth

/** The seven days of a week, starting at firstDayOfWeek (Monday, as the widget's legend). */
fun getDaysOfWeek(firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY): List<DayOfWeek> =
    (0L until 7L).map { firstDayOfWeek.plus(it) }

val YearMonth.next: YearMonth
    get() = plusMonths(1)

fun TextView.setTextColorRes(@ColorRes color: Int) = setTextColor(ContextCompat.getColor(context, color))
