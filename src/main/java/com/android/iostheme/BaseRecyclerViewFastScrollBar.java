package com.android.iostheme;

/**
 * The fast-scroll thumb of a list.
 */
public class BaseRecyclerViewFastScrollBar {
    /** Makes the thumb follow the list's scroll again; the App Library's lists show no thumb. */
    public void reattachThumbToScroll() {
    }
}
