/*
 * Drives MainActivity through Robolectric in one long scenario and checks that the bottom
 * navigation, the ViewPager2 and the title TextView stay in step in both directions. It then
 * presses the header buttons, popup menu entries, email card and permission switches inside the
 * single MainFragment's view, and reads each launched intent from the activity's shadow. All steps
 * share one activity and the "Application" preferences, so their order matters. The email card is
 * checked before "emVer" is written, and the last, fresh activity depends on the first start
 * having already passed.
 */
package jalveria.secure

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Home page: first start, pages and titles, header buttons, analysis, permission switches, email card. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomePageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null when no
     * descendant is one; the popup's content view can wrap its list in layouts, so the list is
     * searched for rather than cast.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun homePageSwitchesPagesAndOpensItsScreens() {
        // With IsRatting true the rate prompt covered in RatePromptTest is not due, so no dialog
        // sits over the home page.
        app.getSharedPreferences("Application", 0).edit().putBoolean("IsRatting", true).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val pager = main.findViewById<ViewPager2>(R.id.container)
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        val title = main.findViewById<TextView>(R.id.navigation_selected)
        // The first start shows the gallery page once.
        waitFor { pager.currentItem == 1 }
        assertEquals(main.getString(R.string.gallery), title.text)
        // Selecting a navigation item must move the pager: audio maps to page 2 and its title.
        nav.selectedItemId = R.id.navigation_audio
        assertEquals(2, pager.currentItem)
        assertEquals(main.getString(R.string.audios), title.text)
        pager.currentItem = 3 // a swipe
        // The other direction: a page change must update the selected navigation item, page 3
        // mapping to other files.
        assertEquals(R.id.navigation_otherfiles, nav.selectedItemId)
        assertEquals(main.getString(R.string.other_files), title.text)
        // Home maps to page 0, whose title is the app name rather than a page name.
        nav.selectedItemId = R.id.navigation_home
        assertEquals(0, pager.currentItem)
        assertEquals(main.getString(R.string.app_name), title.text)
        settle()

        // single() fails if zero or several MainFragments are attached, and requireView() throws
        // if the fragment has no view yet.
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().requireView()
        saveScreen(main, "home-page")
        val shadow = shadowOf(main)
        home.findViewById<View>(R.id.action_search).performClick()
        // Search is started for a result, so it shows up in nextStartedActivityForResult rather
        // than nextStartedActivity; each next* read consumes its entry, so every check sees only
        // the launch its own click caused.
        assertEquals(SearchActivity::class.java.name, shadow.nextStartedActivityForResult.intent.component!!.className)
        home.findViewById<View>(R.id.analysis).performClick()
        assertEquals(AnalysisActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        // The popup menu: trash, intruders, data, settings, about.
        val screens = listOf(TrashActivity::class, IntrudersActivity::class, DataManager::class,
            SettingsActivity::class, AboutActivity::class)
        // Each pass opens the popup anew and clicks position i, so the list order must match
        // screens: index 0 starts TrashActivity, index 4 AboutActivity.
        screens.forEachIndexed { i, screen ->
            home.findViewById<View>(R.id.top_settings).performClick()
            settle(50)
            val list = findList(shadowOf(app).latestPopupWindow.contentView)!!
            assertEquals(5, list.adapter.count)
            list.performItemClick(null, i, 0)
            assertEquals(screen.java.name, shadow.nextStartedActivity.component!!.className)
        }

        // While no recovery email is set, the card leads to its setup.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.emailBox).visibility)
        home.findViewById<View>(R.id.send).performClick()
        assertEquals(SetupEmailActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        // Switches ask for the permissions and show them once granted.
        val storage = home.findViewById<SwitchCompat>(R.id.storage)
        // A click on the switch only asks for the permission and must not check the switch by
        // itself; it turns on once the result says granted.
        storage.performClick()
        assertFalse(storage.isChecked)
        val request = shadow.lastRequestedPermission
        // The storage request may carry more than one permission, so only containment is checked,
        // while the camera request below must be exactly CAMERA.
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // IntArray(n) is filled with 0, which is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertTrue(storage.isChecked)
        val camera = home.findViewById<SwitchCompat>(R.id.camera)
        camera.performClick()
        assertFalse(camera.isChecked)
        val cameraRequest = shadow.lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), cameraRequest.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(cameraRequest.requestCode, cameraRequest.requestedPermissions, intArrayOf(0))
        assertTrue(camera.isChecked)

        // With an email set the card goes on the next return.
        app.getSharedPreferences("Application", 0).edit().putString("emVer", "me@example.org").commit()
        // Pausing and resuming reruns the resume path, where the card's visibility follows the
        // stored emVer.
        controller.pause().resume()
        settle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.emailBox).visibility)
        saveScreen(main, "home-page-granted")

        // Later starts open on home.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(500)
        assertEquals(0, again.findViewById<ViewPager2>(R.id.container).currentItem)
    }
}
