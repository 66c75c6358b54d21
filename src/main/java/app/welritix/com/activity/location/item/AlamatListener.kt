/*
 * Callback that receives the candidate whose row was tapped.
 */
package app.welritix.com.activity.location.item

import app.welritix.com.model.MapsResponse

interface AlamatListener {
    fun onListClicked(candidate: MapsResponse.Candidate)
}
