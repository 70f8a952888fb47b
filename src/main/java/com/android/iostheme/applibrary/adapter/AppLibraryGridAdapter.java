/*
 * Declares an abstract grid adapter whose inner layout manager keeps a reference to the adapter
 * that created it and adjusts the accessibility collection info reported for each item.
 */
package com.android.iostheme.applibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityEventCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.applibrary.AppLibraryAppsList;

public abstract class AppLibraryGridAdapter extends RecyclerView.Adapter {
    static AppLibraryAppsList getAppsList(AppLibraryGridAdapter adapter) {
        throw null;
    }

    public class AppsGridLayoutManager extends GridLayoutManager {
        /**
         * Set in the constructor to the enclosing adapter instance.
         */
        AppLibraryGridAdapter adapter;

        private int getSpanOffset(int viewPosition) {
            AppLibraryGridAdapter.getAppsList(adapter);
            throw null;
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            AccessibilityEventCompat.asRecord(event);
            AppLibraryGridAdapter.getAppsList(adapter);
            throw null;
        }

        @Override
        public void onInitializeAccessibilityNodeInfoForItem(RecyclerView.Recycler recycler, RecyclerView.State state, View host, AccessibilityNodeInfoCompat node) {
            // The superclass fills in the collection info first. The info is then rebuilt with its
            // row index reduced by the item's span offset, and every other field is copied
            // unchanged.
            super.onInitializeAccessibilityNodeInfoForItem(recycler, state, host, node);
            ViewGroup.LayoutParams parent = host.getLayoutParams();
            AccessibilityNodeInfoCompat.CollectionItemInfoCompat info = node.getCollectionItemInfo();
            // Items without grid layout params or without collection info keep what the superclass
            // reported.
            if(parent instanceof GridLayoutManager.LayoutParams && info != null) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) parent;
                node.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(info.getRowIndex() - getSpanOffset(lp.getViewLayoutPosition()), info.getRowSpan(), info.getColumnIndex(), info.getColumnSpan(), info.isHeading(), info.isSelected()));
            }
        }

        @Override
        public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.getRowCountForAccessibility(recycler, state);
            AppLibraryGridAdapter.getAppsList(adapter);
            throw null;
        }

        protected AppsGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            // Binds the manager to the adapter instance that constructed it.
            adapter = AppLibraryGridAdapter.this;
        }
    }
}
