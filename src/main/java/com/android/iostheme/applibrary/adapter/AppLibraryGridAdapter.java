package com.android.iostheme.applibrary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.applibrary.AppLibraryAppsList;

/**
 * Adapter whose nested grid layout manager reads the apps list through getAppsList, passing the
 * adapter held in its own field.
 */
public class AppLibraryGridAdapter extends RecyclerView.Adapter {
    /**
     * Static accessor that takes the adapter explicitly, so the inner layout manager can reach the
     * apps list of whichever adapter it was given.
     */
    static AppLibraryAppsList getAppsList(AppLibraryGridAdapter adapter) {
        throw null;
    }

    public class AppsGridLayoutManager extends GridLayoutManager {
        AppLibraryGridAdapter adapter;

        private int getSpanOffset(int viewPosition) {
            AppLibraryGridAdapter.getAppsList(adapter);
            throw null;
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            i0.b_2.a(event);
            AppLibraryGridAdapter.getAppsList(adapter);
            throw null;
        }

        @Override
        public void onInitializeAccessibilityNodeInfoForItem(RecyclerView.Recycler recycler, RecyclerView.State state, View host, i0.c_2 node) {
            super.onInitializeAccessibilityNodeInfoForItem(recycler, state, host, node);
            ViewGroup.LayoutParams parent = host.getLayoutParams();
            i0.c_2.c_3 info = node.q();
            // Item info is rebuilt only when the host was laid out by a GridLayoutManager and the
            // node returned info; otherwise the superclass result stands.
            if(parent instanceof GridLayoutManager.LayoutParams && info != null) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) parent;
                node.b0(i0.c_2.c_3.g(info.c() - getSpanOffset(lp.a()), info.d(), info.a(), info.b(), info.e(), info.f()));
            }
        }

        @Override
        public int l0(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.l0(recycler, state);
            AppLibraryGridAdapter.getAppsList(adapter);
            throw null;
        }

        protected AppsGridLayoutManager() {
            super(null, 0);
        }
    }
}
