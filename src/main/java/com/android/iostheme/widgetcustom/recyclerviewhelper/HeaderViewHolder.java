/*
 * Holds the title view of the divider row that WidgetListAdapter binds for the -1 "more widgets"
 * item.
 */
package com.android.iostheme.widgetcustom.recyclerviewhelper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.launcherapp.iostheme.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    TextView headerTitle;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerTitle = itemView.findViewById(R.id.item_header);
    }
}
