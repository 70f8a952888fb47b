/*
 * Shows a launcher widget with a calendar that can be scrolled by month or by week, labelling each
 * day with its lunar date and drawing a blurred background behind it. Setup happens once, in
 * initView, which the init block calls: it wires the buttons, the day binder and the month scroll
 * listener, and reads the saved expanded state. That state decides whether the calendar shows six
 * rows (a full month) or one row (a week). onShowMoreClicked animates the height between the two
 * and flips the saved state. The blur drawable's offset is recomputed after each layout and
 * whenever the host pushes a vertical or scroll offset.
 */
package app.quadevio

import theme.ThemeConfig.ThemeUtils
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewDebug
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherRootView
import com.android.iostheme.LauncherUtils
import com.android.iostheme.blur.BlurDrawable
import com.launcherios.calendarview.CalendarView
import com.launcherios.calendarview.ui.ViewContainer
import com.launcherios.calendarview.ui.ViewContainerBinder
import com.launcherapp.iostheme.R
import calendarutils.ChineseCalendar
import calendarutils.getDaysOfWeek
import calendarutils.next
import calendarutils.setTextColorRes
import calendarmodel.CalendarDay
import calendarmodel.CalendarMonth
import calendarmodel.DayPosition
import calendarmodel.InDateStyle
import calendarext.yearMonth
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * Handles all of its clicks itself through onClick, dispatching on the id of the clicked view.
 */
class LunarCalendarWidget(context: Context) : FrameLayout(context), View.OnClickListener {
    /**
     * The expand/collapse arrow; its rotation mirrors the saved expanded state, and it is made
     * unclickable while a height animation runs.
     */
    private var showMoreView: ImageView? = null
    private lateinit var backgroundContainer: View
    @ViewDebug.ExportedProperty(category = "launcher")
    private var backgroundDrawable: Drawable? = null
    private lateinit var launcher: Launcher
    private lateinit var calendarView: CalendarView
    private lateinit var yearText: TextView
    private lateinit var monthText: TextView
    /**
     * Subtracted from the horizontal blur position, so the blur stays aligned while the host
     * scrolls.
     */
    private var scrollOffset = 0f
    /**
     * The last computed position of the background inside the launcher root; applyBlurSettings
     * pushes it to the drawable.
     */
    private var blurOffsetY = 0
    private var blurOffsetX = 0

