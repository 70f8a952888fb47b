/*
 * Shows up to four small app icons from a list it shares by reference with its owner, which
 * refills the list and notifies. The inflater uses a themed context from ThemeConfig. Binding
 * applies the app info and the launcher's accessibility delegate, and no click listeners are set,
 * so clicks are left to the view around the preview.
 */
package com.android.iostheme.applibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.BubbleTextView;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;
import icons.IconCache;
import theme.ThemeConfig;

import java.util.List;

public class AppPreviewAdapter extends RecyclerView.Adapter<AppPreviewAdapter.PreviewViewHolder> {

    private final Launcher launcher;
    private final LayoutInflater inflater;
    private final List<AppInfo> apps;
    private final IconCache iconCache;

    public AppPreviewAdapter(Launcher launcher, List<AppInfo> apps) {
        this.launcher = launcher;
        this.apps = apps;
        iconCache = LauncherUtils.getInstance().getIconCache(launcher);
        this.inflater = LayoutInflater.from(ThemeConfig.ThemeUtils.getThemedContext(launcher, 4));
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        // Layouts whose root is not a BubbleTextView are left unbound.
        if (holder.itemView instanceof BubbleTextView) {
            BubbleTextView appView = (BubbleTextView) holder.itemView;

            appView.applyAppInfo(apps.get(position));
            appView.setAccessibilityDelegate(launcher.getAccessibilityDelegate());
            appView.setIconVisible(true);
        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_library_child_icon, parent, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Apps past the fourth are ignored. For example, six entries give four icons.
        return Math.min(apps.size(), 4);
    }
}
