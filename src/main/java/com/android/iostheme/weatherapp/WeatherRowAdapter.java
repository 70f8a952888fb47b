/*
 * Binds a list of daily forecasts to rows that show the weekday, the rounded minimum and maximum
 * temperatures, and a condition icon. The list is held by reference, and each row reads its Daily
 * entry at bind time. Icons come from WeatherYahooIconProvider and are loaded by Glide at a fixed
 * size.
 */
package com.android.iostheme.weatherapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.weatherapp.modelcustom.Daily;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.launcherapp.iostheme.R;

import java.util.Calendar;
import java.util.List;

public class WeatherRowAdapter extends RecyclerView.Adapter<WeatherRowAdapter.MyViewHolder> {
    private final Context mContext;
    private List<Daily> mDailyList;
    private WeatherYahooIconProvider iconProvider;

    public WeatherRowAdapter(Context mContext, List<Daily> mDailyList) {
        this.mContext = mContext;
        this.iconProvider = new WeatherYahooIconProvider(mContext);
        this.mDailyList = mDailyList;
    }

    private String getDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // Timestamps are in seconds, so they are scaled to milliseconds. "EEEE" gives the full
        // weekday name in the device locale, e.g. Monday.
        calendar.setTimeInMillis(timestamp * 1000);
        CharSequence s = DateFormat.format("EEEE", calendar);
        return s.toString();
    }

    @Override
    public int getItemCount() {
        return mDailyList.size();
    }

    @SuppressLint({"CheckResult", "DefaultLocale"})
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Daily itemData = mDailyList.get(position);
        holder.txtDay.setText(getDate(itemData.getDay().intValue()));
        // "%.0f" rounds to a whole number in the default locale, so 21.6 shows as "22".
        holder.txtMin.setText(String.format("%.0f", itemData.getDailyTemp().getMin()));
        holder.txtMax.setText(String.format("%.0f", itemData.getDailyTemp().getMax()));
        // Falls back to the cloudy icon when the entry has no weather list, an empty one, or a
        // null first item.
        int drawable = R.drawable.ic_cloudy;
        if (itemData.getWeather() != null && !itemData.getWeather().isEmpty() && itemData.getWeather().get(0) != null)
            drawable = iconProvider.getIcon(itemData.getWeather().get(0).getIcon());
        RequestOptions requestOptions = new RequestOptions();
        // Scales the icon to a 26 dp square, converted to pixels.
        requestOptions.override(LauncherUtils.dpToPx(26, mContext), LauncherUtils.dpToPx(26, mContext));
        Glide.with(mContext)
                .load(drawable)
                .apply(requestOptions)
                .into(holder.imageItem);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies its layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_weather, parent, false);
        return new MyViewHolder(itemView);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDay, txtMin, txtMax;
        ImageView imageItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtDay = itemView.findViewById(R.id.item_day);
            imageItem = itemView.findViewById(R.id.item_image);
            txtMin = itemView.findViewById(R.id.item_min_temp);
            txtMax = itemView.findViewById(R.id.item_max_temp);

        }
    }
}
