/*
 * Hosts one settings page at a time in its container, each pushed onto the back stack by showPage.
 * The toolbar is derived rather than stored: updateToolbar reads whatever sits in the container
 * after every back-stack change and shows either that page's title or the menu. The activity is
 * also the wallpaper page's listener, setting a resource of this app as the wallpaper or opening
 * the system chooser.
 */
package app.settings;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.launcherapp.iostheme.R;

import java.io.IOException;

/**
 * The settings screen: a menu of the settings pages. A tapped row shows its page with the page's
 * title in the toolbar; back returns to the menu.
 */
public class SettingsActivity extends AppCompatActivity implements WallpaperSettingsFragment.WallpaperListener {

    private TextView title;
    private View menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The wallpaper page reports its confirm here, also when it is recreated.
        fragmentManager.addFragmentOnAttachListener((fm, fragment) -> {
            if (fragment instanceof WallpaperSettingsFragment) {
                ((WallpaperSettingsFragment) fragment).setListener(this);
            }
        });
        setContentView(R.layout.activity_settings);
        title = findViewById(R.id.settings_title);
        menu = findViewById(R.id.settings_menu);
        // Back pops the page's back-stack entry, which brings the menu back; on the menu it closes
        // the activity.
        findViewById(R.id.settings_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.settings_desktop).setOnClickListener(v -> showPage(DesktopSettingsFragment.newInstance()));
        findViewById(R.id.settings_theme).setOnClickListener(v -> showPage(ThemeSettingsFragment.newInstance()));
        findViewById(R.id.settings_notification).setOnClickListener(v -> showPage(NotificationSettingsFragment.newInstance()));
        findViewById(R.id.settings_wallpaper).setOnClickListener(v -> showPage(WallpaperSettingsFragment.newInstance()));
        findViewById(R.id.settings_app_library).setOnClickListener(v -> showPage(AppLibrarySettingsFragment.newInstance()));
        // Runs after every push and pop, so the title and the menu follow the container.
        fragmentManager.addOnBackStackChangedListener(this::updateToolbar);
        // Sets the first state; after a recreation the container may already hold a restored page.
        updateToolbar();
    }

    private void showPage(BaseSettingsFragment page) {
        // replace with addToBackStack(null) means a pop leaves an empty container, which
        // updateToolbar reads as the menu.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, page)
                .addToBackStack(null)
                .commit();
    }

    private void updateToolbar() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Anything that is not a BaseSettingsFragment, including an empty container, counts as the
        // menu.
        boolean onPage = page instanceof BaseSettingsFragment;
        menu.setVisibility(onPage ? View.GONE : View.VISIBLE);
        title.setText(onPage ? ((BaseSettingsFragment) page).setToolbarTitle() : R.string.settings_title);
    }

    @Override
    public void onWallpaperConfirmed(int resId) {
        try {
            // resId names a resource of this app that becomes the system wallpaper. A failure is
            // only logged, and the user sees no message.
            WallpaperManager.getInstance(this).setResource(resId);
        } catch (IOException e) {
            Log.e("SettingsActivity", "setResource", e);
        }
    }

    @Override
    public void onCurrentWallpaperSelected() {
        // The current wallpaper is changed in the system's wallpaper picker.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), getString(R.string.str_wallpaper_title)));
    }
}
