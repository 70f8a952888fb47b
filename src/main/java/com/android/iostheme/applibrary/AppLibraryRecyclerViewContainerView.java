/*
 * Hosts an icon preview inside the app list layout. The preview is added once at construction and
 * then driven by BubbleTextView bitmap callbacks, which either clear it or place it over a pressed
 * icon.
 */
package com.android.iostheme.applibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.iostheme.BubbleTextView;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.IconPreviewView;
import com.android.iostheme.Launcher;
import com.launcherapp.iostheme.R;

public class AppLibraryRecyclerViewContainerView extends RelativeLayout implements
        BubbleTextView.IconBitmapListener {

    private final IconPreviewView iconPreview;

    public AppLibraryRecyclerViewContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppLibraryRecyclerViewContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Launcher launcher = Launcher.getLauncher(context);
        DeviceProfile grid = launcher.getDeviceProfile();

        iconPreview = new IconPreviewView(context);
        // Sized square at the all-apps icon size plus the preview's extra margin.
        int iconPreviewSize = grid.allAppsIconSizePx + iconPreview.getExtraSize();
        addView(iconPreview, iconPreviewSize, iconPreviewSize);
    }

    @Override
    public void onIconBitmapLoaded(BubbleTextView tv, Bitmap bitmap) {
        // A null view or bitmap clears the preview and stops its running animation.
        if (tv == null || bitmap == null) {
            iconPreview.setBitmap(null);
            iconPreview.animate().cancel();
            return;
        }
        // Alignment and the shadow run only when setBitmap accepts the bitmap. The preview is
        // placed over the icon relative to its parent and the apps list view.
        if (iconPreview.setBitmap(bitmap)) {
            View appsListView = findViewById(R.id.apps_list_view);
            iconPreview.alignWithIconView(tv, ((ViewGroup) tv.getParent()), appsListView);
            iconPreview.animateShadow();
        }
    }
}
