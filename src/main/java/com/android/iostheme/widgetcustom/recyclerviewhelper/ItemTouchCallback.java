/*
 * Limits RecyclerView drag-and-drop to vertical moves of widget rows and forwards each move to an
 * ItemMoveListener, which makes the list change.
 */
package com.android.iostheme.widgetcustom.recyclerviewhelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener listener;

    public ItemTouchCallback(ItemMoveListener moveListener) {
        this.listener = moveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag starts only when WidgetListAdapter calls startDrag from a row's handle.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Header rows return 0, so they can't be dragged or swiped, though other rows can still be
        // dropped over them.
        if ( ! (viewHolder instanceof HeaderViewHolder) ) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else {
            return 0;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMoved(viewHolder, target, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it goes on with the new
        // adapter positions.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    public interface ItemMoveListener {
        void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int from, int to);
    }
}
