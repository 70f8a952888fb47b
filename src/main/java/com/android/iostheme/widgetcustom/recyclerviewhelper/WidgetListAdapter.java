/*
 * Shows the widget order as a list split by a header row: items above the header are enabled and
 * items below it are disabled. Rows move by dragging their handle through the ItemTouchHelper
 * passed to setItemTouchHelper, or toggle with the add/remove button. Both paths end in
 * onItemMoved, which edits the items list in place. setItems keeps the caller's list, so the
 * caller sees every edit, and that is how WidgetSettingActivity saves the result.
 */
package com.android.iostheme.widgetcustom.recyclerviewhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeConfig.ThemeUtils;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.pixelify.DateIconBuilder;
import com.bumptech.glide.Glide;
import com.launcherapp.iostheme.R;

import java.util.List;

public class WidgetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchCallback.ItemMoveListener {

    /**
     * The caller's own list, set by setItems; null until then.
     */
    private List<WidgetItem> items;
    private ItemTouchHelper itemTouchHelper;
    private Context context;

    public WidgetListAdapter(Context context) {
        this.context = context;
    }

    // Index of the "more widgets" header; items above it are enabled.
    private int findHeaderPosition() {
        // Scanning starts at 1, and 0 is returned when no header is found. With the header at
        // index 0, or with none, every row counts as disabled.
        for(int i=1; i<items.size(); i++) {
            if(items.get(i).getWidgetId() == -1) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decides by widget ID alone: 2 for the header and 1 for any widget.
        if(items.get(position).getWidgetId() == -1) {
            return 2;
        } else {
            return 1;
        }
    }

    public void setItemTouchHelper(ItemTouchHelper helper) {
        itemTouchHelper = helper;
    }

    public void setItems(List<WidgetItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == 1) {
            WidgetViewHolder itemViewHolder = (WidgetViewHolder)holder;
            itemViewHolder.titleView.setText(items.get(position).getTitle());

            if (ThemeUtils.isDarkTheme(2)) {
                itemViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.all_apps_container_color));
            } else {
                itemViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.all_apps_container_color_dark));
            }

            // The calendar widget (ID 3) gets an icon built by DateIconBuilder instead of its
            // stored drawable.
            if(items.get(position).getWidgetId() == 3) {
                DateIconBuilder dynamicIcon = DateIconBuilder.builder().beginConfig().withBorder(0).endConfig()
                        .buildRoundRect(context, "EEE", Color.parseColor("#EFEFEF"), LauncherUtils.dpToPx(5, context));
                itemViewHolder.iconView.setImageDrawable(dynamicIcon);
            } else {
                Glide.with(holder.itemView)
                        .load(items.get(position).getIcon())
                        .into(itemViewHolder.iconView);
            }
            // Long-press drag is off in ItemTouchCallback, so touching the handle is the only way
            // to start a drag. Returning false leaves the event unconsumed.
            itemViewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });

            itemViewHolder.addIconContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving the row to the current header index toggles it. In [W0, W1, H, W2],
                    // tapping W2 (index 3) moves it to 2, above H, so it becomes enabled. Tapping
                    // W0 also moves it to 2, which after the removal is just below H, so it
                    // becomes disabled.
                    onItemMoved(holder, null,
                            holder.getAdapterPosition(),
                            findHeaderPosition());
                }
            });

            // Only enabled rows show the remove icon and the drag handle.
            if(position < findHeaderPosition()) {
                itemViewHolder.addIcon.setImageResource(R.drawable.ic_remove_circle_red_24dp);
                itemViewHolder.handleView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.addIcon.setImageResource(R.drawable.ic_add_circle_green_24dp);
                itemViewHolder.handleView.setVisibility(View.GONE);
            }
        } else {
            HeaderViewHolder itemViewHolder = (HeaderViewHolder)holder;
            itemViewHolder.headerTitle.setText(items.get(position).getTitle());

            boolean isDarkTheme = ThemeUtils.isDarkTheme(2);
            if (isDarkTheme) {
                itemViewHolder.headerTitle.setTextColor(context.getResources().getColor(R.color.all_apps_container_color));
            } else {
                itemViewHolder.headerTitle.setTextColor(context.getResources().getColor(R.color.all_apps_container_color_dark));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
            return new WidgetViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
            return new WidgetViewHolder(v);
        }
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int from, int to) {
        WidgetItem sourceItem = items.get(from);
        WidgetItem swappedSourceItem = new WidgetItem(sourceItem);

        items.remove(from);
        items.add(to, swappedSourceItem);

        notifyItemMoved(from, to);

        if(source instanceof WidgetViewHolder) {
            int headerPosition = findHeaderPosition();
            WidgetViewHolder widgetViewHolder = (WidgetViewHolder)source;
            if(to < headerPosition) {
                widgetViewHolder.addIcon.setImageResource(R.drawable.ic_remove_circle_red_24dp);
                widgetViewHolder.handleView.setVisibility(View.VISIBLE);
            } else {
                widgetViewHolder.addIcon.setImageResource(R.drawable.ic_add_circle_green_24dp);
                widgetViewHolder.handleView.setVisibility(View.GONE);
            }
        }
    }
}
