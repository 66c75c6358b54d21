/*
 * Kotpref keeps both values as SharedPreferences strings, which read as empty until written.
 */
package app.welritix.com.prefs

import android.content.Context

import com.chibatching.kotpref.KotprefModel

class ForgetPassData (context: Context) : KotprefModel(context) {
    var nomorPonsel : String by stringPref("")
    var otp : String by stringPref("")
}
