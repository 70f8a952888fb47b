/*
 * Always measures 12 dp tall, whatever the parent asks, and as wide as the width spec's size; at
 * density 2.75 the height is 33 px.
 */
package com.android.iostheme.widgetcustom;

import android.content.Context;
import android.view.View;

/**
 * The gap below each widget of the widget page.
 */
public class SpacerView extends View {

    public SpacerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (12 * getResources().getDisplayMetrics().density));
    }
}
