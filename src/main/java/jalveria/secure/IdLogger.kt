/*
 * Serves as a map removal listener: each dropped entry is cast to an Int id and a StoringTask, and
 * only "id <id>" is passed to log.
 */
package jalveria.secure

import jalveria.secure.tools.EntryRemovalListener
import jalveria.secure.tools.log

class IdLogger<Key, Value>: EntryRemovalListener<Key, Value> {
    override fun onRemoved(key: Key, value: Value){
        logId(key as Int, value as ServiceStoring.StoringTask)
    }

    fun logId(id: Int, task: ServiceStoring.StoringTask){
        log("id $id")
    }

    companion object {
        fun getInstance(): EntryRemovalListener<Int, ServiceStoring.StoringTask> = IdLogger()
    }
}
