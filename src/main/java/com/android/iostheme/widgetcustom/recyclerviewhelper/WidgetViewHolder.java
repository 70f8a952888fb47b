/*
 * Holds the views of one widget row: title, icon, the add/remove button and its container, and the
 * drag handle. WidgetListAdapter binds them and shows or hides the handle depending on which side
 * of the header the row is.
 */
package com.android.iostheme.widgetcustom.recyclerviewhelper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.launcherapp.iostheme.R;

public class WidgetViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    ImageView iconView;
    ImageView addIcon;
    FrameLayout addIconContainer;
    ImageView handleView;

    public WidgetViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.item_tv_name);
        iconView = itemView.findViewById(R.id.item_iv_icon);
        addIcon = itemView.findViewById(R.id.item_add_icon);
        addIconContainer = itemView.findViewById(R.id.item_add_icon_container);
        handleView = itemView.findViewById(R.id.handle);
    }
}
