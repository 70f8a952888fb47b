/*
 * Binds the widget's list of events to fixed-height rows in a RecyclerView. The list is held by
 * reference, so the owning widget refills it in place and then calls notifyDataSetChanged. Each
 * bound row shows a title with a fallback and a coloured timeline strip. It also shows an optional
 * location and either an all-day label or a start–end time range. Tapping a row opens that event
 * through the calendar provider's event URI.
 */
package app.calendarwidget;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeConfig;
import com.android.iostheme.Launcher;
import com.android.iostheme.DeviceProfile;
import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;
import icons.IconCache;

import java.util.List;

public class CalendarEventAdapter extends RecyclerView.Adapter<CalendarEventAdapter.EventViewHolder> {

    private Launcher launcher;

    /**
     * The same list object the widget rebuilds in refreshEvents; the adapter only reads it.
     */
    private List<CalendarEvent> events;
    private final LayoutInflater inflater;

    /**
     * Used only to size rows from the launcher's cell size.
     */
    private final IconCache heightProvider;

    public static class EventViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView titleView, locationView, timeView;
        View timelineView;
        View dividerView;

        public EventViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.item_calendar_event_container);
            titleView = v.findViewById(R.id.event_title);
            locationView = v.findViewById(R.id.event_location);
            timeView = v.findViewById(R.id.event_time);
            timelineView = v.findViewById(R.id.event_timeline);
            dividerView = v.findViewById(R.id.divider);
        }
    }

    CalendarEventAdapter(Launcher launcher, List<CalendarEvent> events) {
        this.launcher = launcher;
        this.events = events;
        // Inflating through a themed context lets the row layout resolve attributes from that
        // theme rather than the launcher's own.
        inflater = LayoutInflater.from(ThemeConfig.ThemeUtils.getThemedContext(launcher, 4));
        heightProvider = LauncherUtils.getInstance().getIconCache(launcher);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_calendar_event_widget, parent, false);

        DeviceProfile grid = launcher.getDeviceProfile();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        // Each row is half the height returned for the grid's cell size. The cast relies on
        // inflating with the RecyclerView as parent, which gives the view
        // RecyclerView.LayoutParams.
        layoutParams.height = (heightProvider.getHeight(grid.getCellSize(launcher)) / 2);
        v.setLayoutParams(layoutParams);

        return new EventViewHolder(v);
    }

    /**
     * Chooses between two colour resources with the dark-theme check and applies the result to all
     * three text views. It runs on every bind, so a recycled row picks up the current theme.
     */
    private void applyTextColor(EventViewHolder holder) {
        int textColorPrimary;
        if (ThemeConfig.ThemeUtils.isDarkTheme(2)) {
            textColorPrimary = launcher.getResources().getColor(R.color.all_apps_container_color);
        } else
            textColorPrimary = launcher.getResources().getColor(R.color.all_apps_container_color_dark);
        holder.titleView.setTextColor(textColorPrimary);
        holder.timeView.setTextColor(textColorPrimary);
        holder.locationView.setTextColor(textColorPrimary);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        final CalendarEvent event = events.get(position);


        // A null or empty title is replaced by a placeholder string.
        holder.titleView.setText(TextUtils.isEmpty(event.getTitle()) ? launcher.getString(R.string.no_title) : event.getTitle());

        // The colour arrives as a string from the cursor. A null, empty or literal "null" value
        // falls back to a fixed blue. Any other value is parsed as a decimal ARGB int, so
        // "-16776961" gives opaque blue, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        if (event.getColor() == null || event.getColor().equals("null") || TextUtils.isEmpty(event.getColor())) {
            holder.timelineView.setBackgroundColor(launcher.getResources().getColor(R.color.color_blue_ios));
        } else {
            holder.timelineView.setBackgroundColor(Integer.parseInt(event.getColor()));
        }

        // This uses the same null, "null" and empty rule as the colour. Visibility is set in both
        // branches because a recycled row may have hidden the view earlier.
        if (event.getLocation() == null || event.getLocation().equals("null") || TextUtils.isEmpty(event.getLocation())) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(event.getLocation());
        }
        // Only allDay equal to 1 shows the label; any other value formats start and end with the
        // launcher's time formatter, joined by " - ".
        if (event.getAllDay() == 1) {
            holder.timeView.setText(launcher.getResources().getString(R.string.all_day));
        } else {
            holder.timeView.setText(String.format("%s - %s", LauncherUtils.formatTime(event.getStart()), LauncherUtils.formatTime(event.getEnd())));
        }

        // A listener is set on each bind, so a recycled row opens its current event. The id string
        // is parsed to a long and appended to the Events content URI; an id of "42" targets event
        // 42.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.startActivity(new Intent(Intent.ACTION_VIEW,
                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(event.getId())))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // Text colour is applied last, after the content of each view is set.
        applyTextColor(holder);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it changes as soon as the widget refills it.
        return events.size();
    }

}
