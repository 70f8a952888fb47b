/*
 * Keeps no state; setup only changes two view flags, so calling it again on the same view does
 * nothing new.
 */
package scroll;

import android.view.View;
import androidx.core.widget.NestedScrollView;

/**
 * Scrolling set-up shared by the launcher's pages.
 */
public class ScrollUtils {

    /** A page scrolls without a scroll bar and without the edge glow. */
    public static void setup(NestedScrollView scrollView) {
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
