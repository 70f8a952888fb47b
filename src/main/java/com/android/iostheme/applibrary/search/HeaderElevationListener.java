/*
 * Scroll listener that raises the search header's elevation and slides it as the app list scrolls.
 * Each onScrolled reads the list's absolute scroll offset and passes it to updateElevation, which
 * touches the views only when the computed elevation differs from the current one. A custom
 * outline shapes the shadow the header casts.
 */
package com.android.iostheme.applibrary.search;

import android.content.res.Resources;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.ObservableRecyclerView;
import com.launcherapp.iostheme.R;

/**
 * Lifts the header and shifts it as the list scrolls, based on the scroll position read in onScrolled.
 */
public class HeaderElevationListener extends RecyclerView.OnScrollListener {

  private final View header;
  private final View content;
  private final float maxElevation;
  private final float scrollToElevation;
  private int scrollY = 0;

  public HeaderElevationListener(View header) {
    this.header = header;
    Resources res = header.getContext().getResources();
    maxElevation = res.getDimension(R.dimen.all_apps_header_max_elevation);
    scrollToElevation = res.getDimension(R.dimen.all_apps_header_scroll_to_elevation);
    // The outline starts at the parent's origin and reaches maxElevation past the left, top and
    // right, but stops at the view's bottom edge; e.g. left 16, top 0, width 300, height 2 and
    // maxElevation 8 give (-24, -8, 324, 2).
    header.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        final int left = -view.getLeft();
        final int top = -view.getTop();
        final int right = view.getWidth() - left;
        final int bottom = view.getHeight();
        final int margin = (int) maxElevation;
        outline.setRect(left - margin, top - margin, right + margin, bottom);
      }
    });
    this.content = ((ViewGroup) this.header).getChildAt(0);
  }

  // Elevation grows with scroll until scrollToElevation is reached
  private void updateElevation(int scrollY) {
    // Example: maxElevation 8 and scrollToElevation 40 give 4 at scrollY 20, and 8 from 40 on.
    float elevation = maxElevation *
        (Math.min(scrollY, (float) scrollToElevation)
        / scrollToElevation);
    if (Float.compare((float) this.header.getElevation(), elevation) != 0) {
      this.header.setElevation(elevation);

      // The header moves up by extra and its first child down by the same amount, so the child
      // stays put on screen; extra never exceeds the header height.
      final int extra = Math.min(this.header.getHeight(), scrollY);
      this.header.setTranslationY(-extra);
      this.content.setTranslationY(extra);
    }
  }

  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // The RecyclerView must be an ObservableRecyclerView or this cast throws; dy is not used, only
    // the absolute offset.
    this.scrollY = ((ObservableRecyclerView) recyclerView).getCurrentScrollY();
    this.updateElevation(this.scrollY);
  }
}
