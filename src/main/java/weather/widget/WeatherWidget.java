/*
 * Compound view that inflates the weather card into itself and shows either a location-permission
 * prompt or the current conditions, with an hourly grid below. A WeatherManager is built with a
 * callback, and each LastWeatherData it delivers passes through handleWeatherData to
 * updateWeatherUi. That method fills the text views, swaps the icon and refills the list shared
 * with WeatherForecastAdapter. The owner calls refreshPermissionState to switch between prompt and
 * weather and to start the GPS check. The blur drawable behind the card is repositioned after
 * every layout and on setOffset or setRootY, and it listens for updates only while attached.
 */
package weather.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeConfig.ThemeUtils;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherRootView;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.weatherapp.WeatherDetailActivity;
import com.android.iostheme.weatherapp.WeatherManager;
import com.android.iostheme.weatherapp.WeatherYahooIconProvider;
import com.android.iostheme.weatherapp.locationaddress.Constants;
import com.android.iostheme.weatherapp.modelcustom.Hourly;
import com.android.iostheme.weatherapp.modelcustom.LastWeatherData;
import com.android.iostheme.weatherapp.modelcustom.OpenWeatherModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;

import com.android.iostheme.blur.BlurDrawable;

public class WeatherWidget extends FrameLayout implements View.OnClickListener {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then followed
     * by notifyDataSetChanged.
     */
    private final ArrayList<Hourly> hourlyItems = new ArrayList<>();
    private Launcher launcher;
    private WeatherYahooIconProvider iconProvider;
    private RelativeLayout noPermissionLayout;
    private LinearLayout weatherLayout;
    private ImageView moreButton;
    private LinearLayout moreWeatherLayout;
    private RecyclerView forecastRecycler;
    private LinearLayout blurBackground;
    private WeatherManager weatherManager;
    /**
     * Static, so all instances share it; it is both the grid span count and the cap on hourly
     * entries, which keeps the forecast to a single row.
     */
    private static int columnCount = 6;
    private WeatherForecastAdapter forecastAdapter;

    private ImageView weatherIcon;
    private TextView cityText;
    private TextView descriptionText;
    private TextView temperatureText;
    private TextView rangeText;
    private TextView humidityText;

    /**
     * Created from the launcher's blur provider; updateBackgroundPosition drives it through
     * BlurDrawable's position setters.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private Drawable background;

    /**
     * offsetX is the summed left edges up to the launcher root, rootY the vertical position, and
     * offset a horizontal shift subtracted from offsetX.
     */
    private int offsetX;
    private int rootY;
    private float offset;

    // Recomputes where the blur background sits relative to the launcher root
    private Runnable positionUpdater = new Runnable() {
        // Walks up from blurBackground adding each view's left edge until it reaches the
        // LauncherRootView (whose own left is not added) or runs out of parents; lefts of 16, 0
        // and 8 give offsetX 24.
        public void run() {
            View currentParent = blurBackground;

            int x = 0;
            while (!(currentParent instanceof LauncherRootView) && currentParent != null) {
                x += currentParent.getLeft();
                currentParent = (View) (currentParent.getParent());
            }

            offsetX = x;
            rootY = LauncherUtils.getViewPosition(blurBackground).y;
            updateBackgroundPosition();
        }
    };

    public WeatherWidget(Context context) {
        this(context, null);
    }

    public WeatherWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent and attached through addView at the end of this method.
        View view = FrameLayout.inflate(context, R.layout.widget_weather, null);

        launcher = Launcher.getLauncher(context);
        iconProvider = new WeatherYahooIconProvider(context);
        // The lambda captures the constructor's context, which handleWeatherData uses only for its
        // log message.
        weatherManager = new WeatherManager(launcher, (data) -> handleWeatherData(context, data));

        blurBackground = view.findViewById(R.id.blur_background);
        background = launcher.getBlurProvider().createDrawable();
        blurBackground.setBackground(background);

        noPermissionLayout = view.findViewById(R.id.ll_weather_no_permission);
        noPermissionLayout.setOnClickListener(this);
        moreButton = view.findViewById(R.id.tvShowMore);
        moreButton.setOnClickListener(this);

