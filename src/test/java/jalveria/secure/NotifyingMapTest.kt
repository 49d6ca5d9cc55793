/*
 * Builds NotifyingMap instances with IdLogger as the removal listener and a counter as the empty
 * listener, filled with StoringTask values from one ServiceStoring. Each test then reads what was
 * logged under the tag "SecureFolder". Removing a present key logs its id only while other entries
 * remain, and the removal that empties the map fires only the empty listener. Replacing a value,
 * clear(), absent keys and null values notify nobody.
 */
package jalveria.secure

import jalveria.secure.tools.NotifyingMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** tools.NotifyingMap with IdLogger as its removal listener, as ServiceStoring sets them up. */
@RunWith(RobolectricTestRunner::class)
class NotifyingMapTest {
    /**
     * Built lazily, once per test instance, only to create the inner StoringTask objects.
     */
    private val service by lazy { Robolectric.buildService(ServiceStoring::class.java).get() }
    /**
     * Counts calls of the empty listener.
     */
    private var emptied = 0

    private fun tasks(vararg ids: Int) = NotifyingMap<Int, ServiceStoring.StoringTask>().apply {
        setRemovalListener(IdLogger.getInstance())
        setEmptyListener { emptied++ }
        for (id in ids) put(id, service.StoringTask(id, emptyList()))
    }

    private fun loggedIds() = ShadowLog.getLogsForTag("SecureFolder").map { it.msg }

    @Test
    fun removalLogsIdWhileOthersRemainAndLastRemovalOnlyEmpties() {
        val map = tasks(1, 2, 3)
        map.remove(2)
        map.remove(1)
        // Log order follows removal order, each message reading "id <id>".
        assertEquals(listOf("id 2", "id 1"), loggedIds())
        assertEquals(0, emptied)
        map.remove(3)
        // Removing the last entry logs nothing but calls the empty listener once.
        assertEquals(listOf("id 2", "id 1"), loggedIds())
        assertEquals(1, emptied)
    }

    @Test
    fun clearPutAbsentAndNullMappedKeysNotifyNobody() {
        val map = tasks(1, 2)
        // Overwriting key 1 with a task of id 7 is not a removal and logs nothing.
        map.put(1, service.StoringTask(7, emptyList()))
        map.put(5, null)
        map.remove(5)
        map.remove(9)
        // clear() drops keys 1 and 2 without calling either listener.
        map.clear()
        map.put(4, null)
        map.remove(4) // the map is empty now, but the value was null
        assertEquals(emptyList<String>(), loggedIds())
        assertEquals(0, emptied)
    }
}
