package com.android.iostheme;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.iostheme.preferences.AppPreferences;

import icons.IconCache;

/**
 * Shared helpers of the launcher.
 */
public final class LauncherUtils {
    private static final LauncherUtils INSTANCE = new LauncherUtils();
    public static final int REQUEST_CALENDAR_PERMISSION = 101;

    private IconCache iconCache;

    private LauncherUtils() {
    }

    /** The one holder of the icon measures. */
    public static LauncherUtils getInstance() {
        return INSTANCE;
    }

    /** The launcher's stored settings. */
    public static AppPreferences getPrefs(Context context) {
        return new AppPreferences(context);
    }

    public IconCache getIconCache(Context context) {
        if (iconCache == null) {
            iconCache = new IconCache(context.getApplicationContext());
        }
        return iconCache;
    }

    /** True for a package that came with the system image (or an update of one). */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(int dp, Context context) {
        return dpToPxForMetrics(dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPxForMetrics(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /** The view's top-left corner on the screen. */
    public static Point getViewPosition(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCalendarPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CALENDAR);
    }

    public static void requestCalendarPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR_PERMISSION);
    }

    /** Turns an expand arrow: to 90 degrees when it was collapsed, back to 0 when it was expanded. */
    public static void rotateArrow(View arrow, boolean wasExpanded) {
        arrow.animate().rotation(wasExpanded ? 0f : 90f).setDuration(200).start();
    }

    public static void expand(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(view, 0, view.getMeasuredHeight(), true);
    }

    public static void collapse(View view) {
        animateHeight(view, view.getHeight(), 0, false);
    }

    private static void animateHeight(View view, int from, int to, boolean visibleAtEnd) {
        view.getLayoutParams().height = from;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(200);
        animator.addUpdateListener(a -> {
            view.getLayoutParams().height = (int) a.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setVisibility(visibleAtEnd ? View.VISIBLE : View.GONE);
                view.requestLayout();
            }
        });
        animator.start();
    }

    /** True when the user let this app read notifications (for the icon badges). */
    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** The launcher's own icon, shown for the default icon pack. */
    public static Drawable getDefaultIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }
}
