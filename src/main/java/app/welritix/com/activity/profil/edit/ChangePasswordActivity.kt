/*
 * Shows a three-field password change form, checks the entries on the device, then sends the old
 * and new passwords to a remote service. Input from the keyboard Done action or the button goes to
 * attemptSetPassword, which clears old error styling, checks the fields and, on success, shows
 * progress and calls prosesUbahPassword. The request runs asynchronously through Retrofit's
 * enqueue, and its callback hides progress and branches on the HTTP result and the body's status.
 * The view fields are lateinit and set in onCreate, so validation can only run after onCreate.
 */
package app.welritix.com.activity.profil.edit

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.model.GantiPassResponse
import app.welritix.com.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {
	
	// UI references.
	private lateinit var inputPasswordOld: EditText
	private lateinit var inputPasswordNew: EditText
	private lateinit var inputPasswordRepeat: EditText
	/**
	 * Each error label belongs to the input above it. resetError hides it and setError shows it.
	 */
	private lateinit var errorPasswordOld: TextView
	private lateinit var errorPasswordNew: TextView
	private lateinit var errorPasswordRepeat: TextView
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_change_password)
		// Set Toolbar
		Utils.setToolbar(this@ChangePasswordActivity)
		
		// Set up the change password form.
		inputPasswordOld = findViewById(R.id.change_password_input_old)
		inputPasswordNew = findViewById(R.id.change_password_input_new)
		inputPasswordRepeat = findViewById(R.id.change_password_input_repeat)
		// IME_NULL covers Enter from a hardware keyboard. Returning true consumes the event so the
		// field does not also handle it.
		inputPasswordRepeat.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
			if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
				attemptSetPassword()
				return@OnEditorActionListener true
			}
			false
		})
		
		// Set up the change password button.
		val buttonChangePassword = this.findViewById<Button>(R.id.change_password_button)
		buttonChangePassword.setOnClickListener {
			//log button action
			mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("UbahPasswordButon"))
			attemptSetPassword()
		}
		// TextView Error
		errorPasswordOld = this.findViewById(R.id.change_password_error_old)
		errorPasswordNew = this.findViewById(R.id.change_password_error_new)
		errorPasswordRepeat = this.findViewById(R.id.change_password_error_repeat)

		mFirebaseAnalytics.logEvent("UbahPassword", Utils.createBundle("UbahPassword"))
	}
	
	private fun attemptSetPassword() {
		// Reset errors.
		resetError()
		
		// Store values at the time of the change password attempt.
		val passwordOld = inputPasswordOld.text.toString()
		val passwordNew = inputPasswordNew.text.toString()
		val passwordRepeat = inputPasswordRepeat.text.toString()
		
		var isAcceptable = true
		// Reading form is safe here: it is read only when isAcceptable is false, and every path
		// that sets that flag assigns form first.
		lateinit var form: View
		
		// Check that the repeated password is valid and matches the new one.
		if (!isPasswordValid(passwordRepeat) || passwordNew != passwordRepeat) {
			form = inputPasswordRepeat
			setError(false, false, true)
			// A too-short repeat shows the insert message, even if it also differs from the new
			// password.
			if (!isPasswordValid(passwordRepeat)) {
				errorPasswordRepeat.setText(R.string.error_insert)
			} else {
				errorPasswordRepeat.setText(R.string.error_password_not_match)
			}
			isAcceptable = false
		}
		
		// Check for a valid password, if the user entered one.
		if (!isPasswordValid(passwordNew)) {
			form = inputPasswordNew
			setError(false, true, false)
			isAcceptable = false
		}
		
		// Check for a valid password, if the user entered one.
		if (!isPasswordValid(passwordOld)) {
			form = inputPasswordOld
			setError(true, false, false)
			isAcceptable = false
		}
		
		if (!isAcceptable) {
			// There was an error; don't attempt change password and focus the first
			// form field with an error.
			form.requestFocus()
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the change password attempt.
			showProgress(true)
			// Only the old and new passwords are sent. The repeat field is used only for the local
			// match check.
			prosesUbahPassword(passwordOld, passwordNew)
		}
	}

	fun prosesUbahPassword(sandiLama: String, sandiBaru: String) {
		// The auth header is the stored apiToken prefixed with "Bearer ".
		val call = repoApiServices.postGantiPass(kata_sandi_lama = sandiLama, kata_sandi_baru = sandiBaru, token = "Bearer ".plus(userData.apiToken))
		call.enqueue(object : Callback<GantiPassResponse> {
			override fun onResponse(call: Call<GantiPassResponse>, response: Response<GantiPassResponse>) {
				showProgress(false)
				if(response.isSuccessful) {
					// An HTTP success still depends on the body's status. 200 shows a dialog whose
					// button closes the screen, 403 calls refreshToken, and any other value,
					// including a null body, shows the body's message as a toast.
					if(response.body()?.status == 200) {
						// popup dialog
						okDialog.showDialog(R.string.change_password_success, R.string.btn_back, View.OnClickListener {
							finish()
						})
					} else if (response.body()?.status == 403){
						refreshToken()
					} else {
						showToast(response.body()?.message)
					}
				} else {
					// Non-2xx HTTP responses are handed to catchErrorRetrofit with their status
					// code.
					catchErrorRetrofit(response.code())
				}
			}
			// Covers cases where no HTTP response was produced, such as a network or conversion
			// failure.
			override fun onFailure(call: Call<GantiPassResponse>, error: Throwable) {
				showProgress(false)
				showToast(error.localizedMessage)
			}
		})
	}
	
	private fun isPasswordValid(password: String): Boolean {
		// Requires at least four characters: "abc" and an empty string fail, while "abcd" passes.
		return password.length > 3
	}
	
	/**
	 * Restores the default borders and hides all labels, so errors from a previous attempt do not
	 * remain.
	 */
	private fun resetError() {
		inputPasswordOld.setBackgroundResource(R.drawable.edittext_rounded_border)
		inputPasswordNew.setBackgroundResource(R.drawable.edittext_rounded_border)
		inputPasswordRepeat.setBackgroundResource(R.drawable.edittext_rounded_border)
		errorPasswordOld.visibility = View.GONE
		errorPasswordNew.visibility = View.GONE
		errorPasswordRepeat.visibility = View.GONE
	}
	
	/**
	 * Only the first true flag is applied, so each call marks a single field.
	 */
	private fun setError(isOld: Boolean, isNew: Boolean, isConfirm: Boolean) {
		if (isOld) {
			inputPasswordOld.setBackgroundResource(R.drawable.edittext_rounded_error)
			errorPasswordOld.visibility = View.VISIBLE
		} else if (isNew) {
			inputPasswordNew.setBackgroundResource(R.drawable.edittext_rounded_error)
			errorPasswordNew.visibility = View.VISIBLE
		} else if (isConfirm) {
			inputPasswordRepeat.setBackgroundResource(R.drawable.edittext_rounded_error)
			errorPasswordRepeat.visibility = View.VISIBLE
		}
	}
}
