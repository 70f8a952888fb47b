/*
 * Builds the three pages and the shared objects in onCreate, then drives them. showPage switches
 * which page is visible and tells the pages' direct children when they are shown or hidden. The
 * apps list is the one source of installed apps: it is filled on create and on each refresh,
 * handed to the App Library as a copy, and feeds the Suggestions card, while the package receiver
 * keeps it current. A drag out of the library runs through spring-loaded mode, which shows the
 * home page and returns to the library after a delay. The static getLauncher lets code without
 * this activity reach it.
 */
package com.android.iostheme;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.iostheme.applibrary.AppLibraryContainerView;
import com.android.iostheme.applibrary.search.DefaultSearchProvider;
import com.android.iostheme.blur.BlurWallpaperProvider;
import com.android.iostheme.dragndrop.LauncherDragController;
import com.android.iostheme.preferences.AppPreferences;
import com.android.iostheme.util.ComponentFilter;
import com.android.iostheme.weatherapp.WeatherManager;
import com.android.iostheme.widget.BatteryWidgetProvider;
import com.android.iostheme.widgetcustom.LeftPageView;
import com.launcherapp.iostheme.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import contacts.FavoriteContactsWidget;
import suggestion.SuggestionWidget;
import theme.ThemeConfig;

/**
 * The home screen. Its pages, left to right: the widget page, the home page (the workspace) and
 * the App Library. It loads the installed apps into the library, keeps it in step with package
 * changes, and starts an app when its icon is tapped.
 */
