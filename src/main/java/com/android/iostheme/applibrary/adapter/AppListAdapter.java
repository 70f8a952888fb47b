/*
 * Shows a flat list where entries with a section name become header rows and all others become
 * rows with an icon and a name. The list is the caller's own object and is read by position, so
 * its order sets the section layout. Row clicks are sent to the icon, so one click listener
 * handles both the row and the icon.
 */
package com.android.iostheme.applibrary.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.BubbleTextView;
import com.launcherapp.iostheme.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.BaseViewHolder> {
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * Held by reference, so changes to the caller's list appear only after this adapter is
     * notified.
     */
    private final List<AppInfo> apps;


    public AppListAdapter(List<AppInfo> apps, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.apps = apps;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    // Entries with a section name are section headers
    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header and type 1 is an app row, and onCreateViewHolder chooses the layout
        // from these values.
        return apps.get(position).getSectionName() != null ? 0 : 1;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so no theme wrapper is used.
        return viewType == 0 ?
                new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applibrary_list_header, parent, false)) :
                new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applibrary_list, parent, false));
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    class SectionHeaderViewHolder extends BaseViewHolder {
        private TextView sectionTitle;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.tvIndex);
        }

        @Override
        public void bind(int position) {
            sectionTitle.setText(apps.get(position).getSectionName());
        }
    }

    class AppViewHolder extends BaseViewHolder {
        private View itemView;
        private BubbleTextView iconView;
        private TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.iconView = itemView.findViewById(R.id.icon);
            this.nameView = itemView.findViewById(R.id.app_name);

            this.itemView.setOnClickListener(this::onItemClicked);
            // Click and long click on the icon go straight to the shared listeners, and the row
            // forwards its clicks through onItemClicked.
            this.iconView.setOnClickListener(clickListener);
            this.iconView.setOnLongClickListener(longClickListener);
        }

        // A click anywhere on the row acts as a click on the icon
        private void onItemClicked(View v) {
            clickListener.onClick(iconView);
        }

        @Override
        public void bind(int position) {
            iconView.applyAppInfo(apps.get(position));
            // The icon's own label is hidden because the name is shown in the separate text view.
            iconView.setTextVisibility(false);
            iconView.setTextSize(0);
            iconView.setIconVisible(true);
            nameView.setText(apps.get(position).getTitle());
        }
    }

}
