/*
 * A background task that queries the calendar provider for today's events and turns each cursor
 * row into a CalendarEvent. It sorts the list and passes it to an EventsListener on the main
 * thread. The widget makes a new instance for each load, since a task runs once. The cursor is
 * kept in a field so onCancelled can also close it.
 */
package app.calendarwidget;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads events that start from local midnight today up to, but not including, local midnight
 * tomorrow, and skips deleted ones.
 */
public class EventLoader extends AsyncTask<Void, Void, List<CalendarEvent>> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * Filled in doInBackground and returned as is. It is cleared in both the constructor and
     * onPreExecute, so each run starts empty.
     */
    private ArrayList<CalendarEvent> events = new ArrayList<>();
    private EventsListener listener;
    private Cursor cursor;


    EventLoader(Context context, EventsListener listener) {
        this.context = context;
        this.listener = listener;
        events.clear();
    }

    @Override
    protected List<CalendarEvent> doInBackground(Void... v) {
        ContentResolver mContentResolver = context.getContentResolver();
        // These columns are read back by name with getColumnIndex below.
        final String[] projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DTSTART, CalendarContract.Events.ORGANIZER
                , CalendarContract.Events.DTEND, CalendarContract.Events.ALL_DAY, CalendarContract.Events.EVENT_COLOR};
        final Uri eventUri = CalendarContract.Events.CONTENT_URI;

        // For example, at 15:30 the window runs from that day's 00:00:00.000 to the next day's
        // 00:00:00.000 local time. An event starting exactly at the next midnight is tomorrow's.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        long from = startDate.getTimeInMillis();
        // Adding one day through Calendar handles month and year rollover, so 31 January becomes 1
        // February.
        startDate.add(Calendar.DAY_OF_MONTH, 1);
        long to = startDate.getTimeInMillis();

        // The bounds go in as selection arguments rather than being concatenated into the SQL.
        // DELETED != 1 drops rows the provider marks as deleted.
        String selection = CalendarContract.Events.DTSTART + " >= ? "
                + "AND " + CalendarContract.Events.DTSTART + "< ? "
                + "AND " + CalendarContract.Events.DELETED + " != 1";
        String[] selectionValues = new String[]{Long.toString(from), Long.toString(to)};

        // No sort order is passed to the query; ordering is done in memory below.
        cursor = mContentResolver.query(eventUri, projection, selection, selectionValues, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id is read as a string, and the adapter parses it back to a long. Null
                // location or colour columns come back as null, and the adapter handles those.
                String eventID = cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID));
                String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                long start = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                long end = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                String location = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                int allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY));
                String color = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_COLOR));

                events.add(new CalendarEvent(eventID, title, color, location, start, end, allDay));
            }
            // Closes the cursor once all rows are copied, so the list no longer depends on it.
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // All-day events first, the rest by start time
        Collections.sort(events, new Comparator<CalendarEvent>() {

            @Override
            public int compare(CalendarEvent o1, CalendarEvent o2) {
                // All-day events compare equal to each other, so the stable sort keeps their query
                // order. Timed events are ordered by start time. For example, C at 14:00, all-day
                // A and B at 09:00 sort to A, B, C.
                if (o1.getAllDay() == 1 && o2.getAllDay() == 1) return 0;
                if (o1.getAllDay() == 1) return -1;
                if (o2.getAllDay() == 1) return 1;
                return Long.compare(o1.getStart(), o2.getStart());
            }
        });
        return events;
    }

    @Override
    protected void onPostExecute(List<CalendarEvent> events) {
        super.onPostExecute(events);
        // This runs on the main thread, and AsyncTask skips it if the task was cancelled.
        listener.onEventsLoaded(events);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The cursor may be null if the query returned none.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        events.clear();
    }

    /**
     * Implemented by the widget to receive the sorted list of today's events.
     */
    public interface EventsListener {
        void onEventsLoaded(List<CalendarEvent> events);
    }
}
