package com.android.iostheme.allapps;

final class AppTypeFilter implements ItemModel.ItemFilter {
    @Override
    public boolean accept(ItemModel.ItemEntry itemEntry) {
        // Accepts only entries whose item type is TYPE_APP and rejects all others.
        return itemEntry.item.type == ItemModel.TYPE_APP;
    }
}
