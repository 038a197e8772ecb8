// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.bridge

interface WritableMap {
  fun putString(key: String, value: String?)

  fun putDouble(key: String, value: Double)

  fun getString(name: String): String?

  fun getDouble(name: String): Double
}
