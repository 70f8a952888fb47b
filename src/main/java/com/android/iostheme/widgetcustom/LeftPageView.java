/*
 * Builds the launcher's left page, a scrollable column of info widgets whose order and enabled set
 * come from the widget order saved in prefs. initViews inflates the layout, creates one instance
 * of each widget and calls rebuildWidgets, which can run again later and reuses the same instances
 * each time. Scroll changes give each shown widget its on-screen Y, and applyTheme passes the
 * widgets the page's horizontal offset. As a page listener of the launcher it reloads shown
 * widgets when its visibility changes. The userCanceledEnableLocation flag stops the weather
 * widget from re-checking location until the page is reset.
 */
package com.android.iostheme.widgetcustom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;

import app.calendarwidget.CalendarEventWidget;
import contacts.FavoriteContactsWidget;
import app.quadevio.LunarCalendarWidget;
import scroll.ScrollUtils;
import suggestion.SuggestionWidget;
import weather.widget.WeatherWidget;

public class LeftPageView extends FrameLayout implements Launcher.PageVisibilityListener {

    private WeatherWidget weatherWidget;
    private SuggestionWidget suggestionWidget;
    private FavoriteContactsWidget favoriteContacts;
    private CalendarEventWidget calendarWidget;
    private LunarCalendarWidget lunarCalendarWidget;
    private BatteryWidget batteryWidget;
    private MoreWidget moreWidget;
    private SearchWidget searchWidget;
    /**
     * Vertical list that holds the widgets and their spacers; rebuildWidgets clears and refills
     * it.
     */
    private LinearLayout container;
    /**
     * Used as the context for spacers and for reading prefs, so it must be set before
     * rebuildWidgets runs.
     */
    private Launcher launcher;

    public LeftPageView(Context context) {
        this(context, null);
    }

    public LeftPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set from outside when the user declines to enable location. While it is true, showing the
     * page skips the weather widget's permission refresh, and onPageReset clears it.
     */
    private boolean userCanceledEnableLocation = false;
    public LeftPageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // Every widget is followed by a spacer, so widget slots sit at even indices.
    private void addWidget(View view, int index) {
        // index must not exceed the current child count. rebuildWidgets passes i*2, which equals
        // that count when every earlier slot has added a widget and its spacer.
        container.addView(view, index);
        // The spacer is appended at the end, which puts it right after the widget because slots
        // are filled in order.
        container.addView(new SpacerView(launcher));
    }

    private void initViews(Context context) {
        // Inflated without a parent and attached by addView only at the end, after rebuildWidgets
        // has filled the container.
        View rootView = FrameLayout.inflate(context, R.layout.custom_left_page, null);
        // Needed before rebuildWidgets, which reads prefs and creates spacers through it.
        launcher = Launcher.getLauncher(context);
        NestedScrollView scrollView = rootView.findViewById(R.id.left_page_scrollview);
        ScrollUtils.setup(scrollView);
        container = rootView.findViewById(R.id.left_page_container);
        searchWidget = rootView.findViewById(R.id.widget_search);
        // Every widget is created up front, including ones the saved order leaves out; disabled
        // ones simply stay detached.
        weatherWidget = new WeatherWidget(context);

        suggestionWidget = new SuggestionWidget(context);
        favoriteContacts = new FavoriteContactsWidget(context);
        calendarWidget = new CalendarEventWidget(context);
        lunarCalendarWidget = new LunarCalendarWidget(context);
        batteryWidget = new BatteryWidget(context);
        moreWidget = new MoreWidget(context);

        // OnScrollChangeListener here is View's nested interface, available from API 23; older
        // versions fall back to the view tree's scroll callback. Both routes call
        // updateWidgetScroll.
        if (Build.VERSION.SDK_INT >= 23) {
            scrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateWidgetScroll();
                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> updateWidgetScroll());
        }

