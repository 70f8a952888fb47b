/*
 * Shared helpers for the launcher tests: installing fake apps through Robolectric's package
 * manager, clearing the process-wide App Library store, pumping the main looper until a condition
 * holds, and searching view trees. card combines idleUntil and scrolling to find a category card
 * in the App Library grid once the store has filled it.
 */
package com.android.iostheme

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.launcherapp.iostheme.R
import com.android.iostheme.applibrary.AppLibraryUpdateController
import com.android.iostheme.applibrary.model.DatabaseBuilder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: installed apps, a fresh App Library store, and waiting on the main looper. */
object LauncherTestSupport {

    /**
     * Registers a package with its install time, category and label, plus a pkg.Main activity with
     * a main/launcher filter so launcher queries list it; tests key store rows as "pkg/pkg.Main"
     * because of this.
     */
    fun install(pkg: String, label: String, category: Int, time: Long = 1, system: Boolean = false) {
        val context = RuntimeEnvironment.getApplication()
        val pm = shadowOf(context.packageManager)
        val info = PackageInfo()
        info.packageName = pkg
        info.firstInstallTime = time
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = pkg
        info.applicationInfo!!.category = category
        info.applicationInfo!!.nonLocalizedLabel = label
        // Replaces the flags rather than adding to them; a new ApplicationInfo has none to lose.
        if (system) info.applicationInfo!!.flags = ApplicationInfo.FLAG_SYSTEM
        pm.installPackage(info)
        val activity = ComponentName(pkg, "$pkg.Main")
        // Installing the same package twice keeps the activity that already exists.
        pm.addActivityIfNotPresent(activity).nonLocalizedLabel = label
        val filter = IntentFilter(Intent.ACTION_MAIN)
        filter.addCategory(Intent.CATEGORY_LAUNCHER)
        pm.addIntentFilterForActivity(activity, filter)
    }

    /** The store and its controller are process-wide: each test starts from a new database. */
    fun resetStore() {
        // Static fields are cleared by reflection, so the field names must match the classes; the
        // null receiver is allowed because the fields are static.
        DatabaseBuilder::class.java.getDeclaredField("database").apply { isAccessible = true }.set(null, null)
        AppLibraryUpdateController::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until the condition holds (the store works on background threads). */
    fun idleUntil(what: String, condition: () -> Boolean) {
        // At most 500 rounds of 20 ms looper time plus a 10 ms real sleep, about 5 s of real time,
        // then an AssertionError naming what was awaited.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // idleFor advances only the main looper, so the real sleep gives background threads
            // time to finish.
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Depth-first, root first; every call appends to the same out list, so matches come in tree
     * order.
     */
    fun <T : View> findAll(root: View, type: Class<T>, out: MutableList<T> = ArrayList()): List<T> {
        if (type.isInstance(root)) out.add(type.cast(root)!!)
        if (root is ViewGroup) for (i in 0 until root.childCount) findAll(root.getChildAt(i), type, out)
        return out
    }

    /** The App Library card with this title, scrolling the grid to it (the store fills the grid in the background). */
    fun card(grid: RecyclerView, title: String): View {
        // Each poll scrolls through every grid position, waits for layout, and checks titles by
        // prefix, so "Games" also matches a longer title that starts with it; the last matching
        // child in view wins.
        var card: View? = null
        idleUntil("card $title") {
            for (position in 0 until grid.adapter!!.itemCount) {
                grid.scrollToPosition(position)
                idleUntil("layout") { !grid.isLayoutRequested }
                for (i in 0 until grid.childCount) {
                    val child = grid.getChildAt(i)
                    // Every grid child must have a title view, or this throws a null-pointer
                    // error.
                    if (child.findViewById<TextView>(R.id.title)!!.text.toString().startsWith(title)) card = child
                }
                if (card != null) break
            }
            card != null
        }
        return card!!
    }
}
