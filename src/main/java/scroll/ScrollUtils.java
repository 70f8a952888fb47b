package scroll;

import android.widget.ScrollView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Scrolling set-up shared by the launcher's pages.
 */
public class ScrollUtils {

    /** Gives the scroll view the bounce at both ends instead of the edge glow. */
    public static void setup(ScrollView scrollView) {
        scrollView.setVerticalScrollBarEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }
}