        rebuildWidgets();
        addView(rootView);
    }

    /**
     * After each scroll, gives every attached, visible widget its current vertical position from
     * LauncherUtils.getViewPosition. Detached widgets fail isShown and are skipped, and
     * searchWidget is not updated here.
     */
    private void updateWidgetScroll() {
        if (weatherWidget != null && weatherWidget.isShown()) {
            weatherWidget.setRootY(LauncherUtils.getViewPosition(weatherWidget).y);
        }
        if(favoriteContacts != null && favoriteContacts.isShown()) {
            favoriteContacts.setOffsetY(LauncherUtils.getViewPosition(favoriteContacts).y);
        }
        if (suggestionWidget != null && suggestionWidget.isShown()) {
            suggestionWidget.setOffsetY(LauncherUtils.getViewPosition(suggestionWidget).y);
        }
        if(calendarWidget != null && calendarWidget.isShown()) {
            calendarWidget.setOffsetY(LauncherUtils.getViewPosition(calendarWidget).y);
        }
        if(lunarCalendarWidget != null && lunarCalendarWidget.isShown()) {
            lunarCalendarWidget.setBlurOffsetY(LauncherUtils.getViewPosition(lunarCalendarWidget).y);
        }
        if(batteryWidget != null && batteryWidget.isShown()) {
            batteryWidget.setOffsetY(LauncherUtils.getViewPosition(batteryWidget).y);
        }
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisible) {
        if(favoriteContacts != null) {
            launcher.onLeftPageShown();
        }
        if(favoriteContacts != null && favoriteContacts.isShown()) {
            favoriteContacts.reload();
        }
        if(weatherWidget != null && weatherWidget.isShown() ) {
            if (!userCanceledEnableLocation) weatherWidget.refreshPermissionState();
        }
        if(calendarWidget != null && calendarWidget.isShown()) {
            calendarWidget.reload();
        }
        if (lunarCalendarWidget != null && lunarCalendarWidget.isShown()) {
            lunarCalendarWidget.resetToToday();
        }
    }

    @Override
    public void onPageScrolled(float v) {

    }

    @Override
    public void onPageReset() {
        // Clears the location opt-out, so the next showing re-checks the weather permission.
        userCanceledEnableLocation = false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Attaches the widgets listed before the -1 header, each one at slot i. For example, order [2,
     * 0, -1, 1] puts favorites at child 0 with a spacer at 1, weather at 2 with a spacer at 3,
     * then moreWidget at 4 and its spacer at 5.
     */
    public void rebuildWidgets() {
        // Detaches the reused widget instances so they can be added again. Each ID should appear
        // at most once before -1, because a view that already has a parent can't be added a second
        // time.
        container.removeAllViews();
        ArrayList<Integer> widgetConfig = LauncherUtils.getPrefs(launcher).getWidgetOrder();

        boolean addWeather = false;
        boolean addCalendar = false;
        boolean addFavorites = false;
        boolean addLunar = false;

        for(int i=0; i<widgetConfig.size(); i++) {
            int widgetId = widgetConfig.get(i);
            // -1 marks the "more widgets" header; everything after it is disabled
            if(widgetId == -1) break;

            switch (widgetId) {
                case 0:
                    addWidget(weatherWidget, i * 2);
                    addWeather = true;
                    break;

                case 1:
                    addWidget(suggestionWidget, i * 2);
                    break;

                case 2:
                    addWidget(favoriteContacts, i * 2);
                    addFavorites = true;
                    break;

                case 3:
                    addWidget(calendarWidget, i * 2);
                    addCalendar = true;
                    break;

                case 4:
                    addWidget(lunarCalendarWidget, i * 2);
                    addLunar = true;
                    break;

                case 5:
                    addWidget(batteryWidget, i * 2);
                    break;
                default:
                    break;
            }
        }

        // moreWidget always comes last, whatever was enabled, and is told whether weather is on.
        addWidget(moreWidget, container.getChildCount());
        moreWidget.setWeatherInfoTextStatus(addWeather);
        // Only widgets that were attached are refreshed, and only after they are in place.
        if(addWeather) {
            weatherWidget.refreshPermissionState();
        }

        if(addFavorites) {
            favoriteContacts.reload();
        }

        if (addCalendar) {
            calendarWidget.reload();
        }

        if (addLunar) {
            lunarCalendarWidget.resetToToday();
        }
    }

    public FavoriteContactsWidget getFavoriteContacts() {
        return favoriteContacts;
    }

    public SuggestionWidget getSuggestionWidget() {
        return suggestionWidget;
    }

    public WeatherWidget getWeatherWidget() {
        return weatherWidget;
    }

    /**
     * Unlike onPageVisibilityChanged, these refresh methods check neither isShown nor the location
     * opt-out; they act on the widget whether or not it is attached.
     */
    public void refreshWeatherWidget() {
        if (weatherWidget != null) {
            weatherWidget.refreshPermissionState();
        }
    }

    public void refreshCalendarWidget() {
        if (calendarWidget != null) {
            calendarWidget.reload();
        }
    }

    public void refreshFavoriteContacts() {
        if (favoriteContacts != null) {
            favoriteContacts.reload();
        }
    }

    public void refreshSuggestionWidget() {
        if (suggestionWidget != null) {
            suggestionWidget.reload();
        }
    }

    public void applyTheme(int scrollOffset) {
        // Hands the page's horizontal scroll to each widget, whose blurred background moves against
        // it. searchWidget comes from the layout and always takes it; the others only when shown.
        searchWidget.applyTheme(scrollOffset);
        if (weatherWidget != null && weatherWidget.isShown()) {
            weatherWidget.setOffset(scrollOffset);
        }
        if (favoriteContacts != null && favoriteContacts.isShown()) {
            favoriteContacts.applyTheme(scrollOffset);
        }
        if (suggestionWidget != null && suggestionWidget.isShown()) {
            suggestionWidget.applyTheme(scrollOffset);
        }
        if (calendarWidget != null && calendarWidget.isShown()) {
            calendarWidget.setScrollOffset(scrollOffset);
        }
        if (lunarCalendarWidget != null && lunarCalendarWidget.isShown()) {
            lunarCalendarWidget.setScrollOffset(scrollOffset);
        }

        if (batteryWidget != null && batteryWidget.isShown()) {
            batteryWidget.applyTheme(scrollOffset);
        }
    }

    public void setUserCanceledEnableLocation(boolean userCanceled) {
        userCanceledEnableLocation = userCanceled;
    }
}
