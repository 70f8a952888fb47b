/*
 * Theme settings screen covering light or dark mode, icon pack choice and the animated clock icon.
 * onCreateView loads the icon pack list once by querying installed packages, shows the stored
 * pack's label, and dims the animated clock row when a stored pack differs from this app's own
 * package. Picking a pack in IconPackDialogFragment stores it and calls back into
 * onIconPackSelected, which updates the label and dims or restores the clock row. Each choice is
 * written immediately through LauncherUtils.getPrefs.
 */
package app.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.iostheme.util.ToastHelper;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.ads.AdBannerHelper;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeSettingsFragment extends BaseSettingsFragment {

    private CheckBox darkCheck;
    private CheckBox lightCheck;
    private LinearLayout darkItem;
    private LinearLayout lightItem;
    private TextView currentIconPackLabel;
    private ConstraintLayout iconPackItem;
    private ConstraintLayout animatedClockItem;
    private ToggleButton animatedClockSwitch;
    private ArrayList<IconPackDialogFragment.IconPackItem> iconPacks;

    /**
     * Theme mode is stored as a string, "0" for light and "1" for dark. onCreateView reads it back
     * with the same mapping, treating anything but "0" as dark.
     */
    private void setThemeSelected(boolean selectedLight) {
        darkCheck.setChecked(!selectedLight);
        lightCheck.setChecked(selectedLight);
        LauncherUtils.getPrefs(this.getContext()).setThemeMode(selectedLight ? "0" : "1");
    }

    /**
     * Case-insensitive match against the stored package. The first match wins, and the default
     * label is returned when nothing matches.
     */
    private String findCurrentIconPackLabel(ArrayList<IconPackDialogFragment.IconPackItem> iconPackItems) {
        for (IconPackDialogFragment.IconPackItem iconPackItem : iconPackItems) {
            if (iconPackItem.packageName.equalsIgnoreCase(LauncherUtils.getPrefs(this.getContext()).getIconPackPackage())) {
                return iconPackItem.label.toString();
            }
        }
        return this.getContext().getString(R.string.default_text);
    }

    /**
     * HashMap values come out in no set order. Only the default entry, inserted at index 0 with an
     * empty package, has a fixed place at the head of the list.
     */
    private ArrayList<IconPackDialogFragment.IconPackItem> loadIconPacks() {
        Map<String, IconPackDialogFragment.IconPackItem> iconPackItems = this.queryIconPacks();
        ArrayList<IconPackDialogFragment.IconPackItem> iconPackList = new ArrayList<>(iconPackItems.values());
        String defaultLabel = this.getContext().getString(R.string.default_text);
        Drawable defaultThemeIcon = LauncherUtils.getDefaultIcon(this.getContext());
        iconPackList.add(0, new IconPackDialogFragment.IconPackItem(defaultLabel, defaultThemeIcon, ""));
        return iconPackList;
    }

    /**
     * True only when a non-empty package is stored and it differs from this app's own package
     * name; the result decides whether the animated clock row starts dimmed.
     */
    private boolean hasExternalIconPack() {
        return !TextUtils.isEmpty(LauncherUtils.getPrefs(this.getContext()).getIconPackPackage())
                && (this.getContext() == null ||
                !LauncherUtils.getPrefs(this.getContext()).getIconPackPackage().equals(this.getContext().getPackageName()));
    }

    private void onDarkThemeClicked(View view) {
        this.setThemeSelected(false);
    }

    private void onLightThemeClicked(View view) {
        this.setThemeSelected(true);
    }

    /**
     * The choice is judged by label text, not package: any label other than the default text dims
     * the clock row.
     */
    private void onIconPackSelected(String iconPackLabel) {
        this.currentIconPackLabel.setText(iconPackLabel);
        String defaultLabel = this.getContext().getString(R.string.default_text);
        this.setAnimatedClockDimmed(!iconPackLabel.equals(defaultLabel));
    }

    /**
     * Passes the list already loaded in onCreateView, so packs installed since then do not appear
     * until the view is rebuilt.
     */
    private void showIconPackPicker(View view) {
        FragmentManager fragmentManager = this.getFragmentManager();
        DialogFragment iconPackDialog =
                new IconPackDialogFragment(
                        this.getContext(),
                        this.iconPacks,
                        label -> onIconPackSelected(label));
        if (fragmentManager != null) {
            iconPackDialog.show(fragmentManager, null);
        }
    }

    /**
     * The toast appears only when the option is turned on.
     */
    private void onAnimatedClockClicked(View view) {
        this.animatedClockSwitch.setChecked(!this.animatedClockSwitch.isChecked());
        LauncherUtils.getPrefs(this.getContext()).setAnimatedClockIcon(this.animatedClockSwitch.isChecked());
        if (this.animatedClockSwitch.isChecked()) {
            ToastHelper.show(this.getContext(), this.getResources().getString(R.string.str_animated_icon_clock_content));
        }
    }

    /**
     * Merges the results of four theme and icon-pack intent queries. Keying by package name
     * collapses a pack that answers several queries into one entry, and the last ResolveInfo put
     * for it wins.
     */
    private Map<String, IconPackDialogFragment.IconPackItem> queryIconPacks() {
        PackageManager packageManager = this.getContext().getPackageManager();
        HashMap<String, IconPackDialogFragment.IconPackItem> iconPackItemHashMap = new HashMap<>();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(new Intent("com.novalauncher.THEME"), 0);
        infos.addAll(packageManager.queryIntentActivities(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), 0));
        infos.addAll(packageManager.queryIntentActivities(new Intent("com.dlto.atom.launcher.THEME"), 0));
        infos.addAll(packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("com.anddoes.launcher.THEME"), 0));
        for (ResolveInfo info : infos) {
            iconPackItemHashMap.put(info.activityInfo.packageName,
                    new IconPackDialogFragment.IconPackItem(info, packageManager));
        }
        return iconPackItemHashMap;
    }

    public static ThemeSettingsFragment newInstance() {
        ThemeSettingsFragment fragment = new ThemeSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Dimming only shows the switch as off and blocks taps; the stored animated clock preference
     * is untouched, and undimming restores the switch from it.
     */
    private void setAnimatedClockDimmed(boolean dimmed) {
        ToggleButton toggleButton;
        boolean checked;
        if (dimmed) {
            this.animatedClockItem.setAlpha(0.4f);
            this.animatedClockItem.setClickable(false);
            toggleButton = this.animatedClockSwitch;
            checked = false;
        } else {
            this.animatedClockItem.setAlpha(1.0f);
            this.animatedClockItem.setClickable(true);
            toggleButton = this.animatedClockSwitch;
            checked=LauncherUtils.getPrefs(this.getContext()).isAnimatedClockIcon();
        }
        toggleButton.setChecked(checked);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_settings_ios_theme, viewGroup, false);
        AdBannerHelper.loadBanner(this.getActivity(), view, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        darkCheck = view.findViewById(R.id.cb_theme_dark);
        lightCheck = view.findViewById(R.id.cb_theme_light);
        darkItem = view.findViewById(R.id.theme_dark);
        lightItem = view.findViewById(R.id.theme_light);
        currentIconPackLabel = view.findViewById(R.id.tv_current_iconpack);
        animatedClockItem = view.findViewById(R.id.item_animated_clock_icon);
        animatedClockSwitch = view.findViewById(R.id.sw_animated_clock_icon);
        // Loaded before the label lookup, which searches this list.
        this.iconPacks = this.loadIconPacks();
        currentIconPackLabel.setText(this.findCurrentIconPackLabel(this.iconPacks));
        if (LauncherUtils.getPrefs(this.getContext()).getThemeMode().equals("0")) {
            darkCheck.setChecked(false);
            lightCheck.setChecked(true);
        } else {
            darkCheck.setChecked(true);
            lightCheck.setChecked(false);
        }
        darkItem.setOnClickListener(v->this.onDarkThemeClicked(v));
        lightItem.setOnClickListener(v->this.onLightThemeClicked(v));
        this.iconPackItem = view.findViewById(R.id.item_iconpack);
        iconPackItem.setOnClickListener(v->this.showIconPackPicker(v));
        animatedClockItem.setOnClickListener(v->this.onAnimatedClockClicked(v));
        // Must follow setOnClickListener on animatedClockItem, because setting a click listener
        // makes a view clickable again and would undo setClickable(false).
        this.setAnimatedClockDimmed(this.hasExternalIconPack());
        return view;
    }

    @Override
    public int setToolbarTitle() {
        // String resource for this screen's toolbar title.
        return R.string.theme_pref_title;
    }

}
