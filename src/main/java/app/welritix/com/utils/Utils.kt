/*
 * Gathers stateless helpers for Android screens: bundles with one string entry, styled spannable
 * text, toolbar setup, opening a link, screen width, numbered or bulleted list text, and reading
 * the path, size and name behind a Uri. The span helpers that take a target text find its first
 * occurrence and pass that index range to their range overloads. The toolbar helper registers the
 * toolbar as the support action bar before the private setup reads that bar. Each Uri helper runs
 * its own content resolver query and closes the cursor through use.
 */
package app.welritix.com.utils

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.welritix.com.R

object Utils {

    fun createBundle(jenis: String): Bundle {
        val bundle = Bundle()
        bundle.putString("category", jenis)
        return bundle
    }

    fun createActionBundle(tombol: String): Bundle {
        val bundle = Bundle()
        bundle.putString("clicked", tombol)
        return bundle
    }

    /**
     * Only the first occurrence is bolded; the target must occur in str, since indexOf returns -1
     * otherwise and the span would start at -1.
     */
    fun substrBold(str: String, target: String): SpannableString {
        val sub1 = str.indexOf(target)
        return substrBold(str, sub1, sub1 + target.length)
    }

    /**
     * from is inclusive and to exclusive; with EXCLUSIVE_EXCLUSIVE, text inserted at either edge
     * later does not take the bold style.
     */
    fun substrBold(str: String, from: Int, to: Int): SpannableString {
        val spanBold = SpannableString(str)
        spanBold.setSpan(StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanBold
    }

    /**
     * As with substrBold, only the first occurrence is colored and the target must be present; for
     * example, target "poin" in "10 poin" gives the range 3 to 7.
     */
    fun substrColor(
        context: Context,
        str: String,
        target: String,
        colorResId: Int
    ): SpannableString {
        val sub1 = str.indexOf(target)
        return substrColor(context, str, sub1, sub1 + target.length, colorResId)
    }

    fun substrColor(
        context: Context,
        str: String,
        from: Int,
        to: Int,
        colorResId: Int
    ): SpannableString {
        val span = SpannableString(str)
        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, colorResId)),
            from,
            to,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    /**
     * The title falls back to the app_name string when the activity title is null or empty. With
     * showBackButton false, the toolbar only gets its title and is not made the support action
     * bar.
     */
    @JvmOverloads fun setToolbar(activity: AppCompatActivity, showBackButton: Boolean = true) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolBar)
        with(toolbar) {
            title = activity.title.run {
                if (this == null  || isEmpty()) activity.resources.getString(R.string.app_name)
                else this
            }
            if (showBackButton) {
                activity.setSupportActionBar(this)
                setupActionBar(activity)
            }
        }
    }

    /**
     * Reads supportActionBar, which is set only after setSupportActionBar, so it must run after
     * that call; a null bar is skipped.
     */
    private fun setupActionBar(activity: AppCompatActivity) {
        val actionBar = activity.supportActionBar
        with(actionBar) {
            if (this != null) {
                setHomeAsUpIndicator(R.drawable.icobutton_back)
                setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    @JvmStatic fun openURL(activity: Context, urlString: String) {
        try {
            val url = Uri.parse(urlString)
            val i = Intent(Intent.ACTION_VIEW)
            i.data = url
            // The context may not be an activity, and starting an activity from a non-activity
            // context needs a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(i)
        } catch (exception: Exception) {
            // Any failure, such as no app able to view the address, shows a short toast instead of
            // propagating.
            Toast.makeText(
                activity,
                "Cannot open Browser " + exception.localizedMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Reads metrics of the default display and returns its width in pixels.
     */
    @JvmStatic fun getWidthScreen(windowManager: WindowManager): Int {
        val display = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(display)
        return display.widthPixels
    }

    /**
     * Numbers from 1 and ends every item, the last included, with a newline: ["a","b"] gives "1.
     * a\n2. b\n". Each item's span indents its first line by 0 and later wrapped lines by 66
     * pixels.
     */
    fun orderedList(arrayStr: Array<String>): SpannableStringBuilder {
        val spp = SpannableStringBuilder()
        var i = 1

        arrayStr.forEach {
            val start = spp.length
            spp.append("${i++}. ")
            spp.append(it)
            spp.append("\n")
            val end = spp.length
            spp.setSpan(LeadingMarginSpan.Standard(0, 66), start, end, Spannable.SPAN_POINT_MARK)
        }
        return spp
    }

    /**
     * Null input gives an empty builder. The separator is appended between items but not after the
     * last, and wrapped lines indent by 30 pixels.
     */
    fun orderedIconList(arrayStr: List<String>?): SpannableStringBuilder {
        val spp = SpannableStringBuilder()

        arrayStr?.forEachIndexed { index, str ->
            val start = spp.length
            spp.append("&#8226; ")
            spp.append(str)
            if (index != arrayStr.size - 1) spp.append("<br>")
            val end = spp.length
            spp.setSpan(LeadingMarginSpan.Standard(0, 30), start, end, Spannable.SPAN_POINT_MARK)
        }
        return spp
    }

    /**
     * Like orderedList, but with no newline after the last item: ["a","b"] gives "1. a\n2. b".
     * Wrapped lines indent by 56 pixels.
     */
    fun orderedNumberList(arrayStr: List<String>?): SpannableStringBuilder {
        val spp = SpannableStringBuilder()
        var nomor = 1

        arrayStr?.forEachIndexed { index, str ->
            val start = spp.length
            spp.append("${nomor++}. ")
            spp.append(str)
            if (index != arrayStr.size - 1) spp.append("\n")
            val end = spp.length
            spp.setSpan(LeadingMarginSpan.Standard(0, 56), start, end, Spannable.SPAN_POINT_MARK)
        }

        return spp
    }

    /**
     * Reads the DATA column of the first row. It returns null when the query returns null, has no
     * such column or no row; the cursor is closed in every case.
     */
    fun getPath(uri: Uri, context: Context): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        cursor?.use {
            val column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA)
            if (column_index < 0 || !cursor.moveToFirst()) return null
            return cursor.getString(column_index)
        }
        return null
    }

    // Size in kilobytes, or null when it cannot be read
    fun getSizeFile(uri: Uri, context: Context): Long? {
        // Stays null when the scheme is not content, the query returns null or there is no row.
        var size: Long? = null
        if (uri.scheme == "content") {
            val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
            cursor.use {
                if (it != null && it.moveToFirst()) {
                    size = it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
                }
            }
        }
        // Divides bytes by 1000: 2,500,000 becomes 2500. Integer division drops the remainder, so
        // 999 bytes becomes 0.
        return size.run { this?.div(1000)  }
    }

    fun getFileName(uri: Uri, context: Context): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
            cursor.use {
                if (it != null && it.moveToFirst()) {
                    // A display name read as null leaves result null, which leads to the path
                    // fallback below.
                    result = it.getString(it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                }
            }
        }
        if (result == null) {
            // With no name from the resolver, the Uri path is used; a Uri without a path throws
            // NullPointerException.
            result = uri.path ?: throw NullPointerException()
            val cut = result!!.lastIndexOf('/')
            // Keeps the text after the last slash: "/storage/a/b.jpg" gives "b.jpg"; a path with
            // no slash is kept whole.
            if (cut != -1) {
                result = result!!.substring(cut + 1)
            }
        }
        return result as String
    }
}
