/*
 * Starts the launcher on a fresh store with ten installed apps and a wallpaper. It walks through
 * the App Library, home and widget pages, then the weather, widget order, widget colour and
 * settings screens, saving each as a PNG. Weather data comes from a local OneCall server: its URL
 * is written to preferences and a location is passed straight to the launcher's location callback.
 * The run waits until a weather reply is stored before drawing the widget page. save waits for
 * layout, then draws each window into a bitmap the size of its decor view.
 */
package start

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.view.WindowManager
import android.location.Location
import app.settings.SettingsActivity
import com.android.iostheme.LauncherUtils
import com.android.iostheme.weatherapp.WeatherDetailActivity
import com.android.iostheme.weatherapp.WeatherManager
import com.android.iostheme.widget.BatteryWidgetProvider
import com.android.iostheme.widget.EditWidgetActivity
import com.android.iostheme.widgetcustom.recyclerviewhelper.WidgetSettingActivity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import openweather.standin.OneCallStandInServer
import org.robolectric.Shadows.shadowOf
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.launcherapp.iostheme.R
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (README): plays the host's part (a few installed apps), starts the real
 * Launcher under Robolectric, shows each of its pages and the other screens, and saves a PNG of
 * each to target/. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp")
class StartApp {

    @Test
    fun start() {
        LauncherTestSupport.resetStore()
        val apps = listOf(
            Triple("Chess", "com.example.chess", ApplicationInfo.CATEGORY_GAME),
            Triple("Puzzle", "com.example.puzzle", ApplicationInfo.CATEGORY_GAME),
            Triple("Racing", "com.example.racing", ApplicationInfo.CATEGORY_GAME),
            Triple("Solitaire", "com.example.solitaire", ApplicationInfo.CATEGORY_GAME),
            Triple("Sudoku", "com.example.sudoku", ApplicationInfo.CATEGORY_GAME),
            Triple("Music", "com.example.music", ApplicationInfo.CATEGORY_AUDIO),
            Triple("Photos", "com.example.photos", ApplicationInfo.CATEGORY_IMAGE),
            Triple("Chat", "com.example.chat", ApplicationInfo.CATEGORY_SOCIAL),
            Triple("Maps", "com.example.maps", ApplicationInfo.CATEGORY_MAPS),
            Triple("Notes", "com.example.notes", ApplicationInfo.CATEGORY_PRODUCTIVITY))
        // The category given to each app groups it on the App Library page, which is searched
        // below for a Games card.
        apps.forEachIndexed { i, (label, pkg, category) -> LauncherTestSupport.install(pkg, label, category, i.toLong()) }

        // The host's wallpaper: the app's default one, drawn behind windows that show the wallpaper.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setResource(R.drawable.bg_splash)
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        launcher.showPage(Launcher.PAGE_APPS)
        val grid = launcher.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.apps_list_view)!!
        // The category cards fill in the background, and waiting for both adapter items and
        // laid-out children makes sure there is something to draw.
        idleUntil("category cards") { grid.adapter!!.itemCount > 0 && grid.childCount > 0 }
        LauncherTestSupport.card(grid, "Games")
        save(launcher, "launcher-app-library")
        launcher.showPage(Launcher.PAGE_HOME)
        save(launcher, "launcher-home")

        // Weather: the stand-in server on this machine, and a location where Play services would give one.
        val server = OneCallStandInServer.start(0)
        LauncherUtils.getPrefs(launcher).setWeatherBaseUrl("http://127.0.0.1:${server.address.port}")
        shadowOf(launcher.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The callback is a private field of WeatherManager, read by reflection from the
        // launcher's weather controller, so that a location can be delivered without Play
        // services.
        val callback = WeatherManager::class.java.getDeclaredField("mLocationCallback")
            .apply { isAccessible = true }.get(launcher.weatherController) as LocationCallback
        // One fused location at latitude 48.85 and longitude 2.35 is delivered, and the test then
        // waits for the weather reply that follows it.
        callback.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 48.85; longitude = 2.35 })))
        // A non-empty stored JSON reply means the request has finished, so the server can be
        // stopped.
        idleUntil("weather") { LauncherUtils.getPrefs(launcher).lastWeatherJson.isNotEmpty() }
        server.stop(0)

        launcher.showPage(Launcher.PAGE_LEFT)
        save(launcher, "launcher-widget-page")
        save(Robolectric.buildActivity(WeatherDetailActivity::class.java).setup().get(), "weather-screen")
        save(Robolectric.buildActivity(WidgetSettingActivity::class.java).setup().get(), "widget-order-editor")
        // The colour editor reads the providerName extra, here set to the battery provider's class
        // name.
        save(Robolectric.buildActivity(EditWidgetActivity::class.java,
            Intent().putExtra("providerName", BatteryWidgetProvider::class.java.name)).setup().get(), "widget-colour-editor")

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        save(settings, "settings")
        for ((row, name) in listOf(R.id.settings_desktop to "desktop", R.id.settings_theme to "theme",
                R.id.settings_notification to "notification", R.id.settings_wallpaper to "wallpaper",
                R.id.settings_app_library to "app-library")) {
            // Each row opens a screen inside the settings activity, and onBackPressed below
            // returns to the list before the next row.
            settings.findViewById<android.view.View>(row)!!.performClick()
            // The App Library page fills from the store in the background.
            if (name == "app-library") idleUntil("categories") { LauncherTestSupport.findAll(settings.window.decorView,
                androidx.recyclerview.widget.RecyclerView::class.java).any { it.childCount > 0 } }
            save(settings, "settings-$name")
            settings.onBackPressed()
        }
    }

    private fun save(activity: Activity, name: String) {
        // Drawing before layout could give a zero-sized decor view, and Bitmap.createBitmap
        // rejects a zero width or height.
        idleUntil("layout") { !activity.window.decorView.isLayoutRequested }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A window with FLAG_SHOW_WALLPAPER draws no background behind its views, so bg_splash,
        // the drawable set as wallpaper above, is painted first to fill that space.
        if (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER != 0) {
            activity.getDrawable(R.drawable.bg_splash)!!.apply { setBounds(0, 0, decor.width, decor.height) }.draw(canvas)
        }
        decor.draw(canvas)
        // The path is relative to the working directory, so the file lands in target/ under the
        // project when the run starts from its root.
        val file = File("target/$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Prints the absolute path so that each image can be found after the run.
        println("saved ${file.absolutePath}")
    }
}
