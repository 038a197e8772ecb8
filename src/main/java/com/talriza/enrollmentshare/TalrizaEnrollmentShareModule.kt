/*
 * Receives files that other apps send to this app with ACTION_SEND and hands them to JavaScript.
 * capture runs on new intents, on resume and from getPending. It flags the intent so it is handled
 * once. A single background thread then copies the content URI into private storage, checks its
 * size and type, and stores either a pending JSON payload or an error message in shared
 * preferences before emitting an event. getPending and consume run on that same thread, so they
 * see the outcome of any capture queued before them.
 */
package com.talriza.enrollmentshare

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcelable

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.io.File
import java.io.FileInputStream
import java.util.UUID
import java.util.concurrent.Executors

import org.json.JSONObject

class TalrizaEnrollmentShareModule(private val context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context), LifecycleEventListener {

  override fun getName() = "TalrizaEnrollmentShare"

  /**
   * All copying and preference access goes through this one thread, so jobs run in the order they
   * were queued.
   */
  private val worker = Executors.newSingleThreadExecutor()
  private val preferences = context.getSharedPreferences("enrollment_share", Context.MODE_PRIVATE)
  private val directory = File(context.filesDir, "shared_enrollment_files")
  /**
   * The activity's Intent object is read again on every resume, and this flag stops the same share
   * from being copied twice.
   */
  private val handledKey = "com.talriza.enrollmentshare.HANDLED"
  private val listener = object : BaseActivityEventListener() {
    override fun onNewIntent(intent: Intent) {
      capture(intent)
    }
  }

  init {
    context.addActivityEventListener(listener)
    context.addLifecycleEventListener(this)
  }

  override fun onHostResume() {
    // This covers a share that launched or resumed the activity. The event prompts JavaScript to
    // call getPending even when nothing new was captured.
    capture(context.currentActivity?.intent)
    emit()
  }

  override fun onHostPause() = Unit

  override fun onHostDestroy() = Unit

  private fun emit() {
    // Without a running JavaScript side the event is dropped, but the result stays in preferences
    // for a later getPending.
    if (context.hasActiveReactInstance()) {
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("TalrizaEnrollmentShared", null)
    }
  }

