/*
 * Shows each category as a row with its name, a four-column grid of its apps and an empty label.
 * The grid's adapter is an AppLibraryAdapter built from the category and the click callback. The
 * category list is held by reference and read by position on every bind. Grid spacing is derived
 * from the device profile in the holder's constructor.
 */
package com.android.iostheme.applibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.applibrary.model.LibraryAppDto;
import com.launcherapp.iostheme.R;
import app.settings.AppLibraryCallbacks;
import theme.ThemeConfig;
import decoration.GridSpacingDecoration;

import java.util.ArrayList;

public class AppLibrarySettingsAdapter extends RecyclerView.Adapter<AppLibrarySettingsAdapter.BaseViewHolder> {

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    private final LayoutInflater inflater;
    private final AppLibraryCallbacks.ItemClickListener callback;
    private final Launcher launcher;
    /**
     * The caller's list; rows read it by position, so it must not shrink without the adapter being
     * notified.
     */
    private final ArrayList<LibraryAppDto> categories;

    public AppLibrarySettingsAdapter(Launcher launcher, ArrayList<LibraryAppDto> categories, AppLibraryCallbacks.ItemClickListener callback) {
        this.launcher = launcher;
        this.categories = categories;
        this.inflater = LayoutInflater.from(ThemeConfig.ThemeUtils.getThemedContext(launcher, 4));
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same header layout, whatever the view type.
        View view = inflater.inflate(R.layout.item_app_library_setting_header, parent, false);
        return new SettingsHeaderViewHolder(view);
    }

    public class SettingsHeaderViewHolder extends BaseViewHolder {
        private AppLibraryAdapter childAdapter;
        private View itemView;
        private View headerView;
        private TextView categoryTitle;
        private TextView emptyView;
        private RecyclerView recyclerView;

        public SettingsHeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headerView = itemView.findViewById(R.id.header);
            categoryTitle = itemView.findViewById(R.id.category);
            emptyView = itemView.findViewById(R.id.empty_layout);
            recyclerView = itemView.findViewById(R.id.recycler_apps);

            // The gap around an icon in one cell, cell width plus padding minus icon size, plus
            // 1dp.
            int offset = launcher.getDeviceProfile().getCellSize().x + launcher.getDeviceProfile().cellPaddingPx - launcher.getDeviceProfile().iconSizePx + LauncherUtils.dpToPx(1, launcher);
            recyclerView.setLayoutManager(new GridLayoutManager(launcher, 4));
            // Added once in the constructor, since adding it in bind would stack another
            // decoration on every rebind.
            recyclerView.addItemDecoration(new GridSpacingDecoration(4, offset, true));
        }

        @Override
        public void bind(int position) {
            categoryTitle.setText(categories.get(position).getAppCategory().getCategoryName());

            // A new child adapter is built on every bind, so a recycled row never shows the
            // previous category's apps.
            childAdapter = new AppLibraryAdapter(launcher, categories.get(position), callback);
            recyclerView.setAdapter(childAdapter);
            // The empty label shows only when the category has zero apps.
            emptyView.setVisibility(categories.get(position).getApps().size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
