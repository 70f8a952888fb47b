/*
 * Lists the App Library's categories and lets an app be moved to another one. The data comes from
 * AppLibraryUpdateController's suspend calls, which this Java code drives through OnMain
 * continuations. Each call is handed a continuation, and its return value goes through ifDone, so
 * the result reaches resumeWith whether the call suspended or not. A move chains three calls: find
 * the app's stored row, save it with the new category id, then reload the categories and refresh
 * the launcher's App Library.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.Launcher;
import com.android.iostheme.applibrary.AppLibraryUpdateController;
import com.android.iostheme.applibrary.adapter.AppLibrarySettingsAdapter;
import com.android.iostheme.applibrary.model.LibraryApp;
import com.android.iostheme.applibrary.model.LibraryAppDto;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.Dispatchers;

/**
 * App Library settings: the categories with their apps. Tapping an app offers the categories; the
 * chosen one is stored for the app and the App Library is refreshed. Needs the running launcher.
 */
public class AppLibrarySettingsFragment extends BaseSettingsFragment implements AppLibraryCallbacks.ItemClickListener {

    private RecyclerView recyclerView;
    private Launcher launcher;
    private AppLibraryUpdateController controller;
    /**
     * Replaced as a whole on every load. Its order is both the adapter's row order and the
     * dialog's item order, so a dialog index picks the matching category.
     */
    private ArrayList<LibraryAppDto> categories = new ArrayList<>();

    /**
     * Passes an empty argument bundle; the page reads no arguments.
     */
    public static AppLibrarySettingsFragment newInstance() {
        AppLibrarySettingsFragment fragment = new AppLibrarySettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_app_library, container, false);
        recyclerView = view.findViewById(R.id.recycler_app_library_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getLauncher falls back to the running launcher. When none is running there is no
        // controller, nothing is loaded and the list stays empty.
        launcher = Launcher.getLauncher(getContext());
        if (launcher != null) {
            controller = AppLibraryUpdateController.Companion.getInstance(launcher);
            loadCategories();
        }
        return view;
    }

    private void loadCategories() {
        OnMain<List<? extends LibraryAppDto>> loaded = new OnMain<List<? extends LibraryAppDto>>() {
            @Override
            public void resumeWith(Object result) {
                // The result is the list the suspend call produced; each load sets a fresh adapter
                // that holds the new list.
                categories = new ArrayList<>((List<LibraryAppDto>) result);
                recyclerView.setAdapter(new AppLibrarySettingsAdapter(launcher, categories, AppLibrarySettingsFragment.this));
            }
        };
        // The call returns either the list itself or the suspended marker; on the marker,
        // resumeWith runs later on the main thread.
        loaded.ifDone(controller.getAllData4Settings(loaded));
    }

    @Override
    public void onItemClick(LibraryAppDto item, View view) {
        // The app comes from the tapped view's tag, not from item, so that tag must be an AppInfo.
        AppInfo app = (AppInfo) view.getTag();
        // Names are listed in the same order as categories, so the dialog's which is also an index
        // into categories. With no categories loaded, the dialog has no items.
        String[] names = new String[categories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getAppCategory().getCategoryName();
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(app.title)
                .setItems(names, (dialog, which) -> moveApp(app, categories.get(which).getAppCategory().getCategoryId()))
                .show();
    }

    /** The app's row is keyed "package/class", as the App Library stores it. */
    private void moveApp(AppInfo app, int categoryId) {
        // Example: component a.b with class a.b.Main gives the key "a.b/a.b.Main".
        String key = app.componentName.getPackageName() + "/" + app.componentName.getClassName();
        // Runs last: reloads this list and makes the launcher reload its apps, so both show the
        // move.
        OnMain<Unit> stored = new OnMain<Unit>() {
            @Override
            public void resumeWith(Object done) {
                loadCategories();
                launcher.refreshAppLibrary();
            }
        };
        OnMain<LibraryApp> found = new OnMain<LibraryApp>() {
            @Override
            public void resumeWith(Object result) {
                LibraryApp row = (LibraryApp) result;
                // With no stored row for the key, the move is dropped and nothing is refreshed.
                if (row == null) return;
                row.setCategoryId(categoryId);
                stored.ifDone(controller.updateAppLibrary(row, stored));
            }
        };
        // found runs first and starts the update from its own resumeWith; stored runs after the
        // update.
        found.ifDone(controller.getAppLibraryByPackageName(key, found));
    }

    @Override
    public int setToolbarTitle() {
        return R.string.app_library;
    }

    /** A continuation of the App Library store's calls that resumes on the main thread. */
    private abstract static class OnMain<T> implements Continuation<T> {
        @Override
        public CoroutineContext getContext() {
            // The store's calls take this context, so their resumption is dispatched to the main
            // thread, and the resumeWith bodies can set adapters and touch views.
            return Dispatchers.getMain();
        }

        /** A call that finished without suspending returns its result instead of resuming. */
        void ifDone(Object result) {
            // Without this check, a call that finished at once would never reach resumeWith, and
            // the load or the move would stop there.
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) resumeWith(result);
        }
    }
}
