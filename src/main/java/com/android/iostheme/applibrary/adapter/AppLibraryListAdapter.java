/*
 * Lists one category's apps in a grid. Position 0 is a header showing the category name, and each
 * later position p shows the app at index p - 1. The app list is copied from the category when the
 * adapter is built. App cells get their height from the icon cache's cell height for the current
 * icon size, and the header keeps its layout height.
 */
package com.android.iostheme.applibrary.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.BubbleTextView;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.applibrary.model.LibraryAppDto;
import com.launcherapp.iostheme.R;
import icons.IconCache;
import theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

public class AppLibraryListAdapter extends RecyclerView.Adapter<AppLibraryListAdapter.BaseViewHolder> {
    private final int TYPE_APP = 0;
    private final int TYPE_HEADER = 1;
    private final LibraryAppDto category;
    private final LayoutInflater inflater;
    private final IconCache iconCache;
    private final Launcher launcher;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;

    /**
     * This adapter's own list, filled from the category in the constructor.
     */
    private List<AppInfo> apps = new ArrayList<>();

    public AppLibraryListAdapter(Launcher launcher, LibraryAppDto category, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.launcher = launcher;
        this.category = category;

        apps.clear();
        // Copies the category's apps, so later changes to the category's list do not reach this
        // adapter until a new one is built.
        apps.addAll(category.getApps());

        iconCache = LauncherUtils.getInstance().getIconCache(launcher);
        this.inflater = LayoutInflater.from(ThemeConfig.ThemeUtils.getThemedContext(launcher, 4));

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    private int getLayoutId(int viewType) {
        return viewType == TYPE_APP ? R.layout.app_library_icon : R.layout.item_app_library_category_header;
    }

    // One extra row for the category header at position 0
    @Override
    public int getItemCount() {
        // For example, six apps give seven items, the header plus six cells.
        return apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_APP;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(viewType), parent, false);

        // Only app cells are resized, so the header row keeps the height set in its layout.
        if(viewType == TYPE_APP) {
            DeviceProfile profile = launcher.getDeviceProfile();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // Sets only the height; the width comes from the grid's column span.
            lp.height = iconCache.getCellHeight(profile.getIconSizePx(launcher));
            view.setLayoutParams(lp);
        }

        return viewType == TYPE_APP ? new AppViewHolder(view) : new HeaderViewHolder(view);
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class HeaderViewHolder extends BaseViewHolder {
        private final TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_category_header);
        }

        @Override
        public void bind(int position) {
            Log.d("LibraryCategoryAdapter", "bind HeaderViewHolder: " + position);
            // The title comes from the category alone, so the position only feeds the log line.
            titleView.setText(category.getAppCategory().getCategoryName());
        }
    }

    public class AppViewHolder extends BaseViewHolder {
        public View itemView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Listeners are attached once per holder and reused whenever it is rebound.
            this.itemView.setOnClickListener(clickListener);
            this.itemView.setOnLongClickListener(longClickListener);
        }

        @Override
        public void bind(int position) {
            Log.d("LibraryCategoryAdapter", "bind AppViewHolder: " + position);
            if (itemView instanceof BubbleTextView) {
                BubbleTextView appView = (BubbleTextView) itemView;

                // Subtracts one to skip the header. Position 1 shows apps[0], and the last
                // position, apps.size(), shows the last app.
                appView.applyAppInfo(apps.get(position - 1));
                appView.setAccessibilityDelegate(launcher.getAccessibilityDelegate());
                appView.setIconVisible(true);
            }
        }
    }
}
