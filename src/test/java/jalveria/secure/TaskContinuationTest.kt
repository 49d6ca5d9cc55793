/*
 * Exercises the Play services class TaskContinuation. As a completion listener on an antecedent
 * task, it runs a continuation on an executor and copies the outcome of the task that continuation
 * returns into a TaskCompletionSource. bridge builds one by reflection over a single-thread
 * executor with a named thread, and finished makes tasks that are already complete. awaitEnd
 * polls, because the derived task completes on the executor thread.
 */
package jalveria.secure

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** TaskContinuation with ContinuationRunnable (plain JUnit: no Android). */
class TaskContinuationTest {
    /**
     * The thread name lets the test tell where the continuation ran.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "continuation-executor") }

    @After
    fun stop() {
        // shutdownNow stops the executor thread so it does not outlive the test.
        executor.shutdownNow()
    }

    /** The class is package-private: build it as a caller inside com.google.android.gms.tasks does. */
    @Suppress("UNCHECKED_CAST")
    private fun <T, R> bridge(continuation: Continuation<T, R>, source: TaskCompletionSource<R>): OnCompleteListener<T> =
        Class.forName("com.google.android.gms.tasks.TaskContinuation")
            .getConstructor(Executor::class.java, Continuation::class.java, TaskCompletionSource::class.java)
            .apply { isAccessible = true }
            .newInstance(executor, continuation, source) as OnCompleteListener<T>

    /**
     * Polls every 5 ms; check throws after five seconds, so a lost completion fails the test
     * instead of hanging it.
     */
    private fun <R> awaitEnd(task: Task<R>): Task<R> {
        val end = System.currentTimeMillis() + 5_000
        while (!task.isComplete) {
            check(System.currentTimeMillis() < end) { "derived task never finished" }
            Thread.sleep(5)
        }
        return task
    }

    /**
     * finish runs against a fresh source, so the returned task is already complete.
     */
    private fun <R> finished(finish: TaskCompletionSource<R>.() -> Unit): Task<R> = TaskCompletionSource<R>().apply(finish).task

    @Test
    fun continuationRunsOnExecutorAndItsResultReachesSource() {
        val antecedent = TaskCompletionSource<String>()
        val derived = TaskCompletionSource<String>()
        var ranOn: Thread? = null
        val bridge = bridge<String, String>({ task ->
            ranOn = Thread.currentThread()
            finished { setResult(task.result + "+next") }
        }, derived)
        antecedent.task.addOnSuccessListener { bridge.onComplete(antecedent.task) }
        antecedent.setResult("first") // completes on this thread

        assertEquals("first+next", awaitEnd(derived.task).result)
        // The continuation ran on the executor's thread, not on the thread that completed the
        // antecedent.
        assertEquals("continuation-executor", ranOn!!.name)
    }

    @Test
    fun failureAndCancellationReachSourceUnchanged() {
        // onComplete is called directly with an antecedent that is already finished, and the
        // derived task is awaited.
        fun outcome(antecedent: Task<String>, continuation: Continuation<String, String>): Task<String> {
            val derived = TaskCompletionSource<String>()
            bridge(continuation, derived).onComplete(antecedent)
            return awaitEnd(derived.task)
        }
        val done = finished<String> { setResult("ok") }

        // the continuation's task fails: the same exception, not wrapped
        val failure = IllegalStateException("continuation failed")
        // assertSame checks that it is the same exception object, not merely an equal one.
        assertSame(failure, outcome(done) { finished { setException(failure) } }.exception)

        // reading a failed antecedent's result throws it wrapped; the source gets the original
        val ioFailure = IOException("antecedent failed")
        assertSame(ioFailure, outcome(finished { setException(ioFailure) }) { task -> finished { setResult(task.result) } }.exception)

        // a continuation that throws fails the derived task with that exception
        val thrown = IllegalArgumentException("thrown")
        // Here the continuation throws instead of returning a task.
        assertSame(thrown, outcome(done) { throw thrown }.exception)

        // cancellation stays cancellation, not a failure
        val canceled = outcome(done) { finished { setCanceled() } }
        assertTrue(canceled.isCanceled)
        // A canceled derived task carries no exception.
        assertNull(canceled.exception)
    }
}
