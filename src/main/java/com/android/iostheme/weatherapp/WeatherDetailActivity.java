/*
 * Shows a full-screen weather detail page for the device's location. onCreate builds the views and
 * a WeatherManager whose callback delivers LastWeatherData. onStart either requests location
 * permission or starts the GPS check, and the permission result leads back to checkGPS or to a
 * dialog that re-requests or opens app settings. When data arrives, showWeatherData fills the
 * labels, picks a background from the condition text and sunrise and sunset, and refills the
 * hourly and daily lists the two adapters share before notifying them. onDestroy stops location
 * updates.
 */
package com.android.iostheme.weatherapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.weatherapp.locationaddress.Constants;
import com.android.iostheme.weatherapp.modelcustom.Daily;
import com.android.iostheme.weatherapp.modelcustom.Hourly;
import com.android.iostheme.weatherapp.modelcustom.LastWeatherData;
import com.android.iostheme.weatherapp.modelcustom.OpenWeatherModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.launcherapp.iostheme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = WeatherDetailActivity.class.getSimpleName();
    /**
     * Both lists are handed to the adapters in initView and refilled in place, so they must stay
     * the same objects for the adapters to see new data.
     */
    private final ArrayList<Hourly> mHourlyList = new ArrayList<>();
    private final ArrayList<Daily> mDailyList = new ArrayList<>();
    private RelativeLayout llBackground;
    private WeatherManager mWeatherManager;
    private WeatherColumnAdapter mColumnAdapter;
    private WeatherRowAdapter mRowAdapter;
    private TextView city;
    private TextView description;
    private TextView temperature;
    private TextView detailWeather;
    private TextView tvSunrise;
    private TextView tvSunset;
    private TextView tvFeelLike;
    private TextView tvHumidity;
    private TextView tvWind;
    private TextView tvVisibility;
    private TextView tvPrecipitation;
    private TextView tvPressure;
    private TextView tvUVIndex;
    private TextView tvCloudiness;
    private TextView tvDetailLocation;
    private TextView tvTodayTemperature;
    private LinearLayout mWeatherDetailContainer;

    /**
     * Maps a wind bearing in degrees to one of 16 compass points; negative or large inputs are
     * wrapped by the double modulo, e.g. -90 gives 258.75/22.5 = 11.5, index 11, "W".
     */
    private String degreesToCardinalDetailed(int deg) {

        // The table starts at NNE, not N, because the angle is shifted back half a sector (11.25)
        // before dividing. For example, 0 gives 348.75/22.5 = 15.5, so index 15 is "N", and 90
        // gives 78.75/22.5 = 3.5, so index 3 is "E". The quotient stays below 16, so the index is
        // always 0 to 15.
        String[] directionsDetailed = new String[]{
                "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"
        };
        double directionMultiplesDetailed = 22.5;
        double directionOffsetDetailed = 11.25;

        double directionValueDetailed;
        // Normalize into [0, 360) so angles just below the offset map to "N"
        directionValueDetailed = (((deg - directionOffsetDetailed) % 360 + 360) % 360) / directionMultiplesDetailed;

        return directionsDetailed[(int) directionValueDetailed];
    }

    /**
     * Input is epoch seconds, hence the * 1000.
     */
    private static String getDate(long seconds) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(seconds * 1000);

        // Seconds are dropped, so isNight compares times at minute resolution.
        return DateFormat.format("yyyy-MM-dd kk:mm", calendar).toString();
    }

    /**
     * Same seconds-to-milliseconds conversion as getDate, showing only the local hour and minute
     * for the sunrise and sunset labels.
     */
    private String getHour(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);

        return DateFormat.format("kk:mm", calendar).toString();
    }

    private void initView() {
        if (LauncherUtils.isTablet(getResources())) {
            findViewById(R.id.ll_background_weather).setPadding(0, 0, 0, LauncherUtils.dpToPx(43, this));
        }
        findViewById(R.id.ll_yahoo).setOnClickListener(this);
        llBackground = findViewById(R.id.ll_background_weather);
        city = findViewById(R.id.locationAddress);
        description = findViewById(R.id.locationDecrition);
        temperature = findViewById(R.id.locationTemp);
        tvTodayTemperature = findViewById(R.id.todayTemperature);

        detailWeather = findViewById(R.id.tv_detail_weather);

        tvSunrise = findViewById(R.id.tvSunrise);
        tvSunset = findViewById(R.id.tvSunset);
        tvFeelLike = findViewById(R.id.tvFeelLike);
        tvHumidity = findViewById(R.id.tvHumidity);
        tvWind = findViewById(R.id.tvWind);
        tvVisibility = findViewById(R.id.tvVisibility);
        tvPrecipitation = findViewById(R.id.tvPrecipitation);
        tvPressure = findViewById(R.id.tvPressure);
        tvUVIndex = findViewById(R.id.tvUvIndex);
        tvCloudiness = findViewById(R.id.tvCloudiness);
        tvDetailLocation = findViewById(R.id.tv_detail_location);

        mWeatherDetailContainer = findViewById(R.id.weather_detail_container);
        // The detail block stays hidden until showWeatherData has found current, daily and hourly
        // data.
        mWeatherDetailContainer.setVisibility(View.GONE);

        RecyclerView mRecyclerViewColume = findViewById(R.id.weather_recycler_view_colume);
        // The adapter receives the activity's own list, which showWeatherData later clears and
        // refills.
        mColumnAdapter = new WeatherColumnAdapter(this, mHourlyList);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewColume.setLayoutManager(horizontalLayoutManagaer);
        mRecyclerViewColume.setAdapter(mColumnAdapter);

        RecyclerView mRecyclerViewRow = findViewById(R.id.weather_recycler_view_row);
        mRecyclerViewRow.setNestedScrollingEnabled(false);
        // A one-span vertical grid lays the daily rows out as a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);

        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerViewRow.setLayoutManager(mLayoutManager);
        mRowAdapter = new WeatherRowAdapter(this, mDailyList);
        mRecyclerViewRow.setAdapter(mRowAdapter);

    }

    /**
     * The current time is formatted and parsed back so it shares the minute precision and default
     * timezone of the sunrise and sunset strings. With sunrise 06:10 and sunset 19:45, 20:00 is
     * after sunset and counts as night, while 12:00 does not. A parse failure is printed and
     * leaves the result false.
     */
    public static boolean isNight(long timeSunRise, long timeSunset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        boolean isNight = false;
        try {
            Date currentTime = format.parse(format.format(new Date()));
            Date sunriseTime = format.parse(getDate(timeSunRise));
            Date sunSetTime = format.parse(getDate(timeSunset));

            isNight = currentTime.after(sunSetTime) || currentTime.before(sunriseTime);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNight;
    }

    /**
     * Returns without changes when current, daily or hourly data is null; any exception while
     * filling the labels is logged and ends the update.
     */
    @SuppressLint({"CheckResult", "DefaultLocale"})
    private void showWeatherData(LastWeatherData mLastWeatherData) {
        OpenWeatherModel mWeatherLastModel = mLastWeatherData.getOpenWeatherModel();
        try {
            if (mWeatherLastModel.getCurrent() == null || mWeatherLastModel.getDaily() == null || mWeatherLastModel.getHourly() == null)
                return;
            String address = mLastWeatherData.getCity();
            String location = String.format(getResources().getString(R.string.str_weather_for_detail_location), mLastWeatherData.getSubLocation());

            mWeatherDetailContainer.setVisibility(View.VISIBLE);

            // The first current condition supplies the description, and daily entry 0 supplies
            // today's low and high.
            String weatherCondition = mWeatherLastModel.getCurrent().getWeather().get(0).getDescription();
            float tempLow = mWeatherLastModel.getDaily().get(0).getDailyTemp().getMin();
            float tempHigh = mWeatherLastModel.getDaily().get(0).getDailyTemp().getMax();

            float temp = mWeatherLastModel.getCurrent().getTemp();
            int bgResourceId = R.drawable.weather_sunny_background;

            // Text checks come before the time check, so "light rain" at night still gets the
            // storm background. Storm or rain beats snow, and otherwise the background is sunny.
            if (weatherCondition.toLowerCase().contains("storm") || weatherCondition.toLowerCase().contains("rain")) {
                bgResourceId = R.drawable.weather_storm_background;
            } else if (weatherCondition.toLowerCase().contains("snow")) {
                bgResourceId = R.drawable.weather_snow_background;
            } else if (isNight(mWeatherLastModel.getCurrent().getSunrise(), mWeatherLastModel.getCurrent().getSunset())) {
                bgResourceId = R.drawable.weather_night_background;
            }


            // The background is loaded asynchronously and applied when Glide delivers it.
            setBackground(bgResourceId);
            temperature.setText(String.format("%.0f%s", temp, Constants.TEMP));
            city.setText(address);
            description.setText(LauncherUtils.formatDescription(weatherCondition));
            tvTodayTemperature.setText(String.format("H:%.0f%s   L:%.0f%s", tempHigh, Constants.TEMP, tempLow, Constants.TEMP));
            // Clearing and refilling in place keeps the adapters pointing at the same list objects
            // before they are notified.
            mHourlyList.clear();
            mHourlyList.addAll(mWeatherLastModel.getHourly());
            mColumnAdapter.notifyDataSetChanged();

            mDailyList.clear();
            mDailyList.addAll(mWeatherLastModel.getDaily());
            mRowAdapter.notifyDataSetChanged();

            // Arguments must match the placeholder order in the detail_weather string: condition,
            // current temperature, unit, high, unit.
            String txtDetailWeather = String.format(getResources().getString(R.string.detail_weather),
                    weatherCondition, temp, Constants.TEMP, tempHigh, Constants.TEMP);

            detailWeather.setText(txtDetailWeather);
            tvSunrise.setText(getHour(mWeatherLastModel.getCurrent().getSunrise()));
            tvSunset.setText(getHour(mWeatherLastModel.getCurrent().getSunset()));
            // %% prints a literal percent sign after the whole-number value.
            tvCloudiness.setText(String.format("%d%%", mWeatherLastModel.getCurrent().getClouds()));
            tvHumidity.setText(String.format("%d%%", mWeatherLastModel.getCurrent().getHumidity()));
            // An hour's rain prints with two decimals, e.g. 0.35 becomes "0.35 mm"; missing rain
            // data shows "0.0 mm".
            if (mWeatherLastModel.getCurrent().getRain() != null && mWeatherLastModel.getCurrent().getRain().getRain1h() != null) {
                tvPrecipitation.setText(String.format("%.2f mm", mWeatherLastModel.getCurrent().getRain().getRain1h()));
            } else {
                tvPrecipitation.setText("0.0 mm");
            }


            String windDirection = degreesToCardinalDetailed(mWeatherLastModel.getCurrent().getWindDeg());
            // With the Celsius setting, speed is multiplied by 3.6 (metres per second to km/h), so
            // 5 shows as "18 km/h"; the other unit prints the raw value as mph.
            if (LauncherUtils.getPrefs(getApplicationContext()).getWeatherUnit().equals(Constants.KEY_WEATHER_UNIT_C_DEGREE))
                tvWind.setText(String.format("%s %.0f km/h", windDirection, mWeatherLastModel.getCurrent().getWindSpeed() * 3.6));
            else
                tvWind.setText(String.format("%s %.0f mph", windDirection, mWeatherLastModel.getCurrent().getWindSpeed()));

            tvPressure.setText(String.format("%d hPa", mWeatherLastModel.getCurrent().getPressure()));
            // Visibility in metres becomes kilometres with one decimal, e.g. 10000 shows as "10.0
            // km".
            tvVisibility.setText(String.format("%.1f km", mWeatherLastModel.getCurrent().getVisibility() / 1000f));
            tvFeelLike.setText(String.format("%.0f%s", mWeatherLastModel.getCurrent().getFeelsLike(), Constants.TEMP));
            tvUVIndex.setText(String.format("%.0f", mWeatherLastModel.getCurrent().getUvi()));
            tvDetailLocation.setText(location);

        } catch (Exception e) {
            Log.e(TAG, "Error method updateUiWeatherCustom :" + e.getMessage());
        }
    }

    private void setBackground(int resId) {

        // The CustomTarget sets the loaded drawable as the root layout's background. Its empty
        // onLoadCleared leaves that background in place when the request is cleared.
        Glide.with(this)
                .load(resId)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        llBackground.setBackground(resource);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == RESULT_OK) {
            mWeatherManager.getAddress();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_yahoo) {
            // Opens the weather provider's website in whatever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://openweathermap.org"));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Transparent status and navigation bars with FLAG_LAYOUT_NO_LIMITS let the layout and its
        // background extend under the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_weather_detail);
        // initView runs first because the manager's callback writes to the views and adapters it
        // creates.
        initView();
        mWeatherManager = new WeatherManager(this, lastWeatherData -> {
            // A null result only logs the no-connection message and keeps whatever is already on
            // screen.
            if (lastWeatherData == null) {
                Log.i(TAG, getResources().getString(R.string.no_internet_connection_to_get_weather));
                return;
            }
            showWeatherData(lastWeatherData);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LauncherUtils.REQUEST_LOCATION_PERMISSION) {
            // Needs at least two results, both granted; anything else falls through to the dialog.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, get the location
                mWeatherManager.checkGPS();
            } else {
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    // When neither permission wants a rationale, the system will not show its
                    // prompt again, so the user is sent to app settings; otherwise the permission
                    // is requested again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(WeatherDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(WeatherDetailActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        LauncherUtils.openAppSettings(getApplicationContext());
                    } else {
                        LauncherUtils.requestLocationPermission(this);
                    }
                };
                // The dialog cannot be cancelled, so the user must press OK, which runs the
                // listener.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission_required)
                        .setMessage(R.string.weather_permission)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setCancelable(false)
                        .show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so returning from settings
        // re-checks permission and starts a new fetch.
        if (!LauncherUtils.hasLocationPermission(WeatherDetailActivity.this)) {
            LauncherUtils.requestLocationPermission(WeatherDetailActivity.this);
        } else {
            mWeatherManager.checkGPS();
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates are removed before super.onDestroy so the manager stops delivering to a
        // finished activity.
        mWeatherManager.removeLocationUpdates();
        super.onDestroy();
    }
}
