/*
 * Tests the weather feature end to end: the WeatherManager fetch and cache, the detail screen, the
 * two home-screen widgets and the widget-page card. Each test points the app's weather base URL at
 * a local One Call server on a free port. It grants location permission, unless the test denies it
 * itself. Fetches start from deliverLocation, while screens and widgets read weather that
 * saveWeather wrote to preferences. Temperatures are compared through temp, which formats them the
 * way the views are expected to show them.
 */
package com.android.iostheme.weatherapp

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherUtils
import com.android.iostheme.weatherapp.api.RequestManager
import com.android.iostheme.weatherapp.modelcustom.LastWeatherData
import com.android.iostheme.weatherapp.modelcustom.OpenWeatherModel
import com.android.iostheme.widget.WeatherWidget2x2Provider
import com.android.iostheme.widget.WeatherWidget4x2Provider
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import com.launcherapp.iostheme.R
import com.sun.net.httpserver.HttpServer
import openweather.standin.OneCallStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import weather.widget.WeatherWidget

/**
 * Weather against the One Call stand-in server on 127.0.0.1. Play services' fused
 * location client can't reach Google Play services here (getLastLocation fails with API_UNAVAILABLE),
 * so fetches start where Play services would hand over: the manager's LocationCallback.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    /**
     * The Robolectric application shared by every test; its shadow grants and denies permissions
     * and records broadcasts and started activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // Clears RequestManager's static instance, so no test reuses one that was made while the
        // previous test's server, on another port, was running.
        RequestManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Port 0 lets the system pick a free port; the actual port is read back from the server's
        // address.
        server = OneCallStandInServer.start(0)
        LauncherUtils.getPrefs(app).setWeatherBaseUrl("http://127.0.0.1:${server.address.port}")
        // Both location permissions are granted by default; the permission tests deny them
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Stops the server with no grace period, so its port is released between tests.
     */
    @After
    fun tearDown() = server.stop(0)

    /**
     * Saves a weather record as if it had been fetched ageMs milliseconds ago. The body is the
     * server's metric answer for Hanoi's coordinates, parsed with Gson and passed to change for
     * edits. The record is then stamped with its time, city and sub-location and written to
     * preferences as JSON. The returned object lets a test compare what a screen shows with what
     * was saved.
     */
    private fun saveWeather(ageMs: Long, city: String = "Hanoi", change: (OpenWeatherModel) -> Unit = {}): LastWeatherData {
        val data = LastWeatherData()
        data.openWeatherModel = Gson().fromJson(
            OneCallStandInServer.answer(21.03, 105.85, "metric", System.currentTimeMillis() / 1000), OpenWeatherModel::class.java)
        // change runs before the record is serialised, so the screens read its edits.
        change(data.openWeatherModel)
        // Age 0 stamps the record now; 29 minutes keeps it under the thirty-minute freshness limit
        // and 31 minutes puts it past it.
        data.time = System.currentTimeMillis() - ageMs
        data.city = city
        data.subLocation = "Ba Dinh"
        LauncherUtils.getPrefs(app).setLastWeatherJson(Gson().toJson(data))
        return data
    }

    /** What Play services would do with a fix: call the callback the manager registers. */
    private fun deliverLocation(manager: WeatherManager, lat: Double, lon: Double) {
        // Reads the manager's private callback field right after construction, so the callback
        // must already exist by then.
        val callback = WeatherManager::class.java.getDeclaredField("mLocationCallback")
            .apply { isAccessible = true }.get(manager) as LocationCallback
        val location = Location("fused").apply { latitude = lat; longitude = lon }
        // One fix wrapped in a LocationResult, as the fused client would deliver it.
        callback.onLocationResult(LocationResult.create(listOf(location)))
    }

    /**
     * Rounds to whole degrees and appends the degree sign: 23.6 gives "24°". String.format uses
     * the default locale.
     */
    private fun temp(value: Float) = String.format("%.0f\u00b0", value)

    @Test
    fun fetchAsksTheServerSavesTellsTheListenerAndBroadcastsToBothWidgets() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var got: LastWeatherData? = null
        // Paris coordinates; the listener stores the result so that the wait below can end.
        deliverLocation(WeatherManager(activity) { got = it }, 48.85, 2.35)
        idleUntil("weather") { got != null }

        val model = got!!.openWeatherModel
        // 48 hourly and 8 daily entries, the counts the server answers with and the detail screen
        // later shows.
        assertEquals(48, model.hourly.size)
        assertEquals(8, model.daily.size)
        // Metric unit: a Paris temperature in Celsius, not Kelvin.
        assertTrue(model.current.temp in -30f..45f)
        // Robolectric's geocoder finds no address, so the timezone names the place.
        assertEquals("Etc/GMT", got!!.city)
        // The fetched weather is also written to preferences, which is read back here as the cache
        // for the next start.
        val saved = Gson().fromJson(LauncherUtils.getPrefs(app).lastWeatherJson, LastWeatherData::class.java)
        assertEquals(model.current.temp, saved.openWeatherModel.current.temp)
        // Only the weather update broadcasts, in the order they were sent: one addressed to each
        // widget provider by class name.
        val widgets = shadowOf(app).broadcastIntents.filter { it.action == "com.android.iostheme.UPDATE_WEATHER_WIDGET_ACTION" }
        assertEquals(listOf(WeatherWidget2x2Provider::class.java.name, WeatherWidget4x2Provider::class.java.name),
            widgets.map { it.component!!.className })
        // The city travels in the broadcast's WEATHER_DATA bundle.
        assertEquals("Etc/GMT", widgets[0].getBundleExtra("WEATHER_DATA")!!.getString("city"))
    }

    @Test
    fun failedRequestsRetrySevenTimesThenShowTheLastCachedWeather() {
        val hits = AtomicInteger()
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers every request with status 500 and no body (length -1), and counts each request
        // once it has been closed.
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close(); hits.incrementAndGet() }
        failing.start()
        // Overrides the base URL set in setUp, so requests go to the failing server instead.
        LauncherUtils.getPrefs(app).setWeatherBaseUrl("http://127.0.0.1:${failing.address.port}")
        // Two hours old: past the thirty-minute limit, so a fetch is tried, but the record is
        // still there to fall back on.
        val cached = saveWeather(2 * 60 * 60 * 1000L)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var got: LastWeatherData? = null
        deliverLocation(WeatherManager(activity) { got = it }, 48.85, 2.35)
        idleUntil("cached weather") { got != null }
        failing.stop(0)
        // Eight hits are the first request plus seven retries.
        assertEquals(8, hits.get())
        // The listener gets the cached record unchanged, recognised by its saved time.
        assertEquals(cached.time, got!!.time)
    }

    @Test
    fun cacheYoungerThanThirtyMinutesIsShownWithoutFetching() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var got: LastWeatherData? = null
        // The manager is built before the record is saved, so checkGPS must read preferences at
        // the moment it is called.
        val manager = WeatherManager(activity) { got = it }
        val fresh = saveWeather(29 * 60 * 1000L)
        // A fresh cache reaches the listener synchronously, so no wait is needed before the check.
        manager.checkGPS()
        assertEquals(fresh.time, got!!.time)

        got = null
        saveWeather(31 * 60 * 1000L)
        // Stale: the manager asks Play services for a location, which isn't there under Robolectric.
        manager.checkGPS()
        // With no location the listener is never called, so got stays null.
        assertNull(got)
    }

    @Test
    fun detailScreenShowsTheSavedWeather() {
        // A day whose weather list is empty takes the default icon.
        val data = saveWeather(0) { it.daily[1].weather.clear() }
        val model = data.openWeatherModel
        // setup() creates and resumes the screen, which loads the saved weather.
        val activity = Robolectric.buildActivity(WeatherDetailActivity::class.java).setup().get()
        // Eight daily rows, including the day with no weather entries, show that the empty list
        // did not stop binding.
        idleUntil("filled screen") { (activity.findViewById<RecyclerView>(R.id.weather_recycler_view_row)!!.adapter!!.itemCount) == 8 }

        fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.weather_detail_container)!!.visibility)
        assertEquals("Hanoi", text(R.id.locationAddress))
        assertEquals(temp(model.current.temp), text(R.id.locationTemp))
        // Today's high and low come from the first daily entry, separated by three spaces.
        assertEquals("H:${temp(model.daily[0].dailyTemp.max)}   L:${temp(model.daily[0].dailyTemp.min)}", text(R.id.todayTemperature))
        // This line names the sub-location, not the city.
        assertEquals("Weather for Ba Dinh", text(R.id.tv_detail_location))
        assertEquals("${model.current.humidity}%", text(R.id.tvHumidity))
        // Wind is a compass direction of 1 to 3 letters followed by a whole number of km/h.
        assertTrue(text(R.id.tvWind).matches(Regex("[NESW]{1,3} \\d+ km/h")))
        // One column per hourly entry.
        assertEquals(48, activity.findViewById<RecyclerView>(R.id.weather_recycler_view_colume)!!.adapter!!.itemCount)
    }

    @Test
    fun detailScreenAsksForLocationAndShowsItsDialogWhenRefused() {
        // Denied before the screen starts, so the screen has to request permission while it is
        // being set up.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = Robolectric.buildActivity(WeatherDetailActivity::class.java).setup().get()
        // Robolectric records the request instead of showing a system dialog, so the test answers
        // it by hand.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(LauncherUtils.REQUEST_LOCATION_PERMISSION, request.requestCode)
        // Both permissions are refused, in the order they were requested.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // The refusal leaves the app's own dialog up and the weather container hidden.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.weather_detail_container)!!.visibility)
    }

    @Test
    fun homeWidgetsDrawTheBroadcastWeather() {
        // The shadow creates widget instances and returns the views their providers last drew.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id2 = widgets.createWidget(WeatherWidget2x2Provider::class.java, R.layout.widget_weather_homescreen_2x2)
        val id4 = widgets.createWidget(WeatherWidget4x2Provider::class.java, R.layout.widget_weather_homescreen_4x2)
        // A city no other test uses, as the providers keep the last broadcast in static fields.
        val model = saveWeather(0, "Da Lat").openWeatherModel
        LauncherTestSupport.resetStore()
        Robolectric.buildActivity(Launcher::class.java).setup()
        // Enabling a widget asks the launcher's weather controller to refresh; its cached weather
        // is broadcast to both providers.
        WeatherWidget4x2Provider().onEnabled(app)
        // Waits on the 4x2 widget's city only; the loop below then checks both widgets.
        idleUntil("broadcast") { widgets.getViewFor(id4).findViewById<TextView>(R.id.tv_location)!!.text.toString() == "Da Lat" }

        for (id in intArrayOf(id2, id4)) {
            val view = widgets.getViewFor(id)
            assertEquals("Da Lat", view.findViewById<TextView>(R.id.tv_location)!!.text.toString())
            assertEquals(temp(model.current.temp), view.findViewById<TextView>(R.id.tv_current_temperature)!!.text.toString())
        }
        // The 4x2 widget's sixth-hour cell shows the hourly entry at index 6.
        assertEquals(temp(model.hourly[6].temp), widgets.getViewFor(id4).findViewById<TextView>(R.id.tv_6_temp)!!.text.toString())

        // Without location permission, the next update must switch the widget to its no-permission
        // text.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // An explicit update broadcast to the 2x2 provider, the action a widget host sends.
        app.sendBroadcast(Intent(app, WeatherWidget2x2Provider::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        idleUntil("no-permission text") { widgets.getViewFor(id2).findViewById<View>(R.id.tv_no_permission)!!.visibility == View.VISIBLE }
        // The weather data is hidden while the no-permission text shows.
        assertEquals(View.GONE, widgets.getViewFor(id2).findViewById<View>(R.id.widget_data_container_view)!!.visibility)
    }

    @Test
    fun widgetPageCardShowsTheWeatherAndOpensTheWeatherScreen() {
        LauncherTestSupport.resetStore()
        val model = saveWeather(0).openWeatherModel
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        // The card is built directly on the Launcher context rather than found on the widget page;
        // refreshPermissionState fills it from the saved weather.
        val card = WeatherWidget(launcher)
        card.refreshPermissionState()

        assertEquals("Hanoi", card.findViewById<TextView>(R.id.tv_city)!!.text.toString())
        assertEquals(temp(model.current.temp), card.findViewById<TextView>(R.id.temperature)!!.text.toString())
        assertEquals("Humidity: ${model.current.humidity}%", card.findViewById<TextView>(R.id.humidity)!!.text.toString())
        val hours = card.findViewById<RecyclerView>(R.id.recycler_view_more_weather)!!.adapter!!
        // Six hourly cells from a full forecast.
        assertEquals(6, hours.itemCount)
        // A forecast with fewer hours than the row's 6 cells shows those after the first, redrawn.
        var redrawn = false
        // onChanged fires only on a whole data-set change, so the check below proves a full
        // redraw.
        hours.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redrawn = true }
        })
        // Keeps only the first 4 hourly entries; skipping the first of them leaves 3 cells.
        saveWeather(0) { it.hourly.subList(4, it.hourly.size).clear() }
        card.refreshPermissionState()
        assertTrue(redrawn)
        assertEquals(3, hours.itemCount)
        // A tap on the weather part of the card opens the detail screen.
        card.findViewById<View>(R.id.ll_weather_view)!!.performClick()
        assertEquals(WeatherDetailActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        // Once permissions are denied, the card switches to its no-permission view, and tapping
        // that view asks again with the launcher's request code.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        card.refreshPermissionState()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ll_weather_no_permission)!!.visibility)
        card.findViewById<View>(R.id.ll_weather_no_permission)!!.performClick()
        assertEquals(LauncherUtils.REQUEST_LOCATION_PERMISSION, shadowOf(launcher).lastRequestedPermission.requestCode)
    }

    @Test
    fun windDirectionNamesAndTheNightCheck() {
        // Built but not set up, because only a private method and a static one are called.
        val activity = Robolectric.buildActivity(WeatherDetailActivity::class.java).get()
        // degreesToCardinalDetailed is private, so it is called through reflection.
        val cardinal = WeatherDetailActivity::class.java.getDeclaredMethod("degreesToCardinalDetailed", Int::class.java)
            .apply { isAccessible = true }
        // The pairs 11/12 and 348/349 sit on either side of the north sector's edges on a
        // sixteen-point compass, at 11.25 and 348.75 degrees; 359 wraps back to N.
        val names = listOf(0, 11, 12, 45, 90, 180, 270, 348, 349, 359).map { cardinal.invoke(activity, it) }
        assertEquals(listOf("N", "N", "NNE", "NE", "E", "S", "W", "NNW", "N", "N"), names)

        // Seconds since the epoch, the unit both times are given in.
        val now = System.currentTimeMillis() / 1000
        // It counts as day only when now falls between the first and the second time; both in the
        // past, or both in the future, counts as night.
        assertFalse(WeatherDetailActivity.isNight(now - 3600, now + 3600))
        assertTrue(WeatherDetailActivity.isNight(now - 7200, now - 3600))
        assertTrue(WeatherDetailActivity.isNight(now + 3600, now + 7200))
    }
}
