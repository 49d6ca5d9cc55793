package jalveria.secure

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper until [done] holds, while the app's background coroutines work. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // Main-thread work that background coroutines post only runs when the looper is idled here, so
    // each round idles it before checking.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The timeout is checked after done(), so a condition first met on the last round still
        // passes.
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** Lets queued background and main-thread work settle for [ms]. */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Saves what [activity] shows as target/screens/[name].png (needs NATIVE graphics). */
fun saveScreen(activity: Activity, name: String): File {
    val view = activity.window.decorView
    // Bitmap.createBitmap throws on a zero size, which a view that was never laid out has.
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png")
    file.parentFile!!.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
