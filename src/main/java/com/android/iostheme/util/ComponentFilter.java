/*
 * Looks its single AppEntry up in a map, relying on AppEntry's component-and-user equality; a key
 * that is absent gives null.
 */
package com.android.iostheme.util;

import java.util.Map;

/**
 * Picks the item stored under one component key.
 */
public class ComponentFilter<T> {
    private final AppEntry key;

    public ComponentFilter(AppEntry key) {
        this.key = key;
    }

    public T getItem(Map<AppEntry, T> items) {
        return items.get(key);
    }
}
