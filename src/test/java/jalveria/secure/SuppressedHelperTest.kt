package jalveria.secure

import h.z.d.a as SuppressHelper
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** h.z.d.a.a(cause, exception) with the null checks of h.b0.c.f_2.e (plain JUnit: no Android). */
class SuppressedHelperTest {
    @Test
    fun addsExceptionToCauseSuppressedList() {
        val cause = IllegalStateException("cause")
        val exception = IOException("later")
        SuppressHelper().a(cause, exception)
        assertArrayEquals(arrayOf<Throwable>(exception), cause.suppressed)
    }

    @Test
    fun nullArgumentThrowsNpeNamingItBeforeCauseChanges() {
        val cause = IllegalStateException("cause")
        val noException = assertThrows(NullPointerException::class.java) { SuppressHelper().a(cause, null) }
        assertEquals("Parameter specified as non-null is null: parameter exception", noException.message)
        assertEquals(0, cause.suppressed.size)
        val noCause = assertThrows(NullPointerException::class.java) { SuppressHelper().a(null, IOException()) }
        assertEquals("Parameter specified as non-null is null: parameter cause", noCause.message)
    }
}
