/*
 * Defines the app-library data operations in continuation-passing form. Each method returns either
 * its result or the coroutine suspension marker, and the final value arrives through the
 * continuation.
 */
package com.android.iostheme.applibrary.model;

import kotlin.Unit;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AppLibraryRepository {

    Object deleteCategory(AppCategory category, Continuation<? super Unit> cont) throws Exception;

    Object deleteLibraryApp(LibraryApp libraryApp, Continuation<? super Unit> cont) throws Exception;

    Object deleteLibraryAppByPackage(String pkg, Continuation<? super Unit> cont) throws Exception;

    Object getAllCategories(Continuation<? super List<AppCategory>> cont);

    Object getAllLibraryApps(Continuation<? super List<LibraryApp>> cont);

    /**
     * Package names are unique in libraryApps, so this looks up at most one row.
     */
    Object getLibraryAppByPackage(String pkg, Continuation<? super LibraryApp> cont);

    Object insertCategory(AppCategory category, Continuation<? super Unit> cont) throws Exception;

    Object insertLibraryApp(LibraryApp libraryApp, Continuation<? super Unit> cont) throws Exception;

    Object getLibraryAppsByCategory(int categoryId, Continuation<? super List<LibraryApp>> cont);

}
