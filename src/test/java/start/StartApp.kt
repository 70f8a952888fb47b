package start

import android.app.Activity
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
        apps.forEachIndexed { i, (label, pkg, category) -> LauncherTestSupport.install(pkg, label, category, i.toLong()) }

        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        launcher.showPage(Launcher.PAGE_APPS)
        val grid = launcher.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.apps_list_view)!!
        idleUntil("category cards") { grid.adapter!!.itemCount > 0 && grid.childCount > 0 }
        LauncherTestSupport.card(grid, "Games")
        save(launcher, "launcher-app-library")
        launcher.showPage(Launcher.PAGE_HOME)
        save(launcher, "launcher-home")
    }

    private fun save(activity: Activity, name: String) {
        idleUntil("layout") { !activity.window.decorView.isLayoutRequested }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
