/*
 * A search screen that returns a chosen result to the activity that started it. Pressing the
 * keyboard's search action hands the typed text to a SearchLoader built with this activity.
 * Results appear in a two-column staggered grid through a SearchAdapter that holds the same
 * results list. Tapping an item puts its path and type into the result intent and closes the
 * screen.
 */
package jalveria.secure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import jalveria.secure.loader.SearchLoader;
import jalveria.secure.adapters.SearchAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity {


    private EditText searchInput;
    /**
     * The same list instance is given to the adapter, so entries added to it are what the grid
     * shows once the adapter is notified.
     */
    public List<SearchAdapter.TrashItem> results;
    public RecyclerView resultsView;
    public SearchAdapter adapter;
    private SearchLoader searchLoader;

    /**
     * Delivers RESULT_OK with the path and type extras to the caller, then closes this screen.
     */
    private void returnResult(String path, int type) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; other editor actions return false so their default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            searchLoader.search(searchInput.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override

    public Resources.Theme getTheme() {

        Resources.Theme theme =  super.getTheme();

        SharedPreferences prefs = getSharedPreferences("Application", MODE_PRIVATE);

        // The fallback "null" matches no case, and neither does any unknown theme name, so the
        // base theme stays unchanged.
        switch (Objects.requireNonNull(prefs.getString("myTheme","null"))){

            case "yellow":

                theme.applyStyle(R.style.yellow, true);

                break;
            case "red":

                theme.applyStyle(R.style.red, true);

                break;
            case "green":

                theme.applyStyle(R.style.green, true);

                break;
            case "dark":

                theme.applyStyle(R.style.dark, true);

                break;
            case "default":

                theme.applyStyle(R.style.default_style, true);

                break;

        }


        return theme;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        results = new ArrayList<>();
        searchLoader = new SearchLoader(this);
        adapter = new SearchAdapter(results, this);
        adapter.setOnItemClickListener((path, type) -> returnResult(path, type));


        resultsView = findViewById(R.id.Search_Recycler);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // laying itself out again.
        resultsView.setHasFixedSize(true);
        int columns = 2;

        RecyclerView.LayoutManager layoutManager =
                new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);

        resultsView.setLayoutManager(layoutManager);

        resultsView.setAdapter(adapter);

        searchInput = findViewById(R.id.Search);
        searchInput.setSelected(false);
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }
}
