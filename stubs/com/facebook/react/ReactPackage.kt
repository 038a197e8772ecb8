// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
  fun createNativeModules(context: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}
