// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  /** The JavaScript side's event emitter, which the host attaches to the context. */
  interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
