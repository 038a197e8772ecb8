// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.bridge

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String)
}
