package com.android.iostheme.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.preferences.AppPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.launcherapp.iostheme.R;
import com.pavelsikun.vintagechroma.ChromaDialog;
import com.pavelsikun.vintagechroma.ChromaUtil;
import com.pavelsikun.vintagechroma.IndicatorMode;
import com.pavelsikun.vintagechroma.colormode.ColorMode;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeConfig;
import ui.ActivityUtils;

/**
 * Lets the user pick a background color for the widget named by the "providerName" extra. The
 * choice is stored in preferences as a formatted color string.
 */
public class EditWidgetActivity extends AppCompatActivity {

    private RelativeLayout currentColorView;
    private AppPreferences settings;
    private String providerName;
    private String originalColor;
    private String selectedColor;
    private ArrayList<ThemeItem> themes;
    private ThemeAdapter themeAdapter;
    private Bitmap widgetBitmap;
    private ImageView widgetImageView;

    private void applyColor(int color) {
        // The background of current_color must be a GradientDrawable, or this cast throws.
        GradientDrawable drawable = (GradientDrawable) currentColorView.getBackground();
        drawable.setColor(color);
    }

    private void loadThemes() {
        // The list order matters, because findSelectedIndex returns an index into it. Default
        // holds the same color as Light or Dark, depending on the theme, and it comes first, so it
        // wins that tie.
        themes = new ArrayList<>();
        themes.add(new ThemeItem(getResources().getString(R.string.theme_default), ThemeConfig.Companion.isDarkTheme() ? ContextCompat.getColor(this, R.color.color_widget_background_dark) : ContextCompat.getColor(this, R.color.color_widget_background_light)));
        themes.add(new ThemeItem(getResources().getString(R.string.str_transparent), ContextCompat.getColor(this, R.color.transparent)));
        themes.add(new ThemeItem(getResources().getString(R.string.theme_light), ContextCompat.getColor(this, R.color.color_widget_background_light)));
        themes.add(new ThemeItem(getResources().getString(R.string.theme_dark), ContextCompat.getColor(this, R.color.color_widget_background_dark)));
        // Custom carries the saved color, so a value that matches no preset can still select this
        // row. Color.parseColor throws if the stored string cannot be parsed.
        themes.add(new ThemeItem(getResources().getString(R.string.theme_custom), Color.parseColor(originalColor)));
    }

    /**
     * Compares the stored string with each item's formatted color and returns the first match. It
     * falls back to 0 (Default) when nothing matches.
     */
    private int findSelectedIndex(List<ThemeItem> themes) {
        int i = 0;
        for (ThemeItem theme : themes) {
            if (settings.getThemeValue(providerName).equals(ChromaUtil.getFormattedColorString(theme.getColor(), true))) {
                return i;
            }
            i++;
        }
        return 0;
    }

    private void onColorPicked(int color) {
        Log.d("Color selected", "Color: " + ChromaUtil.getFormattedColorString(color, true));
        applyColor(color);
        // The selection is kept in the same formatted form that findSelectedIndex compares
        // against.
        selectedColor = ChromaUtil.getFormattedColorString(color, true);
    }

    private void onThemeClicked(View view) {
        // This relies on the adapter updating selectedPosition before it calls this listener. The
        // view argument is not used.
        ThemeItem theme = themeAdapter.getSelectedItem();
        // The Custom row is recognised by its display name, not by its position.
        if (theme.getName().equals(getResources().getString(R.string.theme_custom))) {
            ChromaDialog dialog = new ChromaDialog.Builder()
                    .initialColor(Color.parseColor(originalColor)).colorMode(ColorMode.ARGB)
                    .indicatorMode(IndicatorMode.HEX)
                    .onColorSelected(this::onColorPicked).create();

            dialog.show(getSupportFragmentManager(), getResources().getString(R.string.select_color));
        } else {
            applyColor(theme.getColor());
            selectedColor = ChromaUtil.getFormattedColorString(theme.getColor(), true);
        }
    }

    private void saveSelection() {
        // Comparison is by string, so the same color written in a different form counts as a
        // change. When nothing changed, no result is set and the caller gets the default cancelled
        // result.
        if (!selectedColor.equals(originalColor)) {
            settings.setPreferenceValue(providerName, selectedColor);
            Intent intent = new Intent();
            intent.putExtra("alternateWidget", "-1");
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views use it.
        ThemeConfig.Companion.applyTheme(this);
        LauncherUtils.setupActivity(this);
        settings = LauncherUtils.getPrefs(this);
        settings.isDarkMode();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_widget);
        providerName = getIntent().getStringExtra("providerName");

        // The activity needs a "providerName" extra; without it the activity closes at once.
        if (providerName == null) {
            finish();
            return;
        }
        // originalColor is the baseline that saveSelection compares against.
        originalColor = settings.getThemeValue(providerName);
        selectedColor = originalColor;

        setTitle(getResources().getString(R.string.select_color));
        ActivityUtils.Companion.setupActionBar(this);
        currentColorView = findViewById(R.id.current_color);
        applyColor(Color.parseColor(settings.getThemeValue(providerName)));


        // The preview bitmap is optional. When the extra is absent, widgetBitmap stays null.
        if (getIntent().hasExtra("widgetBitmap")) {
            widgetBitmap = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("widgetBitmap"), 0, getIntent().getByteArrayExtra("widgetBitmap").length);
        }

