/*
 * Drives a first start under Robolectric. StartActivity must launch OpenActivity, and OpenActivity
 * must launch the tutorial; skipping the tutorial finishes it. The same PIN entered twice on the
 * lock screen then leads to MainActivity. Each started intent is read from the shadow and used to
 * build the next activity, so every screen gets the intent its predecessor sent. The test ends on
 * the home page and checks that the PIN was stored.
 */
package jalveria.secure

import android.content.Intent
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The README's start: launcher -> lock screen (tutorial, PIN set twice) -> home page, each screen saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherSetsPinAndReachesHome() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val toLock = shadowOf(start).nextStartedActivity
        assertEquals(OpenActivity::class.java.name, toLock.component!!.className)

        val lock = Robolectric.buildActivity(OpenActivity::class.java, toLock).setup().get()
        val toTutorial = shadowOf(lock).nextStartedActivity
        assertEquals(HowToUserActivity::class.java.name, toTutorial.component!!.className)
        val tutorial = Robolectric.buildActivity(HowToUserActivity::class.java, toTutorial).setup().get()
        saveScreen(tutorial, "1-tutorial")
        tutorial.findViewById<android.view.View>(R.id.skipe).performClick()
        assertTrue(tutorial.isFinishing)

        saveScreen(lock, "2-lock-choose")
        lock.findViewById<android.view.View>(R.id.lock_pin).performClick()
        // Two rounds, choice and confirmation, both 1234, saved as 3-lock-pin-1 and 3-lock-pin-2.
        repeat(2) {
            lock.findViewById<EditText>(R.id.lock_input).setText("1234")
            saveScreen(lock, "3-lock-pin-${it + 1}")
            lock.findViewById<android.view.View>(R.id.lock_ok).performClick()
        }
        val toMain = shadowOf(lock).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        waitFor { main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.container).adapter != null }
        settle()
        saveScreen(main, "4-main-first-start")
        // Selecting home on the bottom bar must move the pager to page 0.
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.navigation)
            .selectedItemId = R.id.navigation_home
        settle()
        assertEquals(0, main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.container).currentItem)
        saveScreen(main, "5-main-home")
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Application", 0)
        // Two lookups: LOCKTYPE holds the name of the key under which the PIN itself is stored.
        assertEquals("1234", prefs.getString(prefs.getString("LOCKTYPE", null), null))
    }
}
