// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String

  fun invalidate()
}
