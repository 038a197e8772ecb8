// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.bridge

import android.content.Intent

/**
 * Lacks React Native's onActivityResult.
 */
abstract class BaseActivityEventListener {
  open fun onNewIntent(intent: Intent) = Unit
}
