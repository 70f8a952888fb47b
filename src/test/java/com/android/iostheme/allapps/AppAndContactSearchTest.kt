package com.android.iostheme.allapps

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.android.iostheme.AppInfo
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.util.AppEntry
import contacts.ContactItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppAndContactSearchTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The component is pkg/pkg.Main, the same shape LauncherTestSupport installs.
     */
    private fun app(pkg: String, title: String) =
        AppInfo(title).apply { componentName = ComponentName(pkg, "$pkg.Main") }

    @Test
    fun appSearchFindsAppsByInOrderLettersButNotTheLauncherItself() {
        val gmail = app("com.example.mail", "Gmail")
        // The third app uses the test's own package name, so it stands for the launcher itself.
        val apps = listOf(app("com.example.maps", "Maps"), gmail, app(context.packageName, "Gmail Settings"))
        val factory = AppSearchFactory()
        factory.setApps(ItemModel(apps))
        var found: List<AppEntry>? = null
        // "GML" against "Gmail" shows that the letters may have gaps between them and that case is
        // ignored.
        factory.createSearcher().search("GML") { _, results -> found = results }
        idleUntil("results") { found != null }
        // Only Gmail comes back, as an AppEntry; Maps fails the letter order, and Gmail Settings
        // is the launcher's own package.
        assertEquals(listOf(gmail.toAppEntry()), found)
    }

    @Test
    fun contactSearchFindsUpToFiveContactsWhoseNameHoldsTheText() {
        // Registers the fake provider under the contacts authority, so Phone.CONTENT_URI queries
        // and inserts reach it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        for (i in 1..7) addContact("Anna $i", "555-010$i")
        addContact("Bob Stone", "555-0200")

        val anna = search("ann")
        // Seven Annas match, but only the first five come back, in the order they were inserted.
        assertEquals((1..5).map { "Anna $it" }, anna.map { it.name })
        // "Stone" matches the middle of a name, not just its start.
        val bob = search("Stone").single()
        assertEquals("Bob Stone", bob.name)
        assertEquals("555-0200", bob.number)
    }

    private fun addContact(name: String, number: String) {
        val values = ContentValues()
        values.put(Phone.DISPLAY_NAME, name)
        values.put(Phone.NUMBER, number)
        context.contentResolver.insert(Phone.CONTENT_URI, values)
    }

    private fun search(text: String): List<ContactItem> {
        var found: List<ContactItem>? = null
        // The task posts its result list to the callback, which the poll below waits for.
        ContactSearchTask(context) { found = it }.execute(text)
        idleUntil("contacts") { found != null }
        return found!!
    }

    /** The system's contacts provider, as far as the phone list goes: rows in an SQLite table. */
    class Contacts : ContentProvider() {
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            // display_name and data1 are the column names behind Phone.DISPLAY_NAME and
            // Phone.NUMBER, and photo_thumb_uri matches the photo-thumbnail column the task may
            // ask for.
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, photo_thumb_uri TEXT)")
            return true
        }

        /**
         * The URI is ignored: every query reads the one phones table with the caller's projection,
         * selection and sort order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query("phones", projection, selection, args, null, null, sort)

        /**
         * Returns the given URI with the new row id appended.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("phones", null, values))

        override fun getType(uri: Uri): String? = null

        /**
         * Delete and update change nothing and report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
