// Stand-in for Matisse (com.zhihu.matisse): hands the pick to the system's content picker
// (ACTION_GET_CONTENT) for the caller's request code and reads the picked Uris back from the result.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.zhihu.matisse.engine.ImageEngine

class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(activity, mimeTypes)

    companion object {
        @JvmStatic
        fun from(activity: Activity) = Matisse(activity)

        @JvmStatic
        fun obtainResult(data: Intent?): MutableList<Uri> {
            val uris = mutableListOf<Uri>()
            val clipData = data?.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    clipData.getItemAt(i).uri?.let { uris.add(it) }
                }
            } else {
                data?.data?.let { uris.add(it) }
            }
            return uris
        }
    }
}

/**
 * The orientation, thumbnail, original-size and single-type settings shape Matisse's own gallery
 * screen; the system picker has no such settings, so they are taken and not used.
 */
class SelectionCreator internal constructor(
    private val activity: Activity,
    private val mimeTypes: Set<MimeType>
) {
    private var maxSelectable = 1

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    fun maxOriginalSize(size: Int) = this

    fun showSingleMediaType(showSingleMediaType: Boolean) = this

    fun restrictOrientation(orientation: Int) = this

    fun thumbnailScale(scale: Float) = this

    fun imageEngine(imageEngine: ImageEngine) = this

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
            .setType(mimeTypes.single().mimeType)
        activity.startActivityForResult(intent, requestCode)
    }
}
