/*
 * Checks the enrollment share module through the calls a host app and its JavaScript side make.
 * Resume and new-intent callbacks bring shares in, getPending and consume read and clear them, and
 * emitted event names collect in a queue. Setup attaches JavaScript, adds a listener and resumes
 * an activity that has no share. Rejections come back from awaitPromise as text to compare.
 */
package com.talriza.enrollmentshare

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TalrizaEnrollmentShareModuleTest {
  private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
  private val module = TalrizaEnrollmentSharePackage().createNativeModules(context).single() as TalrizaEnrollmentShareModule
  /**
   * The tests count and age the imported files in this folder.
   */
  private val directory = File(context.filesDir, "shared_enrollment_files")
  private val events = LinkedBlockingQueue<String>()
  private val activity = Robolectric.buildActivity(Activity::class.java).create().get()
  /**
   * Numbers each content URI so that shares within one test never serve each other's bytes.
   */
  private var shares = 0

  @Before
  fun attachJavaScript() {
    context.attachJavaScript(object : DeviceEventManagerModule.RCTDeviceEventEmitter {
      override fun emit(eventName: String, data: Any?) {
        events.add(eventName)
      }
    })
    module.addListener("TalrizaEnrollmentShared")
    // Resumes an activity with no share, so the module starts with nothing pending.
    context.onHostResume(activity)
  }

  /**
   * Encodes a 2 by 2 bitmap in the given format, which gives real image header bytes.
   */
  private fun image(format: Bitmap.CompressFormat) = ByteArrayOutputStream().also {
    Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(format, 90, it)
  }.toByteArray()

  private val jpeg = image(Bitmap.CompressFormat.JPEG)

  private fun intent(bytes: ByteArray) = shareIntent(context, Uri.parse("content://test/${shares++}"), bytes)

  /** Shares as a new intent and returns what getPending then gives. */
  private fun share(intent: Intent): Any? {
    context.onNewIntent(activity, intent)
    return awaitPromise(module::getPending)
  }

  private fun share(bytes: ByteArray) = share(intent(bytes))

  /**
   * Casts first, so a rejection string or null fails the test here.
   */
  private fun Any?.field(name: String) = (this as WritableMap).getString(name)

  /**
   * list() gives null before the folder exists, which counts here as no files.
   */
  private fun files() = directory.list().orEmpty().toList()

  @Test
  fun registersOneModuleAndNoViewManagers() {
    val enrollmentPackage = TalrizaEnrollmentSharePackage()
    assertEquals(listOf("TalrizaEnrollmentShare"), enrollmentPackage.createNativeModules(context).map { it.getName() })
    assertTrue(enrollmentPackage.createViewManagers(context).isEmpty())
  }

  @Test
  fun resumeImportsTheActivitysShareAndGetPendingReadsIt() {
    // Resume picks up the launched activity's intent; the stored file is named by the share's id
    // plus .jpg, and fileSize matches the byte count.
    context.onHostResume(Robolectric.buildActivity(Activity::class.java, intent(jpeg)).create().get())
    val pending = awaitPromise(module::getPending) as WritableMap
    assertEquals("image/jpeg", pending.getString("type"))
    assertEquals("shared-enrollment.jpg", pending.getString("fileName"))
    val file = File(Uri.parse(pending.getString("uri")).path!!)
    assertEquals("${pending.getString("id")}.jpg", file.name)
    assertEquals(jpeg.size.toDouble(), pending.getDouble("fileSize"), 0.0)
    assertEquals(jpeg.size.toLong(), file.length())
  }

  @Test
  fun newIntentEmitsTheEventAfterImport() {
    events.clear()
    share(jpeg)
    assertEquals(listOf("TalrizaEnrollmentShared"), events.toList())
  }

  @Test
  fun getPendingImportsTheCurrentActivitysShareOrResolvesNull() {
    // The activity resumed in setup has no share, so nothing is pending.
    assertNull(awaitPromise(module::getPending))
    // Set without any host callback, so only getPending itself can import it.
    activity.intent = intent(jpeg)
    assertEquals("image/jpeg", awaitPromise(module::getPending).field("type"))
  }

  @Test
  fun newerShareReplacesThePendingOneWhichOnlyItsIdConsumes() {
    val first = share(jpeg).field("id")!!
    val newer = share(image(Bitmap.CompressFormat.PNG)).field("id")!!
    assertNotEquals(first, newer)
    // A stale id resolves null and leaves the newer share pending.
    assertNull(awaitPromise { module.consume(first, it) })
    assertEquals(newer, awaitPromise(module::getPending).field("id"))
    awaitPromise { module.consume(newer, it) }
    assertNull(awaitPromise(module::getPending))
  }

  @Test
  fun invalidateFinishesQueuedImportsThenImportsNothing() {
    events.clear()
    // The import is queued and invalidate runs at once; the event still arrives, and the later
    // intent leaves no second file.
    context.onNewIntent(activity, intent(jpeg))
    module.invalidate()
    assertEquals("TalrizaEnrollmentShared", events.poll(10, TimeUnit.SECONDS))
    context.onNewIntent(activity, intent(image(Bitmap.CompressFormat.PNG)))
    assertEquals(1, files().size)
  }

  @Test
  fun acceptsImagesByHeaderAndPdfByHeaderOrType() {
    // PNG and WebP are recognised by their header bytes, and the stored file takes the matching
    // extension.
    for ((format, type) in listOf(Bitmap.CompressFormat.PNG to "png", Bitmap.CompressFormat.WEBP to "webp")) {
      val pending = share(image(format))
      assertEquals("image/$type", pending.field("type"))
      assertTrue(pending.field("uri")!!.endsWith(".$type"))
    }
    assertEquals("application/pdf", share("%PDF-1.4".toByteArray()).field("type"))
    // Bytes with no PDF header still pass when the intent's type says PDF.
    val typed = share(intent("report".toByteArray()).setType("application/pdf"))
    assertEquals("shared-enrollment.pdf", typed.field("fileName"))
    assertEquals("SHARE_ENROLLMENT: Share a JPG, PNG, WebP, or PDF file.", share("plain text".toByteArray()))
  }

  @Test
  fun refusesFileUrisEmptyAndOversizedStreamsLeavingNoFile() {
    val fileShare = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.pdf"))
    assertEquals("SHARE_ENROLLMENT: This shared file cannot be opened. Please share it again.", share(fileShare))
    assertEquals("SHARE_ENROLLMENT: The shared file is empty.", share(ByteArray(0)))
    // The PDF header padded to exactly 10 × 1024 × 1024 = 10,485,760 bytes; one added byte gives
    // 10,485,761 and is refused, while the exact limit is accepted.
    val limit = "%PDF-".toByteArray().copyOf(10 * 1024 * 1024)
    assertEquals("SHARE_ENROLLMENT: The shared file must be 10 MB or smaller.", share(limit + 0))
    // Checked before the accepted share, so it shows that every refusal left no file behind.
    assertEquals(emptyList<String>(), files())
    assertEquals(10 * 1024 * 1024.0, (share(limit) as WritableMap).getDouble("fileSize"), 0.0)
  }

  @Test
  fun storedErrorIsReportedOnceBeforeThePendingShare() {
    // The failed share's error goes to the next getPending; the call after that gives the earlier
    // share again.
    val id = share(jpeg).field("id")
    assertEquals("SHARE_ENROLLMENT: The shared file is empty.", share(ByteArray(0)))
    assertEquals(id, awaitPromise(module::getPending).field("id"))
  }

  @Test
  fun sameIntentIsImportedOnce() {
    // One Intent object delivered by resume and then as a new intent still makes only one file.
    val intent = intent(jpeg)
    val resumed = Robolectric.buildActivity(Activity::class.java, intent).create().get()
    context.onHostResume(resumed)
    context.onNewIntent(resumed, intent)
    val id = awaitPromise(module::getPending).field("id")!!
    awaitPromise { module.consume(id, it) }
    assertNull(awaitPromise(module::getPending))
    assertEquals(1, files().size)
  }

  @Test
  fun pendingShareWhoseFileIsGoneResolvesNull() {
    share(jpeg)
    directory.listFiles()!!.forEach { it.delete() }
    assertNull(awaitPromise(module::getPending))
  }

  @Test
  fun importDeletesFilesOlderThanSevenDays() {
    // One day is 86,400,000 ms; files aged 8 and 6 days fall on either side of the seven-day
    // limit.
    val day = 24 * 60 * 60 * 1000L
    directory.mkdirs()
    val old = File(directory, "old.pdf").apply { writeText("%PDF-"); setLastModified(System.currentTimeMillis() - 8 * day) }
    val recent = File(directory, "recent.pdf").apply { writeText("%PDF-"); setLastModified(System.currentTimeMillis() - 6 * day) }
    share(jpeg)
    assertFalse(old.exists())
    assertTrue(recent.exists())
  }
}
