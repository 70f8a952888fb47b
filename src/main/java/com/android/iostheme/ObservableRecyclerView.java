/*
 * Abstract base for lists that report their position to a fast-scroll bar. A subclass supplies its
 * scrollable height, its current offset and a section name for a thumb position, and it is told
 * when the position changes. fastScrollBar stays null until it is set.
 */
package com.android.iostheme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports its scroll position to fast-scroll and header listeners.
 */
public abstract class ObservableRecyclerView extends RecyclerView {
    /** The fast-scroll thumb, when the list has one. */
    protected BaseRecyclerViewFastScrollBar fastScrollBar;

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract int getAvailableScrollHeight();

    public abstract int getCurrentScrollY();

    public abstract String getFastScrollSectionName(float position);

    public abstract void onScrollPositionChanged(int position);
}
