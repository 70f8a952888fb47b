/*
 * Converts a Gregorian date by taking its instant from an ICU GregorianCalendar and reading month
 * and day from an ICU ChineseCalendar set to that instant. Both use the device's default time
 * zone.
 */
package calendarutils

import android.icu.util.GregorianCalendar

/** Dates of the Chinese lunisolar calendar, computed by ICU's Chinese calendar. */
object ChineseCalendar {

    /**
     * The lunar month and day of a solar date (month 1-12), as numbers: for example 2024-02-10,
     * the Spring Festival, gives ["1", "1"]. A leap month has the number of the month it follows.
     */
    @JvmStatic
    fun getChinaDate(year: Int, month: Int, day: Int): Array<String> {
        // ICU months count from 0, so month is lowered here and the lunar month is raised back on
        // return.
        val solar = GregorianCalendar(year, month - 1, day)
        val lunar = android.icu.util.ChineseCalendar(solar.time)
        return arrayOf(
            (lunar.get(android.icu.util.ChineseCalendar.MONTH) + 1).toString(),
            lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH).toString()
        )
    }
}
