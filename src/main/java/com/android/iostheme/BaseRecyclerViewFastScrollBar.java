package com.android.iostheme;

/**
 * The fast-scroll thumb of a list.
 */
public class BaseRecyclerViewFastScrollBar {
    private boolean detached;

    /** Makes the thumb follow the list's scroll again after a drag detached it. */
    public void reattachThumbToScroll() {
        detached = false;
    }
}
