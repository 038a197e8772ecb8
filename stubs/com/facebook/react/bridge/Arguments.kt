// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.bridge

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap = HashWritableMap()

  /**
   * A plain in-memory map here; React Native's map is natively backed.
   */
  private class HashWritableMap : WritableMap {
    private val values = LinkedHashMap<String, Any?>()

    override fun putString(key: String, value: String?) {
      values[key] = value
    }

    override fun putDouble(key: String, value: Double) {
      values[key] = value
    }

    override fun getString(name: String) = values[name] as String?

    override fun getDouble(name: String) = values[name] as Double

    override fun toString() = values.toString()
  }
}