    @SuppressLint("ClickableViewAccessibility")
    fun initView(context: Context) {
        // The inflated layout is added as the only child at the end of this method, after every
        // lookup and listener is set up.
        val view = inflate(context, R.layout.widget_lunar_calendar, null)
        launcher = Launcher.getLauncher(context)
        backgroundDrawable = launcher.getBlurProvider().createDrawable()
        backgroundContainer = view.findViewById(R.id.blur_background)!!
        (backgroundContainer as LinearLayout).background = backgroundDrawable
        showMoreView = view.findViewById(R.id.tvShowMore)
        // A rotation of 90 marks the expanded state and 0 the collapsed one; rotateArrow later
        // turns it from whichever state is current.
        if (LauncherUtils.getPrefs(launcher).isCalendarExpanded()) {
            showMoreView?.rotation = 90f
        } else {
            showMoreView?.rotation = 0f
        }
        showMoreView?.setOnClickListener(this)
        yearText = view.findViewById(R.id.tv_solar_year)!!
        monthText = view.findViewById(R.id.tv_solar_month)!!
        val nextMonthButton = view.findViewById<Button>(R.id.btn_next_month)!!
        val prevMonthButton = view.findViewById<Button>(R.id.btn_prev_month)!!
        val todayButton = view.findViewById<TextView>(R.id.btn_today)!!
        val card = view.findViewById<CardView>(R.id.widget_lunar_calendar_container)!!

        nextMonthButton.setOnClickListener(this)
        prevMonthButton.setOnClickListener(this)
        todayButton.setOnClickListener(this)
        card.setOnClickListener(this)

        // Needs startMonth, endMonth and daysOfWeek to be initialized, so the init block that
        // calls this method must stay below those property declarations.
        calendarView = view.findViewById(R.id.lunar_calendar_view)!!
        calendarView.setup(startMonth, endMonth, daysOfWeek.first())
        calendarView.scrollToMonth(currentMonth)
        // The listener reports every event it receives as consumed, so those events never reach
        // the calendar's own onTouchEvent; moving between months and weeks happens through the
        // buttons' scroll calls.
        calendarView.setOnTouchListener { v: View, event: MotionEvent? ->
            consumeTouch(
                v,
                event
            )
        }

        // In week mode (any row count other than 6) the labels come from the first and last cells
        // of the single row. In month mode they come from the month itself, and only this branch
        // updates displayedMonth.
        calendarView.monthScrollListener = scrollListener@{ month: CalendarMonth ->
            if (calendarView.maxRowCount != 6) {
                val firstDay = month.weekDays.first().first().date
                val lastDay = month.weekDays.last().last().date
                // A row inside one month shows only that month, e.g. "03" with its year.
                if (firstDay.yearMonth == lastDay.yearMonth) {
                    monthText.setText(monthFormatter.format(firstDay))
                    yearText.setText(firstDay.yearMonth.year.toString())
                    return@scrollListener
                }

                // A row crossing two months of the same year shows "01 - 02" with the year. A row
                // crossing a year boundary puts "12/" plus the first year in the month label and
                // "- 01/" plus the second year in the year label.
                if (firstDay.year == lastDay.year) {
                    monthText.setText(
                        monthFormatter.format(firstDay) + " - " + monthFormatter.format(
                            lastDay
                        )
                    )
                    yearText.setText(firstDay.yearMonth.year.toString())
                } else {
                    monthText.setText(
                        monthFormatter.format(firstDay) + "/" + firstDay.yearMonth
                            .year
                    )
                    yearText.setText(
                        "- " + monthFormatter.format(lastDay) + "/" + lastDay.yearMonth.year
                    )
                }
            } else {
                displayedMonth = month.yearMonth
                yearText.setText(month.yearMonth.year.toString())
                monthText.setText(monthFormatter.format(month.yearMonth))
            }
        }
        calendarView.dayBinder = object : ViewContainerBinder<DayViewHolder>() {
            override fun create(view: View): DayViewHolder {
                return DayViewHolder(view)
            }

            // Called by the calendar for each visible cell. It sets the day number and lunar
            // label, then the colour and alpha, which depend on whether the cell belongs to the
            // displayed month, is today, or falls on a Sunday.
            override fun bind(container: DayViewHolder, day: CalendarDay) {
                container.day = day
                val todayContainer = container.lunarDayContainer
                val dayText = container.tvDay
                dayText.text = day.date.dayOfMonth.toString()

                // The result is read by position: element 1 is parsed as a number, and when it
                // equals 1 the label becomes element 1, a slash, then element 0. Otherwise element
                // 1 is shown alone. Text that is not numeric makes toInt throw.
                val lunarDate: Array<String> = ChineseCalendar.getChinaDate(
                    day.date.yearMonth.year,
                    day.date.monthValue, day.date.dayOfMonth
                )
                val lunarDay = container.tvLunarDay
                lunarDay.text = if (lunarDate[1].toInt() == 1) {
                    lunarDate[1] + "/" + lunarDate[0]
                } else lunarDate[1]

                val mainTextAlpha: Float
                // Only cells of the displayed month can get today's blue colour and full opacity.
                // Leading and trailing cells from neighbouring months are dimmed to 0.3.
                if (day.position == DayPosition.THIS_MONTH) {
                    if (today == day.date) {
                        dayText.setTextColorRes(R.color.color_blue_ios)
                        lunarDay.setTextColorRes(R.color.color_blue_ios)
                    } else if (day.date.dayOfWeek.value == 7) {
                        dayText.setTextColorRes(R.color.color_sunday)
                        lunarDay.setTextColorRes(R.color.color_sunday)
                    } else {
                        var isDark = ThemeUtils.isDarkTheme(
                            2
                        )
                        if (isDark) {
                            dayText.setTextColorRes(R.color.all_apps_container_color)
                            lunarDay.setTextColorRes(R.color.all_apps_container_color)
                        } else {
                            dayText.setTextColorRes(R.color.search_bar_text_color)
                            lunarDay.setTextColorRes(R.color.search_bar_text_color)
                        }
                    }
                    // Both branches clear the container background, so a recycled cell never keeps
                    // a background from an earlier bind.
                    todayContainer.background = null
                    mainTextAlpha = 1f
                } else {
                    if (day.date.dayOfWeek.value == 7) {
                        dayText.setTextColorRes(R.color.color_sunday)
                        lunarDay.setTextColorRes(R.color.color_sunday)
                    } else {
                        var isDark = ThemeUtils.isDarkTheme(
                            2
                        )
                        if (isDark) {
                            dayText.setTextColorRes(R.color.all_apps_container_color)
                            lunarDay.setTextColorRes(R.color.all_apps_container_color)
                        } else {
                            dayText.setTextColorRes(R.color.search_bar_text_color)
                            lunarDay.setTextColorRes(R.color.search_bar_text_color)
                        }
                    }
                    todayContainer.background = null
                    mainTextAlpha = .3f
                }
                dayText.alpha = mainTextAlpha
                lunarDay.alpha = mainTextAlpha
            }
        }
        // Only the row count is restored from the preference here. Switching between expanded and
        // collapsed later also changes inDateStyle and hasBoundaries.
        calendarView.maxRowCount = if (LauncherUtils.getPrefs(launcher).isCalendarExpanded()) 6 else 1
        // Must run after yearText and monthText are assigned, because it also colours those
        // lateinit labels.
        applyTextColors(view)
        addView(view)
    }


