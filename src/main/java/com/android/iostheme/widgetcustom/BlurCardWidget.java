/*
 * Base card for the widget page. A subclass calls inflateCard once in its constructor, which puts
 * a drawable from the launcher's blur provider behind the layout's blur_background view. After
 * every layout the card posts positionUpdater, which works out where blur_background sits inside
 * the launcher root. It passes that position, less the page scroll given to applyTheme, to the
 * drawable. The drawable listens only while the card is attached.
 */
package com.android.iostheme.widgetcustom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherRootView;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.blur.BlurDrawable;
import com.launcherapp.iostheme.R;

import theme.ThemeConfig;

/**
 * A widget of the widget page drawn over the launcher's blurred wallpaper, as CalendarEventWidget:
 * the layout's blur_background view gets the blur, placed by the widget's position on the page.
 */
public class BlurCardWidget extends FrameLayout {

    protected final Launcher launcher;
    private Drawable blurDrawable;
    private View blurBackground;
    private int offsetX;
    private int offsetY;
    private float scrollOffset;

    /**
     * Adds up getLeft of blur_background and of each parent below the LauncherRootView, which
     * gives its x inside the root: a left of 16 inside a column at left 24 gives 40.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            int x = 0;
            View view = blurBackground;
            while (!(view instanceof LauncherRootView) && view != null) {
                x += view.getLeft();
                view = (View) view.getParent();
            }
            offsetX = x;
            offsetY = LauncherUtils.getViewPosition(blurBackground).y;
            updateBlur();
        }
    };

    public BlurCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = Launcher.getLauncher(context);
    }

    /** Inflates the widget's layout into this view and puts the blur behind its blur_background. */
    protected View inflateCard(int layout) {
        // The layout must contain a view with id blur_background. Each call makes a new drawable
        // and replaces both fields, so only the last layout inflated is positioned.
        View view = inflate(getContext(), layout, null);
        blurBackground = view.findViewById(R.id.blur_background);
        blurDrawable = launcher.getBlurProvider().createDrawable();
        blurBackground.setBackground(blurDrawable);
        addView(view);
        return view;
    }

    /** Text colour for the current theme: mode 2 is the dark theme. */
    protected int getTextColor() {
        return getResources().getColor(ThemeConfig.ThemeUtils.isDarkTheme(2)
                ? R.color.all_apps_container_color : R.color.all_apps_container_color_dark);
    }

    private void updateBlur() {
        // Only a BlurDrawable is moved. With x 40 and a page scroll of 100, it is told -60.
        if (blurDrawable instanceof BlurDrawable) {
            ((BlurDrawable) blurDrawable).setPositionY(offsetY);
            ((BlurDrawable) blurDrawable).setPositionX(offsetX - scrollOffset);
        }
    }

    /**
     * Holds only until the next layout, whose posted positionUpdater measures y again.
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        updateBlur();
    }

    /**
     * Takes the page's horizontal scroll (what LeftPageView.applyTheme hands on to every widget),
     * which moves the blur against it.
     */
    public void applyTheme(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        updateBlur();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (blurDrawable instanceof BlurDrawable) ((BlurDrawable) blurDrawable).startListening();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurDrawable instanceof BlurDrawable) ((BlurDrawable) blurDrawable).stopListening();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted so that the parents' positions are final by the time it measures.
        post(positionUpdater);
    }
}
