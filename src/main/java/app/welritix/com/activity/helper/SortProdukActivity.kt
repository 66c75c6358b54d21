/*
 * Lets the user pick a product sort order (A to Z, Z to A, point or size) and returns it as an
 * activity result. The incoming id under SORT_RESULT picks the highlighted row. Tapping a row or
 * the reset item stores the choice in sortType and finishes with RESULT_OK and that id under the
 * same key. Back, the close icon and the hardware back key finish with RESULT_CANCELED and no id.
 * The key string matches SortActivity's, but the ids stand for other orders: 1 is A_Z here and
 * NEWEST there.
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

class SortProdukActivity : AppCompatActivity() {

  /**
   * Holds null only when the incoming id has no constant; each setting path assigns a constant
   * before returning RESULT_OK.
   */
  private var sortType: SORT_TYPE? = SORT_TYPE.DEFAULT

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_sort_product)
    setupActionBar()
    setupOptions()
  }

  private fun setupOptions() {
    // An extra of 4 gives SIZE and highlights the ukuran row. A missing extra gives DEFAULT (0)
    // and an unknown id such as 9 gives null, and in both cases no row is highlighted.
    val value = intent.getIntExtra(SORT_RESULT, SORT_TYPE.DEFAULT.id)
    sortType = SORT_TYPE.getSortCode(value)
    sortType?.let {
      when (it) {
        SORT_TYPE.A_Z -> {
          val sortLink = findViewById<RelativeLayout>(R.id.sort_link_a_z)
          sortLink.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

          val sortCheck = findViewById<ImageView>(R.id.sort_check_a_z)
          sortCheck.visible()
        }
        SORT_TYPE.Z_A -> {
          val sortLink = findViewById<RelativeLayout>(R.id.sort_link_z_a)
          sortLink.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

          val sortCheck = findViewById<ImageView>(R.id.sort_check_z_a)
          sortCheck.visible()
        }
        SORT_TYPE.POINT -> {
          val sortLink = findViewById<RelativeLayout>(R.id.sort_link_point)
          sortLink.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

          val sortCheck = findViewById<ImageView>(R.id.sort_check_point)
          sortCheck.visible()
        }
        SORT_TYPE.SIZE -> {
          val sortLink = findViewById<RelativeLayout>(R.id.sort_link_ukuran)
          sortLink.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

          val sortCheck = findViewById<ImageView>(R.id.sort_check_ukuran)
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
      // sendResult(true) is only reached right after sortType is assigned, so this value is not
      // null here.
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
    // Sends the hardware back key through onBackPressed, so it returns a cancelled result instead
    // of the default finish.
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
        // Reset returns id 0 with RESULT_OK, so the caller receives an explicit default instead of
        // a cancellation.
        sortType = SORT_TYPE.DEFAULT
        sendResult(true)
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  fun onClick(view: View) {
    when (view.id) {
      R.id.sort_link_a_z -> {
        sortType = SORT_TYPE.A_Z
        sendResult(true)
      }

      R.id.sort_link_z_a -> {
        sortType = SORT_TYPE.Z_A
        sendResult(true)
      }

      R.id.sort_link_point -> {
        sortType = SORT_TYPE.POINT
        sendResult(true)
      }

      // The ukuran row maps to SIZE (id 4); its view ids differ from the constant name.
      R.id.sort_link_ukuran -> {
        sortType = SORT_TYPE.SIZE
        sendResult(true)
      }
    }
  }

  enum class SORT_TYPE(val id: Int) {

    DEFAULT(0),
    A_Z(1),
    Z_A(2),
    POINT(3),
    SIZE(4);

    private object Cache {
      /**
       * Filled once, on first access to Cache, with each id mapped to its constant; getSortCode
       * returns null for any id not in it.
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
