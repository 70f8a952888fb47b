package com.android.iostheme.allapps;

final class AppTypeFilter implements ItemModel.ItemFilter {
    @Override
    public boolean accept(ItemModel.ItemEntry itemEntry) {
        // Accepts only entries whose item type is 2 and rejects all others.
        return itemEntry.item.type == 2;
    }
}
