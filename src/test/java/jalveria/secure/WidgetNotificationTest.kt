/*
 * Robolectric tests of the home-screen widget and of the foreground notification that
 * ServiceStoring shows while storing. The widget test clicks the button in the widget's inflated
 * view and expects StartActivity to start. The notification test takes the cancel and launch
 * actions from that notification and replays each action's saved intent as a start command on a
 * service instance. It then checks which action starts an activity and that both stop the service.
 */
package jalveria.secure

import android.appwidget.AppWidgetManager
import android.net.Uri
import android.view.View
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Home-screen widget and the storing notification's actions. */
@RunWith(RobolectricTestRunner::class)
class WidgetNotificationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun widgetButtonStartsTheLauncherScreen() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(ExampleAppWidgetProvider::class.java, R.layout.appwidget_provider_layout)
        widgets.getViewFor(id).findViewById<View>(R.id.button).performClick()
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun storingNotificationCancelStopsTheServiceAndLaunchOpensTheApp() {
        val picked = File(app.cacheDir, "notes.txt").apply { writeText("notes") }
        val storing = Robolectric.buildService(ServiceStoring::class.java).create()
        storing.get().startStoring(listOf(MediaFile(Uri.fromFile(picked), app)))
        // Waits for the notification to carry both actions before they are destructured below.
        waitFor { shadowOf(storing.get()).lastForegroundNotification?.actions?.size == 2 }
        val (cancel, launch) = shadowOf(storing.get()).lastForegroundNotification.actions
        assertEquals(listOf(app.getString(R.string.cancel), app.getString(R.string.launch)), listOf(cancel.title, launch.title))

        // Replays the cancel action's intent; it must stop the service and start no activity.
        storing.withIntent(shadowOf(cancel.actionIntent).savedIntent).startCommand(0, 1)
        assertTrue(shadowOf(storing.get()).isStoppedBySelf)
        assertNull(shadowOf(app).nextStartedActivity)

        // A second instance receives the launch action, with start id 2.
        val again = Robolectric.buildService(ServiceStoring::class.java).create()
        again.withIntent(shadowOf(launch.actionIntent).savedIntent).startCommand(0, 2)
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(shadowOf(again.get()).isStoppedBySelf)
        // the host would destroy both; the running flag is static and outlives this test otherwise
        storing.destroy()
        again.destroy()
    }
}
