/*
 * Lists files in a two-column grid and lets the user open, delete, share or extract them.
 * IntruderSyncTask does the loading, and FileGridAdapter handles display and selection. The
 * adapter's selection callbacks switch selection mode and show the floating action menu only while
 * at least one file is selected. Delete and extract hand the selected files to a task whose
 * completion callback leaves selection mode, hides the menu and reloads. Opening a file starts
 * GalleryActivity through a result launcher, and a RESULT_OK reply reloads the grid.
 */
package jalveria.secure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalveria.secure.loader.IntruderSyncTask;

public class IntrudersActivity extends AppCompatActivity {
    private IntruderSyncTask intruderLoader;
    public List<File> files;
    public FileGridAdapter adapter;
    private FloatingActionMenu floatingMenu;
    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. Results are passed to processResult.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> processResult (result));

    /**
     * Only RESULT_OK reloads; any other result code leaves the grid as it is.
     */
    private void processResult(ActivityResult result) {
        //Intent gallery closed , reload holders
        if(result.getResultCode() == Activity.RESULT_OK)
        intruderLoader.load();
    }

    private void loadIntruders() {
        intruderLoader.load();
    }
    /**
     * Goal : DELETE files
     */
    private void onDeleteClick(View view) {

        // The selected files are read when the button is pressed. The selection is cleared only
        // later, by endSelectionAndReload, once the task reports that it has finished.
        floatingMenu.close(true);
        DeleteTask deleteTask =
                new DeleteTask(this);
        deleteTask.addFiles (adapter.getSelectedFiles ());
        deleteTask.disableTrash ();
        // Registered before build() so the reload callback is in place when the task begins.
        deleteTask.setPostExecuteListener (this::endSelectionAndReload);
        deleteTask.build ();
    }
    /**
     * A permanent delete or an extract ends the selection, so the files it took are not acted on again.
     */
    private void endSelectionAndReload() {
        adapter.setSelectionMode(false);
        floatingMenu.setVisibility(View.GONE);
        loadIntruders();
    }
    /**
     * goal SHARE files outside
     */
    private void onShareClick(View view) {
        // Unlike delete and extract, sharing neither ends the selection nor reloads, so the same
        // files stay selected afterwards.
        FileSharer fileSharer = new FileSharer(this);
        fileSharer.setFiles(adapter.getSelectedFiles());
        fileSharer.share();
    }
    /**
     * Goal : remove hiding from selected files
     */
    private void onExtractClick(View view) {
        FileUnlocker task =
                new FileUnlocker(this);
        task.setFiles(adapter.getSelectedFiles());
        // With Delete_after_unpacking the extracted pictures leave the folder, so the list reloads
        task.setOnFinishedListener(this::endSelectionAndReload);
        task.unlock();
    }
    private void onBackClick(View view) {
        // Sends the on-screen back button through onBackPressed so it behaves like the system back
        // key.
        onBackPressed();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext (LocaleWrapper.wrap (base));
    }

    @Override
    public Resources.Theme getTheme() {

        Resources.Theme theme = super.getTheme();

        SharedPreferences prefs = getSharedPreferences ("Application", Context.MODE_PRIVATE);
        int style = R.style.default_style;
        String themeName = prefs.getString ("myTheme", "null");
        switch (themeName) {
            case "default":
                style = R.style.default_style;
                break;
            case "green":
                style = R.style.green;
                break;
            case "yellow":
                style = R.style.yellow;
                break;
            case "red":
                style = R.style.red;
                break;
            case "dark" :
                style = R.style.dark;
                break;
            default:
                // Unset or unknown theme keeps the base theme
                return theme;
        }
        theme.applyStyle(style, true);
        return theme;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_parasitical);

        // Created before loadIntruders runs at the end of onCreate and before any gallery result
        // can arrive, because processResult and loadIntruders both call it.
        intruderLoader = new IntruderSyncTask (this);

        floatingMenu = findViewById (R.id.floating_mene);
        FloatingActionButton fab_delete = findViewById (R.id.fab_delete);
        FloatingActionButton fab_share = findViewById (R.id.fab_share);
        FloatingActionButton fab_extract= findViewById(R.id.fab_extract);
        RecyclerView recyclerView = findViewById (R.id.intrudersRec);
        // Two columns laid out vertically in staggered rows.
        recyclerView.setLayoutManager (
                new StaggeredGridLayoutManager (2, RecyclerView.VERTICAL));
        recyclerView.setHasFixedSize (true);
        // The adapter is given this same list instance, which starts out empty.
        files = new ArrayList<> ();
        adapter = new FileGridAdapter (files, this);
        recyclerView.setAdapter (adapter);

        // If in selection mode , adjust the menu
        adapter.setSelectionListener(new FileGridAdapter.SelectionListener() {
            @Override
            public void onSelectionStarted() {
                adapter.setSelectionMode(true);
            }

            @Override
            public void onFileOpened(File file) {
                // Opening a file launches GalleryActivity with the file's absolute path under Path
                // and with Eternal set to true. The launcher passes the reply to processResult.
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.putExtra("Path", file.getAbsolutePath());
                intent.putExtra("Eternal", true);
                resultLauncher.launch(intent);

            }

            @Override
            public void onSelectionCleared() {
                adapter.setSelectionMode(false);
            }

            @Override
            public void onSelectionChanged(File file, int count) {
                // The action menu follows the selection count: a count of 3 shows it, and a count
                // of 0, after the last file is deselected, hides it.
                floatingMenu.setVisibility(count>0 ? View.VISIBLE : View.GONE);
            }
        });
        // Submit action triggers
        fab_delete.setOnClickListener((view) -> onDeleteClick(view));
        fab_share.setOnClickListener((view) -> onShareClick(view));
        fab_extract.setOnClickListener ((view) ->  onExtractClick(view));
        findViewById (R.id.action_back).setOnClickListener(view -> onBackClick(view));
        //Load FILES
        loadIntruders();
    }

}
