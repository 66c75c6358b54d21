/*
 * Shows a sort-choice screen for rewards and returns the chosen order to its caller as an activity
 * result. The current choice arrives as the "sort_result" int extra, and setupOptions highlights
 * the matching row with a gray background and a visible check mark. Tapping a row or the reset
 * menu item stores a SORT_TYPE in sortType, and sendResult returns its id under the same key with
 * RESULT_OK. The back key, back press and home arrow return RESULT_CANCELED with no extra, and
 * every path finishes the activity.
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

class SortRewardActivity : AppCompatActivity() {

    /**
     * Each RESULT_OK path assigns this just before calling sendResult, so the non-null assertion
     * there holds.
     */
    private var sortType: SORT_TYPE? = SORT_TYPE.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort_reward)

        setupActionBar()
        setupOptions()
    }

    private fun setupOptions() {
        // A missing extra falls back to DEFAULT's id 0. An id with no SORT_TYPE, such as 7, makes
        // sortType null, and like DEFAULT it falls into else, so no row is marked.
        val sort = intent.getIntExtra("sort_result", SORT_TYPE.DEFAULT.id)
        sortType = SORT_TYPE.getSortCode(sort)

        when (sortType) {
            SORT_TYPE.NEWEST -> {
                val relativeLayout= findViewById<RelativeLayout>(R.id.sort_link_newest)
                relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

                val checkNewest = findViewById<ImageView>(R.id.sort_check_newest)
                checkNewest.visible()
            }
            SORT_TYPE.LOW_TO_HIGH -> {
                val relativeLayout= findViewById<RelativeLayout>(R.id.sort_link_low_to_high)
                relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

                val checkLowToHigh = findViewById<ImageView>(R.id.sort_check_low_to_high)
                checkLowToHigh.visible()
            }
            SORT_TYPE.HIGH_TO_LOW -> {
                val relativeLayout= findViewById<RelativeLayout>(R.id.sort_link_high_to_low)
                relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGray))

                val checkHighToLow = findViewById<ImageView>(R.id.sort_check_high_to_low)
                checkHighToLow.visible()
            }
            else -> {}
        }
    }

    /**
     * Matches the tapped view's id against the three row ids. Any other id is ignored and the
     * screen stays open.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.sort_link_newest -> {
                sortType = SORT_TYPE.NEWEST
                sendResult(true)
            }
            R.id.sort_link_low_to_high -> {
                sortType = SORT_TYPE.LOW_TO_HIGH
                sendResult(true)
            }
            R.id.sort_link_high_to_low -> {
                sortType = SORT_TYPE.HIGH_TO_LOW
                sendResult(true)
            }
        }
    }

    /**
     * isSet chooses between returning sortType's id with RESULT_OK and returning an empty intent
     * with RESULT_CANCELED.
     */
    private fun sendResult(isSet: Boolean) {
        val reIntent = Intent()
        if (isSet) {
            reIntent.putExtra("sort_result", sortType!!.id)
            setResult(Activity.RESULT_OK, reIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, reIntent)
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
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ico_close)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Sends the back key to onBackPressed so it cancels instead of taking the default key
        // handling.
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
            android.R.id.home -> sendResult(false)
            R.id.sort_reset -> {
                // Reset returns DEFAULT's id 0 as an OK result, unlike the home arrow, which
                // cancels.
                sortType = SORT_TYPE.DEFAULT
                sendResult(true)
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    enum class SORT_TYPE(val id: Int) {
        DEFAULT(0),
        NEWEST(1),
        LOW_TO_HIGH(2),
        HIGH_TO_LOW(3);

        companion object {
            /**
             * Filled once in init from values(), so getSortCode is a plain lookup: 2 gives
             * LOW_TO_HIGH, and an unknown id gives null.
             */
            private val CACHE = HashMap<Int, SORT_TYPE>()

            init {
                for (sort in values()) {
                    CACHE[sort.id] = sort
                }
            }

            fun getSortCode(id: Int): SORT_TYPE? {
                return CACHE[id]
            }
        }
    }

}
