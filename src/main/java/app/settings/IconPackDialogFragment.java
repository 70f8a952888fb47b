/*
 * Bottom-anchored picker for icon packs. The caller passes a context, a prebuilt list and a
 * callback; onCreateView wires a horizontal RecyclerView to IconPackAdapter, and onStart restyles
 * the window once it exists. The adapter reads the stored icon pack package once, at creation, to
 * highlight the active entry. A tap stores the entry's package in preferences, sends the entry's
 * label (not its package) to the callback, and dismisses the dialog, in that order.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;

/**
 * Dialog listing icon packs in a horizontal row. Picking one stores its package, reports its label
 * to the listener and closes the dialog. The context, list and listener come only through the
 * constructor, so one that the framework recreates (after a rotation) has none and closes at once.
 */
public class IconPackDialogFragment extends DialogFragment {
    private final OnIconPackSelectedListener listener;
    private final ArrayList<IconPackItem> iconPacks;
    private final Context context;

    /**
     * Stores the three collaborators; the same list reference is handed on to the adapter built in
     * onCreateView.
     */
    public IconPackDialogFragment(Context context, ArrayList<IconPackItem> iconPacks, OnIconPackSelectedListener listener) {
        this.context = context;
        this.iconPacks = iconPacks;
        this.listener = listener;
    }

    /**
     * No-argument form used when the framework recreates the fragment; every collaborator is then
     * null, which onCreate detects through the listener.
     */
    public IconPackDialogFragment() {
        this(null, null, null);
    }

    private void onCancelClicked(View view) {
        this.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window enter and exit animations come from the DialogAnimation style; this runs once the
        // dialog exists.
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the listener is checked; it is null after the no-argument constructor.
        if (this.listener == null) this.dismiss();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Window features must be requested before the dialog's content is set, so this runs
            // only if a dialog already exists at this point.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_iconpack, viewGroup);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> this.onCancelClicked(v));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_iconpack);

        // The current package is read from preferences once here; each row compares against it to
        // pick its label colour.
        IconPackAdapter iconPackAdapter = new IconPackAdapter(this.context, this.iconPacks, LauncherUtils.getPrefs(this.context).getIconPackPackage(), this.listener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));

        recyclerView.setAdapter(iconPackAdapter);
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // A transparent window background lets the layout's own drawable show. Full width,
            // content height and bottom gravity pin the sheet to the bottom edge of the screen.
            // This is done in onStart, after the dialog window has been created.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public interface OnIconPackSelectedListener {
        void onIconPackSelected(String iconPackLabel);
    }

    /**
     * One picker entry. The ResolveInfo constructor loads the icon and label through the
     * PackageManager for an installed pack; the other takes the values directly, as for the
     * built-in default entry.
     */
    public static class IconPackItem {
        public String packageName;
        public Drawable icon;
        public CharSequence label;

        public IconPackItem(ResolveInfo resolveInfo, PackageManager packageManager) {
            this.packageName = resolveInfo.activityInfo.packageName;
            this.icon = resolveInfo.loadIcon(packageManager);
            this.label = resolveInfo.loadLabel(packageManager);
        }

        public IconPackItem(String label, Drawable icon, String packageName) {
            this.packageName = packageName;
            this.icon = icon;
            this.label = label;
        }
    }

    private class IconPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<IconPackItem> iconPacks;
        Context context;
        String currentPackage;
        private OnIconPackSelectedListener listener;

        IconPackAdapter(Context context, ArrayList<IconPackItem> iconPacks, String currentPackage, OnIconPackSelectedListener listener) {
            this.iconPacks = iconPacks;
            this.context = context;
            this.currentPackage = currentPackage;
            this.listener = listener;
        }

        /**
         * Saving before notifying means the callback can already read the new package from
         * preferences. Dismissal comes last, through the outer fragment.
         */
        private void onItemClicked(IconPackItem iconPackItem, View view) {
            LauncherUtils.getPrefs(this.context).setIconPackPackage(iconPackItem.packageName);
            this.listener.onIconPackSelected(iconPackItem.label.toString());
            IconPackDialogFragment.this.dismiss();
        }

        @Override
        public int getItemCount() {
            return this.iconPacks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            IconPackItem iconPackItem = this.iconPacks.get(position);
            IconPackViewHolder iconPackViewHolder = (IconPackViewHolder) viewHolder;
            iconPackViewHolder.labelView.setText(iconPackItem.label);
            iconPackViewHolder.iconView.setImageDrawable(iconPackItem.icon);
            // The click listener is replaced on every bind, so a recycled row reports the item it
            // now shows.
            iconPackViewHolder.container.setOnClickListener((view) -> onItemClicked(iconPackItem, view));
            // An exact, case-sensitive match on the package name turns the active pack's label
            // blue.
            if (this.currentPackage.equals(iconPackItem.packageName)) {
                iconPackViewHolder.labelView.setTextColor(ContextCompat.getColor(this.context, R.color.color_blue_ios));
            } else {
                // A reused row goes back to the layout's black label.
                iconPackViewHolder.labelView.setTextColor(Color.BLACK);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches it.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_iconpack, viewGroup, false);
            return new IconPackViewHolder(itemView);
        }

        private class IconPackViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public ImageView iconView;
            public TextView labelView;

            public IconPackViewHolder(View view) {
                super(view);
                this.container = view.findViewById(R.id.container);
                this.labelView = view.findViewById(R.id.tv_icon_pack);
                this.iconView = view.findViewById(R.id.img_icon_pack);
            }
        }

    }
}
