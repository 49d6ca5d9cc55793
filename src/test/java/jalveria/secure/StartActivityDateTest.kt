/*
 * Checks StartActivity.formatDate against java.time: tomorrow and forty days back in one pattern,
 * today in another, with expected values computed from the same clock at run time.
 */
package jalveria.secure

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test

/** StartActivity.formatDate: today shifted by days, in the given pattern (plain JUnit). */
class StartActivityDateTest {
    @Test
    fun formatDateShiftsTodayByDays() {
        val pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        assertEquals(LocalDate.now().plusDays(1).format(pattern), StartActivity.formatDate("yyyy-MM-dd", 1))
        assertEquals(LocalDate.now().minusDays(40).format(pattern), StartActivity.formatDate("yyyy-MM-dd", -40))
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yy")), StartActivity.formatDate("dd.MM.yy", 0))
    }
}
