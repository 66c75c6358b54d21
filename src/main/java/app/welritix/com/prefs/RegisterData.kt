/*
 * Kotpref keeps registration input as SharedPreferences strings, each empty until set, so values
 * survive across screens and restarts until overwritten.
 */
package app.welritix.com.prefs

import android.content.Context

import com.chibatching.kotpref.KotprefModel

class RegisterData (context: Context) : KotprefModel(context) {
    var nomorPonsel : String by stringPref("")
    var kataSandi: String by stringPref("")
    var otp : String by stringPref("")
    var leverEdgeCode : String by stringPref("")
    var namaToko : String by stringPref("")
    var namaPemilik : String by stringPref("")
    /**
     * Coordinates are stored as text, so readers must parse them and handle the empty default
     * before use.
     */
    var lokasiTokoLat : String by stringPref("")
    var lokasiTokoLong : String by stringPref("")
    var lokasiTokoName : String by stringPref("")
    var lokasiTokoAlamat : String by stringPref("")
    var lokasiTokoPlaceId : String by stringPref("")
    var subscribe : String by stringPref("")
}
