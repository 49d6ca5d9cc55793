package jalveria.secure

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_TITLE
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.media.session.MediaController
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.net.Uri
import android.os.Process
import android.support.v4.media.session.MediaSessionCompat
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

/* The host's part for the hiding and browsing tests: files, media info, services, screens. */

fun grantStorage() = shadowOf(app).grantPermissions(
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * getDir creates the folder when it is missing, so callers can write into it at once.
 */
fun privateDir(name: String): File = app.getDir(name, 0)

/** A real small PNG (JPEG for a .jpg name) of one colour. */
fun writeImage(file: File, color: Int = Color.RED) = file.also {
    it.parentFile!!.mkdirs()
    // Only a ".jpg" name gets JPEG, so ".jpeg" is written as PNG.
    val format = if (it.name.endsWith(".jpg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
    // The quality of 90 only affects JPEG, because PNG is lossless.
    it.outputStream().use { out -> Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(format, 90, out) }
}

/** Bytes standing for a song; the media shadows know its tags and length by path and by Uri. */
fun writeSong(file: File, title: String, artist: String = "Artist", ms: Int = 215000) = file.also {
    it.parentFile!!.mkdirs()
    it.writeBytes(ByteArray(64))
    // Tags and media info are registered under both the path and the file Uri, because the shadows
    // key them by DataSource and the app may open a song either way.
    for (source in listOf(DataSource.toDataSource(it.absolutePath), DataSource.toDataSource(app, Uri.fromFile(it)))) {
        mapOf(METADATA_KEY_TITLE to title, METADATA_KEY_ARTIST to artist, METADATA_KEY_DURATION to "$ms")
            .forEach { (key, value) -> addMetadata(source, key, value) }
        // MediaInfo(ms, 0) gives the player a duration of ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(ms, 0))
    }
}

/** Bytes standing for a 160x120 video of [ms]; its middle frame is blue. */
fun writeVideo(file: File, ms: Int) = file.also {
    it.writeBytes(ByteArray(64))
    val path = it.absolutePath
    mapOf(METADATA_KEY_DURATION to "$ms", METADATA_KEY_VIDEO_WIDTH to "160", METADATA_KEY_VIDEO_HEIGHT to "120")
        .forEach { (key, value) -> addMetadata(path, key, value) }
    // The frame time is in microseconds: ms * 500 is half of ms * 1000, so a 65000 ms clip gets
    // its frame at 32,500,000 µs. The 500L keeps the product a Long.
    addFrame(path, ms * 500L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(ms, 0))
}

/** Creates [service]; binds to it are answered with [binder] (its own by default), as the system does. */
fun <T : Service> startService(service: Class<T>, create: Boolean = true, binder: (T) -> android.os.IBinder? = { it.onBind(Intent()) }): ServiceController<T> {
    // as on a device, unbinding does not report a disconnection
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    val controller = Robolectric.buildService(service).also { if (create) it.create() }
    // Every bind to Intent(app, service) is answered with this binder, so a controller built with
    // create = false can still be bound before the test calls onCreate itself.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent(app, service), ComponentName(app, service), binder(controller.get()))
    return controller
}

inline fun <reified F : Fragment> MainActivity.page(): F {
    // The pager attaches its fragments later, so this waits until one of type F is there.
    waitFor { supportFragmentManager.fragments.any { it is F } }
    return supportFragmentManager.fragments.filterIsInstance<F>().first()
}

/** Scaled image views load their picture on the first draw, so the screen is drawn again after. */
fun saveScreenTwice(activity: Activity, name: String) {
    settle()
    // The first capture comes before the scaled views have loaded their picture. The second
    // overwrites it once they have.
    saveScreen(activity, name)
    settle(1000)
    saveScreen(activity, name)
}

/** The system's session service, which Robolectric leaves out: commands reach the player's session. */
@Implements(MediaController.TransportControls::class)
class RoutedTransportControls {
    companion object {
        var service: MediaPlayerService? = null
    }

    private fun send(command: String) {
        // With no service set, the command is dropped. Otherwise it goes to the framework session
        // inside the compat session.
        val session = ReflectionHelpers.getField<MediaSessionCompat>(service ?: return, "mediaSession").mediaSession
        val caller = RemoteUserInfo(app.packageName, Process.myPid(), Process.myUid())
        // The dispatch methods take the caller's RemoteUserInfo, built here as this app's own
        // process.
        ReflectionHelpers.callInstanceMethod<Any>(session, command, ReflectionHelpers.ClassParameter.from(caller.javaClass, caller))
    }

    @Implementation fun play() = send("dispatchPlay")
    @Implementation fun pause() = send("dispatchPause")
    @Implementation fun stop() = send("dispatchStop")
    @Implementation fun skipToNext() = send("dispatchNext")
    @Implementation fun skipToPrevious() = send("dispatchPrevious")
}
