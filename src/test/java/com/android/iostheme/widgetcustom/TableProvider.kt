/*
 * Answers content queries from an in-memory SQLite database that lives as long as the provider.
 * insert creates the table on first use and returns the new row's URI. query passes the caller's
 * projection, selection, arguments and sort order straight to SQLite. update and delete change
 * nothing and report zero rows, and getType returns null.
 */
package com.android.iostheme.widgetcustom

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * Stands in for the system's calendar and contacts providers in tests: each first path segment is
 * a table, made from the columns of its first inserted row (numeric affinity, as the providers'
 * number columns, so text arguments compare as numbers), and queries run as SQL on it.
 */
class TableProvider : ContentProvider() {
    private val db: SQLiteDatabase = SQLiteDatabase.create(null)

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val table = uri.pathSegments[0]
        // For example, the keys display_name and starred give ", display_name NUMERIC, starred
        // NUMERIC" after the _id key. Later inserts reuse the table as it was first created.
        val columns = values!!.keySet().joinToString("") { ", $it NUMERIC" }
        db.execSQL("CREATE TABLE IF NOT EXISTS $table (_id INTEGER PRIMARY KEY$columns)")
        // SQLite's rowid becomes the last path segment, so the first row of contacts is returned
        // as contacts/1.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values))
    }

    /**
     * A table that was never inserted into yields an empty cursor with the requested columns
     * rather than an SQL error about a missing table.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor =
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", arrayOf(uri.pathSegments[0])) == 0L) MatrixCursor(projection)
        else db.query(uri.pathSegments[0], projection, selection, selectionArgs, null, null, sortOrder)

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
