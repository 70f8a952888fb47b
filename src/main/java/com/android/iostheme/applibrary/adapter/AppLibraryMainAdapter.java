/*
 * Shows the library as a list of category cards, each holding its own AppGridAdapter over a list
 * that binding refills from the category. The category list is the caller's own object, and
 * setCategories and prependCategory change it in place. setCategories swaps in a new set but keeps
 * the suggestions entry already on screen. prependCategory puts an entry at the top without a full
 * refresh. Card height is derived from the device profile, so a card's 2x2 grid matches the
 * spacing of the home screen icons.
 */
package com.android.iostheme.applibrary.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.applibrary.AppLibraryContainerView;
import com.android.iostheme.applibrary.AppLibraryUpdateController;
import com.android.iostheme.applibrary.model.LibraryAppDto;
import com.launcherapp.iostheme.R;
import icons.IconCache;
import theme.ThemeConfig;
import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class AppLibraryMainAdapter extends RecyclerView.Adapter<AppLibraryMainAdapter.CategoryViewHolder> {
    /**
     * Held by reference, so every change made here is also seen by the list the caller passed in.
     */
    private final ArrayList<LibraryAppDto> categories;
    private final LayoutInflater inflater;
    private final IconCache iconCache;
    private final Launcher launcher;
    private final AppLibraryContainerView.CategoryClickListener containerCallback;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;

    public AppLibraryMainAdapter(Launcher launcher, ArrayList<LibraryAppDto> categories, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, AppLibraryContainerView.CategoryClickListener containerCallback) {
        this.launcher = launcher;
        iconCache = LauncherUtils.getInstance().getIconCache(launcher);
        this.inflater = LayoutInflater.from(ThemeConfig.ThemeUtils.getThemedContext(launcher, 4));
        this.categories = categories;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.containerCallback = containerCallback;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_app_library, parent, false);

        CardView cardView = view.findViewById(R.id.card_library_apps);
        DeviceProfile profile = launcher.getDeviceProfile();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        // The gap left around an icon inside one cell: cell width plus cell padding minus icon
        // size.
        int offset = profile.getCellSize().x + profile.cellPaddingPx - profile.iconSizePx;
        // Takes three gaps from the available width and halves the rest. For example, a width of
        // 1080, a cell of 270, no padding and an icon of 150 give a gap of 120 and a height of
        // (1080 - 360) / 2 = 360.
        lp.height = (profile.availableWidthPx - offset * 3) / 2 + LauncherUtils.dpToPx(0, launcher);
        cardView.setLayoutParams(lp);

        return new CategoryViewHolder(view);
    }

    // Keeps the current suggestions category in place of the one in the new list
    public void setCategories(List<LibraryAppDto> categories) {
        if (this.categories != null) {
            LibraryAppDto suggestions = null;
            // The old suggestions entry is remembered only when it sits at index 0.
            if (this.categories.size() > 0 && this.categories.get(0).getAppCategory().getCategoryId() == AppLibraryUpdateController.CategoryIds.INSTANCE.getSuggestionsId())
                suggestions = this.categories.get(0);

            this.categories.clear();

            // Stops at the first suggestions entry in the incoming list. If an old entry was
            // remembered, the incoming list's first element is replaced by it, and that change
            // also lands in the list the caller passed.
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getAppCategory().getCategoryId() == AppLibraryUpdateController.CategoryIds.INSTANCE.getSuggestionsId()) {
                    if (suggestions != null) {
                        categories.remove(0);
                        categories.add(0, suggestions);
                    }
                    break;
                }

            }

            this.categories.addAll(categories);
            // The whole set may have changed, so every card is rebound.
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the category at the top; a suggestions entry already at index 0 is dropped first, so
     * the top holds only one of them. Replacing it is a change, anything else an insertion.
     */
    public void prependCategory(LibraryAppDto category) {
        if (this.categories != null) {
            boolean replaced = this.categories.size() > 0 && this.categories.get(0).getAppCategory().getCategoryId() == AppLibraryUpdateController.CategoryIds.INSTANCE.getSuggestionsId();
            if (replaced)
                this.categories.remove(0);

            this.categories.add(0, category);
            // A change rebinds card 0 in place, while an insertion shifts every existing card down
            // by one.
            if (replaced) notifyItemChanged(0);
            else notifyItemInserted(0);
        }
    }

    /**
     * Called from a card's preview overlay to open the full category.
     */
    public interface Callback {
        void onShowAll();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final AppGridAdapter appGridAdapter;
        /**
         * Owned by this holder and shared by reference with its AppGridAdapter, so refilling it
         * and notifying is enough to update the grid.
         */
        private final List<AppInfo> apps = new ArrayList<>();
        private final TextView titleView;
        private final RecyclerView recyclerView;
        private final CardView cardView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardView = itemView.findViewById(R.id.card_library_apps);
            titleView = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recycler_apps);

            // Each card builds its grid adapter once, with the click and long-click listeners
            // passed in to this adapter.
            appGridAdapter = new AppGridAdapter(launcher, apps, clickListener, longClickListener);

            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, LauncherUtils.dpToPx(5, launcher), true));
            recyclerView.setAdapter(appGridAdapter);
        }

        private void onAppClicked(int position) {
            // Takes the card's current position, which stays right when an insertion above shifts
            // the card without rebinding it.
            containerCallback.onClick(categories.get(position));
        }

        public void bind(int position) {
            Log.d("AppLibraryMainAdapter", "bind child: " + position);

            // The card background follows the current theme, so a rebind after a theme change
            // shows the matching colour.
            if (ThemeConfig.ThemeUtils.isDarkTheme(4)) {
                cardView.setCardBackgroundColor(launcher.getResources().getColor(R.color.card_library_dark));
            } else
                cardView.setCardBackgroundColor(launcher.getResources().getColor(R.color.card_library_light));

            // Set again on each bind. The lambda asks for the position only at click time and
            // never holds the position that was bound.
            appGridAdapter.setShowAllListener(() -> onAppClicked(getBindingAdapterPosition()));

            LibraryAppDto category = categories.get(position);

            titleView.setText(category.getAppCategory().getCategoryName());

            // Replaces the shared list's contents with this category's apps, then notifies so the
            // grid rebuilds its cells and preview.
            apps.clear();
            apps.addAll(category.getApps());
            appGridAdapter.notifyDataSetChanged();
        }
    }
}
