// Stand-in for React Native, whose Android library is not served here: only what this module calls.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
