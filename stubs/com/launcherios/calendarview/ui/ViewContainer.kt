// Stand-in for the month-calendar library's day view holders (com.launcherios.calendarview.ui),
// which are not served.
package com.launcherios.calendarview.ui

import android.view.View
import calendarmodel.CalendarDay

/** Holds the views of one day cell. */
open class ViewContainer(val view: View)

/** Makes a holder for each day cell once, then binds it to each day the cell shows. */
abstract class ViewContainerBinder<T : ViewContainer> {
    abstract fun create(view: View): T
    abstract fun bind(container: T, day: CalendarDay)
}
