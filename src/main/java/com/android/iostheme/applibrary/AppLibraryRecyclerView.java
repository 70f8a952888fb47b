/*
 * Supplies an ObservableRecyclerView for the app library with fast-scroll tracking switched off:
 * scroll height and scroll Y both report 0, no section names are given, and position changes are
 * ignored.
 */
package com.android.iostheme.applibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.android.iostheme.BaseRecyclerViewFastScrollBar;
import com.android.iostheme.ObservableRecyclerView;

public class AppLibraryRecyclerView extends ObservableRecyclerView {

    public AppLibraryRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppLibraryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * defStyleAttr is not passed on; only context, attrs and defStyle reach the superclass.
     */
    public AppLibraryRecyclerView(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getAvailableScrollHeight() {
        return 0;
    }

    @Override
    public int getCurrentScrollY() {
        return 0;
    }

    @Override
    public String getFastScrollSectionName(float position) {
        return null;
    }

    @Override
    public void onScrollPositionChanged(int position) {
    }

    /**
     * Reattaches the fast-scroll thumb, if one exists, before jumping to the first item.
     */
    public void resetScrollState() {
        BaseRecyclerViewFastScrollBar bar = fastScrollBar;
        if (bar != null) {
            bar.reattachThumbToScroll();
        }
        scrollToPosition(0);
    }
}
