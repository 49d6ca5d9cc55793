/*
 * Shows a list of files as a grid of thumbnails with a modified-time label and a selection
 * checkbox, and reports taps and selection changes to a SelectionListener. Taps, long presses and
 * checkbox toggles all feed selectedFiles, and whether that list is empty decides if a tap opens a
 * file or toggles its box. selectionMode is set from outside through setSelectionMode and only
 * drives how rows look on rebind: box shown and date hidden, or the reverse. Thumbnails are built
 * once per file name through a disk-backed FileCache and then kept in memory.
 */
package jalveria.secure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalveria.secure.media.FileCache;
import jalveria.secure.media.Thumbnail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FileGridAdapter extends RecyclerView.Adapter<FileGridAdapter.FileViewHolder> {

    private boolean selectionMode = false;
    private final List<File> files;
    private final FileCache<Thumbnail> thumbnailLoader;
    /**
     * In-memory thumbnails keyed by file name alone, so files with the same name in different
     * folders share one entry; nothing here removes entries.
     */
    private final HashMap<String, Thumbnail> thumbnailCache;
    private final Context context;
    /**
     * Files currently checked, in the order they were checked; its emptiness, not selectionMode,
     * decides what a tap or long press does.
     */
    private final List<File> selectedFiles;
    /**
     * Must be set before any row is touched: every click and check path calls it without a null
     * check.
     */
    private SelectionListener selectionListener;
    private final SimpleDateFormat dateFormat;

    public FileGridAdapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
        thumbnailCache = new HashMap<>();
        selectedFiles = new ArrayList<>();
        // Formats each row's last-modified time as 24-hour time, then abbreviated weekday, month
        // and year, in the device locale.
        dateFormat = new SimpleDateFormat("HH:mm | EEE,MMM yyyy", Locale.getDefault());
        // Thumbnails are cached on disk under a gallery folder inside the app's external cache
        // directory.
        thumbnailLoader = new FileCache<>(new File(getContext().getExternalCacheDir().getAbsoluteFile()+"/gallery"));
    }

    /**
     * Runs whenever a bound box changes, whether the user taps it or setChecked is called from a
     * click, so selectedFiles stays in step with the boxes. Example: with one file selected,
     * unchecking it reports count 0 and then onSelectionCleared, in that order.
     */
    private void onItemChecked(File file, CompoundButton view, boolean checked) {
        if (checked)
            selectedFiles.add(file);
        else
            selectedFiles.remove(file);
        selectionListener.onSelectionChanged(file, selectedFiles.size());
        if (selectedFiles.isEmpty())
            selectionListener.onSelectionCleared();
    }

    /**
     * With nothing selected, a long press starts selection by checking this row's box, which runs
     * onItemChecked and reports a count of 1; otherwise it opens the file. Returning true consumes
     * the press so the click listener does not also fire.
     */
    private boolean onItemLongClick(FileViewHolder holder, File file, View view) {
        if (selectedFiles.isEmpty()) {
            selectionListener.onSelectionStarted();
            holder.checkBox.setChecked(true);
        } else
            selectionListener.onFileOpened(file);
        return true;
    }

    /**
     * While anything is selected a tap toggles the box instead of opening, and the toggle flows
     * through onItemChecked.
     */
    private void onItemClick(File file, FileViewHolder holder, View view) {
        if (selectedFiles.isEmpty()) {
            selectionListener.onFileOpened(file);
        } else {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }
    }

    public Context getContext() {
        return context;
    }

    public interface SelectionListener {
        void onSelectionStarted();
        void onFileOpened(File file);
        void onSelectionCleared();
        void onSelectionChanged(File file,int count);
    }

    /**
     * Returns the same list the adapter mutates, not a copy.
     */
    List<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Rows are recycled, so each bind resets the box, listeners and label for this position's
     * file.
     */
    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        File currentFile = this.files.get(position);
        String key = currentFile.getName();
        if (selectionMode) {
            // Fades start only when the view is not already at its target alpha, so repeated binds
            // don't restart the 500 ms animation.
            if (holder.checkBox.getAlpha() != 1f)
                holder.checkBox.animate().alpha(1).setDuration(500).start();

            if (holder.dateLabel.getAlpha() != 0)
                holder.dateLabel.animate().alpha(0).setDuration(500).start();

            // The old listener is detached first, or restoring the box state would fire it for
            // whichever file this holder showed before and change selectedFiles.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedFiles.contains(currentFile));
        } else {
            if (holder.checkBox.getAlpha() != 0)
                holder.checkBox.animate().alpha(0).setDuration(500).start();

            if (holder.dateLabel.getAlpha() != 1f)
                holder.dateLabel.animate().alpha(1).setDuration(500).start();

            // Out of selection no box stays checked, so a long press checks it and starts anew.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(false);
        }
        holder.dateLabel.setText(dateFormat.format(new Date(currentFile.lastModified())));
        // Listeners are attached only after the state is set, and capture this bind's file and
        // holder.
        holder.checkBox.setOnCheckedChangeListener((view, checked) -> onItemChecked(currentFile, view, checked));
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(holder, currentFile, view));
        holder.itemView.setOnClickListener(view -> onItemClick(currentFile, holder, view));

        Thumbnail thumbnail;
        // A missing thumbnail is built synchronously on the first bind of a name, then reused from
        // the map.
        if (thumbnailCache.containsKey(key))
            thumbnail = thumbnailCache.get(key);
        else {
            thumbnail = Thumbnail.fromFile(thumbnailLoader, currentFile);
            thumbnailCache.put(key, thumbnail);
        }
        holder.thumbnail.setImageBitmap(thumbnail.getBitmap());
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates without attaching, since RecyclerView attaches the row itself.
        return new FileViewHolder(inflater.inflate(R.layout.intruder, parent, false));
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Leaving selection mode empties the selection without any listener callback;
     * notifyDataSetChanged then rebinds every visible row so boxes and date labels fade to the new
     * mode.
     */
    void setSelectionMode(boolean selectionMode) {
        if (!selectionMode)
            selectedFiles.clear();
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the three child views, looked up once per inflated row.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final CheckBox checkBox;
        private final TextView dateLabel;

        FileViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image);
            checkBox = view.findViewById(R.id.checkSelect);
            dateLabel = view.findViewById(R.id.time);
        }
    }
}
