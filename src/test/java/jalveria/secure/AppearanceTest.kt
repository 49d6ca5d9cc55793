/*
 * Checks themes and page transitions under Robolectric. Theme choices are clicked on ThemeActivity
 * and read back from the Application preferences. Each screen's resolved colorPrimary is compared
 * with the colour resource expected for the stored theme name. The transition tests check the
 * names listed by TransformerActivity, the stored Transformer value, and the class
 * FileTypeUtils.createPageTransformer returns for each name. They also check the view properties
 * each transformer sets at fixed swipe positions.
 */
package jalveria.secure

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import jalveria.secure.transitions.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Themes and page transitions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppearanceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Application", Context.MODE_PRIVATE)

    /**
     * Resolves colorPrimary through the activity's theme; data holds the resolved colour int, so
     * it compares directly with getColor.
     */
    private fun Activity.primary() =
        TypedValue().also { theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data

    @Test
    fun chosenThemeIsStoredAndScreensDrawWithIt() {
        val themes = open<ThemeActivity>()
        saveScreen(themes, "themes")
        themes.findViewById<View>(R.id.red).performClick()
        settle()
        assertEquals("red", prefs.getString("myTheme", null))
        // hasText walks the whole window's view tree, so the restart prompt is found even inside a
        // snackbar.
        assertTrue(hasText(themes.window.decorView, app.getString(R.string.restart_app)))
        saveScreen(themes, "themes-red-chosen")
        val settings = open<SettingsActivity>()
        // Only a screen opened after the click is checked, which shows that a new screen picks up
        // the stored name.
        assertEquals(app.getColor(R.color.red_primary), settings.primary())
        saveScreen(settings, "settings-red")

        // dark: the cards turn dark under their light labels
        themes.findViewById<View>(R.id.dark).performClick()
        val dark = open<SettingsActivity>()
        val card = dark.findViewById<CardView>(R.id.change_theme)
        val label = card.getChildAt(0) as TextView
        // 4.5 is the WCAG minimum contrast ratio for normal text; calculateContrast returns ratios
        // from 1 to 21.
        assertTrue(ColorUtils.calculateContrast(label.currentTextColor, card.cardBackgroundColor.defaultColor) >= 4.5)
        saveScreen(dark, "settings-dark")

        themes.findViewById<View>(R.id.light).performClick()
        assertEquals("light", prefs.getString("myTheme", null))
        assertEquals(app.getColor(R.color.colorPrimary), open<AboutActivity>().primary())
    }

    /** Each screen's getTheme lays the named overlay over the app theme; "light" and unknown names lay none. */
    @Test
    fun everyScreenMapsThemeNamesToOverlays() {
        // Pairs of stored name and expected primary. "default" has no overlay of its own, so it
        // expects colorPrimary, like light.
        val order = listOf("light" to R.color.colorPrimary, "red" to R.color.red_primary, "green" to R.color.green_primary,
            "yellow" to R.color.yellow_primary, "dark" to R.color.dark_primary, "default" to R.color.colorPrimary)
        (localisedScreens + ThemeActivity::class.java + ReceiverActivity::class.java).forEach { screen ->
            // One instance keeps its theme; each forced overlay replaces the last one's.
            val activity = Robolectric.buildActivity(screen).get()
            order.forEach { (name, primary) ->
                prefs.edit().putString("myTheme", name).commit()
                // The message names screen and theme, so a failure shows which pair broke.
                assertEquals("${screen.simpleName} $name", app.getColor(primary), activity.primary())
            }
        }
    }

    @Test
    fun chosenTransitionMovesTheMainPager() {
        val screen = open<TransformerActivity>()
        saveScreen(screen, "transitions")
        val list = screen.findViewById<RecyclerView>(R.id.transRec)
        // holderAt scrolls and lays the list out so each row exists before its name is read.
        val names = (0 until list.adapter!!.itemCount).map { list.holderAt(it).findViewById<TextView>(R.id.traName).text }
        assertEquals(listOf("Simple", "CubeInDepth", "CubeInScaling", "CubeInRotation", "CubeOutDepth", "CubeOutScaling",
            "CubeOutRotation", "Depth", "FadeOut", "Fan", "Hinge", "Pop", "ZoomOut"), names)
        // Row 8 of the list above is FadeOut, stored with the Transformation suffix.
        list.holderAt(8).performClick()
        assertEquals("FadeOutTransformation", prefs.getString("Transformer", null))

        prefs.edit().putBoolean("start", false).putBoolean("IsRatting", true).commit()
        val main = open<MainActivity>()
        val pager = main.findViewById<ViewPager2>(R.id.container)
        waitFor { pager.adapter != null }
        settle()
        // Half a swipe: the fade keeps the home page in place and half transparent.
        assertTrue(pager.beginFakeDrag())
        // Dragging left by half the width puts page 0 at position -0.5. A translationX of +width/2
        // cancels the scroll, and alpha falls to 0.5.
        pager.fakeDragBy(-pager.width / 2f)
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child; adapter position 0
        // is the home page.
        val home = ((pager.getChildAt(0) as RecyclerView).layoutManager!!).findViewByPosition(0)!!
        assertEquals(0.5f, home.alpha, 0.05f)
        assertEquals(pager.width / 2f, home.translationX, 2f)
        // Ends the fake drag so the pager is not left mid-swipe.
        pager.endFakeDrag()
    }

    @Test
    fun transformerNamesMapToTheirClassesWithNoneAsDefault() {
        // Keys are the stored names without their Transformation suffix, and values are class
        // names without Transformer. "Other" and null check that an unknown or missing name gives
        // NoOpTransformer.
        mapOf("CubeInRotation" to "Cube", "CubeOutRotation" to "ReverseCubeBasic", "FadeOut" to "Fade",
            "CubeInDepth" to "CubeScale", "CubeOutDepth" to "ReverseCube", "Fan" to "Spin", "Pop" to "ZoomVisibility",
            "Hinge" to "RotateFade", "CubeInScaling" to "CubeDepth", "CubeOutScaling" to "ReverseCubeScale",
            "ZoomOut" to "ZoomFade", "Depth" to "ZoomOut", "Simple" to "NoOp", "Other" to "NoOp", null to "NoOp",
        ).forEach { (name, type) ->
            prefs.edit().putString("Transformer", name?.plus("Transformation")).commit()
            // A null name prints as "null" in the message.
            assertEquals("$name", type + "Transformer", FileTypeUtils.createPageTransformer(app).javaClass.simpleName)
        }
    }

    /** A page 100 wide at a swipe position: translationX, alpha, scaleX, scaleY, rotation, rotationY, pivotX. */
    @Test
    fun eachTransformerMovesPagesAsItsCodeSays() {
        // Each call builds a fresh 100 by 200 view with pivotX 50, so no transform's results carry
        // into the next; the list follows the order named above.
        fun at(t: ViewPager2.PageTransformer, position: Float) = View(app).apply { layout(0, 0, 100, 200); pivotX = 50f }
            .apply { t.transformPage(this, position) }.run { listOf(translationX, alpha, scaleX, scaleY, rotation, rotationY, pivotX) }
        // Shared checks for the six cube transformers. At -0.5, rotationY is 45 times sign with
        // the pivot at the right edge. At 0.8 it is -72 times sign with the pivot at the left
        // edge, and beyond ±1 the page is transparent.
        fun cube(t: ViewPager2.PageTransformer, sign: Float, scales: List<Float>) {
            assertEquals(listOf(0f, 1f, 1f, scales[0], 0f, 45 * sign, 100f), at(t, -0.5f))
            assertEquals(listOf(0f, 1f, 1f, scales[1], 0f, -72 * sign, 0f), at(t, 0.8f))
            assertEquals(0f, at(t, -1.5f)[1]); assertEquals(0f, at(t, 1.5f)[1])
        }
        cube(CubeTransformer(), 1f, listOf(1f, 1f))
        cube(ReverseCubeBasicTransformer(), -1f, listOf(1f, 1f))
        // Height: a shrink floored at 0.4, or a dip to 0.5 at half way that grows back.
        cube(CubeScaleTransformer(), 1f, listOf(0.5f, 0.4f))
        cube(ReverseCubeTransformer(), -1f, listOf(0.5f, 0.4f))
        cube(CubeDepthTransformer(), 1f, listOf(0.5f, 0.8f))
        cube(ReverseCubeScaleTransformer(), -1f, listOf(0.5f, 0.8f))
        // translationX -50 is -position × width, holding the page in place while it fades to alpha
        // 0.5.
        assertEquals(listOf(-50f, 0.5f, 1f, 1f, 0f, 0f, 50f), at(FadeTransformer(), 0.5f))
        assertEquals(listOf(50f, 1f, 1f, 1f, 0f, -60f, 0f), at(SpinTransformer(), -0.5f))
        // At 0.25 both axes scale to 0.75 and the page shifts left a quarter of its width; at
        // -0.75 the next line expects it gone.
        assertEquals(listOf(-25f, 1f, 0.75f, 0.75f, 0f, 0f, 50f), at(ZoomVisibilityTransformer(), 0.25f))
        assertEquals(View.GONE, View(app).apply { ZoomVisibilityTransformer().transformPage(this, -0.75f) }.visibility)
        assertEquals(listOf(50f, 0.5f, 1f, 1f, 45f, 0f, 0f), at(RotateFadeTransformer(), -0.5f))
        assertEquals(listOf(-50f, 1f, 1f, 1f, 0f, 0f, 0f), at(RotateFadeTransformer(), 0.5f))
        // At 0.5 the page stays centred at scale 0.65, half transparent, and at 1.5 it is
        // invisible.
        assertEquals(listOf(0f, 0.5f, 0.65f, 0.65f, 0f, 0f, 50f), at(ZoomFadeTransformer(), 0.5f))
        assertEquals(0f, at(ZoomFadeTransformer(), 1.5f)[1])
        assertEquals(listOf(0f, 1f, 1f, 1f, 0f, 0f, 50f), at(ZoomOutTransformer(), -0.5f))
        // ZoomOut leaves a page at -0.5 untouched, but at 0.5 it halves alpha and scale and holds
        // the page with -50.
        assertEquals(listOf(-50f, 0.5f, 0.5f, 0.5f, 0f, 0f, 50f), at(ZoomOutTransformer(), 0.5f))
        assertEquals(listOf(0f, 1f, 1f, 1f, 0f, 0f, 50f), at(NoOpTransformer(), 0.5f))
    }
}

/** Starts [T] and brings it to the resumed state. */
inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()

/** The screens that wrap their context with the stored language. */
val localisedScreens = listOf(AboutActivity::class.java, AnalysisActivity::class.java, ChangingEmailActivity::class.java,
    DataManager::class.java, HowToUserActivity::class.java, IntrudersActivity::class.java, MainActivity::class.java,
    MusicSettings::class.java, OpenActivity::class.java, SearchActivity::class.java, SettingsActivity::class.java,
    SetupEmailActivity::class.java, TransformerActivity::class.java, TrashActivity::class.java,
    VideoSettings::class.java, forgettingActivity::class.java, languageActivity::class.java)

/** The item view at [position], laid out after scrolling to it. */
fun RecyclerView.holderAt(position: Int): View {
    // Scrolling alone only requests a layout. Measuring and laying out at the current size binds
    // the row now.
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(left, top, right, bottom)
    // The !! fails the test if the row is still not bound.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Whether a TextView under [view] shows [text] (snackbars, labels). */
fun hasText(view: View, text: String): Boolean = when (view) {
    is TextView -> view.text.toString() == text
    is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
    else -> false
}