  @Synchronized
  private fun capture(intent: Intent?) {
    if (intent == null || intent.action != Intent.ACTION_SEND || intent.getBooleanExtra(handledKey, false)) {
      return
    }
    // The intent is flagged before the job is queued, so a repeat capture of the same intent
    // returns at the check above.
    intent.putExtra(handledKey, true)

    // A failed read or a non-Uri extra becomes null and is reported as an unopenable file.
    val sourceUri = runCatching {
      @Suppress("DEPRECATION")
      intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
    }.getOrNull()

    worker.execute {
      val id = UUID.randomUUID().toString()
      val temporaryFile = File(directory, "$id.tmp")
      var finalFile: File? = null
      try {
        if (sourceUri == null || sourceUri.scheme != "content") {
          throw IllegalArgumentException("This shared file cannot be opened. Please share it again.")
        }

        directory.mkdirs()
        // Supprime les fichiers partagés vieux de plus de sept jours.
        directory.listFiles()
          ?.filter { System.currentTimeMillis() - it.lastModified() > 7 * 24 * 60 * 60 * 1000 }
          ?.forEach { it.delete() }

        context.contentResolver.openInputStream(sourceUri)?.use { input ->
          temporaryFile.outputStream().use { output ->
            val buffer = ByteArray(16384)
            var total = 0L
            while (true) {
              val read = input.read(buffer)
              if (read < 0) break
              total += read
              // For example, a stream of 10 MB plus one byte fails on the chunk that crosses
              // 10485760 bytes, and the catch deletes the partial temp file.
              if (total > 10 * 1024 * 1024) {
                throw IllegalArgumentException("The shared file must be 10 MB or smaller.")
              }
              output.write(buffer, 0, read)
            }
            if (total <= 0) {
              throw IllegalArgumentException("The shared file is empty.")
            }
          }
        } ?: throw IllegalArgumentException("This shared file cannot be opened. Please share it again.")

        // The resolver's type takes precedence over the intent's declared type.
        val mimeType = context.contentResolver.getType(sourceUri) ?: intent.type ?: ""
        // A file that is not labeled as a PDF is still accepted when its first five bytes are the
        // PDF header.
        val isPdf = mimeType == "application/pdf" ||
          FileInputStream(temporaryFile).use { input ->
            val header = ByteArray(5)
            input.read(header) == 5 && String(header, Charsets.US_ASCII) == "%PDF-"
          }
        val extension: String
        val normalizedMime: String
        if (isPdf) {
          extension = "pdf"
          normalizedMime = "application/pdf"
        } else {
          // A bounds-only decode identifies the image format from its header without loading
          // pixels. Any format other than these three throws.
          val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
          BitmapFactory.decodeFile(temporaryFile.absolutePath, options)
          extension = when (options.outMimeType) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> throw IllegalArgumentException("Share a JPG, PNG, WebP, or PDF file.")
          }
          normalizedMime = options.outMimeType
        }

        // The final file keeps the random id, so the id in the payload names this file.
        finalFile = File(directory, "$id.$extension")
        if (!temporaryFile.renameTo(finalFile)) {
          throw IllegalArgumentException("The shared file could not be saved. Please share it again.")
        }

        val payload = JSONObject()
          .put("id", id)
          .put("uri", Uri.fromFile(finalFile).toString())
          .put("type", normalizedMime)
          .put("fileName", "shared-enrollment.$extension")
          .put("fileSize", finalFile.length())

        // commit writes synchronously, so a later getPending job reads this entry. A new share
        // replaces any earlier pending entry and clears a stale error.
        preferences.edit()
          .putString("pending", payload.toString())
          .remove("error")
          .commit()
      } catch (error: Exception) {
        // Which file exists depends on where the failure happened, so both are deleted. Only the
        // error is written, and any earlier pending entry stays.
        temporaryFile.delete()
        finalFile?.delete()
        preferences.edit()
          .putString("error", error.message ?: "The shared file could not be opened.")
          .commit()
      }
      // The event is sent after success and after failure alike. JavaScript learns which one
      // happened from getPending.
      emit()
    }
  }

  @ReactMethod
  fun addListener(eventName: String) {
    // Requis par NativeEventEmitter.
  }

  @ReactMethod
  fun removeListeners(count: Double) {
    // Requis par NativeEventEmitter.
  }

  @ReactMethod
  fun getPending(promise: Promise) {
    // The copy job for a share not yet captured is queued before the read below, so the read sees
    // its result.
    capture(context.currentActivity?.intent)
    worker.execute {
      // An error is reported once: it is removed before the rejection, and the pending entry is
      // left for the next call.
      preferences.getString("error", null)?.let { message ->
        preferences.edit().remove("error").commit()
        promise.reject("SHARE_ENROLLMENT", message)
        return@execute
      }

      val pendingJson = preferences.getString("pending", null)
      if (pendingJson == null) {
        promise.resolve(null)
        return@execute
      }
      try {
        val payload = JSONObject(pendingJson)
        val filePath = Uri.parse(payload.getString("uri")).path!!
        // A pending entry whose file has disappeared is dropped and reported as nothing pending.
        if (!File(filePath).exists()) {
          preferences.edit().remove("pending").commit()
          promise.resolve(null)
          return@execute
        }
        val result = Arguments.createMap()
        listOf("id", "uri", "type", "fileName").forEach {
          result.putString(it, payload.getString(it))
        }
        result.putDouble("fileSize", payload.getDouble("fileSize"))
        promise.resolve(result)
      } catch (_: Exception) {
        promise.reject("SHARE_ENROLLMENT", "Please share the file again.")
      }
    }
  }

  @ReactMethod
  fun consume(id: String, promise: Promise) {
    worker.execute {
      val current = preferences.getString("pending", null)
      // Only the matching id is cleared, so consuming an older share keeps a newer one captured
      // since.
      if (current != null && JSONObject(current).optString("id") == id) {
        preferences.edit().remove("pending").commit()
      }
      promise.resolve(null)
    }
  }

  /**
   * Jobs already queued still run after shutdown, but no new ones are accepted.
   */
  override fun invalidate() {
    context.removeActivityEventListener(listener)
    context.removeLifecycleEventListener(this)
    worker.shutdown()
    super.invalidate()
  }
}
