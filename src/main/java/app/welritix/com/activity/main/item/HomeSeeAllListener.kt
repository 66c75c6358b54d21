/*
 * Single callback that see-all rows fire when tapped.
 */
package app.welritix.com.activity.main.item

interface HomeSeeAllListener {
    fun onSeeAllClicked()
}
