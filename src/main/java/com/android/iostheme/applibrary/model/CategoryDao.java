/*
 * Declares the category operations in continuation-passing form: read all, insert and delete, each
 * returning its value or the suspension marker.
 */
package com.android.iostheme.applibrary.model;

import kotlin.Unit;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface CategoryDao {

    public Object getAll(Continuation<? super List<AppCategory>> continuation);

    public Object insert(AppCategory appCategory, Continuation<? super Unit> cont) throws Exception;

    public Object delete(AppCategory appCategory, Continuation<? super Unit> cont) throws Exception;

}