        weatherLayout = view.findViewById(R.id.ll_weather_view);
        weatherLayout.setOnClickListener(this);
        weatherIcon = view.findViewById(R.id.icon_weather);
        cityText = view.findViewById(R.id.tv_city);
        descriptionText = view.findViewById(R.id.description);
        humidityText = view.findViewById(R.id.humidity);
        temperatureText = view.findViewById(R.id.temperature);
        rangeText = view.findViewById(R.id.temperatureRange);

        moreWeatherLayout = view.findViewById(R.id.ll_more_weather);
        forecastRecycler = view.findViewById(R.id.recycler_view_more_weather);
        // Restores the saved expanded state: when expanded, the arrow is rotated 90 degrees and
        // the list is visible, otherwise 0 degrees and GONE.
        moreButton.setRotation(LauncherUtils.getPrefs(launcher).isWeatherExpanded() ? 90f : 0f);
        moreWeatherLayout.setVisibility(LauncherUtils.getPrefs(launcher).isWeatherExpanded() ? VISIBLE : GONE);
        forecastAdapter = new WeatherForecastAdapter(launcher, hourlyItems);

        // The span count equals the item cap, so up to six hours fill one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        forecastRecycler.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the grid does not scroll within its scrolling parent.
        forecastRecycler.setNestedScrollingEnabled(false);
        forecastRecycler.setAdapter(forecastAdapter);

        // Must run after the lookups above, because it tints moreButton and colours the text
        // fields found there.
        applyTextColors(view);
        // Shows the icon for code "03d" until the first data replaces it.
        setWeatherIcon("03d");

