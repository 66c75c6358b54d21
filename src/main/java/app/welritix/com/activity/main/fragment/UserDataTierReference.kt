/*
 * Bound mutable property reference to tier on the UserData receiver passed in. get and set read
 * and write that property, while name, getOwner and getSignature supply its reflection metadata.
 */
package app.welritix.com.activity.main.fragment

import app.welritix.com.prefs.UserData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class UserDataTierReference(data: UserData) : MutablePropertyReference0(data) {
  override fun get(): Any? {
    return (receiver as UserData).tier
  }

  /**
   * The String cast throws on null or on any non-String value.
   */
  override fun set(value: Any?) {
    (receiver as UserData).tier = value as String
  }

  override val name: String get() {
    return "tier"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(UserData::class.java)
  }

  /**
   * Descriptor of the getter, no parameters and a java.lang.String result.
   */
  override fun getSignature(): String {
    return "getTier()Ljava/lang/String;"
  }
}
