/*
 * Gathers the launcher's stateless helpers as static methods: unit conversion, permission checks
 * and requests, time and text formatting, settings and package queries, and height animations for
 * panels that expand and collapse. The single instance holds only the icon cache, which is built
 * on the first getIconCache call. The request codes are public so an activity's permission-result
 * handler can tell calendar replies from location replies.
 */
package com.android.iostheme;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.iostheme.preferences.AppPreferences;

import java.util.Date;

import icons.IconCache;

/**
 * Shared helpers of the launcher.
 */
public final class LauncherUtils {
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static final LauncherUtils INSTANCE = new LauncherUtils();
    public static final int REQUEST_CALENDAR_PERMISSION = 101;
    public static final int REQUEST_LOCATION_PERMISSION = 667;
    /** The weather's reverse geocoding runs on a background task here, not in FetchAddressIntentService. */
    public static boolean useLocalGeocoder = true;

    private IconCache iconCache;

    private LauncherUtils() {
    }

    /** The one holder of the icon measures. */
    public static LauncherUtils getInstance() {
        return INSTANCE;
    }

    /** The launcher's stored settings. */
    public static AppPreferences getPrefs(Context context) {
        // Builds a new AppPreferences on every call; nothing is kept here.
        return new AppPreferences(context);
    }

    public IconCache getIconCache(Context context) {
        if (iconCache == null) {
            // Built once and then reused. It takes the application context so the cache never
            // holds on to the activity that first asked for it.
            iconCache = new IconCache(context.getApplicationContext());
        }
        return iconCache;
    }

    /** True for a package that came with the system image (or an update of one). */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Either flag counts, so an updated preinstalled app still gives true. A package that
            // is not installed gives false instead of throwing.
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(int dp, Context context) {
        return dpToPxForMetrics(dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPxForMetrics(int dp, DisplayMetrics metrics) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /** The view's top-left corner on the screen. */
    public static Point getViewPosition(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /** A time of day in the locale's short form, e.g. "9:30 AM". */
    public static String formatTime(long millis) {
        return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new Date(millis));
    }

    public static String trim(String s) {
        // Null becomes the empty string, so callers need no null check.
        return s == null ? "" : s.trim();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCalendarPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CALENDAR);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Applies the stored "hide navigation bar" setting to an activity's window. */
    public static void setupActivity(Activity activity) {
        if (getPrefs(activity).isHideNavigationBar()) {
            // Sticky immersive mode lets a swipe show the bars for a moment. When the setting is
            // off, the window's flags are left as they are.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void requestCalendarPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR_PERMISSION);
    }

    /** Turns an expand arrow: to 90 degrees when it was collapsed, back to 0 when it was expanded. */
    public static void rotateArrow(View arrow, boolean wasExpanded) {
        // The rotation is absolute, so a second call with the same flag leaves the arrow where it
        // is.
        arrow.animate().rotation(wasExpanded ? 0f : 90f).setDuration(200).start();
    }

    public static void expand(View view) {
        // Measures at the parent's exact width with unbounded height to learn the full height the
        // view needs before it is laid out. The parent must already have a width.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(view, 0, view.getMeasuredHeight(), true);
    }

    public static void collapse(View view) {
        animateHeight(view, view.getHeight(), 0, false);
    }

    private static void animateHeight(View view, int from, int to, boolean visibleAtEnd) {
        // The start height is set before the view is made visible, so the first frame shows it at
        // that height and not at its full size.
        view.getLayoutParams().height = from;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(200);
        animator.addUpdateListener(a -> {
            // Each frame writes the animated height into the layout params and calls
            // requestLayout, because changing the params alone does not lay the view out again.
            view.getLayoutParams().height = (int) a.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the height goes back to WRAP_CONTENT so the view follows later
                // content changes. A collapsed view is set to GONE, so it takes no space even with
                // WRAP_CONTENT.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setVisibility(visibleAtEnd ? View.VISIBLE : View.GONE);
                view.requestLayout();
            }
        });
        animator.start();
    }

    public static boolean hasLocationPermission(Context context) {
        // Either a fine or a coarse location grant is enough.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /** Opens this app's page in the system settings, where refused permissions can be granted. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // Needed when the context is not an activity, since starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isTablet(Resources res) {
        // smallestScreenWidthDp does not change when the device rotates, so a phone in landscape
        // still gives false.
        return res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A weather description for display: "light rain" becomes "Light rain". */
    public static String formatDescription(String text) {
        // Only the first character is upper-cased, using the default locale; the rest stays as
        // given. Null or empty gives "".
        return text == null || text.isEmpty() ? "" : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** The hour of an epoch-second time, e.g. "14". */
    public static String formatHour(long epochSeconds) {
        // Seconds are turned into milliseconds first. HH is the 24-hour, zero-padded hour in the
        // device's time zone, so 9 in the morning gives "09".
        return DateFormat.format("HH", epochSeconds * 1000).toString();
    }

    /** True when the user let this app read notifications (for the icon badges). */
    public static boolean isNotificationListenerEnabled(Context context) {
        // Looks for this package's name in the list of packages the user has enabled as
        // notification listeners.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** The launcher's own icon, shown for the default icon pack. */
    public static Drawable getDefaultIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }
}
