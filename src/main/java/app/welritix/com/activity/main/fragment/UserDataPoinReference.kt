/*
 * Bound mutable property reference to the integer poin property of the UserData receiver. get
 * returns the value boxed as Any, set converts the incoming number, and the other overrides
 * describe the property to reflection.
 */
package app.welritix.com.activity.main.fragment

import app.welritix.com.prefs.UserData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class UserDataPoinReference(data: UserData) : MutablePropertyReference0(data) {
  override fun get(): Any {
    return (receiver as UserData).poin
  }

  /**
   * Any Number is accepted and narrowed with toInt, so 12.9 is stored as 12, and a null or
   * non-number throws.
   */
  override fun set(value: Any?) {
    (receiver as UserData).poin = (value as Number).toInt()
  }

  override val name: String get() {
    return "poin"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(UserData::class.java)
  }

  override fun getSignature(): String {
    return "getPoin()I"
  }
}