public class Launcher extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "Launcher";
    /**
     * Indices into pages, in the order onCreate fills it; showPage accepts only these three.
     */
    public static final int PAGE_LEFT = 0;
    public static final int PAGE_HOME = 1;
    public static final int PAGE_APPS = 2;

    /** The running launcher, for widget providers and services that are handed no activity. */
    private static WeakReference<Launcher> running = new WeakReference<>(null);

    /**
     * A main-looper handler, so the delayed exit from drag mode runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled only by loadAppInfos, on create and on refresh, and shrunk by the package receiver;
     * other code gets copies.
     */
    private final List<AppInfo> apps = new ArrayList<>();
    private final View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate();
    private DeviceProfile deviceProfile;
    private BlurWallpaperProvider blurProvider;
    private LauncherDragController dragController;
    private DragLayer dragLayer;
    private Workspace workspace;
    private AppLibraryContainerView appsView;
    private LeftPageView leftPage;
    private View[] pages;
    /**
     * Starts at the home page, so showPage(PAGE_HOME) in onCreate sees no change and notifies no
     * one.
     */
    private int currentPage = PAGE_HOME;
    private boolean springLoaded;
    private WeatherManager weatherController;
    /** The theme, grid, icon size and navigation bar settings this launcher was created with; see onRestart. */
    private String createdWithSettings;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name. With no data it is null, and nothing matches below.
            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            // An update sends REMOVED with EXTRA_REPLACING before ADDED, so an update is handled
            // as a refresh, not as a removal.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing) {
                // The library drops the rows of the removed apps, then asks for a refresh.
                List<AppInfo> removed = new ArrayList<>();
                // Every entry of the removed package goes, since one package can list several
                // activities.
                for (AppInfo app : apps) {
                    if (app.componentName.getPackageName().equals(packageName)) removed.add(app);
                }
                apps.removeAll(removed);
                appsView.onAppsInstalled(removed);
            } else {
                // ADDED, CHANGED and replacing removals all reload the full list.
                refreshAppLibrary();
            }
        }
    };

    /** Forwards the battery's level and charging state to the home-screen battery widgets. */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults are level 0 and scale 100. Example: level 45 of scale 50 sends 90, and a
            // scale of 0 sends 0 instead of dividing by zero.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            sendBroadcast(new Intent("com.android.iostheme.UPDATE_BATTERY_PERCENT_WIDGET")
                    .setClass(context, BatteryWidgetProvider.class)
                    .putExtra("BATTERY_PERCENT_DATA", scale > 0 ? level * 100 / scale : 0));
            // A full battery is reported as charging too.
            sendBroadcast(new Intent("com.android.iostheme.UPDATE_BATTERY_CHARGING_WIDGET")
                    .setClass(context, BatteryWidgetProvider.class)
                    .putExtra("BATTERY_CHARGING_STATUS_DATA", status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL));
        }
    };

    /**
     * Walks wrapper contexts down to their base until it meets a Launcher. Otherwise it returns
     * the running launcher, which may be null.
     */
    public static Launcher getLauncher(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Launcher) {
                return (Launcher) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return running.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so the inflated views use the theme.
        ThemeConfig.Companion.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Snapshot that onRestart compares against.
        createdWithSettings = shownSettings();
        LauncherUtils.setupActivity(this);
        // The home page shows the wallpaper through the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        // The transparent window background lets the wallpaper show wherever the pages draw
        // nothing.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        running = new WeakReference<>(this);
        deviceProfile = new DeviceProfile(this);
        blurProvider = new BlurWallpaperProvider(this);
        setContentView(R.layout.launcher);
        dragLayer = findViewById(R.id.drag_layer);
        workspace = findViewById(R.id.workspace);
        appsView = findViewById(R.id.apps_view);
        dragController = new LauncherDragController(workspace);
        leftPage = new LeftPageView(this);
        ((ViewGroup) findViewById(R.id.left_page)).addView(leftPage);
        // Element order must match PAGE_LEFT, PAGE_HOME and PAGE_APPS.
        pages = new View[]{findViewById(R.id.left_page), workspace, appsView};
        // System window insets go to the drag layer and the App Library. They are returned
        // unconsumed, so other views still receive them.
        findViewById(R.id.launcher).setOnApplyWindowInsetsListener((v, windowInsets) -> {
            Rect insets = new Rect(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
            dragLayer.setInsets(insets);
            appsView.setInsets(insets);
            return windowInsets;
        });
        showPage(PAGE_HOME);

        // apps is empty here, so the list starts with exactly what loadAppInfos returns.
        apps.addAll(DefaultSearchProvider.loadAppInfos(this, apps));
        // The library gets its own copy, so the receiver's later edits to apps do not change the
        // library's list.
        appsView.setApps(new ArrayList<>(apps));
        // Runs after loading, because the suggestions are picked from apps.
        predictApps();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts match a filter only when the package scheme is listed.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        // Battery changes are a sticky broadcast, so the current state arrives right after
        // registering and the widgets are filled at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Back from another screen: a changed theme, grid, icon size or navigation bar setting
     * recreates the launcher; else the widget page follows the saved order (widget order editor).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Example: a grid size changed from 6 to 7 changes the joined string, so the activity is
        // rebuilt with a new DeviceProfile.
        if (!createdWithSettings.equals(shownSettings())) {
            recreate();
        } else {
            leftPage.rebuildWidgets();
        }
    }

    private String shownSettings() {
        AppPreferences prefs = LauncherUtils.getPrefs(this);
        // The four settings are joined with "/" so that one string comparison covers them all.
        return prefs.getThemeMode() + "/" + prefs.getGridSize("6") + "/" + prefs.getIconScale() + "/" + prefs.isHideNavigationBar();
    }

    /** The widget page's cards asked for a permission: the card that asked shows the answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The card is refreshed whatever was granted; other request codes are left to super.
        if (requestCode == LauncherUtils.REQUEST_CALENDAR_PERMISSION) {
            leftPage.refreshCalendarWidget();
        } else if (requestCode == FavoriteContactsWidget.REQUEST_CONTACTS) {
            leftPage.refreshFavoriteContacts();
        } else if (requestCode == LauncherUtils.REQUEST_LOCATION_PERMISSION) {
            leftPage.refreshWeatherWidget();
        }
    }

    /** The turn-on-location dialog of WeatherManager.settingRequest (request code 16) was answered. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            // Location was turned on, so the weather card fetches its address; a refusal is
            // remembered by the page instead.
            if (resultCode == RESULT_OK) {
                leftPage.getWeatherWidget().getAddress();
            } else {
                leftPage.setUserCanceledEnableLocation(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        unregisterReceiver(batteryReceiver);
        // Location updates stop for the card, and for the home-screen controller only if
        // getWeatherController ever made it.
        leftPage.getWeatherWidget().removeLocationUpdates();
        if (weatherController != null) weatherController.removeLocationUpdates();
        // Cleared only if it still points at this activity, so another launcher that has
        // registered since keeps its reference.
        if (running.get() == this) running = new WeakReference<>(null);
        super.onDestroy();
    }

    /** Loads the installed apps again and hands them to the App Library. */
    public void refreshAppLibrary() {
        // Cleared first, so the reload starts empty as in onCreate.
        apps.clear();
        apps.addAll(DefaultSearchProvider.loadAppInfos(this, apps));
        // On a refresh the library gets onAppsLoaded rather than setApps, again with a copy.
        appsView.onAppsLoaded(new ArrayList<>(apps));
        predictApps();
    }

    /** The App Library's Suggestions card shows the apps that the widget page's SuggestionWidget suggests. */
    private void predictApps() {
        List<ComponentFilter<AppInfo>> predicted = new ArrayList<>();
        for (AppInfo app : SuggestionWidget.suggest(apps)) {
            // Each suggested app becomes a filter on its component-and-user key.
            predicted.add(new ComponentFilter<>(app.toComponentKey()));
        }
        appsView.setPredictedApps(predicted);
    }

    /** Shows page PAGE_LEFT, PAGE_HOME or PAGE_APPS; false when there is no such page. */
    public boolean showPage(int page) {
        // Out-of-range indices and missing pages are refused before any state changes.
        if (page < PAGE_LEFT || page > PAGE_APPS || pages[page] == null) return false;
        int previous = currentPage;
        currentPage = page;
        // Exactly one page stays visible. The others are GONE, so they take no layout space and no
        // touches.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) pages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
        }
        // Listeners are told only on a real change: first the page that was left is hidden and
        // reset, then the new one is shown. Example: going from home to the library hides the
        // workspace's children, then shows the library's.
        if (previous != page) {
            notifyPageVisibility(pages[previous], false);
            notifyPageVisibility(pages[page], true);
        }
        // Leaving the library resets it to its main grid, so it opens there next time.
        if (previous == PAGE_APPS && page != PAGE_APPS) {
            appsView.resetToGridMain();
        }
        return true;
    }

    private void notifyPageVisibility(View page, boolean visible) {
        // Only direct children of the page view are checked; the page itself and deeper views are
        // not told.
        if (page instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) page;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof PageVisibilityListener) {
                    PageVisibilityListener listener = (PageVisibilityListener) group.getChildAt(i);
                    listener.onPageVisibilityChanged(visible);
                    // A reset follows every hide and never a show.
                    if (!visible) listener.onPageReset();
                }
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void showWorkspace(boolean animated) {
        showPage(PAGE_HOME);
    }

    public boolean isAppsViewVisible() {
        return currentPage == PAGE_APPS;
    }

    public boolean isDraggingEnabled() {
        return true;
    }

    /** A drag out of the library shows the home page to drop on. */
    public void enterSpringLoadedDragMode() {
        // Set before the home page is shown; it stays true until the delayed exit runs.
        springLoaded = true;
        showPage(PAGE_HOME);
    }

    public boolean isInSpringLoadedMode() {
        return springLoaded;
    }

    /** After delay ms, leaves drag mode and goes back to the App Library the drag came from. */
    public void exitSpringLoadedDragModeDelayed(boolean successfulDrop, int delay, Runnable onComplete) {
        // Posted even with a delay of 0, so it runs after the current message. onComplete runs
        // once the library is shown again.
        handler.postDelayed(() -> {
            springLoaded = false;
            showPage(PAGE_APPS);
            if (onComplete != null) onComplete.run();
        }, delay);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the launcher; on the home page it does
        // nothing.
        if (currentPage == PAGE_APPS) {
            appsView.handleBackPress();
        } else if (currentPage == PAGE_LEFT) {
            showWorkspace(true);
        }
    }

    /** An app icon was tapped: start that app. */
    @Override
    public void onClick(View v) {
        // Only views tagged with an AppInfo launch anything; other clicks are ignored.
        if (!(v.getTag() instanceof AppInfo)) return;
        AppInfo app = (AppInfo) v.getTag();
        try {
            startActivity(app.getIntent());
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "Unable to launch " + app.componentName, e);
        }
    }

    /** Starts the search intent; false when no app takes it. */
    public boolean startSearch(View v, Intent intent, Bundle appSearchData) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + intent, e);
            return false;
        }
    }

    /** The widget page was shown: its suggestions follow the installed apps. */
    public void onLeftPageShown() {
        // The suggestions are recomputed each time the page is shown.
        leftPage.refreshSuggestionWidget();
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public LauncherDragController getDragController() {
        return dragController;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public AppLibraryContainerView getAppsView() {
        return appsView;
    }

    public BlurWallpaperProvider getBlurProvider() {
        return blurProvider;
    }

    /** Refreshes the weather for the home-screen weather widgets (checkGPS). */
    public WeatherManager getWeatherController() {
        // Made on the first call and then reused.
        if (weatherController == null) weatherController = new WeatherManager(this, null);
        return weatherController;
    }

    public View.AccessibilityDelegate getAccessibilityDelegate() {
        return accessibilityDelegate;
    }

    /** A page told when it is shown or hidden. */
    public interface PageVisibilityListener {
        void onPageVisibilityChanged(boolean isVisible);

        void onPageScrolled(float progress);

        void onPageReset();

        boolean isSwipeEnabled();
    }
}
