/*
 * Every swap goes through play. The outgoing view fades and scales away while the incoming one
 * fades in from the inverse scale, so both run in step and finish together. Only the latest
 * AnimatorSet is kept in running, and cancelRunningAnimations jumps it to its end. The search open
 * and close methods first make their search-bar views visible, then run the same swap with no
 * scaling.
 */
package com.android.iostheme.applibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The App Library's view swaps: main grid to a category's grid, and main grid to the A–Z search
 * list. Each ends with the target shown, the other hidden, and then runs its end callback.
 */
public class TransitionHelper {
    private static final long DURATION = 250;
    private AnimatorSet running;

    public void cancelRunningAnimations() {
        if (running != null) {
            // Uses end() and not cancel(), so the end listener still hides and resets the old view
            // and runs onEnd; without it both views would stay shown.
            running.end();
            running = null;
        }
    }

    private void play(View from, View to, float fromScale, Runnable onEnd) {
        to.setVisibility(View.VISIBLE);
        to.setAlpha(0f);
        // The incoming view starts at the inverse scale. With 0.9 it starts at about 1.11 and
        // shrinks to 1 while the grid shrinks to 0.9, so entering a category looks like a zoom.
        to.setScaleX(1f / fromScale);
        to.setScaleY(1f / fromScale);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(from, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(from, View.SCALE_X, 1f, fromScale),
                ObjectAnimator.ofFloat(from, View.SCALE_Y, 1f, fromScale),
                ObjectAnimator.ofFloat(to, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(to, View.SCALE_X, 1f / fromScale, 1f),
                ObjectAnimator.ofFloat(to, View.SCALE_Y, 1f / fromScale, 1f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.GONE);
                // The hidden view is reset to full alpha and scale so it looks right the next time
                // it is shown.
                from.setAlpha(1f);
                from.setScaleX(1f);
                from.setScaleY(1f);
                // Cleared only when no newer set has taken its place, so a later transition can
                // still be cancelled.
                if (running == set) running = null;
                onEnd.run();
            }
        });
        running = set;
        set.start();
    }

    public void animateToCategoryDetail(View gridMain, View categoryGrid, Runnable onEnd) {
        play(gridMain, categoryGrid, 0.9f, onEnd);
    }

    public void animateFromCategoryDetail(View categoryGrid, View gridMain, Runnable onEnd) {
        play(categoryGrid, gridMain, 1.1f, onEnd);
    }

    /** The search bar's icons move from the grid's search bar to the list's while it opens. */
    public void animateSearchOpen(View gridMain, View searchResults, View searchBar, View searchIcon,
                                  View input, View cancel, View listSearchIcon, Runnable onEnd) {
        searchBar.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        input.setVisibility(View.VISIBLE);
        listSearchIcon.setVisibility(View.VISIBLE);
        play(gridMain, searchResults, 1f, onEnd);
    }

    public void animateSearchClose(View searchResults, View gridMain, View gridSearchBar, View searchIcon,
                                   View listSearchIcon, Runnable onEnd) {
        gridSearchBar.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        play(searchResults, gridMain, 1f, onEnd);
    }
}
