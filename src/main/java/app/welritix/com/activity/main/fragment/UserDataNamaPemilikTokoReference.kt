/*
 * Bound mutable property reference to the namaPemilikToko property of the one UserData instance it
 * is given as receiver. get and set read and write that property directly, while name, getOwner
 * and getSignature supply the metadata Kotlin reflection reports for it.
 */
package app.welritix.com.activity.main.fragment

import app.welritix.com.prefs.UserData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class UserDataNamaPemilikTokoReference(data: UserData) : MutablePropertyReference0(data) {
  override fun get(): Any? {
    return (receiver as UserData).namaPemilikToko
  }

  /**
   * The cast to String means a null or non-String value throws rather than being stored.
   */
  override fun set(value: Any?) {
    (receiver as UserData).namaPemilikToko = value as String
  }

  override val name: String get() {
    return "namaPemilikToko"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(UserData::class.java)
  }

  /**
   * JVM descriptor of the getter: no parameters, returning java.lang.String.
   */
  override fun getSignature(): String {
    return "getNamaPemilikToko()Ljava/lang/String;"
  }
}
