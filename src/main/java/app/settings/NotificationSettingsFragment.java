/*
 * Notification settings screen with a single badge row. Tapping the row or its switch only opens
 * the system notification listener settings; nothing is stored here. The switch's checked state is
 * rewritten in onResume from LauncherUtils.isNotificationListenerEnabled. After returning from
 * system settings it therefore shows whether access was actually granted, overriding the toggle a
 * tap makes on its own.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.ads.AdBannerHelper;
import com.launcherapp.iostheme.R;

public class NotificationSettingsFragment extends BaseSettingsFragment {


    private ConstraintLayout badgeItem;
    private ToggleButton badgeSwitch;

    /**
     * Both handlers launch the same system settings action by its string name.
     */
    private void openBadgeSettings(View view) {
        this.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    private void openBadgeSwitchSettings(View view) {
        this.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    public static NotificationSettingsFragment newInstance() {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_ios_notification, container, false);
        AdBannerHelper.loadBanner(this.getActivity(), view, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.badgeItem = view.findViewById(R.id.item_notification_badge);
        this.badgeSwitch = view.findViewById(R.id.sw_notification_badge_status);
        this.badgeItem.setOnClickListener(v -> this.openBadgeSettings(v));
        this.badgeSwitch.setOnClickListener(v -> this.openBadgeSwitchSettings(v));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the switch is not bound or there is no context.
        if (this.badgeSwitch != null && this.getContext() != null) {
            this.badgeSwitch.setChecked(LauncherUtils.isNotificationListenerEnabled(this.getContext().getApplicationContext()));
        }
    }

    @Override
    public int setToolbarTitle() {
        return R.string.notification;
    }

}
