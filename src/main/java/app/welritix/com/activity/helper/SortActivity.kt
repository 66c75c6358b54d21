/*
 * Lets the user pick a newest or oldest sort order and returns it to the caller as an activity
 * result. The caller passes the current order's id under SORT_RESULT, and setupOptions highlights
 * the matching row. Tapping a row or the reset item stores the choice in sortType and finishes
 * with RESULT_OK and the id under the same key. Back, the close icon and the hardware back key
 * finish with RESULT_CANCELED and no id.
 */
package app.welritix.com.activity.helper

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.welritix.com.R
import app.welritix.com.utils.visible
import java.util.HashMap

class SortActivity : AppCompatActivity() {

  /**
   * Holds null only when the incoming id has no constant; every path that returns RESULT_OK
   * assigns a constant first.
   */
  private var sortType: SORT_TYPE? = SORT_TYPE.DEFAULT

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_sort)
    setupActionBar()
    setupOptions()
  }

  private fun setupOptions() {
    // An extra of 2 gives OLDEST and highlights the oldest row. A missing extra gives DEFAULT (0)
    // and an id such as 7 gives null, and in both cases no row is highlighted.
    val value = intent.getIntExtra(SORT_RESULT, SORT_TYPE.DEFAULT.id)
    sortType = SORT_TYPE.getSortCode(value)
    sortType?.let {
      when (it) {
        SORT_TYPE.NEWEST -> {
          val sortLink = findViewById<RelativeLayout>(R.id.sort_link_newest)
          sortLink.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

          val sortCheck = findViewById<ImageView>(R.id.sort_check_newest)
          sortCheck.visible()
        }
        SORT_TYPE.OLDEST -> {
          val sortLink = findViewById<RelativeLayout>(R.id.sort_link_oldest)
          sortLink.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

          val sortCheck = findViewById<ImageView>(R.id.sort_check_oldest)
          sortCheck.visible()
        }
        else -> {
        }
      }
    }
  }

  private fun sendResult(isSet: Boolean) {
    val result = Intent()

    if (isSet) {
      // sendResult(true) is only called right after sortType is set, so this value is not null
      // there.
      result.putExtra(SORT_RESULT, sortType!!.id)
      setResult(Activity.RESULT_OK, result)
    } else {
      setResult(Activity.RESULT_CANCELED, result)
    }
    finish()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.sort_reset, menu)
    return true
  }

  private fun setupActionBar() {
    val toolbar = findViewById<Toolbar>(R.id.sort_toolbar)
    setSupportActionBar(toolbar)

    val ab = supportActionBar
    if (ab != null) {
      ab.setHomeAsUpIndicator(R.drawable.ico_close)
      ab.setDisplayHomeAsUpEnabled(true)
    }
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // Sends the back key through onBackPressed so it also returns a cancelled result.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed()
      return true
    }

    return super.onKeyDown(keyCode, event)
  }

  override fun onBackPressed() {
    sendResult(false)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        sendResult(false)
        return true
      }
      R.id.sort_reset -> {
        // Reset returns id 0 with RESULT_OK, which is not the same as cancelling, where no id is
        // returned.
        sortType = SORT_TYPE.DEFAULT
        sendResult(true)
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  fun onClick(view: View) {
    when (view.id) {
      R.id.sort_link_newest -> {
        sortType = SORT_TYPE.NEWEST
        sendResult(true)
      }

      R.id.sort_link_oldest -> {
        sortType = SORT_TYPE.OLDEST
        sendResult(true)
      }
    }

  }

  enum class SORT_TYPE(val id: Int) {

    DEFAULT(0),
    NEWEST(1),
    OLDEST(2);

    private object Cache {
      /**
       * Filled once, on first access to Cache, with each id mapped to its constant.
       */
      val CACHE = HashMap<Int?, SORT_TYPE>()

      init {
        for (s in SORT_TYPE.values())
          CACHE[s.id] = s
      }
    }

    companion object {

      fun getSortCode(id: Int): SORT_TYPE? {
        return Cache.CACHE[id]
      }

    }
  }

  companion object {
    const val SORT_RESULT = "sort_result"
  }

}
