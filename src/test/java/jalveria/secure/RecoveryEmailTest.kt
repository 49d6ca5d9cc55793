/*
 * Drives the recovery-email screens under Robolectric and checks what they leave in the
 * "Application" preferences: the pending code under "emCode", its send time under "emDate", and
 * the verified address under "emVer". Small extension helpers type into fields, click buttons and
 * read the pager page, so each test reads as a sequence of user steps followed by toast and
 * preference checks. sendAddress submits an address on the first page and enterCode fills the four
 * one-digit fields on the code page. sentCode reads the stored code back, which lets tests enter
 * the right code, or a deliberately wrong one, without knowing it in advance.
 */
package jalveria.secure

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Recovery email: setup with a code (SetupEmailActivity), and change of the address (Settings). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecoveryEmailTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activities write to this same preferences file; the tests read it and also write it
     * directly to make a code look older than it is.
     */
    private val prefs = app.getSharedPreferences("Application", Context.MODE_PRIVATE)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Only the most recent toast is compared, so this must be called right after the step that
     * should show it.
     */
    private fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())
    /**
     * Page 0 is the address page and page 1 the code page, as the assertions below rely on.
     */
    private fun Activity.page() = findViewById<ViewPager2>(R.id.container).currentItem

    /**
     * The address field may not exist until the pager binds its first page, so callers get a
     * screen they can type into at once.
     */
    private fun setupScreen() = Robolectric.buildActivity(SetupEmailActivity::class.java).setup().also {
        waitFor { it.get().findViewById<View>(R.id.email_address) != null }
    }

    private fun Activity.sendAddress(address: String) {
        type(R.id.email_address, address)
        click(R.id.send)
        // Gives the send time to finish before callers check the page index or the stored code.
        settle(100)
    }

    private fun Activity.enterCode(digits: List<String>) {
        // The code fields live on the second pager page, which exists only after a successful
        // send.
        waitFor { findViewById<View>(R.id.code1) != null }
        // digits needs at least four entries; entry i goes into code1 to code4 in that order.
        listOf(R.id.code1, R.id.code2, R.id.code3, R.id.code4).forEachIndexed { i, id -> type(id, digits[i]) }
        click(R.id.okay)
    }

    /**
     * The code is stored as four digits separated by spaces, so "1 2 3 4" becomes ["1", "2", "3",
     * "4"]; the !! fails the test when no code was stored.
     */
    private fun sentCode() = prefs.getString("emCode", null)!!.split(" ")

    @Test
    fun gmailAddressGetsCodeAndRightCodeVerifiesIt() {
        val setup = setupScreen().get()
        saveScreen(setup, "email-address")
        setup.sendAddress("owner@gmail.com")
        assertEquals(1, setup.page())
        // single fails unless exactly one sent record carries the stored code, so a resend or a
        // duplicate send would show up here.
        val doc = sentCodes().single { it["Code"] == prefs.getString("emCode", null) }
        assertEquals("owner@gmail.com", doc["Email"])
        assertEquals(app.getString(R.string.verification_code), doc["Subject"])
        // A positive emDate shows that the send time was recorded; expiry is measured from it.
        assertTrue(prefs.getLong("emDate", 0) > 0)
        assertTrue(prefs.getString("idVer", null)!!.isNotEmpty())

        setup.enterCode(sentCode())
        saveScreen(setup, "email-code")
        toast(R.string.email_veri)
        assertEquals("owner@gmail.com", prefs.getString("emVer", null))
        // After a successful check the code is removed, so the same code cannot verify a second
        // time.
        assertNull(prefs.getString("emCode", null))
        assertTrue(setup.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(setup).resultCode)
    }

    @Test
    fun badAddressesWrongAndExpiredCodesAreRefusedAndResendGivesNewCode() {
        val controller = setupScreen()
        val setup = controller.get()
        setup.sendAddress("owner@gmail")
        toast(R.string.The_email_address_is_badly)
        setup.sendAddress("owner@yahoo.com")
        toast(R.string.gmail_address)
        assertEquals(0, setup.page())
        assertNull(prefs.getString("emCode", null))

        setup.sendAddress("owner@gmail.com")
        assertEquals(1, setup.page())
        val code = sentCode()
        // Adding 1 modulo 10 changes every digit while keeping it a single digit, for example 9
        // becomes 0, so the code is surely wrong.
        setup.enterCode(code.map { ((it.toInt() + 1) % 10).toString() })
        toast(R.string.code_not)
        // Backdating emDate by 25 hours makes the correct digits fail with time_trubel instead of
        // code_not, which separates expiry from a wrong code.
        prefs.edit().putLong("emDate", System.currentTimeMillis() - 25 * 3600_000L).commit()
        setup.enterCode(code)
        toast(R.string.time_trubel)
        assertNull(prefs.getString("emVer", null))
        assertFalse(setup.isFinishing)

        // Coming back after the code expired shows the address page and drops the old code
        controller.pause().stop().restart().resume()
        // On return the expired code sends the user back to the address page and is cleared from
        // preferences.
        assertEquals(0, setup.page())
        assertNull(prefs.getString("emCode", null))
        controller.pause().stop()
        // A code only one hour old is still inside the limit that the 25-hour case exceeded, so
        // coming back shows the code page again.
        prefs.edit().putString("emCode", "1 2 3 4").putLong("emDate", System.currentTimeMillis() - 3600_000L).commit()
        controller.restart().resume()
        settle(100)
        assertEquals(1, setup.page())

        // "Send a new code" sends to the same address again
        setup.click(R.id.resend)
        settle(100)
        // A resend keeps the user on the code page and stores a new code.
        assertEquals(1, setup.page())
        val fresh = sentCode()
        // The fresh digits are joined back into the stored space-separated form so they can be
        // matched against the sent records.
        assertTrue(sentCodes().any { it["Code"] == fresh.joinToString(" ") && it["Email"] == "owner@gmail.com" })
        setup.enterCode(fresh)
        assertEquals("owner@gmail.com", prefs.getString("emVer", null))
        assertTrue(setup.isFinishing)
    }

    @Test
    fun recreatedScreenKeepsItsPagesWorking() {
        val controller = setupScreen()
        controller.get().sendAddress("owner@gmail.com")
        // After recreation the code page and the code stored before it must still work together.
        val setup = controller.recreate().get()
        setup.enterCode(sentCode())
        assertTrue(setup.isFinishing)
    }

    @Test
    fun backBeforeVerificationAsksTwice() {
        val setup = setupScreen().get()
        setup.onBackPressed()
        toast(R.string.enter_email)
        assertFalse(setup.isFinishing)
        // Moving the main looper clock on two seconds lets the first press lapse, so the next
        // press counts as a first press again and only the third press, inside the window,
        // finishes the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        setup.onBackPressed()
        assertFalse(setup.isFinishing)
        setup.onBackPressed()
        assertTrue(setup.isFinishing)
        // Leaving without verification reports RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).resultCode)
    }

    @Test
    fun settingsChangesVerifiedEmailAfterChecks() {
        val before = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Without a verified address in emVer the change option stays hidden.
        assertEquals(View.GONE, before.findViewById<View>(R.id.change_email).visibility)
        prefs.edit().putString("emVer", "user1234@gmail.com").commit()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.change_email).visibility)
        settings.click(R.id.change_email)
        val change = Robolectric.buildActivity(ChangingEmailActivity::class.java,
            shadowOf(settings).nextStartedActivity).setup().get()
        assertEquals("****1234@gmail.com", change.findViewById<EditText>(R.id.old_email).hint.toString())
        saveScreen(change, "change-email")

        fun submit(old: String, new: String) {
            change.type(R.id.old_email, old)
            change.type(R.id.new_email, new)
            change.click(R.id.send)
        }
        submit("user1234@gmail.com", "new@")
        toast(R.string.The_email_address_is_badly)
        submit("user1234@gmail.com", "new@yahoo.com")
        toast(R.string.gmail_address)
        submit("other@gmail.com", "new@gmail.com")
        toast(R.string.old_email_not)
        // None of the three refused submissions, whether a bad format, a non-Gmail address or a
        // wrong old address, changes the stored address.
        assertEquals("user1234@gmail.com", prefs.getString("emVer", null))
        assertFalse(change.isFinishing)
        submit("user1234@gmail.com", "new@gmail.com")
        assertEquals("new@gmail.com", prefs.getString("emVer", null))
        assertTrue(change.isFinishing)
    }
}
