/*
 * Declares the library-app operations in continuation-passing form: insert, delete by row or by
 * package name, and reads of all apps, one category's apps or one app by package. Each returns its
 * value or the suspension marker.
 */
package com.android.iostheme.applibrary.model;

import kotlin.Unit;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface LibraryAppDao {
    public Object insert(LibraryApp libraryApp, Continuation<? super Unit> cont) throws Exception;

    public Object delete(LibraryApp libraryApp, Continuation<? super Unit> cont) throws Exception;

    public Object deleteByPackageName(String packageName, Continuation<? super Unit> cont) throws Exception;

    public Object getAll(Continuation<? super List<LibraryApp>> cont);

    public Object getByCategoryId(int categoryId, Continuation<? super List<LibraryApp>> cont);

    public Object getByPackageName(String packageName, Continuation<? super LibraryApp> cont);
}
