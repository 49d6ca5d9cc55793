/*
 * Checks the rate dialog MainActivity shows on start, which is driven by the "Application"
 * preferences. "IsRatting" marks the app as rated, and "dateR" holds a dd-MM-yyyy day from which
 * the prompt is due. Rating stores dateR as StartActivity.formatDate with offset 15 and opens the
 * store, while "later" stores offset 3. The second test reuses one controller, runs a stop-restart
 * cycle per case and counts shown dialogs before and after.
 */
package jalveria.secure

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The rate prompt MainActivity shows on start: rate, later, and when it is due. */
@RunWith(RobolectricTestRunner::class)
class RatePromptTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Application", 0)

    @Test
    fun rateOpensTheStoreAndLaterPostpones() {
        prefs.edit().putBoolean("start", false).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rate).performClick()
        // Rate writes dateR before the store intent is read.
        assertEquals(StartActivity.formatDate("dd-MM-yyyy", 15), prefs.getString("dateR", null))
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=jalveria.secure", store.dataString)
        dialog.findViewById<View>(R.id.after).performClick()
        assertEquals(StartActivity.formatDate("dd-MM-yyyy", 3), prefs.getString("dateR", null))
        // Later closes the dialog after overwriting dateR.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun promptIsDueFromTheStoredDayUntilRated() {
        prefs.edit().putBoolean("start", false).putBoolean("IsRatting", true).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Writes dateR and IsRatting, cycles pause-stop-restart-resume, and reports whether the
        // count of shown dialogs grew; putString with null removes the key.
        fun shownOnStart(date: String?, rated: Boolean = false): Boolean {
            prefs.edit().putString("dateR", date).putBoolean("IsRatting", rated).commit()
            val before = ShadowDialog.getShownDialogs().size
            controller.pause().stop().restart().resume()
            settle(500)
            return ShadowDialog.getShownDialogs().size > before
        }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // With no stored day the prompt is due.
        assertTrue(shownOnStart(null))
        // Offset 0, today, is due, while offset 1 below is not, so the prompt is due from the
        // stored day onward.
        assertTrue(shownOnStart(StartActivity.formatDate("dd-MM-yyyy", 0)))
        // Day order, not text order: "31-12-" sorts after most days as text, "01-01-" before.
        assertTrue(shownOnStart("31-12-${year - 1}"))
        // A day next year is not due, even though "01-01-" sorts before today's text.
        assertFalse(shownOnStart("01-01-${year + 1}"))
        assertFalse(shownOnStart(StartActivity.formatDate("dd-MM-yyyy", 1)))
        // Once rated, the prompt never shows, whatever the date.
        assertFalse(shownOnStart(null, rated = true))
        assertFalse(shownOnStart("31-12-${year - 1}", rated = true))
    }
}
