/*
 * Runs the search widget on the launcher's left page against two installed test apps and a phone
 * row served by TableProvider. Typing into the widget's box fills an app list and a contact list
 * in the background. The test checks the matches and that tapping an app launches its component.
 * It also checks that tapping a contact asks to show or create it by phone number, and that
 * clearing the text empties both lists at once.
 */
package com.android.iostheme.widgetcustom

import android.Manifest
import android.content.ComponentName
import android.content.ContentValues
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.android.iostheme.Launcher
import com.android.iostheme.LauncherTestSupport.findAll
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.LauncherTestSupport.install
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchWidgetTest {

    @Test
    fun typingListsAppsByInOrderLettersAndContactsAndTappingOpensThem() {
        val context = RuntimeEnvironment.getApplication()
        // Registers TableProvider under the contacts authority so that the widget's phone queries
        // read the row inserted below.
        Robolectric.setupContentProvider(TableProvider::class.java, ContactsContract.AUTHORITY)
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS)
        val values = ContentValues()
        values.put(Phone.DISPLAY_NAME, "Anna Stone")
        values.put(Phone.NUMBER, "555-0100")
        // The thumbnail column is inserted as null so that the table, built from the first row's
        // keys, still has that column for the widget's query.
        values.putNull(Phone.PHOTO_THUMBNAIL_URI)
        context.contentResolver.insert(Phone.CONTENT_URI, values)
        install("com.example.mail", "Gmail", 0)
        install("com.example.maps", "Maps", 0)
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().get()
        launcher.showPage(Launcher.PAGE_LEFT)
        val widget = findAll(launcher.findViewById<ViewGroup>(R.id.left_page)!!, SearchWidget::class.java).single()
        val box = widget.findViewById<EditText>(R.id.search_widget_text)!!
        val apps = widget.findViewById<ViewGroup>(R.id.search_app_results)!!
        val contacts = widget.findViewById<ViewGroup>(R.id.search_contact_results)!!

        // "gml" matches Gmail because g, m and l occur in it in that order, while Maps has no g.
        box.setText("gml")
        idleUntil("app results") { apps.childCount > 0 }
        assertEquals(listOf("Gmail"), titles(apps))
        apps.getChildAt(0).performClick()
        assertEquals(ComponentName("com.example.mail", "com.example.mail.Main"), shadowOf(launcher).nextStartedActivity.component)

        box.setText("nna")
        // "nna" matches inside Anna Stone, and the row's detail line shows the phone number.
        idleUntil("contact results") { contacts.childCount > 0 }
        assertEquals(listOf("Anna Stone"), titles(contacts))
        assertEquals("555-0100", contacts.getChildAt(0).findViewById<TextView>(R.id.search_row_detail)!!.text.toString())
        contacts.getChildAt(0).performClick()
        val started = shadowOf(launcher).nextStartedActivity
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, started.action)
        assertEquals("tel:555-0100", started.data.toString())

        // There is no idle wait here, because an empty query must clear both lists straight away.
        box.setText("")
        assertEquals(0, apps.childCount + contacts.childCount)
    }

    private fun titles(list: ViewGroup) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.search_row_title)!!.text.toString() }
}
