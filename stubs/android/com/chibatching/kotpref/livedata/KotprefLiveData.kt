// Stand-in for kotpref's livedata-support module (com.chibatching.kotpref:livedata-support):
// a LiveData that holds a preference's value and follows its changes in SharedPreferences.
package com.chibatching.kotpref.livedata

import android.content.SharedPreferences

import androidx.lifecycle.LiveData

import com.chibatching.kotpref.KotprefModel

import kotlin.reflect.KProperty0

fun <T> KotprefModel.asLiveData(property: KProperty0<T>): LiveData<T> {
    val key = getPrefKey(property) ?: property.name
    return object : LiveData<T>(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onSharedPreferenceChanged(prefs: SharedPreferences, changedKey: String?) {
            if (changedKey == key) {
                value = property.get()
            }
        }

        override fun onActive() {
            value = property.get()
            preferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onInactive() {
            preferences.unregisterOnSharedPreferenceChangeListener(this)
        }
    }
}
