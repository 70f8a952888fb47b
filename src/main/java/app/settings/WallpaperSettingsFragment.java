/*
 * Wallpaper settings screen offering a suggested wallpaper and the current one, with a confirm
 * button. Every outcome is delivered to a WallpaperListener set through setListener; without one,
 * confirm and the current option only update checkboxes. Choosing the suggested option opens
 * WallpaperPickerDialog, whose callback reports the same confirmation as the confirm button.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.launcherapp.iostheme.R;

public class WallpaperSettingsFragment extends BaseSettingsFragment implements View.OnClickListener {

    private LinearLayout suggestedItem;
    private CheckBox suggestedCheck;
    private ImageView suggestedPreview;
    private LinearLayout currentItem;
    private CheckBox currentCheck;
    private ImageView currentPreview;
    private TextView confirmButton;
    /**
     * Drawable resource reported on confirmation; it is not reassigned anywhere in this class.
     */
    private int defaultWallpaper = R.drawable.bg_splash;
    private WallpaperListener listener;
    /**
     * Binds widgets and routes the three clickable views to onClick; the suggested option starts
     * checked.
     */
    private void bindViews(View view) {
        suggestedItem = view.findViewById(R.id.wallpaper_suggested);
        suggestedCheck = view.findViewById(R.id.cb_wallpaper_suggested);
        suggestedPreview = view.findViewById(R.id.img_wallpaper_suggested);
        currentItem = view.findViewById(R.id.wallpaper_current);
        currentCheck = view.findViewById(R.id.cb_wallpaper_current);
        currentPreview = view.findViewById(R.id.img_wallpaper_current);
        confirmButton = view.findViewById(R.id.btn_confirm);
        suggestedItem.setOnClickListener(this);
        currentItem.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        suggestedCheck.setChecked(true);
        currentCheck.setChecked(false);
    }

    /**
     * Called from the picker dialog's callback, so confirming there has the same effect as the
     * confirm button.
     */
    private void notifyConfirmed() {
        if (listener != null) {
            listener.onWallpaperConfirmed(defaultWallpaper);
        }
    }

    public static WallpaperSettingsFragment newInstance() {
        WallpaperSettingsFragment fragment = new WallpaperSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    @SuppressLint(value={"NonConstantResourceId"})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm: {
                if (listener != null) {
                    listener.onWallpaperConfirmed(defaultWallpaper);
                    return;
                }
                return;
            }
            // Unchecks the suggested option first. If a listener exists, the current option is
            // checked after the listener is notified. Without one neither is checked.
            case R.id.wallpaper_current: {
                this.suggestedCheck.setChecked(false);
                if (listener != null) {
                    listener.onCurrentWallpaperSelected();
                    currentCheck.setChecked(true);

                    return;
                }
                return;
            }
            case R.id.wallpaper_suggested: {
                // The suggested checkbox is toggled rather than set, and the current checkbox is
                // left as it is.
                this.suggestedCheck.setChecked(!this.suggestedCheck.isChecked());
                FragmentManager fragmentManager = getFragmentManager();
                // The dialog gets the context and a callback, and it is shown only when a fragment
                // manager is available.
                DialogFragment dialog =
                        new WallpaperPickerDialog(this.getContext(),
                                () -> notifyConfirmed()
                        );
                if (fragmentManager != null) {
                    dialog.show(fragmentManager, null);
                    return;
                }
                return;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and leaves all wiring to bindViews.
        View view = inflater.inflate(R.layout.fragment_settings_ios_wallpaper, container, false);
        this.bindViews(view);
        return view;
    }

    @Override
    public int setToolbarTitle() {
        return R.string.str_wallpaper_title;
    }

    /**
     * May be left unset; each use checks for null.
     */
    public void setListener(WallpaperListener listener) {
        this.listener = listener;
    }


    /**
     * resId in onWallpaperConfirmed is a drawable resource id, which in this class is always
     * defaultWallpaper.
     */
    public interface WallpaperListener {
        void onWallpaperConfirmed(int resId);
        void onCurrentWallpaperSelected();
    }

}
