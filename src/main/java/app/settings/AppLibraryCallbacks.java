/*
 * Declares the tap callback of the App Library grids; the settings page implements it to move an
 * app.
 */
package app.settings;

import android.view.View;

import com.android.iostheme.applibrary.model.LibraryAppDto;

/**
 * Callbacks of the App Library grids.
 */
public interface AppLibraryCallbacks {

    /** A tapped app cell: the library entry it belongs to and the cell's view. */
    interface ItemClickListener {
        void onItemClick(LibraryAppDto item, View view);
    }
}
