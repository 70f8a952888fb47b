/*
 * Runs as a short-lived screen. onCreate reads the widget id and opens an image chooser if storage
 * permission is held; otherwise it asks for the permission and opens the chooser once it is
 * granted. onActivityResult streams the chosen image into a per-widget file, stores that file's
 * URI in private preferences, and asks ImageWidget2x2Provider to redraw the widget. Every path
 * ends in finish. The static helpers let other code read or remove the stored URI, or delete the
 * copied file, for a given widget id.
 */
package com.android.iostheme.image;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.widget.ImageWidget2x2Provider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image for the image widget named by EXTRA_APPWIDGET_ID. The picked image is copied to
 * the app's files (so it stays readable after the picker's grant ends), the copy's URI is stored
 * under the widget id, and that widget is redrawn.
 */
public class SelectImageActivity extends Activity {
    private static final String TAG = "SelectImageActivity";
    private static final String PREFS_NAME = "widget_images";
    /**
     * The preference key is this prefix plus the widget id, so widget 42 is stored under
     * image_uri_42.
     */
    private static final String KEY_IMAGE_URI = "image_uri_";
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_STORAGE_PERMISSION = 2;

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Returns null when no image has been saved for this widget.
     */
    public static String getImageUri(Context context, int appWidgetId) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_IMAGE_URI + appWidgetId, null);
    }

    /**
     * Only the preference entry is removed; the copied file stays until clearWidgetImage deletes
     * it.
     */
    public static void clearImageUri(Context context, int appWidgetId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_IMAGE_URI + appWidgetId).apply();
    }

    /** Deletes the stored copy of the widget's image. */
    public static void clearWidgetImage(Context context, int appWidgetId) {
        File file = imageFile(context, appWidgetId);
        // A missing file counts as already cleared; only a failed delete of an existing file is
        // logged.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "could not delete " + file);
        }
    }

    private static File imageFile(Context context, int appWidgetId) {
        // There is one file per widget id, so picking again overwrites the earlier copy.
        return new File(context.getFilesDir(), "widget_image_" + appWidgetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // On recreation the chooser or permission request is already in flight, so starting it
        // again would open a second one.
        if (savedInstanceState != null) {
            return;
        }
        // The widget shows its image only with storage permission, so ask for it first.
        if (LauncherUtils.hasStoragePermission(this)) {
            pickImage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which the platform sends when the request is interrupted, counts
        // as a denial and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing URI or any other request code skips the copy but still
        // reaches finish.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = imageFile(this, appWidgetId);
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read signals the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // The URI is stored and the widget redrawn only after the whole copy succeeded.
                String uri = Uri.fromFile(file).toString();
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(KEY_IMAGE_URI + appWidgetId, uri).apply();
                ImageWidget2x2Provider.updateWidget(this, AppWidgetManager.getInstance(this), appWidgetId, uri);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "could not read the picked image", e);
            }
        }
        finish();
    }
}
