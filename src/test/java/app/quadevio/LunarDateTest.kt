/*
 * Checks that ChineseCalendar.getChinaDate turns a Gregorian year, month and day into a two-string
 * array of lunar month and day. It uses three fixed dates, one of them the last day of a 30-day
 * month, and Robolectric runs it as a plain JVM test.
 */
package app.quadevio

import calendarutils.ChineseCalendar
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LunarDateTest {
    @Test
    fun knownDaysGiveTheirLunarMonthAndDay() {
        // Spring Festival 2024 and the Mid-Autumn Festival 2023.
        assertArrayEquals(arrayOf("1", "1"), ChineseCalendar.getChinaDate(2024, 2, 10))
        assertArrayEquals(arrayOf("8", "15"), ChineseCalendar.getChinaDate(2023, 9, 29))
        // The eve before the Spring Festival is the last day of the 12th month of 2023 (a 30-day month).
        assertArrayEquals(arrayOf("12", "30"), ChineseCalendar.getChinaDate(2024, 2, 9))
    }
}
