/*
 * Tests the App Library store through AppLibraryUpdateController and the repository on a fresh
 * database each time. Apps installed with LauncherTestSupport are loaded as AppInfos and passed to
 * setAppLibrary, which groups them into stored categories with derived lists such as Recently
 * Added and Suggestions. The tests then check that categories are listed, a user's category choice
 * survives a reload, rows are removed by exact key, and the preview is capped at four. Every call
 * is a suspend function run in order inside runBlocking.
 */
package com.android.iostheme.applibrary

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Process
import org.robolectric.RuntimeEnvironment
import com.android.iostheme.AppInfo
import com.android.iostheme.IconCache
import com.android.iostheme.LauncherTestSupport
import com.android.iostheme.applibrary.AppLibraryUpdateController.CategoryIds
import com.android.iostheme.applibrary.model.AppLibraryRepositoryImpl
import com.android.iostheme.applibrary.model.DatabaseBuilder
import com.android.iostheme.compat.LauncherAppsCompat
import com.android.iostheme.util.AppEntry
import com.android.iostheme.util.ComponentFilter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLibraryStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A new controller for every test, created after the store is reset.
     */
    private lateinit var controller: AppLibraryUpdateController

    @Before
    fun setUp() {
        LauncherTestSupport.resetStore()
        // Called after resetStore, so getInstance builds a new controller on a new database.
        controller = AppLibraryUpdateController.getInstance(context)
    }

    @Test
    fun storesAppsByCategoryAndListsThem() = runBlocking {
        // Install times 3000, 2000 and 1000 set the newest-first order checked for Recently Added.
        install("com.example.game", ApplicationInfo.CATEGORY_GAME, system = false, time = 3000)
        install("com.example.tool", ApplicationInfo.CATEGORY_UNDEFINED, system = false, time = 2000)
        // The system flag places this app under System even though its category is undefined.
        install("com.example.settings", ApplicationInfo.CATEGORY_UNDEFINED, system = true, time = 1000)
        controller.setAppLibrary(loadApps(), true)

        // Keys each category by id; each entry holds that category and its apps.
        val data = controller.getAllData().associateBy { it.appCategory.categoryId }
        assertEquals(listOf("com.example.game"), packagesOf(data[ApplicationInfo.CATEGORY_GAME]!!.apps))
        assertEquals(listOf("com.example.settings"), packagesOf(data[CategoryIds.systemCategoryId]!!.apps))
        // A user app without a category goes to Utilities (-1), not System.
        assertEquals(listOf("com.example.tool"), packagesOf(data[-1]!!.apps))
        // Recently Added lists every stored app, newest first.
        assertEquals(listOf("com.example.game", "com.example.tool", "com.example.settings"),
            packagesOf(data[CategoryIds.recentlyAddedId]!!.apps))
        // System titles exist on this platform, so the store list is not used: one row a title.
        assertEquals("Games", data[ApplicationInfo.CATEGORY_GAME]!!.appCategory.categoryName)
    }

    @Test
    fun settingsListLeavesOutDerivedCategories() = runBlocking {
        install("com.example.game", ApplicationInfo.CATEGORY_GAME, system = false, time = 1)
        controller.setAppLibrary(loadApps(), true)
        val ids = controller.getAllData4Settings().map { it.appCategory.categoryId }
        assertFalse(ids.contains(CategoryIds.suggestionsId))
        assertFalse(ids.contains(CategoryIds.recentlyAddedId))
        assertTrue(ids.contains(ApplicationInfo.CATEGORY_GAME))
        assertTrue(controller.getAllData().map { it.appCategory.categoryId }.contains(CategoryIds.recentlyAddedId))
    }

    @Test
    fun chosenCategoryIsKeptAcrossReloads() = runBlocking {
        install("com.example.game", ApplicationInfo.CATEGORY_GAME, system = false, time = 1)
        controller.setAppLibrary(loadApps(), true)
        val row = controller.getAppLibraryByPackageName("com.example.game/com.example.game.Main")!!
        assertEquals(ApplicationInfo.CATEGORY_GAME, row.categoryId)
        // The row object is changed, then written back through updateAppLibrary.
        row.categoryId = ApplicationInfo.CATEGORY_PRODUCTIVITY
        controller.updateAppLibrary(row)

        // Loading the same apps again keeps the stored category instead of taking the app's own.
        controller.setAppLibrary(loadApps(), true)
        assertEquals(ApplicationInfo.CATEGORY_PRODUCTIVITY,
            controller.getAppLibraryByPackageName("com.example.game/com.example.game.Main")!!.categoryId)
        val byId = controller.getAllData().associateBy { it.appCategory.categoryId }
        assertEquals(listOf("com.example.game"), packagesOf(byId[ApplicationInfo.CATEGORY_PRODUCTIVITY]!!.apps))
        // Games is still listed, but has no apps left.
        assertTrue(byId[ApplicationInfo.CATEGORY_GAME]!!.apps.isEmpty())
    }

    @Test
    fun removedAppsLoseTheirRows() = runBlocking {
        // The names are chosen so that a prefix match ("game" against "gamepad") or a LIKE
        // wildcard ("_" against "X") would wrongly catch a kept package.
        for (pkg in listOf("com.example.game", "com.example.gamepad", "com.example.card_game", "com.example.cardXgame")) {
            install(pkg, ApplicationInfo.CATEGORY_GAME, system = false, time = 1)
        }
        val apps = loadApps()
        controller.setAppLibrary(apps, true)
        controller.removeApps(apps.filter { it.componentName.packageName in listOf("com.example.game", "com.example.card_game") })
        assertNull(controller.getAppLibraryByPackageName("com.example.game/com.example.game.Main"))
        assertNull(controller.getAppLibraryByPackageName("com.example.card_game/com.example.card_game.Main"))
        // The "package/" key keeps a package whose name starts with the removed one, and "_" in a
        // name is no wildcard, for the removal or the lookup.
        assertEquals("com.example.gamepad/com.example.gamepad.Main",
            controller.getAppLibraryByPackageName("com.example.gamepad/com.example.gamepad.Main")!!.packageName)
        assertEquals("com.example.cardXgame/com.example.cardXgame.Main",
            controller.getAppLibraryByPackageName("com.example.cardXgame/com.example.cardXgame.Main")!!.packageName)
        // A partial key finds nothing: the lookup needs the exact package/class key.
        assertNull(controller.getAppLibraryByPackageName("com.example.gamepad/"))
    }

    @Test
    fun aDeletedCategoryLeavesTheStore() = runBlocking {
        // With no example apps installed the categories are still created, so Games can be
        // deleted.
        controller.setAppLibrary(loadApps(), true)
        // The repository uses the same database instance as the controller.
        val repository = AppLibraryRepositoryImpl(DatabaseBuilder.getInstance(context))
        repository.deleteCategory(repository.getAllCategories().single { it.categoryId == ApplicationInfo.CATEGORY_GAME })
        assertFalse(repository.getAllCategories().any { it.categoryId == ApplicationInfo.CATEGORY_GAME })
    }

    @Test
    fun previewHoldsAtMostFourKnownApps() = runBlocking {
        // An empty filter list gives no preview at all.
        assertNull(controller.getLibraryPreview(emptyList()))
        for (i in 1..6) install("com.example.app$i", ApplicationInfo.CATEGORY_SOCIAL, system = false, time = i.toLong())
        controller.setAppLibrary(loadApps(), true)
        // Filters for app0 to app6: app0 is not installed, and app5 and app6 fall beyond the limit
        // of four.
        val filters = (0..6).map {
            ComponentFilter<AppInfo>(AppEntry(context, "com.example.app$it/com.example.app$it.Main"))
        }
        val preview = controller.getLibraryPreview(filters)!!
        // The preview comes back under the Suggestions category id.
        assertEquals(CategoryIds.suggestionsId, preview.appCategory.categoryId)
        // app0 is not installed and is skipped.
        assertEquals((1..4).map { "com.example.app$it" }, packagesOf(preview.apps))
    }

    private fun packagesOf(apps: List<AppInfo>) = apps.map { it.componentName.packageName }

    /**
     * Loads every launchable activity for this user as an AppInfo through a fresh icon cache.
     */
    private fun loadApps(): List<AppInfo> {
        val iconCache = IconCache()
        // The launcher's own entry (its Settings screen) is left out: these tests count only the installed examples.
        return LauncherAppsCompat.getInstance(context).getActivityList(null, Process.myUserHandle())
            .filter { it.componentName.packageName != context.packageName }
            .map { AppInfo(context, it, Process.myUserHandle(), iconCache) }
    }

    private fun install(pkg: String, category: Int, system: Boolean, time: Long) =
        LauncherTestSupport.install(pkg, pkg.substringAfterLast('.'), category, time, system)
}
