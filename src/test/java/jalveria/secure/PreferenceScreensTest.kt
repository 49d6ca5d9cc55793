/*
 * Covers four preference screens sharing the "Application" preferences. The language screen marks
 * the stored language and stores a new choice, which every screen in localisedScreens and the
 * Secure application then attach with. MusicSettings and VideoSettings keep auto-play and
 * auto-repeat from both being on. AboutActivity compares a stored version code with the app's own
 * and falls back to a cannot-check text when offline. The about test points the
 * "secure.database.file" system property at a temporary JSON file, and the @After method clears it
 * so that one test's file does not carry over into another.
 */
package jalveria.secure

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Language, music / video settings and about. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreferenceScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Application", Context.MODE_PRIVATE)

    @After
    fun clearDatabase() {
        System.clearProperty("secure.database.file")
    }

    @Test
    fun storedLanguageMarksItsCardAndAChoiceLocalisesEveryScreen() {
        prefs.edit().putString("language", "ru").commit()
        val screen = open<languageActivity>()
        saveScreen(screen, "language")
        val marked = app.getColor(R.color.colorCard)
        // The card of the stored "ru" gets colorCard, and the others do not.
        assertEquals(marked, screen.findViewById<CardView>(R.id.ru).cardBackgroundColor.defaultColor)
        assertNotEquals(marked, screen.findViewById<CardView>(R.id.en).cardBackgroundColor.defaultColor)
        screen.findViewById<View>(R.id.fr).performClick()
        // Choosing fr and then pressing fab stores "fr" and shows the restart message.
        screen.findViewById<View>(R.id.fab).performClick()
        settle()
        assertEquals("fr", prefs.getString("language", null))
        assertTrue(hasText(screen.window.decorView, app.getString(R.string.restart_app)))

        // After the restart each screen and the application attach with the stored language.
        localisedScreens.forEach {
            // get() without setup means onCreate has not run, so the locale must already come from
            // the context the activity attaches with.
            val activity = Robolectric.buildActivity(it).get()
            assertEquals(it.simpleName, "fr", activity.resources.configuration.locales[0].language)
        }
        val secure = Secure()
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection with the
        // app's base context.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(secure, app.baseContext)
        assertEquals("fr", secure.resources.configuration.locales[0].language)
    }

    @Test
    fun musicAndVideoAutoPlayAndAutoRepeatExcludeEachOther() {
        // The same checks run for music with key "m" and video with key "v", as in Auto_play_m or
        // Auto_repeat_v.
        listOf(MusicSettings::class.java to "m", VideoSettings::class.java to "v").forEach { (type, key) ->
            val screen = Robolectric.buildActivity(type).setup().get()
            val play = screen.findViewById<CompoundButton>(R.id.Sw_auto_play)
            val repeat = screen.findViewById<CompoundButton>(R.id.Sw_auto_repeat)
            play.performClick()
            repeat.performClick()
            // Turning repeat on after play turns play off; the getBoolean defaults are the
            // opposite of the expected values, so a missing key would fail.
            assertFalse(play.isChecked)
            assertEquals(false to true, prefs.getBoolean("Auto_play_$key", true) to prefs.getBoolean("Auto_repeat_$key", false))
            saveScreen(screen, "settings-$key")
            // A new instance must show the stored values.
            val again = Robolectric.buildActivity(type).setup().get()
            assertTrue(again.findViewById<CompoundButton>(R.id.Sw_auto_repeat).isChecked)
            assertFalse(again.findViewById<CompoundButton>(R.id.Sw_auto_play).isChecked)
        }
    }

    /** Turning one off leaves the other; auto-play clears repeat; both stored on settle on one. */
    @Test
    fun musicSwitchesNeverStayOnTogether() {
        prefs.edit().putBoolean("Auto_play_m", true).putBoolean("Auto_repeat_m", true).commit()
        val screen = open<MusicSettings>()
        val play = screen.findViewById<CompoundButton>(R.id.Sw_auto_play)
        val repeat = screen.findViewById<CompoundButton>(R.id.Sw_auto_repeat)
        // Switches, then stored values: play, repeat.
        fun state() = listOf(play.isChecked, repeat.isChecked, prefs.getBoolean("Auto_play_m", false),
            prefs.getBoolean("Auto_repeat_m", false))
        // Both were stored as true; on opening, the screen shows play off and repeat on, and
        // stores them that way.
        assertEquals(listOf(false, true, false, true), state())
        play.performClick()
        // Turning play on clears repeat in both the switch and storage.
        assertEquals(listOf(true, false, true, false), state())
        play.performClick()
        // Turning play off again leaves repeat off, so all four values are false.
        assertEquals(listOf(false, false, false, false), state())
    }

    @Test
    fun aboutComparesTheStoredVersionCodeAndSaysWhenOffline() {
        fun about(code: Int?): AboutActivity {
            // With a code, writes {"VersionCode": code} to a temp file and points the property at
            // it; null leaves the property as it is.
            if (code != null) System.setProperty("secure.database.file",
                File.createTempFile("secure-db", ".json").apply { writeText("""{"VersionCode": $code}""") }.path)
            return open<AboutActivity>().also { settle() }
        }
        fun AboutActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

        val latest = about(63)
        saveScreen(latest, "about")
        // A stored 63 gives the last-update text and hides the button, while 64 below offers the
        // update; the version text must contain 7.0.4.
        assertTrue(latest.text(R.id.version).contains("7.0.4"))
        assertEquals(app.getString(R.string.the_last_update), latest.text(R.id.ifhaveupdate))
        assertEquals(View.GONE, latest.findViewById<View>(R.id.update_button).visibility)

        val older = about(64)
        assertEquals(app.getString(R.string.a_new_version), older.text(R.id.ifhaveupdate))
        older.findViewById<View>(R.id.update_button).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val store = shadowOf(older).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The update button opens the store page of the jalveria.secure package.
        assertEquals("market://details?id=jalveria.secure", store.dataString)

        System.clearProperty("secure.database.file")
        // With the property cleared and no active network, the screen says it cannot check.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(app.getString(R.string.cant_check), about(null).text(R.id.ifhaveupdate))
    }
}
