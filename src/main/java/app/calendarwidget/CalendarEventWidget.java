/*
 * A launcher widget that shows today's calendar events over a blurred background. reload checks
 * calendar permission and either shows a prompt that requests permission on tap, or starts an
 * EventLoader whose result comes back through onEventsLoaded. Loaded events are kept in allEvents.
 * refreshEvents copies the first 2 of them, or 20 when the expanded preference is set, into
 * shownEvents, which the adapter reads directly. The show-more arrow flips that preference, while
 * layout passes and the offset and scroll setters push position values into the BlurDrawable so
 * the blur lines up with where the background sits.
 */
package app.calendarwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeConfig;
import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherRootView;
import com.android.iostheme.pixelify.DateIconBuilder;
import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;
import com.android.iostheme.blur.BlurDrawable;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventWidget extends FrameLayout implements View.OnClickListener, EventLoader.EventsListener {

    /**
     * Background position in launcher-root coordinates; updateBlur combines it with scrollOffset.
     */
    private int offsetX;
    private int offsetY;

    private Launcher launcher;
    /**
     * The subset that the adapter displays. The adapter holds this same object, so it must be
     * changed in place and never reassigned.
     */
    private List<CalendarEvent> shownEvents = new ArrayList<>();
    /**
     * The full sorted result of the last load, copied from the loader's list.
     */
    private List<CalendarEvent> allEvents = new ArrayList<>();

    private CalendarEventAdapter adapter;

    private ImageView iconView;

    private LinearLayout blurBackground;

    private RelativeLayout noPermissionView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ImageView showMoreView;

    /**
     * Created by the launcher's blur provider and exported for view debugging under the launcher
     * category.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private Drawable blurDrawable;

    /**
     * The current load task; reload replaces it with a fresh instance because an AsyncTask can
     * execute only once.
     */
    private EventLoader loadTask;

    /**
     * Horizontal scroll shift that updateBlur subtracts from offsetX.
     */
    private float scrollOffset;

    // Works out the background's position inside the launcher root so the blur lines up
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // This walks up from the background, summing each view's left edge until it reaches
            // the LauncherRootView or runs out of parents. For example, lefts of 16, 0 and 40 give
            // an offsetX of 56. Y is taken from the launcher's position helper instead.
            View view = blurBackground;

            int offsetX = 0;
            while (!(view instanceof LauncherRootView) && view != null) {
                offsetX += view.getLeft();
                view = (View) view.getParent();
            }
            CalendarEventWidget.this.offsetX = offsetX;
            CalendarEventWidget.this.offsetY = LauncherUtils.getViewPosition(blurBackground).y;

            updateBlur();
        }
    };

    public CalendarEventWidget(Context context) {
        this(context, null);
    }

    public CalendarEventWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarEventWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Rebuilds shownEvents in place from the head of allEvents. With 5 loaded events and the
     * preference collapsed, limit is min(2, 5) = 2; when expanded it is min(20, 5) = 5.
     */
    private void refreshEvents() {
        shownEvents.clear();
        int limit = 2;
        if (LauncherUtils.getPrefs(launcher).isCalendarExpanded()) {
            limit = 20;
        }
        limit = Math.min(limit, allEvents.size());
        for (int i = 0; i < limit; i++) {
            shownEvents.add(allEvents.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates the layout without a parent, wires the listeners, adapter and theme, and then adds
     * the view. launcher must be set first because the blur drawable and adapter both use it.
     */
    private void init(Context context) {
        View view = inflate(context, R.layout.widget_calendar_event, null);

        launcher = Launcher.getLauncher(context);
        blurDrawable = launcher.getBlurProvider().createDrawable();
        blurBackground = view.findViewById(R.id.blur_background);
        blurBackground.setBackground(blurDrawable);
        iconView = view.findViewById(R.id.calendar_event_icon);
        showMoreView = view.findViewById(R.id.tvShowMore);
        showMoreView.setVisibility(GONE);
        showMoreView.setOnClickListener(this);
        noPermissionView = view.findViewById(R.id.ll_calendar_event_no_permission);
        noPermissionView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_view_calendar_event);
        emptyView = view.findViewById(R.id.tv_no_calendar_event);
        emptyView.setVisibility(GONE);


        adapter = new CalendarEventAdapter(launcher, shownEvents);
        // Nested scrolling is off, so the list does not join its parent's nested scroll. Item
        // animations are disabled, so notifyDataSetChanged redraws without transitions.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);

        // applyTheme runs before addView and looks up views on the inflated view itself.
        applyTheme(view);
        addView(view);
    }

    /**
     * The blur's X position moves opposite to the scroll: offsetX 56 with scrollOffset 20 gives
     * 36.
     */
    private void updateBlur() {
        ((BlurDrawable) blurDrawable).setPositionY(offsetY);
        ((BlurDrawable) blurDrawable).setPositionX(offsetX - scrollOffset);
    }

    /**
     * Copies the loaded list and chooses which views to show. The arrow appears only for more than
     * 2 events, rotated 90 when expanded and 0 when collapsed. With 0 events, the empty message
     * replaces the list.
     */
    @Override
    public void onEventsLoaded(List<CalendarEvent> events) {
        allEvents.clear();
        allEvents.addAll(events);
        if (allEvents.size() > 2) {
            emptyView.setVisibility(GONE);
            showMoreView.setVisibility(VISIBLE);
            showMoreView.setRotation(LauncherUtils.getPrefs(launcher).isCalendarExpanded() ? 90 : 0);
        } else {
            showMoreView.setVisibility(GONE);
            if (events.size() == 0) {
                emptyView.setVisibility(VISIBLE);
                recyclerView.setVisibility(GONE);
            } else {
                emptyView.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
            }
        }
        refreshEvents();
    }

    /**
     * Chooses the arrow tint and text colour with the dark-theme check. It needs showMoreView
     * already looked up, so init calls it only after that lookup.
     */
    public void applyTheme(View view) {
        int textColorPrimary;
        if (ThemeConfig.ThemeUtils.isDarkTheme(2)) {
            showMoreView.setColorFilter(getResources().getColor(R.color.color_arrow_light), PorterDuff.Mode.SRC_ATOP);
            textColorPrimary = launcher.getResources().getColor(R.color.all_apps_container_color);
        } else {
            showMoreView.setColorFilter(getResources().getColor(R.color.color_arrow_dark), PorterDuff.Mode.SRC_ATOP);
            textColorPrimary = launcher.getResources().getColor(R.color.all_apps_container_color_dark);
        }
        ((TextView) view.findViewById(R.id.widget_title)).setTextColor(textColorPrimary);
        ((TextView) view.findViewById(R.id.tv_no_permission_title)).setTextColor(textColorPrimary);
        ((TextView) view.findViewById(R.id.tv_no_calendar_event)).setTextColor(textColorPrimary);
    }

    /**
     * Rebuilds the date icon on every call, then either starts a fresh load or shows the
     * permission prompt.
     */
    public void reload() {
        DateIconBuilder dateIconBuilder = DateIconBuilder.builder()
                .beginConfig().withBorder(0)
                .endConfig().buildRoundRect(launcher, "EEE",
                        Color.parseColor("#EFEFEF"), LauncherUtils.dpToPx(4, launcher));
        iconView.setImageDrawable(dateIconBuilder);
        if (LauncherUtils.hasCalendarPermission(launcher)) {
            noPermissionView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            // A task is created if none exists. Any task not yet cancelled, including one just
            // created, is then cancelled and replaced. Each reload therefore executes a task that
            // has never run, and a cancelled earlier load does not deliver its result.
            if (loadTask == null) {
                loadTask = new EventLoader(launcher, this);
            }

            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask = new EventLoader(launcher, this);
            }
            loadTask.execute();
        } else {
            noPermissionView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        }
    }

    /**
     * The value is stored as a float, and updateBlur reapplies the position immediately.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        updateBlur();
    }

    /**
     * Overrides the Y that positionUpdater computed, until the next layout posts it again.
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        updateBlur();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (blurDrawable instanceof BlurDrawable)
            ((BlurDrawable) blurDrawable).startListening();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurDrawable instanceof BlurDrawable)
            ((BlurDrawable) blurDrawable).stopListening();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The update is posted so positions are read after this layout pass finishes; it repeats
        // after every layout.
        post(positionUpdater);
    }

    @Override
    public void onClick(View v) {
        // The arrow is rotated using the old expanded value. The preference is then flipped, and
        // the list is rebuilt from allEvents without reloading.
        switch (v.getId()) {
            case R.id.tvShowMore:
                LauncherUtils.rotateArrow(showMoreView, LauncherUtils.getPrefs(launcher).isCalendarExpanded());
                LauncherUtils.getPrefs(launcher).setCalendarExpanded(!LauncherUtils.getPrefs(launcher).isCalendarExpanded());
                refreshEvents();
                break;
            case R.id.ll_calendar_event_no_permission:
                LauncherUtils.requestCalendarPermission(launcher);
                break;
        }
    }

}
