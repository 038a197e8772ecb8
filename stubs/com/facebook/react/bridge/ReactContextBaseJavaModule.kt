// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.bridge

/**
 * Keeps no context, unlike React Native's.
 */
abstract class ReactContextBaseJavaModule(context: ReactApplicationContext) : NativeModule {
  override fun invalidate() = Unit
}
