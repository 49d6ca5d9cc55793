/*
 * Plain JUnit checks on JDK7PlatformImplementations.addSuppressed. A normal call appends the
 * exception to the cause's suppressed list, and a null in either argument raises Kotlin's
 * parameter NullPointerException before the cause is touched.
 */
package jalveria.secure

import jalveria.secure.tools.JDK7PlatformImplementations
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** JDK7PlatformImplementations.addSuppressed(cause, exception) with its null checks (plain JUnit: no Android). */
class JDK7PlatformImplementationsTest {
    /** Kotlin sees the overridden parameters as non-null: a null reaches them only unchecked, as from Java. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> absent(): T = null as T

    @Test
    fun addsExceptionToCauseSuppressedList() {
        val cause = IllegalStateException("cause")
        val exception = IOException("later")
        JDK7PlatformImplementations().addSuppressed(cause, exception)
        // The cause's suppressed array must hold exactly the one exception passed in.
        assertArrayEquals(arrayOf<Throwable>(exception), cause.suppressed)
    }

    @Test
    fun nullArgumentThrowsNpeNamingItBeforeCauseChanges() {
        val cause = IllegalStateException("cause")
        val noException = assertThrows(NullPointerException::class.java) { JDK7PlatformImplementations().addSuppressed(cause, absent()) }
        // The message is the one Kotlin's parameter null check produces, naming the method and the
        // parameter, which shows the check runs on entry.
        assertEquals("Parameter specified as non-null is null: method jalveria.secure.tools.JDK7PlatformImplementations.addSuppressed, parameter exception", noException.message)
        // The cause still has no suppressed entries, since the call failed before adding anything.
        assertEquals(0, cause.suppressed.size)
        val noCause = assertThrows(NullPointerException::class.java) { JDK7PlatformImplementations().addSuppressed(absent(), IOException()) }
        assertEquals("Parameter specified as non-null is null: method jalveria.secure.tools.JDK7PlatformImplementations.addSuppressed, parameter cause", noCause.message)
    }
}
