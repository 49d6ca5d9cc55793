package jalveria.secure;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on
 * the main thread. Tasks run one after another on a single worker, and a task may be executed
 * again once it has finished.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Shared by every instance, so all tasks queue on one thread in the order execute is called.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params params);

    public void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress progress) {
    }

    /**
     * Must be called on the main thread.
     */
    public void execute(Params params) {
        onPreExecute();
        WORKER.execute(() -> {
            Result result = doInBackground(params);
            // Posted back so that onPostExecute runs on the main thread, after doInBackground has
            // returned.
            mainHandler.post(() -> onPostExecute(result));
        });
    }

    /**
     * Hands the progress to onProgressUpdate on the main thread and returns once it has been
     * applied there, so the worker sees every earlier update.
     */
    protected void publishProgress(Progress progress) {
        // Call this from the worker only. Awaiting on the main thread would block the very thread
        // that must run the update.
        CountDownLatch applied = new CountDownLatch(1);
        mainHandler.post(() -> {
            try {
                onProgressUpdate(progress);
            } finally {
                applied.countDown();
            }
        });
        try {
            applied.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the flag is set again for the worker.
            Thread.currentThread().interrupt();
        }
    }
}
