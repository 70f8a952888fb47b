/*
 * Immutable holder for one calendar event row, where start and end are epoch milliseconds as read
 * from the calendar provider and the constructor stores each argument unchanged.
 */
package app.calendarwidget;

public class CalendarEvent {

    private String id;
    private String title;
    private String color;
    private String location;
    private long start;
    private long end;
    /**
     * Holds 1 for an all-day event; both the adapter and the loader's sort test only for exactly
     * 1.
     */
    private int allDay;

    public CalendarEvent(String id, String title, String color, String location,
                         long start, long end, int allDay) {
        this.id = id;
        this.title = title;
        this.location = location;
        this.start = start;
        this.end = end;
        this.allDay = allDay;
        this.color = color;
    }

    public long getEnd() {
        return end;
    }

    public String getColor() {
        return color;
    }

    public int getAllDay() {
        return allDay;
    }

    public String getLocation() {
        return location;
    }

    public long getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
