/*
 * Inflates the picker layout and wires its two buttons. The confirm listener comes only from the
 * constructor, so the dialog reports to the object that created it and to nothing else.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.launcherapp.iostheme.R;

/**
 * Shows the suggested wallpaper with Cancel and Set. Set reports the choice to the listener and
 * closes the dialog; Cancel only closes it.
 */
public class WallpaperPickerDialog extends DialogFragment {
    private final OnConfirmListener listener;

    public WallpaperPickerDialog(Context context, OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_wallpaper_picker, viewGroup, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> this.dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // The listener is called before dismiss, while the dialog is still showing.
            this.listener.onConfirm();
            this.dismiss();
        });
        return view;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
