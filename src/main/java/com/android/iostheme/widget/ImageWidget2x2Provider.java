/*
 * Shows a user-picked photo in each 2x2 image widget and lets a tap reopen the picker for that
 * widget. SelectImageActivity stores the image URI per widget id. onUpdate reads that URI for each
 * id and hands it to updateWidget, which decodes the image and loads it through Glide into the
 * RemoteViews. onReceive refreshes every instance on the custom slide-image action or the standard
 * update action, and onDeleted clears the stored URI and image of removed widgets.
 */
package com.android.iostheme.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.iostheme.image.SelectImageActivity;
import com.android.iostheme.LauncherUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.transition.Transition;
import com.launcherapp.iostheme.R;

import java.io.IOException;

public class ImageWidget2x2Provider extends AppWidgetProvider {
    /**
     * Reassigned on every updateWidget call. Each Glide target keeps the RemoteViews it was built
     * with, so a later reassignment does not change what a pending load writes into.
     */
    private static RemoteViews views;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Both the stored URI and the saved widget image are cleared for each removed id.
        for (int appWidgetId : appWidgetIds) {
            Log.d("ImageWidget2x2Provider", "onDeleted: " + appWidgetId);
            SelectImageActivity.clearImageUri(context, appWidgetId);
            SelectImageActivity.clearWidgetImage(context, appWidgetId);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Log.d("ImageWidget2x2Provider", "onReceive: " + action);
            if ("com.android.iostheme.UPDATE_SLIDE_IMAGE_WIDGET_ACTION".equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName widgetComponent = new ComponentName(context, ImageWidget2x2Provider.class);
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
                onUpdate(context, appWidgetManager, widgetIds);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String uriStr) {
        Log.d("ImageWidget2x2Provider", "updateAppWidget appWidgetId = " + appWidgetId + " uri = " + uriStr);
        views = new RemoteViews(context.getPackageName(), R.layout.widget_slide_image_homescreen);
        // Without storage permission the image is hidden and a permission message is shown
        // instead. The tap handler below is still set, so the user can reach the picker either
        // way.
        if (LauncherUtils.hasStoragePermission(context)) {
            views.setViewVisibility(R.id.image, View.VISIBLE);
            views.setViewVisibility(R.id.tv_no_permission, View.GONE);
            try {
                // An empty or null URI leaves the image view visible but loads nothing into it.
                if (!TextUtils.isEmpty(uriStr)) {
                    Bitmap bitmap = null;
                    // A square of the screen's shorter side keeps the image within the widget
                    // host's bitmap limit (1.5 screens of pixels); centerInside below scales a
                    // larger photo down to it.
                    DisplayMetrics screen = context.getResources().getDisplayMetrics();
                    int side = Math.min(screen.widthPixels, screen.heightPixels);
                    // Glide delivers the bitmap to this target asynchronously. The target writes
                    // it into the image view and pushes the RemoteViews for this widget id itself,
                    // after the synchronous updateAppWidget below has already shown the layout.
                    AppWidgetTarget imageTarget = new AppWidgetTarget(context, side, side, R.id.image, views, appWidgetId) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                        }
                    };
                    // API 27 and below decode through MediaStore; newer versions use ImageDecoder,
                    // which exists from API 28. If either decode throws IOException, the bitmap
                    // stays null and is still passed to Glide.
                    if (Build.VERSION.SDK_INT <= 27) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uriStr));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), Uri.parse(uriStr));
                        try {
                            bitmap = ImageDecoder.decodeBitmap(source);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Glide.with(context.getApplicationContext())
                            .asBitmap().load(bitmap).centerInside().into(imageTarget);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            views.setViewVisibility(R.id.image, View.GONE);
            views.setViewVisibility(R.id.tv_no_permission, View.VISIBLE);
        }

        // open the image picker for this widget
        Intent intent = new Intent(context, SelectImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id serves as request code because PendingIntents that differ only in extras
        // are treated as the same one. With a shared code, every widget would open the picker
        // carrying one widget's id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root_view, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("ImageWidget2x2Provider", "onUpdate");
        for (int appWidgetId : appWidgetIds) {
            // Each id is refreshed with its own stored URI, so instances can show different
            // images.
            String uri = SelectImageActivity.getImageUri(context, appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, uri);
        }
    }
}
