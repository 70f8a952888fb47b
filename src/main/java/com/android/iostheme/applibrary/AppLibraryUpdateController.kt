/*
 * Keeps an in-memory map of launcher apps keyed by component and keeps it in step with a
 * repository of library apps and categories. setAppLibrary fills the map, then writes categories
 * through updateCategory and one record per app through updateAppLibraries; removeApps drops
 * entries from both places. getAllData and getAllData4Settings read categories and their stored
 * apps, then turn each stored package string back into an AppInfo through the map, so they return
 * empty app lists until the map is filled. Repository work mostly runs on Dispatchers.IO, often in
 * parallel per category or per app, and exceptions are logged and swallowed, so a failing item is
 * simply skipped.
 */
package com.android.iostheme.applibrary

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.android.iostheme.AppInfo
import com.android.iostheme.LauncherUtils
import com.android.iostheme.applibrary.model.AppCategory
import com.android.iostheme.applibrary.model.AppLibraryRepository
import com.android.iostheme.applibrary.model.AppLibraryRepositoryImpl
import com.android.iostheme.applibrary.model.DatabaseBuilder
import com.android.iostheme.applibrary.model.LibraryApp
import com.android.iostheme.applibrary.model.LibraryAppDto
import com.android.iostheme.util.AppEntry
import com.android.iostheme.util.ComponentFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppLibraryUpdateController(val context: Context) {

    private val repository: AppLibraryRepository = AppLibraryRepositoryImpl(DatabaseBuilder.getInstance(context))

    val packageManager: PackageManager = context.packageManager

    /**
     * Read by findAppInfo, getLibraryPreview and resolveInstalledApps; written only by putApps,
     * setAppLibrary and removeApps.
     */
    private val appsByComponent : HashMap<AppEntry, AppInfo> = HashMap()

    fun putApps(apps: List<AppInfo>) {
        apps.forEach {
            // An app whose component key is already present replaces the earlier entry.
            appsByComponent[it.toComponentKey()] = it
        }
    }

    suspend fun deleteAppLibraryByPackageName(packageName: String) {
        coroutineScope {
            withContext(Dispatchers.IO) {
                try {
                    Log.d(CategoryIds.logTag, "deleteAppLibrary ${packageName}")
                    // Errors are printed and swallowed, so the caller cannot tell whether the
                    // delete happened.
                    repository.deleteLibraryAppByPackage(packageName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    suspend fun updateAppLibrary(app: LibraryApp) {
        coroutineScope {
            // Unlike most repository calls here, no dispatcher is given, so the insert runs on the
            // caller's dispatcher.
            try {
                Log.d(CategoryIds.logTag, "updateAppLibrary: $app")
                repository.insertLibraryApp(app)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun createComponentFilter(packageName : String) : ComponentFilter<AppInfo> {
        return ComponentFilter(AppEntry(context, packageName))
    }

    
    fun resolveInstalledApps(apps: List<LibraryApp>): List<AppInfo> {
        // Stored records whose package string matches nothing in the map are dropped, so apps no
        // longer in the map vanish from the result.
        return apps.mapNotNull {
            val component = createComponentFilter(it.packageName)
            findAppInfo(component)

        }
    }

    
    /**
     * Store ids run 0 to 7, while the special ids are negative or 99 and up, apart from that
     * range. Utilities uses -1, the same value updateAppLibraries leaves on apps with no category.
     */
    object CategoryIds {
        private val GAMES_ID = 0
        private val MUSIC_AUDIO_ID = 1
        private val MOVIES_VIDEO_ID = 2
        private val PHOTOS_IMAGES_ID = 3
        private val SOCIAL_ID = 4
        private val NEWS_ID = 5
        private val MAPS_ID = 6
        private val PRODUCTIVITY_ID = 7
        private val UTILITIES_ID = -1
        val systemCategoryId = 99
        val recentlyAddedId = -2
        val suggestionsId = -3
        private val SHOPPING_FOOD_ID = 100
        private val HEALTH_FITNESS_ID = 101
        private val FINANCE_ID = 102

        val logTag = "AppLibraryUpdate"

        val storeCategories = listOf<AppCategory>(
            AppCategory(0, GAMES_ID, "Games"),
            AppCategory(0, MUSIC_AUDIO_ID, "Music & Audio"),
            AppCategory(0, MOVIES_VIDEO_ID, "Movies & Video"),
            AppCategory(0, PHOTOS_IMAGES_ID, "Photos & Images"),
            AppCategory(0, SOCIAL_ID, "Social & Communication"),
            AppCategory(0, NEWS_ID, "News & Magazines"),
            AppCategory(0, MAPS_ID, "Maps & Navigation"),
            AppCategory(0, PRODUCTIVITY_ID, "Productivity")
        )

        /**
         * Order matters: getLibraryPreview labels its result with the first entry, Suggestions.
         */
        val specialCategories = listOf<AppCategory>(
            AppCategory(0, suggestionsId, "Suggestions"),
            AppCategory(0, recentlyAddedId, "Recently Added"),
            AppCategory(0, UTILITIES_ID, "Utilities"),
            AppCategory(0, systemCategoryId, "System"),
            AppCategory(0, SHOPPING_FOOD_ID, "Shopping & Food"),
            AppCategory(0, HEALTH_FITNESS_ID, "Health & Fitness"),
            AppCategory(0, FINANCE_ID, "Finance")
        )
    }

    /**
     * Collects at most four apps, in the order of the filters given. For example, with six filters
     * where the second finds nothing, the result holds the apps of the 1st, 3rd, 4th and 5th.
     * Returns null only when the map is empty; otherwise it may return an empty list.
     */
    fun getLibraryPreview(components: List<ComponentFilter<AppInfo>>) : LibraryAppDto? {
        if (appsByComponent.isEmpty()) return null
        val found = ArrayList<AppInfo>()
        for (component in components) {
            val app = component.getItem(appsByComponent)
            if (app != null) {
                found.add(app)
            }
            if (found.size == 4) {
                break
            }
        }
        return LibraryAppDto(CategoryIds.specialCategories[0], found)
    }

    fun findAppInfo(components: ComponentFilter<AppInfo>) : AppInfo? {
        // With an empty map the filter is never consulted.
        if (appsByComponent.isEmpty()) return null
        return components.getItem(appsByComponent)
    }

    /**
     * Returns null both when no record exists and when the lookup throws.
     */
    suspend fun getAppLibraryByPackageName(packageName: String): LibraryApp? = coroutineScope {
        try {
            Log.d(CategoryIds.logTag, "getAppLibraryByPackageName: $packageName")
            repository.getLibraryAppByPackage(packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    
    suspend fun getAllData(): List<LibraryAppDto> = coroutineScope {
        val categories = withContext(Dispatchers.IO) {
            repository.getAllCategories()
        }
        categories.map { category ->
            async(Dispatchers.IO) {
                try {
                    // The recently added category lists every stored app rather than one category;
                    // any ordering comes from the repository.
                    val libraryApps = if (category.categoryId == CategoryIds.recentlyAddedId) {
                        repository.getAllLibraryApps()
                    } else {
                        repository.getLibraryAppsByCategory(category.categoryId)
                    }
                    LibraryAppDto(category, resolveInstalledApps(libraryApps))
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }.awaitAll().filterNotNull()
    }

    
    suspend fun getAllData4Settings(): List<LibraryAppDto> = coroutineScope {
        val categories = withContext(Dispatchers.IO) {
            repository.getAllCategories()
        }
        categories.map { category ->
            async(Dispatchers.IO) {
                try {
                    // The recently added and suggestions categories are left out of this list;
                    // every other category is read by its own id.
                    if (category.categoryId == CategoryIds.recentlyAddedId || category.categoryId == CategoryIds.suggestionsId) {
                        null
                    } else {
                        val libraryApps = repository.getLibraryAppsByCategory(category.categoryId)
                        LibraryAppDto(category, resolveInstalledApps(libraryApps))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }.awaitAll().filterNotNull()
    }

    /**
     * The map must be filled before the repository writes, since later reads resolve through it.
     * With clear set to false, new apps are merged into the existing map.
     */
    suspend fun setAppLibrary(apps: List<AppInfo>, clear : Boolean) = coroutineScope {
        if (clear) appsByComponent.clear()
        putApps(apps)
        updateCategory()
        updateAppLibraries(apps)
    }

    suspend fun removeApps(apps: List<AppInfo>) {
        coroutineScope {
            for (app in apps) {
                appsByComponent.remove(app.toComponentKey())
                // Records are stored as "package/class"; here only "package/" is passed, so what
                // gets matched depends on the repository's delete query.
                deleteAppLibraryByPackageName(app.componentName.packageName + "/")
            }
        }
    }

    suspend fun updateAppLibraries(apps: List<AppInfo>) = coroutineScope {
        // One IO coroutine per app. awaitAll waits for all of them, and since each catches its own
        // exception, one failure does not cancel the others.
        apps.map { app ->
            async(Dispatchers.IO) {
                try {
                    val packageName = app.componentName.packageName
                    val className = app.componentName.className
                    // Throws for an uninstalled package; the catch below then skips that app.
                    val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                    // The category starts at -1 and is filled in below; the key is "package/class"
                    // and the time is the package's first install time.
                    val libraryApp = LibraryApp(
                        0, -1, packageName + "/" + className,
                        packageManager.getPackageInfo(packageName, 0).firstInstallTime
                    )
                    val existingRecord = withContext(Dispatchers.IO) {
                        repository.getLibraryAppByPackage(packageName + "/" + className)
                    }
                    // When a stored record equals the fresh one, its category is kept. Otherwise,
                    // on API 26 and up, the platform category is used, with a system app that has
                    // no category (-1) moved to 99. For example, a system app with -1 gets 99, and
                    // a user app with category 0 stays 0 (Games). Below API 26, only system apps
                    // get 99; the rest keep -1.
                    if (existingRecord != null && existingRecord == libraryApp) {
                        libraryApp.categoryId = existingRecord.categoryId
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        libraryApp.categoryId = if (LauncherUtils.isSystemApp(context, packageName) && applicationInfo.category == -1) {
                            CategoryIds.systemCategoryId
                        } else {
                            applicationInfo.category
                        }
                    } else if (LauncherUtils.isSystemApp(context, packageName)) {
                        libraryApp.categoryId = CategoryIds.systemCategoryId
                    }
                    Log.d(CategoryIds.logTag, "insertAppLibrary: $libraryApp")
                    repository.insertLibraryApp(libraryApp)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.awaitAll()
    }

    

    /**
     * Returns the categories it chose to insert. coroutineScope waits for the launched inserts to
     * finish, so the list comes back only after they complete.
     */
    suspend fun updateCategory(): List<AppCategory> = coroutineScope {
        Log.d(CategoryIds.logTag, "insertCategoryFromSystem")
        val categoriesFromSystem = ArrayList<AppCategory>()
        val categoriesCache = withContext(Dispatchers.IO) {
            repository.getAllCategories()
        }
        // Collect the system app categories until the first id without a title
        for (i in 0 until 30) {
            // Below API 26 nothing is collected, so the store list below is used instead.
            if (Build.VERSION.SDK_INT >= 26) {
                if (ApplicationInfo.getCategoryTitle(context, i) == null) {
                    break
                }
                val categoryTitle = ApplicationInfo.getCategoryTitle(context, i) as String
                categoriesFromSystem.add(AppCategory(0, i, categoryTitle))
            }
        }
        // The store list is only a fallback for when the platform gave no titles, and entries
        // already cached are skipped. Platform categories are inserted even when they are already
        // cached.
        if (categoriesFromSystem.size == 0) {
            for (cat in CategoryIds.storeCategories) {
                // The check relies on AppCategory equality, with each candidate built with 0 as
                // its first field.
                if (!categoriesCache.contains(cat)) {
                    categoriesFromSystem.add(cat)
                }
            }
        }
        for (cat in CategoryIds.specialCategories) {
            if (!categoriesCache.contains(cat)) {
                categoriesFromSystem.add(cat)
            }
        }
        categoriesFromSystem.map { cat -> launch(Dispatchers.IO) {
            Log.d(CategoryIds.logTag, "insertCategoryFromSystem: $cat")
            try {
                repository.insertCategory(cat)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }}
        categoriesFromSystem
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: AppLibraryUpdateController? = null

        /**
         * Created lazily on first call and kept for the life of the process, holding the context
         * passed first; later contexts are ignored.
         */
        fun getInstance(context: Context): AppLibraryUpdateController {
            if (instance == null) {
                instance = AppLibraryUpdateController(context)
            }
            return instance!!
        }

    }
}
