/*
 * Data for one row of the widget settings list: title, icon, a view type and the widget ID, where
 * -1 marks the header. It has no setters.
 */
package com.android.iostheme.widgetcustom.recyclerviewhelper;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class WidgetItem implements Serializable {
    private String title;
    private Drawable icon;
    private int widgetId;
    private int viewType;

    public WidgetItem(int type, String title, Drawable icon, int id) {
        viewType = type;
        this.title = title;
        this.icon = icon;
        widgetId = id;
    }

    /**
     * Copies field by field, sharing the same title and Drawable.
     */
    public WidgetItem(WidgetItem original) {
        viewType = original.viewType;
        title = original.title;
        icon = original.icon;
        widgetId = original.widgetId;
    }

    public Drawable getIcon() { return icon; }
    public String getTitle() { return title; }
    public int getWidgetId() { return widgetId; }
}
