/*
 * Inflates its layout straight into itself and wires the button to start WidgetSettingActivity
 * from this view's context. The weather credit changes only through setWeatherInfoTextStatus.
 */
package com.android.iostheme.widgetcustom;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.iostheme.widgetcustom.recyclerviewhelper.WidgetSettingActivity;
import com.launcherapp.iostheme.R;

/**
 * The end of the widget page: the button that opens the widget order editor, and the weather
 * credit while the weather widget is on the page.
 */
public class MoreWidget extends FrameLayout {

    private final View weatherInfoText;

    public MoreWidget(Context context) {
        super(context);
        View view = inflate(context, R.layout.widgetpage_more, this);
        weatherInfoText = view.findViewById(R.id.more_widget_weather_info);
        view.findViewById(R.id.more_widget_button).setOnClickListener(v ->
                getContext().startActivity(new Intent(getContext(), WidgetSettingActivity.class)));
    }

    public void setWeatherInfoTextStatus(boolean weatherShown) {
        // Uses GONE rather than INVISIBLE, so the hidden credit takes no room at the end of the
        // page.
        weatherInfoText.setVisibility(weatherShown ? VISIBLE : GONE);
    }
}
