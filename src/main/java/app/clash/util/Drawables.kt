/*
 * Turns a drawable into a WEBP file: the bitmap is rendered on the Default dispatcher, then
 * compressed on the caller's context and written through a stream that use closes even on failure.
 */
package app.clash.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.clash.service.DrawableBitmapTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Renders the drawable (DrawableBitmapTask kind 0) and writes it to file as WEBP. */
suspend fun saveDrawable(drawable: Drawable, file: File) {
    @Suppress("UNCHECKED_CAST")
    val render = DrawableBitmapTask(drawable, null, 0) as suspend CoroutineScope.() -> Any?
    val bitmap = withContext(Dispatchers.Default, render) as Bitmap? ?: error("bitmap is null")
    file.outputStream().use {
        @Suppress("DEPRECATION")
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, it)
    }
}
