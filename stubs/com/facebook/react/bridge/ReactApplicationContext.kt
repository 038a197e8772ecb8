// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import java.util.concurrent.CopyOnWriteArraySet

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  private val lifecycleListeners = CopyOnWriteArraySet<LifecycleEventListener>()
  private val activityListeners = CopyOnWriteArraySet<BaseActivityEventListener>()
  private var javaScript: Any? = null

  var currentActivity: Activity? = null
    private set

  fun addLifecycleEventListener(listener: LifecycleEventListener) {
    lifecycleListeners.add(listener)
  }

  fun removeLifecycleEventListener(listener: LifecycleEventListener) {
    lifecycleListeners.remove(listener)
  }

  fun addActivityEventListener(listener: BaseActivityEventListener) {
    activityListeners.add(listener)
  }

  fun removeActivityEventListener(listener: BaseActivityEventListener) {
    activityListeners.remove(listener)
  }

  /**
   * True once attachJavaScript has run, in this stub; React Native checks for a live instance.
   */
  fun hasActiveReactInstance() = javaScript != null

  /**
   * Casts the one attached object to any interface, unlike React Native's JavaScript module
   * proxies.
   */
  fun <T : Any> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(checkNotNull(javaScript))

  /** The host's calls: attach the JavaScript side, resume with an activity, deliver a new intent. */
  fun attachJavaScript(module: Any) {
    javaScript = module
  }

  fun onHostResume(activity: Activity) {
    currentActivity = activity
    lifecycleListeners.forEach { it.onHostResume() }
  }

  fun onNewIntent(activity: Activity, intent: Intent) {
    currentActivity = activity
    activityListeners.forEach { it.onNewIntent(intent) }
  }
}