        widgetImageView = findViewById(R.id.img_widget);
        RequestBuilder<Drawable> drawableTypeRequest = Glide.with(this).load(widgetBitmap)
                .placeholder(R.drawable.widget_battery_2x2);

        // Rounds the preview's corners to the widget background radius.
        RequestOptions requestOptions = RequestOptions
                .bitmapTransform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.widget_background_radius)));

        drawableTypeRequest.apply(requestOptions).into(widgetImageView);

        RecyclerView recyclerView = findViewById(R.id.widgetRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        loadThemes();
        // loadThemes must run first, because findSelectedIndex reads the list it builds.
        recyclerView.setAdapter(themeAdapter = new ThemeAdapter(this, themes, findSelectedIndex(themes), this::onThemeClicked));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_widget, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // widgetBitmap is null when no bitmap extra was passed; the catch absorbs the exception
        // that follows.
        try {
            if (!widgetBitmap.isRecycled()) {
                widgetBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Saving happens only through this menu action. Leaving any other way keeps the old color.
        if (id == R.id.action_save) {
            saveSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class ThemeItem {
        private String name;
        @ColorInt
        private int color;

        public ThemeItem(String name, @ColorInt int color) {
            this.name = name;
            this.color = color;
        }

        @ColorInt
        public int getColor() {
            return color;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Tracks a single selected row; -1 means nothing is selected, and getSelectedItem then returns
     * null.
     */
    public static class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
        private ArrayList<ThemeItem> themes;
        private View.OnClickListener clickListener;
        private Context context;
        private int selectedPosition = 0;

        public ThemeAdapter(Context context, ArrayList<ThemeItem> themes, int defaultIndex, View.OnClickListener listener) {
            this.context = context;
            this.themes = themes;
            clickListener = listener;
            selectedPosition = defaultIndex;
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        public ThemeItem getSelectedItem() {
            return selectedPosition != -1 ? themes.get(selectedPosition) : null;
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method
         * should update the contents of the  itemView to reflect the item at the given
         * position.
         * <p>
         * Note that unlike android.widget.ListView, RecyclerView will not call this method
         * again if the position of the item changes in the data set unless the item itself is
         * invalidated or the new position cannot be determined. For this reason, you should only
         * use the position parameter while acquiring the related data item inside
         * this method and should not keep a copy of it. If you need the position of an item later
         * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which will
         * have the updated adapter position.
         * <p>
         * Override {@link #onBindViewHolder(ThemeViewHolder, int, List)} instead if Adapter can
         * handle efficient partial bind.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
            holder.bind(themes.get(position));
        }

        /**
         * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * {@link #onBindViewHolder(ThemeViewHolder, int)}. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary {@link View#findViewById(int)} calls.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         *                 an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         */
        @NonNull
        @Override
        public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new ThemeViewHolder(inflater.inflate(R.layout.item_widget_theme, parent, false));
        }

        class ThemeViewHolder extends RecyclerView.ViewHolder {
            private TextView label;
            private ImageView icon;

            ThemeViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.textView);
                icon = itemView.findViewById(R.id.imageView);
            }

            void bind(ThemeItem item) {
                // The check icon shows only on the selected row.
                icon.setVisibility(selectedPosition != -1 && selectedPosition == getAdapterPosition() ? View.VISIBLE : View.GONE);

                label.setTextColor(ThemeConfig.Companion.isDarkTheme() ? ContextCompat.getColor(context, R.color.all_apps_container_color) : ContextCompat.getColor(context, R.color.all_apps_container_color_dark));
                label.setText(item.getName());
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View view) {
                // The order matters here. The old row is marked for rebind, the new position is
                // stored, and only then is the listener called, so onThemeClicked reads the new
                // selection. The old row rebinds later, sees it is no longer selected, and hides
                // its icon.
                icon.setVisibility(View.VISIBLE);
                if (selectedPosition != getAdapterPosition()) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();
                }
                clickListener.onClick(view);
            }
        }
    }
}
