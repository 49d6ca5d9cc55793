/*
 * Brings the activity's list of intruder files in line with the files stored in the app-private
 * "Parasitical" directory. doInBackground lists that directory, publishes an insert for each path
 * not yet in activity.files, then a removal for each list entry no longer on disk.
 * onProgressUpdate applies each change to activity.files and tells the adapter, and onPostExecute
 * shows a toast and leaves the screen if the list is empty at the end.
 */
package jalveria.secure.loader;

import android.content.Context;
import android.widget.Toast;

import jalveria.secure.BackgroundTask;
import jalveria.secure.IntrudersActivity;
import jalveria.secure.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntruderSyncTask extends BackgroundTask<Void, IntruderSyncTask.IntruderChange, Void> {
    /**
     * Owner of the files list and adapter that this task both reads and edits.
     */
    private final IntrudersActivity activity;

    public IntruderSyncTask(IntrudersActivity activity) {
        this.activity = activity;
    }

    public void load() {
        execute(null);
    }

    /**
     * One queued edit to the activity's list, applied later by onProgressUpdate in the order it was
     * published.
     */
    public static class IntruderChange {
        // -1: file added at index, -2: entry at index removed
        int kind;
        int index;
        File file;

        public IntruderChange(int kind, int index, File file) {
            this.kind = kind;
            this.index = index;
            this.file = file;
        }
    }

    /**
     * Exact string comparison against each listed file's path, so it scans the whole list per
     * call.
     */
    boolean hasIntruder(String path) {
        for (File file : activity.files) {
            if (file.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Void doInBackground(Void args) {
        List<String> paths = listPendingFiles();

        int index = 0;
        for (String path : paths) {
            if (!hasIntruder(path)) {
                // The insert index is the path's position in the directory listing, not its
                // position in the current list.
                publishProgress(new IntruderChange(-1, index, new File(path)));
            }
            index++;
        }
        int deleted = 0;

        int len = activity.files.size();
        for (int i = 0; i < len; ++i) {
            // Subtracting deleted maps original position i to where that entry sits once earlier
            // removals are applied: for [a,b,c] with only b on disk, i=0 removes index 0, i=1
            // reads b at index 0 and keeps it, and i=2 removes index 1.
            if (!paths.contains(activity.files.get(i - deleted).getAbsolutePath())) {
                publishProgress(new IntruderChange(-2, i - deleted, null));
                deleted++;
            }
        }
        return null;
    }

    /**
     * Absolute paths of every entry in the directory, in listFiles order; the result is empty if
     * the directory is missing or listFiles returns null.
     */
    public List<String> listPendingFiles() {
        List<String> files = new ArrayList<>();
        File dir = activity.getDir("Parasitical", Context.MODE_PRIVATE);
        if (dir.exists()) {
            File[] images = dir.listFiles();
            if (images != null) {
                for (File image : images) {
                    files.add(image.getAbsolutePath());
                }
            }
        }
        return files;
    }

    @Override
    public void onPostExecute(Void args) {
        if (activity.files.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.no_intruders), Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
        }
    }

    @Override
    protected void onProgressUpdate(IntruderChange change) {
        if (change.kind == -1) {
            activity.files.add(change.index, change.file);
            activity.adapter.notifyItemInserted(change.index);
        } else {
            activity.files.remove(change.index);
            activity.adapter.notifyItemRemoved(change.index);
        }
    }
}
