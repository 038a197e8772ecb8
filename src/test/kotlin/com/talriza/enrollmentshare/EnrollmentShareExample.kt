/*
 * Plays the host app and the JavaScript side around the enrollment share module under Robolectric,
 * one share per file in the share property. The first file's intent launches and resumes an
 * activity; later ones reach that activity as new intents. After each share it waits for the
 * module's event, calls getPending and, for a share map, consume and then getPending again.
 */
package com.talriza.enrollmentshare

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Calls a module method as JavaScript does and waits: the resolved value, or "CODE: message". */
fun awaitPromise(call: (Promise) -> Unit): Any? {
  val result = CompletableFuture<Any?>()
  call(object : Promise {
    override fun resolve(value: Any?) {
      result.complete(value)
    }

    override fun reject(code: String, message: String) {
      // A rejection completes the future too, as a string, so callers can tell it apart only by
      // its text.
      result.complete("$code: $message")
    }
  })
  // Throws TimeoutException if the promise is settled neither way within ten seconds.
  return result.get(10, TimeUnit.SECONDS)
}

/** A sharing app's ACTION_SEND intent, its bytes served at the content URI given. */
fun shareIntent(context: ReactApplicationContext, uri: Uri, bytes: ByteArray): Intent {
  // The supplier makes a fresh stream on each open, so the URI can be read more than once.
  shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
  return Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)
}

/**
 * The start: does React Native's and the JavaScript side's part for the files given, under
 * Robolectric. Run alone: mvn -q test -Dtest=EnrollmentShareExample -Dshare=FILE[,FILE...]
 */
@RunWith(RobolectricTestRunner::class)
class EnrollmentShareExample {
  @Test
  fun run() {
    val files = checkNotNull(System.getProperty("share")) { "Give -Dshare=FILE[,FILE...]" }
    val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    val enrollmentPackage = TalrizaEnrollmentSharePackage()
    val modules = enrollmentPackage.createNativeModules(context)
    val viewManagers = enrollmentPackage.createViewManagers(context)
    println("native modules (${modules.size}): ${modules.joinToString { it.getName() }}; view managers: ${viewManagers.size}")
    val module = modules.single() as TalrizaEnrollmentShareModule

    val events = LinkedBlockingQueue<String>()
    context.attachJavaScript(object : DeviceEventManagerModule.RCTDeviceEventEmitter {
      override fun emit(eventName: String, data: Any?) {
        println("event: $eventName")
        events.add(eventName)
      }
    })
    module.addListener("TalrizaEnrollmentShared")

    lateinit var activity: Activity
    files.split(",").forEachIndexed { index, path ->
      println("sharing $path")
      val intent = shareIntent(context, Uri.parse("content://example/$index"), File(path).readBytes())
      // Cleared so the poll below waits for this share's own event.
      events.clear()
      // The lateinit holds because index 0 always assigns the activity before later files use it.
      if (index == 0) {
        activity = Robolectric.buildActivity(Activity::class.java, intent).create().get()
        context.onHostResume(activity)
      } else {
        context.onNewIntent(activity, intent)
      }
      // The import may finish later, so this waits up to ten seconds.
      checkNotNull(events.poll(10, TimeUnit.SECONDS)) { "no event" }
      val pending = awaitPromise(module::getPending)
      println("getPending: $pending")
      // Only a share map has an id; a rejection arrives as a string and no share as null.
      if (pending is WritableMap) {
        println("consume: ${awaitPromise { module.consume(pending.getString("id")!!, it) }}")
        println("getPending: ${awaitPromise(module::getPending)}")
      }
    }
    // The count is a Double, the type JavaScript numbers arrive in.
    module.removeListeners(1.0)
    module.invalidate()
  }
}
