/*
 * Shows a category card's app cells from a list it holds by reference, which the owning card
 * refills and then notifies. At most four cells are shown. When the list has more than four apps,
 * the fourth cell becomes a nested two-column preview of the apps from index 3 onward, up to four.
 * Clicking that preview's overlay calls the show-all callback, which must be set through
 * setShowAllListener first. Every cell is made square at the device profile's icon size.
 */
package com.android.iostheme.applibrary.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.BubbleTextView;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;
import icons.IconCache;
import theme.ThemeConfig;
import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.BaseViewHolder> {
    private final int TYPE_APP = 0;
    private final int TYPE_HEADER = 1;
    private final LayoutInflater inflater;
    private final IconCache iconCache;
    private final Launcher launcher;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final List<AppInfo> apps;
    /**
     * Stays null until setShowAllListener is called, and onShowAllClicked calls it without
     * checking.
     */
    private AppLibraryMainAdapter.Callback showAllListener;

    /**
     * Keeps the caller's list itself, not a copy, so refilling it and notifying this adapter
     * changes what is shown.
     */
    public AppGridAdapter(Launcher launcher, List<AppInfo> apps, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.launcher = launcher;
        this.apps = apps;
        iconCache = LauncherUtils.getInstance().getIconCache(launcher);
        this.inflater = LayoutInflater.from(ThemeConfig.ThemeUtils.getThemedContext(launcher, 4));
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    private int getLayoutId(int viewType) {
        return viewType == TYPE_APP ? R.layout.app_library_icon : R.layout.item_app_library_grid_detail;
    }

    @Override
    public int getItemCount() {
        // Caps the cell count at four. For example, seven apps give four cells and two apps give
        // two.
        return Math.min(apps.size(), 4);
    }

    // With more than four apps the last cell shows a preview of the remaining ones
    @Override
    public int getItemViewType(int position) {
        // With exactly four apps, position 3 is still a plain app cell, since the preview appears
        // only when something is left over.
        return (position == 3 && apps.size() > 4) ? TYPE_HEADER : TYPE_APP;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(viewType), parent, false);

        DeviceProfile profile = launcher.getDeviceProfile();
        // The cast assumes the parent RecyclerView uses a GridLayoutManager, which the owning card
        // sets up.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Width and height both take the icon size, so app cells and the preview cell line up as
        // equal squares.
        lp.height = lp.width = profile.iconSizePx;
        view.setLayoutParams(lp);

        return viewType == TYPE_APP ? new AppViewHolder(view) : new CategoryChildViewHolder(view);
    }

    public void setShowAllListener(AppLibraryMainAdapter.Callback listener) {
        this.showAllListener = listener;
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class AppViewHolder extends BaseViewHolder {
        public View itemView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Listeners are attached once when the holder is created and are reused across
            // recycled binds.
            this.itemView.setOnClickListener(clickListener);
            this.itemView.setOnLongClickListener(longClickListener);
        }

        @Override
        public void bind(int position) {
            // Layouts whose root is not a BubbleTextView are left unbound.
            if (itemView instanceof BubbleTextView) {
                BubbleTextView appView = (BubbleTextView) itemView;

                appView.applyAppInfo(apps.get(position));
                appView.setAccessibilityDelegate(launcher.getAccessibilityDelegate());
                // Hides the label so the cell shows only the icon.
                appView.setTextVisibility(false);
                appView.setTextSize(0);
                appView.setIconVisible(true);
            }
        }
    }

    public class CategoryChildViewHolder extends BaseViewHolder {
        private final AppPreviewAdapter appAdapter;
        /**
         * Owned by this holder and shared by reference with the preview adapter, which reads it on
         * each notify.
         */
        private final List<AppInfo> childApps = new ArrayList<>();

        public CategoryChildViewHolder(View itemView) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_apps);

            appAdapter = new AppPreviewAdapter(launcher, childApps);

            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            // Two columns with 5dp spacing arrange up to four preview icons as a 2x2 block.
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, LauncherUtils.dpToPx(5, launcher), true));
            recyclerView.setAdapter(appAdapter);

            // The overlay above the preview takes the click, so tapping anywhere on the block
            // opens the whole category.
            itemView.findViewById(R.id.view_above).setOnClickListener(this::onShowAllClicked);
        }

        private void onShowAllClicked(View v) {
            showAllListener.onShowAll();
        }

        @Override
        public void bind(int position) {
            Log.d("AppLibraryMainAdapter", "bind child - child: " + position);
            childApps.clear();
            // Collects apps starting at this cell's position and stops after four. With nine apps
            // and position 3 it takes indices 3 to 6; with five apps it takes indices 3 and 4.
            for (int i = position; i < apps.size(); i++) {
                childApps.add(apps.get(i));

                if (childApps.size() == 4)
                    break;
            }
            // The list was changed in place, so the preview adapter must be told to re-read it.
            appAdapter.notifyDataSetChanged();
        }
    }
}
