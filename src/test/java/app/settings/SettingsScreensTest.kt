/*
 * Drives the launcher's settings screen the way a user reaches it: the launcher lists the settings
 * entry, a tap on it starts SettingsActivity, and each menu row swaps a page into the settings
 * container. Each test changes values on one page, goes back to the menu, reopens the page and
 * checks the values again, so the page must rebuild from storage rather than from live views. The
 * tests then check the effects outside the screen: DeviceProfile rows and icon size, stored
 * preferences, ThemeConfig, the wallpaper, and the App Library store and grid. Every step that
 * commits a fragment or posts work is followed by a main-looper idle, and work done on background
 * threads is polled with idleUntil.
 */
package app.settings

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.iostheme.AppInfo
import com.android.iostheme.BubbleTextView
import com.android.iostheme.DeviceProfile
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport
import com.android.iostheme.LauncherTestSupport.findAll
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherUtils
import com.android.iostheme.applibrary.AppLibraryUpdateController
import com.android.iostheme.applibrary.search.DefaultSearchProvider
import com.launcherapp.iostheme.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import theme.ThemeConfig

/** Native graphics: Glide decodes the icon-size preview as a device does (legacy graphics decodes any bytes). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreensTest {
    /**
     * Set only by openSettings, so a test that reads the launcher's views must open the settings
     * first.
     */
    private lateinit var launcher: Launcher

    @Before
    fun setUp() {
        // The App Library database and its controller live for the whole process, so each test
        // clears them to keep categories and rows from an earlier test out of its results.
        LauncherTestSupport.resetStore()
    }

    /** The user's way in: the launcher lists the settings among the apps; tapping it starts the screen. */
    private fun openSettings(): ActivityController<SettingsActivity> {
        launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        // single throws unless exactly one listed entry points at SettingsActivity, so the entry
        // must be listed once and only once.
        val entry = DefaultSearchProvider.loadAppInfos(launcher, ArrayList())
            .single { it.componentName.className == SettingsActivity::class.java.name }
        // The entry is bound to a real icon view and handed to the launcher's click handler, so
        // the test follows the same launch path as a tap on the home screen.
        val icon = BubbleTextView(launcher)
        icon.applyAppInfo(entry)
        launcher.onClick(icon)
        // The activity is built from the intent the launcher actually started, which the shadow
        // recorded, so a wrong component or missing extras in that intent would fail here.
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
    }

    /**
     * Runs everything queued on the main looper, such as fragment transactions and posted view
     * updates.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Taps a menu row, idles so the fragment transaction commits, and returns the root view of
     * whatever fragment now fills the settings container; a missing row or fragment fails with a
     * null-pointer error.
     */
    private fun SettingsActivity.open(row: Int): View {
        findViewById<View>(row)!!.performClick()
        idle()
        return supportFragmentManager.findFragmentById(R.id.settings_container)!!.requireView()
    }

    /**
     * Goes back and asserts that the menu is showing again, so the next open starts from the menu
     * as a user would.
     */
    private fun SettingsActivity.back() {
        onBackPressed()
        idle()
        assertTrue(findViewById<View>(R.id.settings_menu)!!.isShown)
    }

    private fun SettingsActivity.title() = findViewById<TextView>(R.id.settings_title)!!.text.toString()

    /**
     * The tall-screen qualifier makes the grid-size section visible; with the default size,
     * gridSizeIsOfferedOnlyOnTallScreens shows it hidden.
     */
    @Test
    @Config(qualifiers = "w400dp-h820dp")
    fun desktopValuesAreStoredReadByTheDeviceProfileAndShownAgain() {
        val settings = openSettings().get()
        var page = settings.open(R.id.settings_desktop)
        assertEquals("Desktop", settings.title())
        assertTrue(page.findViewById<View>(R.id.grid_size_content)!!.isShown)
        // Before any change the 4x6 grid is the one checked.
        assertTrue(page.findViewById<CheckBox>(R.id.cb_size_4_6)!!.isChecked)
        page.findViewById<View>(R.id.size_4_7_container)!!.performClick()
        page.findViewById<View>(R.id.item_iphone8_style)!!.performClick()
        page.findViewById<View>(R.id.item_auto_rearrange)!!.performClick()
        page.findViewById<View>(R.id.item_hide_navigation_bar)!!.performClick()
        // The slider is set directly rather than dragged, so the page has to store the value from
        // its progress-change handling.
        page.findViewById<SeekBar>(R.id.sb_scale_icon)!!.progress = 200

        // Leaving and reopening the page means every check below reads what was stored, not the
        // views that were just clicked.
        settings.back()
        page = settings.open(R.id.settings_desktop)
        assertTrue(page.findViewById<CheckBox>(R.id.cb_size_4_7)!!.isChecked)
        assertFalse(page.findViewById<CheckBox>(R.id.cb_size_4_6)!!.isChecked)
        // Each row was clicked once above, and all three switches must now read as on.
        for (id in intArrayOf(R.id.sw_iphone8_style, R.id.sw_auto_rearrange, R.id.sw_hide_navigation_bar)) {
            assertTrue(page.findViewById<ToggleButton>(id)!!.isChecked)
        }
        assertEquals(200, page.findViewById<SeekBar>(R.id.sb_scale_icon)!!.progress)
        // The preview follows the stored scale: 60 dp times 1.1, less 8 dp.
        val preview = page.findViewById<ImageView>(R.id.image_preview)!!
        // Glide loads the preview off the main thread, so the test polls until a drawable is set.
        idleUntil("preview") { preview.drawable != null }
        // 60 dp × 1.1 = 66 dp, less 8 dp gives 58 dp; both sides are compared in pixels, so the
        // check holds at any density.
        assertEquals(LauncherUtils.dpToPx(58, settings), preview.drawable.intrinsicWidth)
        // The launcher's grid and icons follow: 4x7, icons 1.1 times 60 dp.
        val profile = DeviceProfile(settings)
        assertEquals(7, profile.numRows)
        assertEquals(LauncherUtils.dpToPx(66, settings), profile.iconSizePx)
    }

    @Test
    fun iconScaleSliderOpensAtTheStepItWasLeftAt() {
        val settings = openSettings().get()
        settings.open(R.id.settings_desktop).findViewById<SeekBar>(R.id.sb_scale_icon)!!.progress = 150
        settings.back()
        assertEquals(150, settings.open(R.id.settings_desktop).findViewById<SeekBar>(R.id.sb_scale_icon)!!.progress)
    }

    @Test
    fun gridSizeIsOfferedOnlyOnTallScreens() {
        // A 7-row grid is stored before the screen opens; on the default screen size the section
        // stays hidden and DeviceProfile keeps 6 rows despite the stored 7.
        LauncherUtils.getPrefs(RuntimeEnvironment.getApplication()).setGridSize("7")
        val settings = openSettings().get()
        val page = settings.open(R.id.settings_desktop)
        assertEquals(View.GONE, page.findViewById<View>(R.id.grid_size_content)!!.visibility)
        assertEquals(6, DeviceProfile(settings).numRows)
    }

    @Test
    fun themeAndIconPackAreStoredAndShownAgain() {
        // Installs a package that answers the icon-pack pick action, so the picker lists something
        // besides the default pack.
        installIconPack("com.example.icons", "Glass Icons")
        // The controller is kept so the activity can be recreated later in this test.
        val controller = openSettings()
        var settings = controller.get()
        var page = settings.open(R.id.settings_theme)
        assertEquals("Theme", settings.title())
        assertEquals("Default", page.findViewById<TextView>(R.id.tv_current_iconpack)!!.text.toString())
        // The clock toggle writes its preference at once and confirms with a toast; no going back
        // is needed.
        page.findViewById<View>(R.id.item_animated_clock_icon)!!.performClick()
        assertTrue(LauncherUtils.getPrefs(settings).isAnimatedClockIcon)
        assertEquals(settings.getString(R.string.str_animated_icon_clock_content), ShadowToast.getTextOfLatestToast())
        // The dark choice takes effect in ThemeConfig at once.
        page.findViewById<View>(R.id.theme_dark)!!.performClick()
        assertTrue(ThemeConfig.isDarkTheme())

        page.findViewById<View>(R.id.item_iconpack)!!.performClick()
        idle()
        // single also checks that one tap opened exactly one picker.
        val picker = settings.supportFragmentManager.fragments.filterIsInstance<IconPackDialogFragment>().single()
        val packs = picker.requireView().findViewById<RecyclerView>(R.id.recycler_view_iconpack)!!
        // The pack row is found by its label text, and the click goes to the label's parent, the
        // row itself.
        findAll(packs, TextView::class.java).single { it.text == "Glass Icons" }.let { it.parent as View }.performClick()
        idle()
        // The choice stores the pack's package name, and the theme page's label updates while the
        // page is still open.
        assertEquals("com.example.icons", LauncherUtils.getPrefs(settings).iconPackPackage)
        assertEquals("Glass Icons", page.findViewById<TextView>(R.id.tv_current_iconpack)!!.text.toString())

        settings.back()
        page = settings.open(R.id.settings_theme)
        assertTrue(page.findViewById<CheckBox>(R.id.cb_theme_dark)!!.isChecked)
        assertFalse(page.findViewById<CheckBox>(R.id.cb_theme_light)!!.isChecked)
        assertEquals("Glass Icons", page.findViewById<TextView>(R.id.tv_current_iconpack)!!.text.toString())
        // With an outside icon pack the clock option is dimmed, off and not clickable.
        val clock = page.findViewById<View>(R.id.item_animated_clock_icon)!!
        // Once an outside pack is chosen, the clock row is drawn at 0.4 alpha and takes no clicks.
        assertEquals(0.4f, clock.alpha)
        assertFalse(clock.isClickable)
        assertFalse(page.findViewById<ToggleButton>(R.id.sw_animated_clock_icon)!!.isChecked)

        // A rotation while the picker shows recreates the screen; the picker closes, and a tap opens it again.
        page.findViewById<View>(R.id.item_iconpack)!!.performClick()
        idle()
        // recreate rebuilds the activity the way a rotation does, so controller.get() must be read
        // again afterwards.
        controller.recreate()
        idle()
        settings = controller.get()
        // No picker fragment survives the recreation.
        assertTrue(settings.supportFragmentManager.fragments.none { it is IconPackDialogFragment })
        settings.supportFragmentManager.findFragmentById(R.id.settings_container)!!.requireView()
            .findViewById<View>(R.id.item_iconpack)!!.performClick()
        idle()
        // Exactly one picker after the new tap: the old one was not restored alongside it.
        assertEquals(1, settings.supportFragmentManager.fragments.filterIsInstance<IconPackDialogFragment>().size)
    }

    @Test
    fun notificationScreenOpensTheSystemPageAndShowsTheAccessGiven() {
        val controller = openSettings()
        val settings = controller.get()
        val page = settings.open(R.id.settings_notification)
        assertEquals("Notification", settings.title())
        val badges = page.findViewById<ToggleButton>(R.id.sw_notification_badge_status)!!
        // The app has no notification-listener access at the start, so the switch is off.
        assertFalse(badges.isChecked)
        page.findViewById<View>(R.id.item_notification_badge)!!.performClick()
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).nextStartedActivity.action)
        // Writing the secure setting stands for the user granting access to the badges.Listener
        // component of this package.
        Settings.Secure.putString(settings.contentResolver, "enabled_notification_listeners", "${settings.packageName}/badges.Listener")
        // The page re-reads the access state when the activity resumes, so a pause and resume is
        // what makes the grant show.
        controller.pause().resume()
        assertTrue(badges.isChecked)
    }

    @Test
    fun wallpaperPickerConfirmSetsTheWallpaper() {
        val settings = openSettings().get()
        val page = settings.open(R.id.settings_wallpaper)
        assertEquals("Wallpaper", settings.title())
        page.findViewById<View>(R.id.wallpaper_suggested)!!.performClick()
        idle()
        val picker = settings.supportFragmentManager.fragments.filterIsInstance<WallpaperPickerDialog>().single()
        picker.requireView().findViewById<View>(R.id.btn_confirm)!!.performClick()
        idle()
        // Robolectric's WallpaperManager shadow records which resource was set; the suggested
        // wallpaper's confirm sets bg_splash.
        assertTrue(WallpaperManager.getInstance(settings).hasResourceWallpaper(R.drawable.bg_splash))
    }

    @Test
    fun movingAnAppToAnotherCategoryIsStoredAndShownInTheLibrary() {
        // Two apps in different categories, so moving Chat into Games is a visible change.
        LauncherTestSupport.install("com.example.game1", "Game 1", ApplicationInfo.CATEGORY_GAME)
        LauncherTestSupport.install("com.example.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL)
        val settings = openSettings().get()
        // The launcher field was set by openSettings; its library grid fills from the store in the
        // background.
        val library = launcher.findViewById<RecyclerView>(R.id.apps_list_view)!!
        idleUntil("library") { library.adapter!!.itemCount > 0 }
        // The App Library page's root view is itself the RecyclerView of categories.
        val list = settings.open(R.id.settings_app_library) as RecyclerView
        assertEquals("App Library", settings.title())
        idleUntil("categories") { (list.adapter?.itemCount ?: 0) > 0 }
        val chat = appCell(list, "Chat")
        chat.performClick()
        // Tapping an app cell opens an AlertDialog that lists the categories it can move to.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val names = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        // The derived categories are not offered as places to move an app to.
        assertFalse(names.contains("Suggestions") || names.contains("Recently Added"))
        // Games is picked by its position in the dialog's list, found through its name.
        dialog.listView.performItemClick(null, names.indexOf("Games"), 0)

        val controller = AppLibraryUpdateController.getInstance(launcher)
        idleUntil("stored") {
            // The store is written on a background thread, so the test polls the row, keyed
            // package/class, until its category is Games.
            runBlocking { controller.getAppLibraryByPackageName("com.example.chat/com.example.chat.Main") }!!.categoryId == ApplicationInfo.CATEGORY_GAME
        }
        launcher.showPage(Launcher.PAGE_APPS)
        // The library grid must re-render with Chat inside the Games card, not only store the
        // change.
        idleUntil("Chat among the games") {
            findAll(LauncherTestSupport.card(library, "Games"), BubbleTextView::class.java).any { (it.tag as? AppInfo)?.title == "Chat" }
        }
    }

    /**
     * RecyclerView binds only rows on screen, so this scrolls one position at a time, waits for
     * layout, and looks for a bound cell whose AppInfo title matches; an AssertionError names the
     * title if no position has it.
     */
    private fun appCell(list: RecyclerView, title: String): View {
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            idleUntil("layout") { !list.isLayoutRequested }
            findAll(list, BubbleTextView::class.java).firstOrNull { (it.tag as? AppInfo)?.title == title }?.let { return it }
        }
        throw AssertionError("no cell $title")
    }

    /**
     * Unlike LauncherTestSupport.install, this package gets no main/launcher filter, only the
     * icon-pack pick action, with the label set on both the package and the activity.
     */
    private fun installIconPack(pkg: String, label: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val info = PackageInfo()
        info.packageName = pkg
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = pkg
        info.applicationInfo!!.nonLocalizedLabel = label
        pm.installPackage(info)
        val activity = ComponentName(pkg, "$pkg.Pick")
        pm.addActivityIfNotPresent(activity).nonLocalizedLabel = label
        pm.addIntentFilterForActivity(activity, IntentFilter("org.adw.launcher.icons.ACTION_PICK_ICON"))
    }
}
