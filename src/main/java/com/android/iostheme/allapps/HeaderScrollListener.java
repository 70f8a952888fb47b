/*
 * Turns RecyclerView scrolls into an absolute scroll offset and passes it to a subclass hook.
 * HeaderElevationListener maps that offset to a header elevation that grows with scrolling up to a
 * cap.
 */
package com.android.iostheme.allapps;

import android.content.res.Resources;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.ObservableRecyclerView;
import com.launcherapp.iostheme.R;

public abstract class HeaderScrollListener extends RecyclerView.OnScrollListener {
    private int scrollY = 0;

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only an ObservableRecyclerView is supported: the cast supplies the absolute scroll
        // position, which dx and dy alone do not give.
        scrollY = ((ObservableRecyclerView) recyclerView).getCurrentScrollY();
        applyScrollY(scrollY);
    }

    abstract void applyScrollY(int scrollY);

    /**
     * Returns the header to its unscrolled state, as if scrollY were 0.
     */
    public void reset() {
        scrollY = 0;
        applyScrollY(0);
    }

    public static class HeaderElevationListener extends HeaderScrollListener {

        private final View header;
        private final float maxElevation;
        private final float scrollToElevation;

        public HeaderElevationListener(View header) {
            this.header = header;

            Resources res = header.getContext().getResources();
            maxElevation = res.getDimension(R.dimen.all_apps_header_max_elevation);
            scrollToElevation = res.getDimension(R.dimen.all_apps_header_scroll_to_elevation);

            header.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    View rvParent = (View) header.getParent();
                    // The shadow outline starts at the parent's left edge. It reaches maxElevation
                    // past the left, top and right sides but stops at the view's bottom.
                    outline.setRect(rvParent.getLeft() - (int) maxElevation, view.getTop() - (int) maxElevation, rvParent.getLeft() + view.getWidth() + (int) maxElevation, view.getBottom());
                }
            });
        }

        @Override
        public void applyScrollY(int scrollY) {
            // Elevation rises linearly up to the cap. With scrollToElevation 100 and maxElevation
            // 8, scrollY 50 gives 8 × 0.5 = 4, and scrollY 300 is capped at 100, giving 8.
            float offset = Math.min(scrollY, scrollToElevation);
            final float newElevation = maxElevation * (offset / scrollToElevation);
            // The elevation is set only when its value actually changes.
            if (Float.compare(this.header.getElevation(), newElevation) != 0) {
                this.header.setElevation(newElevation);
            }
        }
    }
}
