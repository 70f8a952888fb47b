/*
 * Desktop settings screen that binds its widgets in onCreateView, fills them from stored
 * preferences in updateViews, and writes each change straight back through LauncherUtils.getPrefs.
 * Row taps go to onClick, which flips the row's switch or checkbox pair and saves the new value.
 * The icon scale seek bar saves on every progress change but redraws the Glide preview only when a
 * drag ends. The preview size comes from baseIconSize, taken from the shared ScreenInfo, times the
 * stored scale, so baseIconSize must be set before updateViews runs.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.iostheme.Launcher;
import com.android.iostheme.ScreenInfo;
import com.android.iostheme.AppContextHolder;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.ads.AdBannerHelper;
import com.bumptech.glide.Glide;
import com.launcherapp.iostheme.R;

public class DesktopSettingsFragment extends BaseSettingsFragment implements View.OnClickListener {

    private CheckBox size46Checkbox;
    private CheckBox size47Checkbox;
    private LinearLayout size46Container;
    private LinearLayout size47Container;
    private ConstraintLayout iphone8Item;
    private ToggleButton iphone8Switch;
    private SeekBar scaleSeekBar;
    private ConstraintLayout autoRearrangeItem;
    private ToggleButton autoRearrangeSwitch;
    private ConstraintLayout hideNavBarItem;
    private ToggleButton hideNavBarSwitch;
    /**
     * Icon size in dp from ScreenInfo; multiplied by the scale to size the preview image.
     */
    private float baseIconSize;
    private ImageView previewImage;

    /**
     * Syncs every widget with the stored preferences. The grid rows are set visible only when
     * there is a context, a launcher and a tall screen, and are hidden when the context or
     * launcher is missing. The stored grid value "6" checks size46Checkbox, while any other value
     * checks size47Checkbox.
     */
    private void updateViews(View view) {
        View gridSizeTitle = view.findViewById(R.id.grid_size_title);
        View gridSizeContent = view.findViewById(R.id.grid_size_content);
        if (this.getContext() != null && Launcher.getLauncher(this.getContext()) != null) {
            ScreenInfo screenInfo = AppContextHolder.getScreenInfo();
            // The grid size choice is only offered on tall enough screens
            if (screenInfo != null && screenInfo.getHeightDp() >= 760.0f) {
                gridSizeTitle.setVisibility(View.VISIBLE);
                gridSizeContent.setVisibility(View.VISIBLE);
                String gridSize = LauncherUtils.getPrefs(this.getContext()).getGridSize("6");
                if (gridSize.equals("6")) {
                    this.size46Checkbox.setChecked(true);
                    this.size47Checkbox.setChecked(false);
                } else {
                    this.size46Checkbox.setChecked(false);
                    this.size47Checkbox.setChecked(true);
                }
            }
        } else {
            gridSizeTitle.setVisibility(View.GONE);
            gridSizeContent.setVisibility(View.GONE);
        }
        this.iphone8Switch.setChecked(LauncherUtils.getPrefs(this.getContext()).isIphone8Style());
        this.autoRearrangeSwitch.setChecked(LauncherUtils.getPrefs(this.getContext()).isAutoRearrange());
        this.hideNavBarSwitch.setChecked(LauncherUtils.getPrefs(this.getContext()).isHideNavigationBar());
        // The seek bar progress maps to an icon scale of 0.9 + progress / 1000
        this.scaleSeekBar.setProgress(Math.round((LauncherUtils.getPrefs(this.getContext()).getIconScale() - 0.9f) * 1000.0f));
        float iconScale = LauncherUtils.getPrefs(this.getContext()).getIconScale();
        // The cast happens before the 8 dp inset is subtracted. With baseIconSize 60 and scale
        // 1.05, the product 63.0 becomes 63, then 55 dp, which is converted to pixels for the
        // square Glide override.
        int previewSize = LauncherUtils.dpToPx((int) (this.baseIconSize * iconScale) - 8, this.getContext());
        Glide.with(this.getContext()).load(R.drawable.system_messaging).override(previewSize, previewSize).into(this.previewImage);
    }

    /**
     * Factory that attaches an empty arguments bundle.
     */
    public static DesktopSettingsFragment newInstance() {
        DesktopSettingsFragment fragment = new DesktopSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Keeps the two grid checkboxes mutually exclusive and stores "6" for the first or "7" for the
     * second.
     */
    private void setSize46Selected(boolean isChecked) {
        this.size46Checkbox.setChecked(isChecked);
        this.size47Checkbox.setChecked(!isChecked);
        LauncherUtils.getPrefs(this.getContext()).setGridSize(isChecked ? "6" : "7");
    }

    @Override
    @SuppressLint(value={"NonConstantResourceId"})
    public void onClick(View view) {
        // Only the row containers are registered with this listener; an id matching no case falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.size_4_6_container: {
                this.setSize46Selected(true);
                return;
            }
            case R.id.size_4_7_container: {
                this.setSize46Selected(false);
                return;
            }
            case R.id.item_iphone8_style: {
                // The switch is flipped first and its new state is what gets saved, so the stored
                // value matches what the user sees.
                this.iphone8Switch.setChecked(!this.iphone8Switch.isChecked());
                LauncherUtils.getPrefs(this.getContext()).setIphone8Style(this.iphone8Switch.isChecked());
                return;
            }
            case R.id.item_auto_rearrange: {
                this.autoRearrangeSwitch.setChecked(!this.autoRearrangeSwitch.isChecked());
                LauncherUtils.getPrefs(this.getContext()).setAutoRearrange(this.autoRearrangeSwitch.isChecked());
                return;
            }
            case R.id.item_hide_navigation_bar: {
                this.hideNavBarSwitch.setChecked(!this.hideNavBarSwitch.isChecked());
                LauncherUtils.getPrefs(this.getContext()).setHideNavigationBar(this.hideNavBarSwitch.isChecked());
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and listeners attached before updateViews, which reads these fields.
        View view = inflater.inflate(R.layout.fragment_settings_ios_desktop, container, false);
        AdBannerHelper.loadBanner(this.getActivity(), view, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.size46Checkbox = view.findViewById(R.id.cb_size_4_6);
        this.size47Checkbox = view.findViewById(R.id.cb_size_4_7);
        this.size46Container = view.findViewById(R.id.size_4_6_container);
        this.size47Container = view.findViewById(R.id.size_4_7_container);
        this.iphone8Item = view.findViewById(R.id.item_iphone8_style);
        this.iphone8Switch = view.findViewById(R.id.sw_iphone8_style);
        this.scaleSeekBar = view.findViewById(R.id.sb_scale_icon);
        this.previewImage = view.findViewById(R.id.image_preview);
        this.autoRearrangeItem = view.findViewById(R.id.item_auto_rearrange);
        this.autoRearrangeSwitch = view.findViewById(R.id.sw_auto_rearrange);
        this.hideNavBarItem = view.findViewById(R.id.item_hide_navigation_bar);
        this.hideNavBarSwitch = view.findViewById(R.id.sw_hide_navigation_bar);
        this.size46Container.setOnClickListener(this);
        this.size47Container.setOnClickListener(this);
        this.iphone8Item.setOnClickListener(this);
        this.autoRearrangeItem.setOnClickListener(this);
        this.hideNavBarItem.setOnClickListener(this);
        // Must be set before updateViews, which multiplies it by the icon scale to size the
        // preview.
        this.baseIconSize = AppContextHolder.getScreenInfo().iconSize;
        this.updateViews(view);
        // The listener is attached after updateViews sets the initial progress, so that
        // setProgress call does not fire onProgressChanged and rewrite the stored scale.
        this.scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every step, including programmatic ones: progress 100 stores 1.0 and
                // progress 0 stores 0.9.
                LauncherUtils.getPrefs(DesktopSettingsFragment.this.getContext()).setIconScale(0.9f + progress / 1000.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resizes the preview once per drag, with the same cast-then-subtract-8 formula as
                // updateViews, converting through the resources' display metrics.
                float scale = 0.9f + seekBar.getProgress() / 1000.0f;
                DisplayMetrics dm = DesktopSettingsFragment.this.getContext().getResources().getDisplayMetrics();
                int size = LauncherUtils.dpToPxForMetrics((int) (DesktopSettingsFragment.this.baseIconSize * scale) - 8, dm);
                Glide.with(DesktopSettingsFragment.this.getContext()).load(R.drawable.system_messaging).override(size, size).into(DesktopSettingsFragment.this.previewImage);
            }
        });
        return view;
    }

    @Override
    public int setToolbarTitle() {
        // String resource used as this screen's toolbar title.
        return R.string.desktop;
    }

}
