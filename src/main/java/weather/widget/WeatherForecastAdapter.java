/*
 * Shows one row per Hourly entry in a RecyclerView. The constructor keeps the caller's list by
 * reference, so the row count and contents follow whatever the owner puts in it before notifying.
 * onCreateViewHolder inflates each row through a themed inflater, ViewHolder looks up the row's
 * views once, and onBindViewHolder fills them with the formatted hour, a rounded temperature and a
 * Glide-loaded icon. Text colour is chosen again on every bind, so rebinding picks up the current
 * theme state.
 */
package weather.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeConfig.ThemeUtils;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.weatherapp.WeatherYahooIconProvider;
import com.android.iostheme.weatherapp.locationaddress.Constants;
import com.android.iostheme.weatherapp.modelcustom.Hourly;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.launcherapp.iostheme.R;

import java.util.List;

import icons.IconCache;

public class WeatherForecastAdapter extends RecyclerView.Adapter<WeatherForecastAdapter.ViewHolder> {

    /**
     * Held by reference and never copied here, so edits the owner makes to this list change what
     * getItemCount and onBindViewHolder see.
     */
    private List<Hourly> hourlyList;
    private Context context;
    private WeatherYahooIconProvider iconProvider;
    private final LayoutInflater inflater;
    private final IconCache iconCache;

    public WeatherForecastAdapter(Context context, List<Hourly> hourlyList) {
        this.context = context;
        this.iconProvider = new WeatherYahooIconProvider(context);
        this.hourlyList = hourlyList;
        // Rows are inflated from a themed context, so theme attributes in the item layout resolve
        // against it rather than the plain context.
        inflater = LayoutInflater.from(ThemeUtils.getThemedContext(context, 4));
        iconCache = LauncherUtils.getInstance().getIconCache(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Hourly hourly = hourlyList.get(position);

        // The dark-theme branch takes the colour without the "_dark" suffix, and the other branch
        // takes the "_dark" one.
        int textColorRes;
        if (ThemeUtils.isDarkTheme(2)) {
            textColorRes = R.color.all_apps_container_color;
        } else {
            textColorRes = R.color.all_apps_container_color_dark;
        }
        holder.dayText.setTextColor(context.getResources().getColor(textColorRes));
        holder.lowDegreeText.setTextColor(context.getResources().getColor(textColorRes));
        holder.highDegreeText.setTextColor(context.getResources().getColor(textColorRes));
        holder.dayText.setText(String.format("%s", LauncherUtils.formatHour(hourly.getHour())));

        // Rounds to a whole number, so 21.6 shows as "22" followed by Constants.TEMP; this value
        // goes into the low-degree view.
        holder.lowDegreeText.setText(String.format("%.0f%s", hourly.getTemp(), Constants.TEMP));
        // Uses the icon code of the first weather entry, mapped to a drawable by the provider, and
        // falls back to R.drawable.ic_cloudy when the weather list is null.
        int icon = (hourly.getWeather() != null) && (hourly.getWeather().get(0) != null) ? iconProvider.getIcon(hourly.getWeather().get(0).getIcon()) : R.drawable.ic_cloudy;
        RequestOptions options = new RequestOptions();
        // Glide decodes the drawable at a 26dp square in pixels, matching the row's icon slot.
        options.override(LauncherUtils.dpToPx(26, context), LauncherUtils.dpToPx(26, context));

        // Recycled rows reuse the same ImageView, and Glide replaces any earlier request on that
        // target, so a fast scroll does not leave a stale icon.
        Glide.with(context)
                .load(icon)
                .apply(options)
                .into(holder.weatherImage);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.item_weather_forecast_widget, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hourlyList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView dayText;
        TextView highDegreeText;
        TextView lowDegreeText;
        ImageView weatherImage;

        /**
         * Views are found once per holder, so binds do no lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_weather_forecast_container);
            dayText = itemView.findViewById(R.id.weather_forecast_day);
            lowDegreeText = itemView.findViewById(R.id.weather_low_degree);
            highDegreeText = itemView.findViewById(R.id.weather_high_degree);
            weatherImage = itemView.findViewById(R.id.weather_image);
        }
    }
}