    /**
     * Formats a two-digit month number, e.g. March becomes "03". It is used for every month label.
     */
    private val monthFormatter = DateTimeFormatter.ofPattern("MM")
    /**
     * Its first element is passed to setup as the first day of the week.
     */
    private val daysOfWeek = getDaysOfWeek()

    // Instance variables
    private var today = LocalDate.now()

    private val currentMonth = YearMonth.now()


    /**
     * Updated only by the month-mode scroll listener. When the calendar collapses, its month
     * number is compared with today's month number.
     */
    private var displayedMonth: YearMonth = currentMonth
    /**
     * The calendar can scroll 100 months either way from the month at construction, 201 months in
     * all. endMonth also caps the month chosen on expand.
     */
    private val startMonth: YearMonth = currentMonth.minusMonths(100)
    private val endMonth: YearMonth = currentMonth.plusMonths(100)

    /**
     * Runs after the property initializers above it but before blurUpdater below it. initView does
     * not touch blurUpdater, so this order holds.
     */
    init {
        initView(context)
    }


    /**
     * Posted from onLayout so that positions are read only after the current layout pass has
     * finished.
     */
    private val blurUpdater = Runnable {
        computeBlurOffset()
    }

    /**
     * Re-enables the arrow after an expand or collapse; until then a second tap cannot start an
     * overlapping animation.
     */
    private class EnableClickRunnable(private val widget: LunarCalendarWidget) : Runnable {
        override fun run() {
            if (widget.showMoreView != null) widget.showMoreView!!.isClickable =
                true
        }
    }

