/*
 * Checks the 2x2 photo widget end to end through Robolectric's widget manager shadow. pickPhoto
 * taps a widget, follows the started intent into SelectImageActivity and answers its chooser with
 * a generated PNG served through the shadow content resolver. The tests then read the stored image
 * URI for each widget id and watch the widget's ImageView for the decoded bitmap. They also check
 * that deleting a widget or clearing its image removes only that widget's record and file, and
 * that a message replaces the image when storage permission is missing.
 */
package com.android.iostheme.widget

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.android.iostheme.LauncherTestSupport.idleUntil
import com.android.iostheme.image.SelectImageActivity
import com.launcherapp.iostheme.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** Native graphics: ImageDecoder reads the stored photo from its file (needs --add-opens java.base/java.io, see pom). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageWidget2x2ProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    /**
     * Each call creates a new widget id bound to the given layout, so two calls give two widgets
     * whose images are stored apart.
     */
    private fun newWidget() = widgets.createWidget(ImageWidget2x2Provider::class.java, R.layout.widget_slide_image_homescreen)

    /** Taps the widget and answers the picker it opens with a photo, 6x4 unless given. */
    private fun pickPhoto(id: Int, name: String, width: Int = 6, height: Int = 4) {
        widgets.getViewFor(id).findViewById<View>(R.id.widget_root_view)!!.performClick()
        // The click starts SelectImageActivity, and its intent must carry the tapped widget's id
        // so that the pick is stored for that widget.
        val tapped = shadowOf(context).nextStartedActivity
        assertEquals(id, tapped.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        val picker = Robolectric.buildActivity(SelectImageActivity::class.java, tapped).setup().get()
        // SelectImageActivity launches a chooser for a result as it starts, and that request's
        // intent is reused below to deliver the answer.
        val chooser = shadowOf(picker).nextStartedActivityForResult
        val photo = Uri.parse("content://media/external/images/$name")
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        // The PNG bytes are registered under the content URI so that opening it through the
        // resolver yields the photo, and the name keeps each pick's URI distinct.
        shadowOf(context.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun thePickedPhotoIsStoredForTheWidgetShownAndClearedWhenTheWidgetIsDeleted() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val id = newWidget()
        pickPhoto(id, "1")

        val uri = SelectImageActivity.getImageUri(context, id)
        assertNotNull(uri)
        val image = widgets.getViewFor(id).findViewById<ImageView>(R.id.image)!!
        // Decoding finishes after the pick, so the test waits until the widget shows a bitmap 6
        // pixels wide, the default photo width.
        idleUntil("the photo on the widget") { (image.drawable as? BitmapDrawable)?.bitmap?.width == 6 }

        // A camera-sized photo is scaled down within the host's bitmap limit: 1.5 screens of pixels.
        pickPhoto(id, "big", 1600, 1200)
        val big = { (widgets.getViewFor(id).findViewById<ImageView>(R.id.image)!!.drawable as? BitmapDrawable)?.bitmap }
        // A width of 6 still means the first photo, so any other width means the new photo has
        // replaced it.
        idleUntil("the big photo on the widget") { big()?.width != 6 }
        val screen = context.resources.displayMetrics
        // ARGB_8888 takes 4 bytes per pixel, and 1.5 screens of pixels come to 6 bytes per screen
        // pixel. On a 320x480 screen the bound is 921600 bytes, far below the 7680000 bytes of an
        // unscaled 1600x1200 bitmap.
        assertTrue(big()!!.byteCount <= 6 * screen.widthPixels * screen.heightPixels)
        // Scaling keeps the 1600:1200 proportions, so the ratio stays 4:3 within rounding.
        assertEquals(4f / 3, big()!!.width.toFloat() / big()!!.height, 0.01f)

        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .setClass(context, ImageWidget2x2Provider::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        idleUntil("the widget's image cleared") { SelectImageActivity.getImageUri(context, id) == null }
        // The stored URI is a file URI, so its path names the copied photo, which the delete
        // broadcast must also remove.
        assertTrue(!File(Uri.parse(uri).path!!).exists())
    }

    @Test
    fun eachWidgetKeepsItsOwnImage() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val first = newWidget()
        val second = newWidget()
        pickPhoto(first, "1")
        pickPhoto(second, "2")
        val secondUri = SelectImageActivity.getImageUri(context, second)
        assertTrue(SelectImageActivity.getImageUri(context, first) != secondUri)

        // Both calls are needed: one drops the stored URI and the other the widget's image. The
        // second widget's URI and file must survive both.
        SelectImageActivity.clearImageUri(context, first)
        SelectImageActivity.clearWidgetImage(context, first)
        assertNull(SelectImageActivity.getImageUri(context, first))
        assertEquals(secondUri, SelectImageActivity.getImageUri(context, second))
        assertTrue(File(Uri.parse(secondUri).path!!).exists())
    }

    @Test
    fun withoutStoragePermissionTheWidgetShowsAMessage() {
        // No permission is granted in this test, so the widget shows its no-permission text in
        // place of the image.
        val view = widgets.getViewFor(newWidget())
        assertEquals(View.GONE, view.findViewById<View>(R.id.image)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_no_permission)!!.visibility)
    }
}
