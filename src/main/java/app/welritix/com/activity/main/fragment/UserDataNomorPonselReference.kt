/*
 * Bound mutable property reference to nomorPonsel on the UserData receiver given at construction.
 * get and set access that property on the receiver, and the remaining overrides give the name,
 * owning class and getter signature that Kotlin reflection reports.
 */
package app.welritix.com.activity.main.fragment

import app.welritix.com.prefs.UserData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class UserDataNomorPonselReference(data: UserData) : MutablePropertyReference0(data) {
  override fun get(): Any? {
    return (receiver as UserData).nomorPonsel
  }

  /**
   * A null or non-String value fails the cast and throws, so nothing is written.
   */
  override fun set(value: Any?) {
    (receiver as UserData).nomorPonsel = value as String
  }

  override val name: String get() {
    return "nomorPonsel"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(UserData::class.java)
  }

  /**
   * Descriptor of the no-argument getter returning java.lang.String.
   */
  override fun getSignature(): String {
    return "getNomorPonsel()Ljava/lang/String;"
  }
}
