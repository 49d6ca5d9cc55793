package jalveria.secure.tools

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * All messages go to the debug log under one tag; any object is printed by its toString.
 */
internal fun log(msg: Any) {
    Log.d("SecureFolder", msg.toString())
}

/**
 * Edits are applied on a background coroutine, so the caller returns before the action runs and
 * the write is queued.
 */
internal fun SharedPreferences.editCoroutine(action: SharedPreferences.Editor.() -> Unit) {
    // On the Default dispatcher, edits from separate calls apply in whatever order their
    // coroutines run.
    coroutine(Dispatchers.Default) {
        val editor = edit()
        action(editor)
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }
}

/**
 * Only valid after the fragment's view exists; requireView throws otherwise.
 */
internal inline fun <reified T : View> Fragment.findViewById(@IdRes id: Int): T = requireView().findViewById(id)
internal inline fun <reified T : View> RecyclerView.ViewHolder.findViewById(@IdRes id: Int): T = itemView.findViewById(id)
internal inline fun Context.intent(theClass: Class<*>) = Intent(this, theClass)

// Fire-and-forget launch in the global scope.
fun coroutine(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) {
    // Not tied to any lifecycle; the job is neither returned nor cancelled, and failures are not
    // reported to the caller.
    GlobalScope.launch(context, start, block)
}

/**
 * Launches a holder's bind work and cancels the work of its earlier bind (kept in the item view's
 * tag), so a late coroutine never writes into a holder that was rebound.
 */
internal fun CoroutineScope.launchBind(
    holder: RecyclerView.ViewHolder,
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) {
    (holder.itemView.tag as? Job)?.cancel()
    // The job replaces the tag, so the item view's tag can hold nothing else.
    holder.itemView.tag = launch(context, block = block)
}
