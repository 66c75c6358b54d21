package app.welritix.com.activity.main.fragment

import app.welritix.com.prefs.UserData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to poin on the given UserData; every call reads or writes that one instance.
 */
internal class PointFragmentOnResume3(data: UserData) : MutablePropertyReference0(data) {
  override fun get(): Any {
    return (receiver as UserData).poin
  }

  /**
   * A null or non-Number value throws; other numbers are cut to Int, so 7.5 becomes 7.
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
