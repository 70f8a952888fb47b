/*
 * Drives the widget colour editor for the battery widget provider under Robolectric. Each test
 * opens the activity with the provider name as an extra and taps rows of its colour list. It then
 * reads back the preview swatch, the activity result and the colour stored in the launcher
 * preferences under that provider name. Together the tests cover the custom picker path, saving
 * with nothing changed, and how a stored colour picks the row that starts checked.
 */
package com.android.iostheme.widget

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.iostheme.LauncherTestSupport.findAll
import com.android.iostheme.LauncherUtils
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditWidgetActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val provider = "BatteryWidgetProvider"

    private fun open(): EditWidgetActivity = Robolectric.buildActivity(EditWidgetActivity::class.java,
        Intent(context, EditWidgetActivity::class.java).putExtra("providerName", provider)).setup().get()

    /** Default, Transparent, Light, Dark, Custom. */
    private fun row(activity: EditWidgetActivity, position: Int): View =
        activity.findViewById<RecyclerView>(R.id.widgetRecyclerView)!!.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads the fill colour of the preview's GradientDrawable as a packed ARGB int, the form the
     * assertions compare against.
     */
    private fun previewColor(activity: EditWidgetActivity) =
        (activity.findViewById<View>(R.id.current_color)!!.background as GradientDrawable).color!!.defaultColor

    @Test
    fun aPickRecoloursThePreviewAndSaveStoresTheCustomColourAndReturnsOk() {
        val activity = open()
        row(activity, 3).performClick()
        assertEquals(context.getColor(R.color.color_widget_background_dark), previewColor(activity))

        row(activity, 4).performClick()
        // The picker is a DialogFragment shown through a fragment transaction, so the main looper
        // must run before the fragment can be found by its tag, the select_color string.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.select_color)) as DialogFragment
        val dialog = picker.dialog as AlertDialog
        // The test expects the first SeekBar at 0x80 to yield #80FFFFFF, which is alpha 0x80 over
        // the picker's white starting colour.
        findAll(dialog.window!!.decorView, SeekBar::class.java)[0].progress = 0x80
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Color.parseColor("#80FFFFFF"), previewColor(activity))

        // The Dark row and then the custom colour changed the value, so saving finishes with
        // RESULT_OK and stores the colour as #AARRGGBB text.
        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("#80FFFFFF", LauncherUtils.getPrefs(context).getThemeValue(provider))
    }

    @Test
    fun savingWithNothingChangedReturnsCancelled() {
        val activity = open()
        // Choosing Default when nothing is stored counts as no change, so saving finishes with
        // RESULT_CANCELED.
        row(activity, 0).performClick()
        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun theStoredColourSelectsTheRowWhoseFormattedColourMatches() {
        // The value is stored before the activity opens, so it decides the first check mark:
        // #00000000 matches the Transparent row at position 1, which shows its imageView while the
        // Default row's imageView is gone.
        LauncherUtils.getPrefs(context).setPreferenceValue(provider, "#00000000")
        val activity = open()
        assertEquals(View.VISIBLE, row(activity, 1).findViewById<View>(R.id.imageView)!!.visibility)
        assertEquals(View.GONE, row(activity, 0).findViewById<View>(R.id.imageView)!!.visibility)
    }
}
