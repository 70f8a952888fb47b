// Stand-in for the vintage-chroma colour picker dialog (com.pavelsikun:vintage-chroma), which is
// not served. A small working dialog: one slider per ARGB channel, a swatch, the hex value, and
// OK hands the colour to the listener. Only what the app calls.
package com.pavelsikun.vintagechroma;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pavelsikun.vintagechroma.colormode.ColorMode;

public class ChromaDialog extends DialogFragment {

    private static final String ARG_INITIAL_COLOR = "initial_color";

    private OnColorSelectedListener listener;
    private final SeekBar[] channels = new SeekBar[4];
    private View swatch;
    private TextView hexView;

    public int getCurrentColor() {
        return Color.argb(channels[0].getProgress(), channels[1].getProgress(),
                channels[2].getProgress(), channels[3].getProgress());
    }

    private void showColor() {
        int color = getCurrentColor();
        swatch.setBackgroundColor(color);
        hexView.setText(ChromaUtil.getFormattedColorString(color, true));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int color = requireArguments().getInt(ARG_INITIAL_COLOR, Color.GRAY);
        int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(requireContext());
        content.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        hexView = new TextView(requireContext());
        content.addView(hexView);
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(requireContext());
            channels[i].setMax(255);
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            content.addView(channels[i]);
        }
        showColor();
        return new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onColorSelected(getCurrentColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static class Builder {
        private int initialColor = Color.GRAY;
        private OnColorSelectedListener listener;

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        /** Only ARGB is offered. */
        public Builder colorMode(ColorMode colorMode) {
            // The mode is dropped, so the sliders are always alpha, red, green and blue; the
            // library's builder keeps the mode and lays out that mode's channels.
            return this;
        }

        /** Only the hex indicator is offered. */
        public Builder indicatorMode(IndicatorMode indicatorMode) {
            return this;
        }

        public Builder onColorSelected(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public ChromaDialog create() {
            ChromaDialog dialog = new ChromaDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_INITIAL_COLOR, initialColor);
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
