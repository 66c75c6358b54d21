/*
 * Keeps session, token and store profile values as Kotpref delegated properties, so each read or
 * assignment goes through Android shared preferences and persists across app restarts.
 */
package app.welritix.com.prefs

import android.content.Context

import com.chibatching.kotpref.KotprefModel

/**
 * The context is only passed on to KotprefModel, which uses it to reach the preferences storage.
 */
class UserData(context: Context) : KotprefModel(context) {

  var loggedIn by booleanPref(default = false)
  var firstTime by booleanPref(default = true)
  /**
   * An unset token reads as the empty string, never null.
   */
  var apiToken by stringPref(default = "")
  var refreshToken by stringPref(default = "")
  var tokenType by stringPref(default = "")
  var expires by intPref(default = 0)
  var namaToko by stringPref(default = "")
  var nomorPonsel by stringPref(default = "")
  var namaPemilikToko by stringPref(default = "")
  var idJenisToko by intPref(default = 0)
  var urlFotoToko by stringPref(default = "")
  /**
   * Coordinates are kept as strings, so callers must parse them and handle the empty default.
   */
  var lokasiTokoLatitude by stringPref(default = "")
  var lokasiTokoLongitude by stringPref(default = "")
  var lokasiTokoName by stringPref(default = "")
  var lokasiTokoAddress by stringPref(default = "")
  var lokasiTokoPlaceId by stringPref(default = "")
  var poin by intPref(default = 0)
  var tier by stringPref(default = "")
  var leverage by stringPref(default = "")
  var firebaseToken by stringPref(default = "")
}