        addView(view);
    }

    /**
     * Null data is only logged, so the card keeps showing its previous values.
     */
    private void handleWeatherData(Context context, LastWeatherData data) {
        if (data == null) {
            Log.i("WeatherWidget", context.getResources().getString(R.string.no_internet_connection_to_get_weather));
        } else {
            updateWeatherUi(data);
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateWeatherUi(LastWeatherData data) {
        OpenWeatherModel openWeatherModel = data.getOpenWeatherModel();

        // The steps run in order, so any exception, such as from an empty weather or daily list,
        // leaves earlier fields updated, skips the later ones and is only logged.
        try {
            temperatureText.setText(String.format("%.0f%s", openWeatherModel.getCurrent().getTemp(), Constants.TEMP));
            cityText.setText(data.getCity());
            descriptionText.setText(LauncherUtils.formatDescription(openWeatherModel.getCurrent().getWeather().get(0).getDescription()));
            // With a min of 12.4 and a max of 20.6, this shows "12" and "21", each followed by
            // Constants.TEMP and separated by " / ".
            rangeText.setText(String.format("%.0f%s / %.0f%s", openWeatherModel.getDaily().get(0).getDailyTemp().getMin(), Constants.TEMP, openWeatherModel.getDaily().get(0).getDailyTemp().getMax(), Constants.TEMP));
            // "%%" prints a literal percent sign after the humidity value, after the localized
            // label.
            humidityText.setText(String.format("%s: %s%%", launcher.getString(R.string.humidity), openWeatherModel.getCurrent().getHumidity()));

            setWeatherIcon(openWeatherModel.getCurrent().getWeather().get(0).getIcon());

            hourlyItems.clear();
            // The first hourly entry is skipped
            int count = Math.min(columnCount, openWeatherModel.getHourly().size() - 1);
            for (int i = 1; i <= count; i++) {
                hourlyItems.add(openWeatherModel.getHourly().get(i));
            }
            forecastAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            Log.e("WeatherWidget", "Error method updateUiWeatherCustom :" + exception.getMessage());
        }
    }

    /**
     * X is the summed left offset minus the external shift; Y is rootY as given.
     */
    private void updateBackgroundPosition() {
        ((BlurDrawable) background).setPositionY(rootY);
        ((BlurDrawable) background).setPositionX(offsetX - offset);
    }

    @SuppressLint("CheckResult")
    private void setWeatherIcon(String iconId) {
        int weatherIconRes = iconProvider.getIcon(iconId);
        RequestOptions options = new RequestOptions();
        // Glide decodes the icon at 56dp square in pixels.
        options.override(LauncherUtils.dpToPx(56, launcher), LauncherUtils.dpToPx(56, launcher));
        Glide.with(launcher).load(weatherIconRes).apply(options).into(weatherIcon);
    }

    /**
     * Takes the inflated root because the widget title and the no-permission title are found there
     * rather than kept in fields; forecast rows are coloured separately by the adapter. In the
     * dark theme the arrow gets the light arrow colour, otherwise the dark one.
     */
    public void applyTextColors(View view) {
        int textColorRes;
        if (ThemeUtils.isDarkTheme(2)) {
            moreButton.setColorFilter(getResources().getColor(R.color.color_arrow_light), PorterDuff.Mode.SRC_ATOP);
            textColorRes = R.color.all_apps_container_color;
        } else {
            moreButton.setColorFilter(getResources().getColor(R.color.color_arrow_dark), PorterDuff.Mode.SRC_ATOP);
            textColorRes = R.color.all_apps_container_color_dark;
        }

        int textColor = launcher.getResources().getColor(textColorRes);

        TextView widgetTitle = view.findViewById(R.id.widget_title);
        widgetTitle.setTextColor(textColor);

        TextView noPermissionTitle = view.findViewById(R.id.tv_no_permission_title);
        noPermissionTitle.setTextColor(textColor);
        cityText.setTextColor(textColor);
        descriptionText.setTextColor(textColor);
        humidityText.setTextColor(textColor);
        temperatureText.setTextColor(textColor);
        rangeText.setTextColor(textColor);
    }


    /**
     * With location permission it shows the weather and the arrow and asks the manager to check
     * GPS; without it, only the permission prompt is visible.
     */
    public void refreshPermissionState() {
        if (LauncherUtils.hasLocationPermission(launcher)) {
            noPermissionLayout.setVisibility(GONE);
            weatherLayout.setVisibility(VISIBLE);
            moreButton.setVisibility(VISIBLE);
            weatherManager.checkGPS();
        } else {
            noPermissionLayout.setVisibility(VISIBLE);
            weatherLayout.setVisibility(GONE);
            moreButton.setVisibility(GONE);
        }
    }

    public void getAddress() {
        weatherManager.getAddress();
    }

    public void removeLocationUpdates() {
        weatherManager.removeLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids of the three views given this listener in initViews.
        int id = view.getId();
        if (id == R.id.ll_weather_no_permission) {
            LauncherUtils.requestLocationPermission(launcher);
        } else if (id == R.id.ll_weather_view) {
            Intent intent = new Intent(launcher, WeatherDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcher.startActivity(intent);
        } else if (id == R.id.tvShowMore) {
            // The arrow is rotated using the state before the toggle; the preference is then
            // flipped and read again to choose between expanding and collapsing.
            LauncherUtils.rotateArrow(moreButton, LauncherUtils.getPrefs(launcher).isWeatherExpanded());
            LauncherUtils.getPrefs(launcher).setWeatherExpanded(!LauncherUtils.getPrefs(launcher).isWeatherExpanded());
            if (LauncherUtils.getPrefs(launcher).isWeatherExpanded()) {
                LauncherUtils.expand(moreWeatherLayout);
            } else {
                LauncherUtils.collapse(moreWeatherLayout);
            }
        }
    }

    /**
     * Repositions the blur immediately.
     */
    public void setOffset(int value) {
        offset = value;
        updateBackgroundPosition();
    }

    /**
     * Repositions immediately, but the next post-layout positionUpdater run overwrites rootY with
     * the measured value.
     */
    public void setRootY(int value) {
        rootY = value;
        updateBackgroundPosition();
    }

    /**
     * Blur listening starts here and is stopped in onDetachedFromWindow, so it runs only while the
     * view is attached.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable drawable = background;
        if (drawable instanceof BlurDrawable) {
            ((BlurDrawable) drawable).startListening();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Drawable drawable = background;
        if (drawable instanceof BlurDrawable) {
            ((BlurDrawable) drawable).stopListening();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted so that positions are measured after the whole layout pass has finished; this
        // happens after every layout.
        post(positionUpdater);
    }
}
