/*
 * Shows the apps of one library entry as a grid of icon cells in a RecyclerView. The constructor
 * copies the entry's app list into appInfos, which sets the item count. onCreateViewHolder
 * inflates an icon cell through a themed inflater and sizes its height from the device profile.
 * onBindViewHolder passes the position to the holder, which applies that app's info and a text
 * color. A tap on any cell reports the whole entry, not the single app, to the listener given at
 * construction.
 */
package com.android.iostheme.applibrary.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppLibraryCallbacks;

import com.android.iostheme.AppInfo;
import com.android.iostheme.BubbleTextView;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;

import theme.ThemeConfig.ThemeUtils;

import com.android.iostheme.applibrary.model.LibraryAppDto;

import java.util.ArrayList;
import java.util.List;

import icons.IconCache;

public class AppLibraryAdapter extends RecyclerView.Adapter<AppLibraryAdapter.AppItemViewHolder> {

    private final Launcher launcher;
    private final IconCache iconCache;
    private final LayoutInflater inflater;
    /**
     * Filled once in the constructor. The positions passed to bind index into this list, so it
     * must stay the same size that getItemCount reports.
     */
    private List<AppInfo> appInfos = new ArrayList<>();
    private final LibraryAppDto appLibraryModel;
    private final AppLibraryCallbacks.ItemClickListener listener;


    public class AppViewHolder extends AppItemViewHolder {

        public View view;

        public AppViewHolder(View v) {
            super(v);
            view = v;
            view.setOnClickListener(v1 -> onItemClick(v1));
        }

        private void onItemClick(View v1) {
            // Every cell passes the same appLibraryModel to the listener, so only the clicked view
            // tells cells apart.
            listener.onItemClick(appLibraryModel, v1);
        }

        @Override
        public void bind(int position) {
            Log.d("SettingDetailAdapter", "bind AppViewHolder: "+position);
            // A view that is not a BubbleTextView is left unbound.
            if (view instanceof BubbleTextView) {
                BubbleTextView btv = (BubbleTextView) view;
                btv.applyAppInfo(appInfos.get(position));
                btv.setTextVisibility(true);
                int resColor= R.color.all_apps_container_color;
                if(!ThemeUtils.isDarkTheme(4)){
                    resColor = R.color.all_apps_container_color_dark;
                }
                btv.setTextColor(launcher.getResources().getColor(resColor));
            }
        }

    }

    public abstract static class AppItemViewHolder extends RecyclerView.ViewHolder {

        public AppItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);

    }

    public AppLibraryAdapter(Launcher lc, LibraryAppDto item, AppLibraryCallbacks.ItemClickListener itemClickListener) {
        launcher = lc;
        appLibraryModel = item;
        appInfos.clear();
        appInfos.addAll(appLibraryModel.getApps());

        iconCache = LauncherUtils.getInstance().getIconCache(lc);
        // Inflating through a themed context rather than the launcher itself makes the cells take
        // that theme's attributes.
        inflater = LayoutInflater.from(ThemeUtils.getThemedContext(launcher, 4));
        this.listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return appInfos.size();
    }

    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Returns the same layout whatever viewType is given.
     */
    private int getLayoutId(int viewType) {
        return R.layout.app_library_icon;
    }

    @Override
    public AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        final DeviceProfile deviceProfile = launcher.getDeviceProfile();
        // Inflating with the parent and attachToRoot false gives the view layout params made by
        // that parent. The cast therefore needs a grid-managed RecyclerView and throws
        // ClassCastException otherwise.
        final GridLayoutManager.LayoutParams lp =
                (GridLayoutManager.LayoutParams) view.getLayoutParams();
        lp.height = iconCache.getCellHeight(deviceProfile.getCellSize(launcher));
        view.setLayoutParams(lp);

        return new AppViewHolder(view);
    }

}
