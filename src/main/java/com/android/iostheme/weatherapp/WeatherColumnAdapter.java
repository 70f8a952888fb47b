/*
 * Turns each Hourly entry of a caller-owned list into one forecast cell: the first cell reads
 * "now" and later cells show a formatted hour, each cell shows the rounded temperature, and an
 * icon chosen from the entry's first weather condition is loaded through Glide at 26dp square. The
 * list is kept by reference, so the owning activity refills it in place and calls
 * notifyDataSetChanged. The adapter never copies or changes the list.
 */
package com.android.iostheme.weatherapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.weatherapp.locationaddress.Constants;
import com.android.iostheme.weatherapp.modelcustom.Hourly;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.launcherapp.iostheme.R;

import java.util.List;

import icons.IconCache;
import theme.ThemeConfig.ThemeUtils;

public class WeatherColumnAdapter extends RecyclerView.Adapter<WeatherColumnAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private final IconCache mIconCache;

    private Context mContext;
    private List<Hourly> mHourlyList;
    private WeatherYahooIconProvider iconProvider;

    public WeatherColumnAdapter(Context context, List<Hourly> hourlyList) {
        mContext = context;
        iconProvider = new WeatherYahooIconProvider(context);
        mHourlyList = hourlyList;
        // Rows are inflated through a themed wrapper of the context, not the plain context, so
        // item layouts resolve that theme's attributes.
        mLayoutInflater = LayoutInflater.from(ThemeUtils.getThemedContext(context, 4));
        mIconCache = LauncherUtils.getInstance().getIconCache(context);
    }

    @Override
    public int getItemCount() {
        return mHourlyList.size();
    }

    @SuppressLint({"CheckResult", "DefaultLocale"})
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Hourly hourlyData = mHourlyList.get(position);
        // Position 0 shows the "now" string instead of its own hour, so the first entry in the
        // list is treated as the current hour.
        holder.tvDay.setText(position == 0 ? mContext.getResources().getString(R.string.str_now) : LauncherUtils.formatHour(hourlyData.getHour()));
        // %.0f rounds to whole degrees, e.g. 21.6 becomes "22" followed by the TEMP suffix.
        holder.tvLow.setText(String.format("%.0f%s", hourlyData.getTemp(), Constants.TEMP));
        // Cloudy is the fallback when the entry has no weather list or its first element is null.
        int iconId = R.drawable.ic_cloudy;
        if (hourlyData.getWeather() != null && hourlyData.getWeather().get(0) != null) {
            iconId = iconProvider.getIcon(hourlyData.getWeather().get(0).getIcon());
        }
        RequestOptions requestOptions = new RequestOptions();
        // Both dimensions are fixed at 26dp converted to pixels, so Glide decodes the drawable at
        // icon size rather than its full size.
        requestOptions.override(LauncherUtils.dpToPx(26, mContext), LauncherUtils.dpToPx(26, mContext));
        Glide.with(mContext)
                .load(iconId)
                .apply(requestOptions)
                .into(holder.imageAvatar);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_colume_weather, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDay, tvLow, tvHigh;
        LinearLayout container;
        ImageView imageAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_weather_forecast_container);
            tvDay = itemView.findViewById(R.id.weather_forecast_day);
            tvLow = itemView.findViewById(R.id.weather_low_degree);
            tvHigh = itemView.findViewById(R.id.weather_high_degree);
            imageAvatar = itemView.findViewById(R.id.weather_image);
        }
    }
}
