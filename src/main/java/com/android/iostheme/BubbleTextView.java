/*
 * applyAppInfo copies the label and icon out of an AppInfo, sizes the icon and makes the info the
 * view's tag. The two visibility flags hide text or icon while keeping them, so they can be shown
 * again. onMeasure can later shrink the icon to a narrow cell. Sizes come from the running
 * launcher's DeviceProfile.
 */
package com.android.iostheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An app icon with its label under it. The AppInfo it shows is its tag, which is what the
 * launcher's click and drag handlers read.
 */
public class BubbleTextView extends TextView {
    private boolean iconVisible = true;
    private boolean textVisible = true;
    private Drawable icon;
    private CharSequence label;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyAppInfo(AppInfo info) {
        setTag(info);
        label = info.title;
        icon = info.iconDrawable;
        if (icon != null) {
            Launcher launcher = Launcher.getLauncher(getContext());
            // Without a launcher the icon is 60dp.
            int size = launcher != null ? launcher.getDeviceProfile().allAppsIconSizePx : LauncherUtils.dpToPx(60, getContext());
            // A drawable with a constant state is copied and mutated, so the bounds and any later
            // state changes stay with this view. The AppInfo's own drawable is shown by other
            // views too. A drawable without a constant state is used as it is.
            icon = icon.getConstantState() != null ? icon.getConstantState().newDrawable().mutate() : icon;
            icon.setBounds(0, 0, size, size);
        }
        // Hidden text becomes an empty string, while label is kept for setTextVisibility to
        // restore.
        setText(textVisible ? label : "");
        setCompoundDrawables(null, iconVisible ? icon : null, null, null);
        // The description is always the title, so accessibility still reads the label when the
        // text is hidden.
        setContentDescription(info.title);
    }

    /** A cell narrower than the icon (the 2x2 preview) shrinks the icon to fit before measuring. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 180px icon in a 150px cell is set to 150 by 150. A cell of width 0 or one
        // wider than the icon leaves it as it is. The shrink lasts until applyAppInfo runs again.
        if (icon != null && w > 0 && icon.getBounds().width() > w) {
            icon.setBounds(0, 0, w, w);
            // Set again because TextView takes a compound drawable's size when the drawable is
            // set, not when it is measured.
            setCompoundDrawables(null, iconVisible ? icon : null, null, null);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        setText(visible ? label : "");
    }

    public void setIconVisible(boolean visible) {
        iconVisible = visible;
        setCompoundDrawables(null, visible ? icon : null, null, null);
    }

    /** Told when an icon's bitmap is ready to be previewed. */
    public interface IconBitmapListener {
        void onIconBitmapLoaded(BubbleTextView tv, Bitmap bitmap);
    }
}
