/*
 * Keeps a short newest-first list of recent paths, each with a type and a timestamp, and saves it
 * as a JSON array in newRecent.json in the app's files directory. There is one shared instance
 * from getInstance. initialize stores the context and starts loading the file into items.
 * addRecent and removeRecent change items on a single-thread IO worker and then rewrite the whole
 * file.
 */
package jalveria.secure

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class RecentStore {
    /**
     * Null until initialize runs, and only initialize sets it.
     */
    var context: Context? = null
        private set
    /**
     * Index 0 is the newest entry.
     */
    val items by lazy { mutableListOf<RecentItem>() }
    // One worker at a time, in call order: @Synchronized only guards the launch, not the work
    private val worker = Dispatchers.IO.limitedParallelism(1)
    /**
     * Rewrites the file from scratch on every call. The timestamp is stored under "Data", so
     * readFromFile and loadRecent must use the same three keys.
     */
    private fun writeToFile() {
        val path = context!!.filesDir.absolutePath + "/newRecent.json"
        FileOutputStream(path).use { stream ->
            val array = JSONArray()
            for (recent in items) {
                val jObject = JSONObject()
                with(jObject) {
                    put("Path", recent.path)
                    put("Type", recent.type)
                    put("Data", recent.date)
                }
                array.put(jObject)
            }
            stream.write(array.toString().toByteArray())
        }
    }

    private fun readFromFile(): String {
        val path = context!!.filesDir.absolutePath + "/newRecent.json"
        val file = File(path)
        // A missing file gives an empty JSON array, so the first load adds nothing.
        return if (file.exists()) {
            file.inputStream().use { inputStream ->
                String(inputStream.readBytes())
            }
        } else {
            JSONArray().toString()
        }
    }

    /**
     * Appends without clearing items first and is not awaited, so items may still be empty after
     * initialize returns.
     */
    private fun loadRecent(): Job = GlobalScope.launch(worker) {
        val jArray = JSONArray(readFromFile())
        for (i in 0 until jArray.length()) {
            val jObject = jArray.getJSONObject(i)
            with(jObject) {
                val recentType = getInt("Type")
                val recentDate = getLong("Data")
                val recentPath = getString("Path")
                // writeToFile saves newest first, so appending keeps that order.
                items.add(RecentItem(recentType, recentDate, recentPath))
            }
        }
    }

    @Synchronized
    fun addRecent(path: String, type: Int): Job = GlobalScope.launch(worker) {
        // The predicate counts every element in order, so index 6 onward is removed. With 8 items
        // and a new path, indices 6 and 7 go, and the insert brings the list back to 7.
        var counter = 0
        // Drops the same path and keeps the list short
        items.removeAll { recent ->
            counter++
            recent.path == path || counter >= 7
        }
        // Milliseconds since the epoch.
        val recent = RecentItem(type, Calendar.getInstance().timeInMillis, path)
        items.add(0, recent)
        writeToFile()
    }

    @Synchronized
    fun removeRecent(path: String): Job = GlobalScope.launch(worker) {
        // The file is rewritten only if at least one entry matched.
        if(items.removeAll { it.path == path }){
            writeToFile()
        }
    }

    /**
     * Must run before addRecent or removeRecent, because writeToFile dereferences context with !!.
     */
    fun initialize(context: Context) {
        this.context = context
        loadRecent()
    }


    companion object {
        /**
         * SYNCHRONIZED lazy makes concurrent first calls get the same instance.
         */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RecentStore() }
        fun getInstance(): RecentStore {
            return sharedInstance
        }
    }

    data class RecentItem(
        val type: Int,
        val date: Long,
        val path: String
    )

}
