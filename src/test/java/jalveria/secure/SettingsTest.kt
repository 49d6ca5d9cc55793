/*
 * Drives the settings screen under Robolectric and checks four things: the switches persist to the
 * "Application" preferences, the hide switch enables or disables the StartActivity component, the
 * allow button goes through the device-admin request and back, and each card starts its screen.
 * Each test opens the activity with open and reads the same preferences file the screen writes.
 * Opening the screen a second time shows whether the stored values are read back into the
 * switches.
 */
package jalveria.secure

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Settings: switches, hiding the launcher entry, device admin, share, the cards. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Application", Context.MODE_PRIVATE)
    /**
     * A shorthand for finding a switch widget by id on any activity.
     */
    private fun Activity.switch(id: Int) = findViewById<CompoundButton>(id)

    @Test
    fun switchesKeepTheirValuesAndHideTogglesTheLauncherEntry() {
        // The test sets up a secure lock screen, the biometric permission and a fingerprint sensor
        // before opening, so that the fingerprint switch can be turned on.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val ids = listOf(R.id.trashSwitch, R.id.Sw_delete, R.id.Sw_delete_un, R.id.finger_switch, R.id.Sw_hide)
        val first = open<SettingsActivity>()
        saveScreen(first, "settings")
        // With empty preferences, all five switches start unchecked.
        assertTrue(ids.none { first.switch(it).isChecked })
        ids.forEach { first.switch(it).performClick() }
        // Both delete switches store the string "TRUE", not a boolean.
        assertEquals("TRUE", prefs.getString("Delete_after", null))
        assertEquals("TRUE", prefs.getString("Delete_after_unpacking", null))
        val start = ComponentName(app, StartActivity::class.java)
        // Turning hide on disables the StartActivity component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(start))

        // A fresh instance reads the stored values back into the switches.
        val again = open<SettingsActivity>()
        assertTrue(ids.all { again.switch(it).isChecked })
        // Once hidden, the card text changes to the unhide description.
        assertEquals(app.getString(R.string.unhide_des), again.findViewById<TextView>(R.id.hide_text).text)
        // From API 29 the hide card is not shown.
        assertEquals(View.GONE, again.findViewById<View>(R.id.hide_application).visibility)
        again.switch(R.id.Sw_hide).performClick()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(start))
        // The default of true makes a missing key fail this check, so false must really have been
        // written.
        assertFalse(prefs.getBoolean("hide", true))

        // Fingerprint shows off while the device has no sensor, though the flag stays on.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false)
        // The sensor is removed only after the flag was stored.
        assertFalse(open<SettingsActivity>().switch(R.id.finger_switch).isChecked)
        assertTrue(prefs.getBoolean("Biometric", false))
    }

    @Test
    fun allowMakesTheAppDeviceAdminThenOffersToDisable() {
        val settings = open<SettingsActivity>()
        val allow = settings.findViewById<Button>(R.id.allow)
        assertEquals(app.getString(R.string.allow), allow.text)
        allow.performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        // Allow asks the system to add a device admin and names DeviceOwnerReceiver in the extra.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.action)
        val admin = request.intent.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN)!!
        assertEquals(DeviceOwnerReceiver::class.java.name, admin.className)
        // The receiver must be declared with the BIND_DEVICE_ADMIN permission, or the system would
        // not accept it as an admin.
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, app.packageManager.getReceiverInfo(admin, 0).permission)

        // The system screen activates the admin and returns.
        val dpm = settings.getSystemService(DevicePolicyManager::class.java)
        // The shadow marks the admin active before RESULT_OK arrives, so the screen finds it
        // active when it handles the result.
        shadowOf(dpm).setActiveAdmin(admin)
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(app.getString(R.string.disable), allow.text)
        allow.performClick()
        // A second click removes the admin directly, without another system screen.
        assertFalse(dpm.isAdminActive(admin))
        assertEquals(app.getString(R.string.allow), allow.text)
    }

    @Test
    fun shareOpensTheChooserAndEachCardItsScreen() {
        prefs.edit().putString("emVer", "me@example.com").commit()
        val settings = open<SettingsActivity>()
        settings.findViewById<View>(R.id.C_share).performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with the package's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=jalveria.secure"))

        // Each card is paired with the activity class it should start.
        mapOf(
            R.id.change_theme to ThemeActivity::class.java, R.id.change_transformations to TransformerActivity::class.java,
            R.id.S_ChangeLan to languageActivity::class.java, R.id.S_Music to MusicSettings::class.java,
            R.id.S_Video to VideoSettings::class.java, R.id.change_email to ChangingEmailActivity::class.java,
            R.id.S_ChangeType to OpenActivity::class.java, R.id.S_About to AboutActivity::class.java,
        ).forEach { (card, screen) ->
            settings.findViewById<View>(card).performClick()
            val started = shadowOf(settings).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // Only the change-type card adds a changeType extra set to true.
            if (card == R.id.S_ChangeType) assertTrue(started.getBooleanExtra("changeType", false))
            // Each started intent is replayed into a real build of its screen, which must not
            // finish itself at once.
            assertFalse(Robolectric.buildActivity(screen, started).setup().get().isFinishing)
        }
    }
}