    /**
     * Picks one colour for the title, the six legend labels and the month/year labels, and tints
     * the arrow with a matching colour, depending on the theme check. It runs once, during
     * initView.
     */
    private fun applyTextColors(view: View) {
        val c: Int
        if (ThemeUtils.isDarkTheme(2)) {
            c = ContextCompat.getColor(
                context,
                R.color.all_apps_container_color
            )
            if (showMoreView != null) showMoreView!!.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.color_arrow_light
                ), PorterDuff.Mode.SRC_ATOP
            )
        } else {
            c = ContextCompat.getColor(
                context,
                R.color.all_apps_container_color_dark
            )
            if (showMoreView != null) showMoreView!!.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.color_arrow_dark
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
        view.findViewById<TextView>(R.id.widget_title)!!.setTextColor(c)
        view.findViewById<TextView>(R.id.legendText1)!!.setTextColor(c)
        view.findViewById<TextView>(R.id.legendText2)!!.setTextColor(c)
        view.findViewById<TextView>(R.id.legendText3)!!.setTextColor(c)
        view.findViewById<TextView>(R.id.legendText4)!!.setTextColor(c)
        view.findViewById<TextView>(R.id.legendText5)!!.setTextColor(c)
        view.findViewById<TextView>(R.id.legendText6)!!.setTextColor(c)

        monthText.setTextColor(c)
        yearText.setTextColor(c)
    }

    private fun onShowMoreClicked() {
        // The visible range is captured before the row count changes, so onAnimationEnd can
        // restore the position. With no visible day the method returns here, before the arrow
        // and the preference change.
        val firstVisiblePos = calendarView.findFirstVisibleDay()?.date ?: return
        val lastVisiblePos = calendarView.findLastVisibleDay()?.date ?: return
        // Receives the state from before the toggle on the next line.
        LauncherUtils.rotateArrow(showMoreView, LauncherUtils.getPrefs(launcher).isCalendarExpanded())
        LauncherUtils.getPrefs(launcher).setCalendarExpanded(!LauncherUtils.getPrefs(launcher).isCalendarExpanded())

        val defaultHeight: Int = calendarView.dayHeight
        // Six rows of one day height. With a dayHeight of 120 the animation runs from 120 to 720
        // when expanding, and from 720 to 120 when collapsing.
        val maxHeight = 6 * defaultHeight

        // The preference has already been flipped, so "expanded" here is the new state.
        val startHeight = if (LauncherUtils.getPrefs(launcher).isCalendarExpanded()) defaultHeight else maxHeight
        val endHeight = if (LauncherUtils.getPrefs(launcher).isCalendarExpanded()) maxHeight else defaultHeight
        val heightAnimator =
            ValueAnimator.ofInt(startHeight, endHeight)

        heightAnimator.addUpdateListener(
            ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator? ->
                val params = calendarView.layoutParams
                // Writes each animated value back through layoutParams, so the calendar re-lays
                // out on every frame.
                params.height = (heightAnimator.getAnimatedValue() as Int)
                calendarView.layoutParams = params
            })
        heightAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (showMoreView != null) showMoreView!!.isClickable = false
                // On expand, the six-row month layout is switched on before the height grows, so
                // the new rows are there to be revealed.
                if (LauncherUtils.getPrefs(launcher).isCalendarExpanded()) {
                    calendarView.inDateStyle = InDateStyle.ALL_MONTHS
                    calendarView.maxRowCount = 6
                    calendarView.hasBoundaries = true
                }
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })


        heightAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // On collapse, the single-row week layout is switched on only after the height has
                // shrunk, so the rows disappear behind the shrinking view rather than before it.
                if (!LauncherUtils.getPrefs(launcher).isCalendarExpanded()) {
                    calendarView.inDateStyle = InDateStyle.FIRST_MONTH
                    calendarView.maxRowCount = 1
                    calendarView.hasBoundaries = false
                }
                if (!LauncherUtils.getPrefs(launcher).isCalendarExpanded()) {
                    // Only month numbers are compared. When they match, the week containing today
                    // is shown; otherwise the week of the first day that was visible before
                    // collapsing.
                    if (today.yearMonth.monthValue == displayedMonth.monthValue) calendarView.scrollToDate(today)
                    else calendarView.scrollToDate(firstVisiblePos)
                } else {
                    var fetchMonth = firstVisiblePos.yearMonth
                    // If the visible week spanned two months, the later month is shown, capped at
                    // endMonth. A week starting on the 29th of month 04 and ending in month 05
                    // opens month 05.
                    if (firstVisiblePos.yearMonth != lastVisiblePos.yearMonth) {
                        fetchMonth =
                            minOf(
                                firstVisiblePos.yearMonth.next,
                                endMonth
                            )
                    }
                    calendarView.scrollToMonth(fetchMonth)
                }
                // Re-enables the arrow 200 ms after the 250 ms animation ends.
                handler.postDelayed(EnableClickRunnable(this@LunarCalendarWidget), 200)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        heightAnimator.duration = 250
        heightAnimator.start()
    }

    private fun consumeTouch(view: View, motionEvent: MotionEvent?): Boolean {
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val bd = backgroundDrawable as? BlurDrawable
        bd?.startListening()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Schedule blur update once the current layout pass is completed
        post(blurUpdater)
    }

    /**
     * Walks up from the background container, summing each view's left offset and stopping before
     * LauncherRootView or at the top of the hierarchy. A container at left 16 inside a card at
     * left 24 gives 40.
     */
    private fun computeBlurOffset() {
        // Sum the left offsets of the container and its parents up to the launcher root view
        var xOffset = 0
        var hostView: View? = backgroundContainer
        while (hostView != null) {
            if (hostView is LauncherRootView) {
                break
            }
            xOffset += hostView.left
            if (hostView.getParent() != null) hostView = hostView.getParent() as View
            else hostView = null
        }
        blurOffsetX = xOffset
        // The vertical position comes from LauncherUtils.getViewPosition rather than from the walk
        // above.
        blurOffsetY = LauncherUtils.getViewPosition(backgroundContainer).y

        applyBlurSettings()
    }

    /**
     * Continuing the example, an X offset of 40 with a scroll offset of 100 places the blur at X =
     * -60.
     */
    private fun applyBlurSettings() {
        (backgroundDrawable as BlurDrawable).setPositionY(blurOffsetY.toFloat())
        (backgroundDrawable as BlurDrawable).setPositionX(blurOffsetX - scrollOffset)
    }

    /**
     * A value set here stays only until the next layout, which recomputes both offsets.
     */
    fun setBlurOffsetY(offsetY: Int) {
        blurOffsetY = offsetY
        applyBlurSettings()
    }

    /**
     * Keeps the last computed X and shifts only the scroll part of the blur position.
     */
    fun setScrollOffset(scrollOffset: Int) {
        this.scrollOffset = scrollOffset.toFloat()
        applyBlurSettings()
    }

    /**
     * Stops the blur listening that onAttachedToWindow started, so each attach is paired with one
     * detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val bd = backgroundDrawable as? BlurDrawable
        bd?.stopListening()
    }

    override fun onClick(v: View) {
        val firstVisible = calendarView.findFirstVisibleDay()
        val lastVisible = calendarView.findLastVisibleDay()
        when (v.id) {
            R.id.btn_prev_month -> {
                // With six rows, "previous" moves by a month. If the first cell is a leading day
                // from the previous month, its own month is already the target; otherwise the
                // target is one month before it.
                if (calendarView.maxRowCount == 6) {
                    if (firstVisible?.position == DayPosition.PREVIOUS_MONTH) {
                        calendarView.smoothScrollToMonth(
                            firstVisible.date.yearMonth
                        )
                    } else {
                        calendarView.smoothScrollToMonth(
                            firstVisible?.date
                                ?.yearMonth
                                ?.minusMonths(1)!!
                        )
                    }
                } else {
                    // With one row, scrolling to the day before the first visible cell brings up
                    // the previous week.
                    calendarView.smoothScrollToDate(
                        firstVisible?.date
                            ?.minusDays(1)!!
                    )
                }
            }

            R.id.btn_next_month -> {
                if (calendarView.maxRowCount == 6) {
                    // Mirrors the previous-month case, using the last visible cell and trailing
                    // days from the next month.
                    if (lastVisible?.position == DayPosition.NEXT_MONTH) {
                        calendarView.smoothScrollToMonth(
                            lastVisible.date.yearMonth
                        )
                    } else {
                        calendarView.smoothScrollToMonth(
                            lastVisible?.date
                                ?.yearMonth
                                ?.plusMonths(1)!!
                        )
                    }
                } else {
                    calendarView.smoothScrollToDate(
                        lastVisible?.date
                            ?.plusDays(1)!!
                    )
                }
            }

            R.id.btn_today -> {
                resetToToday()
            }

            R.id.tvShowMore -> {
                onShowMoreClicked()
            }
            else -> {}
        }
    }

    /**
     * Looks up the views of one calendar cell once, so each bind can reuse them.
     */
    class DayViewHolder(view: View) : ViewContainer(view) {
        val tvDay: TextView
        val tvLunarDay: TextView
        val lunarDayContainer: LinearLayout
        /**
         * Set at the start of every bind, before any other use.
         */
        lateinit var day: CalendarDay // Will be set when this container is bound.

        init {
            tvDay = view.findViewById(R.id.tv_day)!!
            tvLunarDay = view.findViewById(R.id.tv_lunar_day)!!
            lunarDayContainer = view.findViewById(R.id.item_lunar_day_container)!!
        }
    }

    // Resets the calendar to today's date
    fun resetToToday() {
        // The old date is kept so that its cell can be rebound without the today colour.
        val oldDay = today
        today = LocalDate.now()
        if (calendarView.maxRowCount == 6) {
            // In month mode the scroll listener updates the labels once the scroll lands.
            val fetchMonth = YearMonth.now()
            calendarView.scrollToMonth(fetchMonth)
        } else {
            calendarView.scrollToDate(today)
            // In week mode the labels are set directly to today's month and year.
            yearText.text = today.yearMonth.year.toString()
            monthText.text = monthFormatter.format(today)
        }

        // Rebinds the new and old "today" cells so the blue highlight moves from one to the other.
        calendarView.notifyDateChanged(today, DayPosition.THIS_MONTH)
        calendarView.notifyDateChanged(oldDay, DayPosition.THIS_MONTH)
    }
}
