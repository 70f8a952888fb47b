/*
 * Shows the battery level as a number and a bar, plus a charging mark, inside a blurred card built
 * by BlurCardWidget. A receiver for the battery broadcast is registered when the card is attached
 * and removed when it is detached. Every intent, from the receiver or from registration, goes
 * through showBattery. The device model and the text colours are set once, in the constructor.
 */
package com.android.iostheme.widgetcustom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.launcherapp.iostheme.R;

/**
 * The device's battery level and charging state, kept up to date while the widget is attached.
 */
public class BatteryWidget extends BlurCardWidget {

    private final TextView levelView;
    private final TextView chargingView;
    private final ProgressBar levelBar;

    /**
     * Kept in a field so that the instance registered on attach is the same one unregistered on
     * detach.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBattery(intent);
        }
    };

    public BatteryWidget(Context context) {
        super(context, null);
        View view = inflateCard(R.layout.widgetpage_battery);
        levelView = view.findViewById(R.id.battery_level);
        chargingView = view.findViewById(R.id.battery_charging);
        levelBar = view.findViewById(R.id.battery_bar);
        TextView deviceView = view.findViewById(R.id.battery_device);
        deviceView.setText(Build.MODEL);
        deviceView.setTextColor(getTextColor());
        levelView.setTextColor(getTextColor());
        ((TextView) view.findViewById(R.id.widget_title)).setTextColor(getTextColor());
    }

    private void showBattery(Intent intent) {
        // Multiplies before dividing so the integer division keeps the percentage: level 3 of
        // scale 5 gives 300 / 5 = 60, where dividing first would give 0.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full status shows the charging mark as well; unknown, discharging and not-charging
        // statuses hide it.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        levelView.setText(level + "%");
        levelBar.setProgress(level);
        chargingView.setVisibility(charging ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The battery broadcast is sticky, so registering returns the current state at once.
        Intent current = getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (current != null) showBattery(current);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(batteryReceiver);
    }
}
