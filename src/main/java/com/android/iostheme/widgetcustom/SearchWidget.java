package com.android.iostheme.widgetcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.launcherapp.iostheme.R;

/**
 * The search box at the top of the widget page.
 */
public class SearchWidget extends BlurCardWidget {

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditText searchBox = inflateCard(R.layout.widgetpage_search).findViewById(R.id.search_widget_text);
        searchBox.setTextColor(getTextColor());
        searchBox.setHintTextColor(getTextColor());
    }
}
