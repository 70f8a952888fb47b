/*
 * Wraps each AppInfo given to the constructor in an Item of type TYPE_APP inside an ItemEntry; the
 * entries do not change afterwards. getApps builds a new list on each call by passing every entry
 * through the app filter, so it keeps the constructor's order.
 */
package com.android.iostheme.allapps;

import com.android.iostheme.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's items as list entries, each with its item type. getApps keeps the app entries
 * (AppTypeFilter).
 */
public class ItemModel {
    public static final int TYPE_APP = 2;

    private final List<ItemEntry> entries = new ArrayList<>();
    private final ItemFilter appFilter = new AppTypeFilter();

    public ItemModel(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            entries.add(new ItemEntry(new Item(TYPE_APP, app)));
        }
    }

    public List<AppInfo> getApps() {
        List<AppInfo> apps = new ArrayList<>();
        for (ItemEntry entry : entries) {
            // Every entry made here has type TYPE_APP, so which entries pass depends on
            // AppTypeFilter alone.
            if (appFilter.accept(entry)) apps.add(entry.item.app);
        }
        return apps;
    }

    public interface ItemFilter {
        boolean accept(ItemEntry itemEntry);
    }

    public static class Item {
        public final int type;
        public final AppInfo app;

        public Item(int type, AppInfo app) {
            this.type = type;
            this.app = app;
        }
    }

    public static class ItemEntry {
        public final Item item;

        public ItemEntry(Item item) {
            this.item = item;
        }
    }
}
