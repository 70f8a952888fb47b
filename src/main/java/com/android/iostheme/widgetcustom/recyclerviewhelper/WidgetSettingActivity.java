/*
 * Lets the user reorder and enable the left-page widgets. onCreate applies the theme and wires the
 * RecyclerView to a WidgetListAdapter and to an ItemTouchHelper built from ItemTouchCallback. It
 * then loads the saved order. The adapter edits that loaded list in place, so Done saves it
 * directly and Cancel closes without saving.
 */
package com.android.iostheme.widgetcustom.recyclerviewhelper;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeConfig.ThemeUtils;

import com.launcherapp.iostheme.R;

import java.util.ArrayList;

public class WidgetSettingActivity extends AppCompatActivity {

    /**
     * items is the list the adapter has been editing, header included.
     */
    private void onDoneClicked(ArrayList items, View view) {
        WidgetConfig.saveWidgets(getApplicationContext(), items);
        finish();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    public void applyThemeColors() {
        int textColor;
        if (ThemeUtils.isDarkTheme(2)) {
            textColor = getResources().getColor(R.color.all_apps_container_color);
            findViewById(R.id.content).setBackgroundColor(getResources().getColor(R.color.color_widget_setting_background_dark));
        } else {
            findViewById(R.id.content).setBackgroundColor(getResources().getColor(R.color.white_fa));
            textColor = getResources().getColor(R.color.all_apps_container_color_dark);
        }

        TextView titleTextView = findViewById(R.id.tv_app_title);
        titleTextView.setTextColor(textColor);

        TextView contentTextView = findViewById(R.id.tv_app_title_content);
        contentTextView.setTextColor(textColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before setContentView so the layout inflates with it. The light
        // status bar flag is applied only from API 23 (M).
        if (ThemeUtils.isDarkTheme(2)) {
            setTheme(R.style.WidgetSettingThemeDark);
        } else {
            setTheme(R.style.WidgetSettingThemeLight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // Has the window draw its own status bar background instead of a translucent one, and
        // makes the navigation bar transparent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        setContentView(R.layout.activity_widget_setting);
        RecyclerView recyclerView = findViewById(R.id.widget_setting_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        WidgetListAdapter adapter = new WidgetListAdapter(this);
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        // The adapter needs the helper before any row is touched, since the handle calls startDrag
        // on it.
        adapter.setItemTouchHelper(itemTouchHelper);
        recyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // loaded is the shared list from WidgetConfig; it goes to the adapter and later to
        // onDoneClicked.
        ArrayList<WidgetItem> loaded = WidgetConfig.loadWidgets(getApplicationContext());
        adapter.setItems(loaded);

        findViewById(R.id.btn_done).setOnClickListener(view -> onDoneClicked(loaded, view));
        findViewById(R.id.btn_cancel).setOnClickListener(view -> onCancelClicked(view));
        // Runs after setContentView, since it looks up views in the layout.
        applyThemeColors();
    }
}
