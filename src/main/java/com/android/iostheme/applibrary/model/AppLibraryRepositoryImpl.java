/*
 * Implements the repository by forwarding each call to a DAO of the database given at
 * construction. Reads and inserts return whatever the DAO returns. The three deletes pass the
 * suspension marker on when the DAO suspends and otherwise return Unit.
 */
package com.android.iostheme.applibrary.model;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class AppLibraryRepositoryImpl implements AppLibraryRepository {
    /**
     * Each call fetches its DAO from this database, whose getters create the DAO once and return
     * the same object afterwards.
     */
    private final AppLibraryDatabase database;

    public AppLibraryRepositoryImpl(AppLibraryDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
    }

    public Object getAllCategories(Continuation<? super List<AppCategory>> continuation) {
        return this.database.getCategoryDao().getAll(continuation);
    }

    public Object getLibraryAppByPackage(String pkg, Continuation<? super LibraryApp> continuation) {
        return this.database.getLibraryAppDao().getByPackageName(pkg, continuation);
    }

    public Object getAllLibraryApps(Continuation<? super List<LibraryApp>> continuation) {
        return this.database.getLibraryAppDao().getAll(continuation);
    }

    public Object deleteLibraryAppByPackage(String pkg, Continuation<? super Unit> continuation) throws Exception {
        Object deleteByPackageName = this.database.getLibraryAppDao().deleteByPackageName(pkg, continuation);
        // When the DAO suspends, its marker is returned so the caller suspends as well. Any other
        // immediate result is replaced by Unit, the value a finished delete reports.
        return deleteByPackageName == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? deleteByPackageName : Unit.INSTANCE;
    }

    public Object getLibraryAppsByCategory(int categoryId, Continuation<? super List<LibraryApp>> continuation) {
        return this.database.getLibraryAppDao().getByCategoryId(categoryId, continuation);
    }

    public Object deleteLibraryApp(LibraryApp libraryApp, Continuation<? super Unit> continuation) throws Exception {
        Object delete = this.database.getLibraryAppDao().delete(libraryApp, continuation);
        return delete == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? delete : Unit.INSTANCE;
    }

    public Object deleteCategory(AppCategory category, Continuation<? super Unit> continuation) throws Exception {
        Object delete = this.database.getCategoryDao().delete(category, continuation);
        return delete == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? delete : Unit.INSTANCE;
    }

    public Object insertCategory(AppCategory category, Continuation<? super Unit> continuation) throws Exception {
        // The DAO's value is passed on unchanged; CategoryDaoImpl returns Unit when the insert
        // completes without suspending.
        return this.database.getCategoryDao().insert(category, continuation);
    }

    public Object insertLibraryApp(LibraryApp libraryApp, Continuation<? super Unit> continuation) throws Exception {
        return this.database.getLibraryAppDao().insert(libraryApp, continuation);
    }
}
