/*
 * Drives OpenActivity, the lock screen, with the "Application" preferences as shared state.
 * "Start_Tutorial" decides whether the tutorial opens, "LOCKTYPE" names the lock kind, and a key
 * of that same name holds its secret. Each test seeds those keys with locked(), builds the screen
 * with openLock() and reads the outcome from toasts, started intents, isFinishing and the
 * preferences. Setting a lock takes the same entry twice, and a match stores it and opens
 * MainActivity. The forgot path runs through forgettingActivity, which keeps a sent code under
 * "emCode" and times it by "emDate", and on success clears LOCKTYPE.
 */
package jalveria.secure

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

/** The lock screen: first start, later starts, change of lock type, forgotten lock and biometric unlock. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LockScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Application", Context.MODE_PRIVATE)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * nextStartedActivity consumes its entry, so each call sees only launches made since the
     * previous read; null means nothing was started.
     */
    private fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity
    /**
     * Compares the latest toast with the text of the given string resource.
     */
    private fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())

    /** An app whose tutorial is done and whose lock is [type] with [secret]. */
    private fun locked(type: String, secret: String) =
        prefs.edit().putBoolean("Start_Tutorial", true).putString("LOCKTYPE", type).putString(type, secret).commit()

    /**
     * setup() runs create, start and resume; a null intent leaves Robolectric to build the
     * activity with a default intent.
     */
    private fun openLock(intent: Intent? = null) =
        Robolectric.buildActivity(OpenActivity::class.java, intent).setup().get()

    /**
     * Success means MainActivity was started and the lock screen finished itself.
     */
    private fun assertOpensMain(lock: Activity) {
        assertEquals(MainActivity::class.java.name, lock.started()!!.component!!.className)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun firstStartTutorialToTheEndThenPatternSetTwiceAfterMismatch() {
        val lock = openLock()
        // On a fresh install the lock screen starts the tutorial, which is built here from that
        // started intent.
        val tutorial = Robolectric.buildActivity(HowToUserActivity::class.java, lock.started()).setup().get()
        val goIt = tutorial.findViewById<View>(R.id.go_it)
        val pager = tutorial.findViewById<ViewPager>(R.id.container)
        assertEquals(3, pager.adapter!!.count)
        // go_it stays hidden until the last of the three pages, index 2.
        assertEquals(View.INVISIBLE, goIt.visibility)
        pager.currentItem = 2
        assertEquals(View.VISIBLE, goIt.visibility)
        assertEquals(View.VISIBLE, tutorial.findViewById<View>(R.id.ib3).visibility)
        goIt.performClick()
        // go_it ends the tutorial and stores Start_Tutorial as true.
        assertTrue(tutorial.isFinishing)
        assertTrue(prefs.getBoolean("Start_Tutorial", false))

        lock.click(R.id.lock_pattern_type)
        assertEquals(View.VISIBLE, lock.findViewById<View>(R.id.lock_pattern).visibility)
        // Cells are 1-based, so cell 1 clicks lock_p1 and cell 9 clicks lock_p9; lock_ok then
        // submits the pattern.
        fun pattern(vararg cells: Int) {
            cells.forEach { lock.click(listOf(R.id.lock_p1, R.id.lock_p2, R.id.lock_p3, R.id.lock_p4, R.id.lock_p5,
                R.id.lock_p6, R.id.lock_p7, R.id.lock_p8, R.id.lock_p9)[it - 1]) }
            lock.click(R.id.lock_ok)
        }
        // First entry of 1-5-9, after which the screen asks for it again.
        pattern(1, 5, 9)
        settle(50)
        saveScreen(lock, "lock-pattern-repeat")
        // A second entry that differs (8 instead of 9) gives the mismatch toast, starts nothing
        // and leaves LOCKTYPE missing, which reads back as the "null" default.
        pattern(1, 5, 8)
        toast(R.string.lock_mismatch)
        assertNull(lock.started())
        assertEquals("null", prefs.getString("LOCKTYPE", "null"))
        // After a mismatch the two-step entry starts over, so two matching entries are needed
        // again.
        pattern(1, 5, 9)
        pattern(1, 5, 9)
        assertEquals("PatternActivity", prefs.getString("LOCKTYPE", null))
        // The pattern is stored as its cell numbers in order, so 1-5-9 becomes "159".
        assertEquals("159", prefs.getString("PatternActivity", null))
        assertOpensMain(lock)

        // The tutorial shows on the first start only, and a set lock is asked for
        val later = openLock()
        // Start_Tutorial is now true, so the second start skips the tutorial and, with a lock set,
        // hides the type choice.
        assertNull(later.started())
        assertEquals(View.GONE, later.findViewById<View>(R.id.lock_types).visibility)
    }

    @Test
    fun wrongSecretStaysAndTakesIntruderPictureOnlyWithCameraPermission() {
        // A password lock with the secret "secret"; a front camera is registered so an intruder
        // picture can be taken.
        locked("PasswordTx", "secret")
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val intruders = app.getDir("Parasitical", Context.MODE_PRIVATE)
        val lock = openLock()
        saveScreen(lock, "lock-ask")
        lock.type(R.id.lock_input, "wrong")
        lock.click(R.id.lock_ok)
        toast(R.string.lock_wrong)
        assertFalse(lock.isFinishing)
        assertNull(lock.started())
        // A wrong entry clears the input field.
        assertEquals("", lock.findViewById<EditText>(R.id.lock_input).text.toString())
        // Without the CAMERA permission a wrong entry saves no picture.
        assertEquals(0, intruders.listFiles()!!.size)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // "secreT" differs only in case, so it counts as wrong; the two attempts, a few
        // milliseconds apart, must each leave their own .jpg.
        repeat(2) {
            Thread.sleep(5)
            lock.type(R.id.lock_input, "secreT")
            lock.click(R.id.lock_ok)
        }
        val pictures = intruders.listFiles()!!
        assertEquals(2, pictures.size)
        assertTrue(pictures.all { it.name.endsWith(".jpg") })
        assertNull(lock.started())

        lock.type(R.id.lock_input, "secret")
        lock.click(R.id.lock_ok)
        assertOpensMain(lock)
    }

    @Test
    fun settingsChangeTypeReplacesTheLock() {
        locked("PinActivity", "1234")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // S_ChangeType starts the lock screen with an intent that shows the type choice even
        // though a lock is set.
        settings.click(R.id.S_ChangeType)
        val change = openLock(settings.started())
        assertEquals(View.VISIBLE, change.findViewById<View>(R.id.lock_types).visibility)
        change.click(R.id.lock_password)
        // The new password is entered twice, replacing the PIN.
        repeat(2) {
            change.type(R.id.lock_input, "new pass")
            change.click(R.id.lock_ok)
        }
        // Back to Settings, not into the app
        assertTrue(change.isFinishing)
        // A change returns to the caller without starting MainActivity.
        assertNull(change.started())
        assertEquals("PasswordTx", prefs.getString("LOCKTYPE", null))

        val lock = openLock()
        // The old PIN is now rejected.
        lock.type(R.id.lock_input, "1234")
        lock.click(R.id.lock_ok)
        toast(R.string.lock_wrong)
        assertNull(lock.started())
        lock.type(R.id.lock_input, "new pass")
        lock.click(R.id.lock_ok)
        assertOpensMain(lock)
    }

    @Test
    fun forgotWithRecoveryEmailResetsTheLockByCode() {
        locked("PinActivity", "1234")
        // With a recovery email stored, the forgot button starts forgettingActivity for a result.
        prefs.edit().putString("emVer", "owner@gmail.com").commit()
        val lock = openLock()
        lock.click(R.id.lock_forgot)
        val forResult = shadowOf(lock).nextStartedActivityForResult
        assertEquals(forgettingActivity::class.java.name, forResult.intent.component!!.className)

        val started = Robolectric.buildActivity(forgettingActivity::class.java, forResult.intent).setup()
        // Sending the code writes emCode; its text is split on spaces, and the first four parts
        // fill code1 to code4.
        waitFor { prefs.getString("emCode", null) != null }
        val sent = prefs.getString("emCode", null)
        val forgot = started.recreate().get() // a restored screen keeps the code already sent
        settle(100)
        // Recreating the screen must not send a fresh code.
        assertEquals(sent, prefs.getString("emCode", null))
        saveScreen(forgot, "forgot-code")
        var code = prefs.getString("emCode", null)!!.split(" ")
        // sentCodes() must hold a users/ document carrying this email and the current code.
        assertTrue(sentCodes().any { it["Email"] == "owner@gmail.com" && it["Code"] == prefs.getString("emCode", null) })
        fun enter(digits: List<String>) {
            listOf(R.id.code1, R.id.code2, R.id.code3, R.id.code4).forEachIndexed { i, id -> forgot.type(id, digits[i]) }
            forgot.click(R.id.send)
        }
        // Each wrong entry adds 1 to every digit modulo 10, so "9" becomes "0" and no digit
        // matches; after five such entries the toast is code_not.
        repeat(5) { enter(code.map { ((it.toInt() + 1) % 10).toString() }) }
        toast(R.string.code_not)
        enter(code) // five wrong codes dropped it: a new one must be sent
        toast(R.string.time_trubel)
        // Resend writes a new emCode, which is then read back.
        forgot.click(R.id.resend)
        waitFor { prefs.getString("emCode", null) != null }
        code = prefs.getString("emCode", null)!!.split(" ")
        // Moving emDate back 25 hours makes even the right code fail with time_trubel and keeps
        // the screen open.
        prefs.edit().putLong("emDate", System.currentTimeMillis() - 25 * 3600_000L).commit()
        enter(code)
        toast(R.string.time_trubel)
        assertFalse(forgot.isFinishing)
        // With emDate reset to now, the same code is accepted.
        prefs.edit().putLong("emDate", System.currentTimeMillis()).commit()
        enter(code)
        assertTrue(forgot.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).resultCode)
        // Success stores LOCKTYPE as the text "null", so the lock screen treats the app as having
        // no lock.
        assertEquals("null", prefs.getString("LOCKTYPE", null))

        // Feeding RESULT_OK back to the lock screen makes it offer the lock types again, and a new
        // PIN entered twice is stored.
        shadowOf(lock).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, lock.findViewById<View>(R.id.lock_types).visibility)
        lock.click(R.id.lock_pin)
        repeat(2) {
            lock.type(R.id.lock_input, "9876")
            lock.click(R.id.lock_ok)
        }
        assertEquals("9876", prefs.getString("PinActivity", null))
        assertOpensMain(lock)
    }

    @Test
    fun forgotWithoutRecoveryEmailSetsOneUpFirst() {
        locked("PinActivity", "1234")
        // Without emVer, forgettingActivity first starts SetupEmailActivity for a result and
        // waits.
        val forgot = Robolectric.buildActivity(forgettingActivity::class.java).setup().get()
        val setup = shadowOf(forgot).nextStartedActivityForResult
        assertEquals(SetupEmailActivity::class.java.name, setup.intent.component!!.className)
        assertFalse(forgot.isFinishing)
        // A successful setup finishes forgettingActivity with RESULT_OK and clears the lock, with
        // no code step.
        shadowOf(forgot).receiveResult(setup.intent, Activity.RESULT_OK, null)
        assertTrue(forgot.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).resultCode)
        assertEquals("null", prefs.getString("LOCKTYPE", null))
    }

    @Test
    fun fingerprintSwitchOffersBiometricPromptWhoseSuccessOpensTheApp() {
        locked("PinActivity", "1234")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Clicking the switch stores Biometric as true.
        settings.findViewById<SwitchCompat>(R.id.finger_switch).performClick()
        assertTrue(prefs.getBoolean("Biometric", false))

        // Without a secure keyguard, no prompt
        openLock()
        // With Biometric on but no secure keyguard, the lock screen shows no prompt.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())

        // A secure keyguard, the USE_BIOMETRIC permission and the fingerprint feature are all set
        // before the next lock screen opens, and that screen then shows a prompt.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val lock = openLock()
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // Idling the main looper delivers the success callback before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertOpensMain(lock)
    }
}

/** The documents the app stored through the Firestore stand-in (users/<id>). */
@Suppress("UNCHECKED_CAST")
fun sentCodes(): List<Map<String, Any>> {
    // Reads the private "documents" field of the FirebaseFirestore instance by reflection, keeps
    // the entries whose key begins with "users/", and casts each value to a map of fields;
    // getDeclaredField throws NoSuchFieldException if no such field exists.
    val field = com.google.firebase.firestore.FirebaseFirestore::class.java.getDeclaredField("documents")
    field.isAccessible = true
    val docs = field.get(com.google.firebase.firestore.FirebaseFirestore.getInstance()) as Map<String, Any>
    return docs.filterKeys { it.startsWith("users/") }.values.map { it as Map<String, Any> }
}
