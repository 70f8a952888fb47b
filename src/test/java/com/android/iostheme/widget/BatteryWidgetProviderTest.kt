/*
 * Checks the home-screen battery widget. A created widget instance receives level and charging
 * broadcasts, either from a running Launcher that hears the system battery broadcast or sent
 * straight to BatteryWidgetProvider by forward. The tests then read the percentage, the normal or
 * low bar and the charging mark from the widget's views, and follow a tap to the battery usage
 * screen.
 */
package com.android.iostheme.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.iostheme.Launcher
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryWidgetProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The shadow creates widget instances and returns the views their provider last drew.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    /** What the launcher sends when the battery changes. */
    private fun forward(level: Int, charging: Boolean) {
        // Level and charging travel in two separate broadcasts, both addressed to the provider
        // class.
        context.sendBroadcast(Intent("com.android.iostheme.UPDATE_BATTERY_PERCENT_WIDGET")
            .setClass(context, BatteryWidgetProvider::class.java).putExtra("BATTERY_PERCENT_DATA", level))
        context.sendBroadcast(Intent("com.android.iostheme.UPDATE_BATTERY_CHARGING_WIDGET")
            .setClass(context, BatteryWidgetProvider::class.java).putExtra("BATTERY_CHARGING_STATUS_DATA", charging))
        // Runs the queued receivers before the caller reads the widget.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun forwardedLevelAndChargingAreDrawnAndATapOpensBatteryUsage() {
        val id = widgets.createWidget(BatteryWidgetProvider::class.java, R.layout.widget_battery_homescreen)
        // The running launcher hears the battery and forwards it to the widget.
        Robolectric.buildActivity(Launcher::class.java).setup()
        // Level 110 on scale 200 must be drawn as 55%, so the widget shows the level as a share of
        // the scale, not the raw level.
        context.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 110)
            .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        shadowOf(Looper.getMainLooper()).idle()

        val view = widgets.getViewFor(id)
        assertEquals("55%", view.findViewById<TextView>(R.id.tv_battery_percent)!!.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.battery_normal_progressbar)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.battery_low_progressbar)!!.visibility)
        // The charging status in the system broadcast shows the charging mark.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.battery_charging_status)!!.visibility)

        view.findViewById<View>(R.id.widget_root_view)!!.performClick()
        // Tapping the widget's root view opens the power usage summary.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(context).nextStartedActivity.action)
    }

    @Test
    fun theLowBarShowsUnderTwentyPercent() {
        val id = widgets.createWidget(BatteryWidgetProvider::class.java, R.layout.widget_battery_homescreen)
        // 19 is below twenty, so the low bar replaces the normal bar, and a battery that is not
        // charging hides the charging mark.
        forward(19, false)
        val view = widgets.getViewFor(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.battery_low_progressbar)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.battery_normal_progressbar)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.battery_charging_status)!!.visibility)

        // 20 is the lowest level that shows the normal bar again.
        forward(20, false)
        assertEquals(View.GONE, view.findViewById<View>(R.id.battery_low_progressbar)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.battery_normal_progressbar)!!.visibility)
    }
}
