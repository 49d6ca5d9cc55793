/*
 * Lets the user pick a theme from tiles laid out in rows; each tap saves a theme name through
 * AppUtils.saveTheme and shows a snackbar whose action restarts the app. Themes are read in
 * getTheme, so a choice takes effect only once activities are recreated, which restartApp forces
 * by relaunching the task and ending the process.
 */
package jalveria.secure;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class ThemeActivity extends AppCompatActivity {
    private LinearLayout themeContainer;
    /**
     * One listener shared by all tiles; onThemeClicked tells them apart by view id.
     */
    private View.OnClickListener themeClickListener = this::onThemeClicked;

    private void onRestartClicked(View v) {
        restartApp();
    }

    private void onThemeClicked(View v) {
        // An id outside the six known tiles saves nothing and shows a toast instead.
        int id = v.getId();
        if (id == R.id.def) AppUtils.saveTheme(getApplicationContext(), "default");
        else if (id == R.id.light) AppUtils.saveTheme(getApplicationContext(), "light");
        else if (id == R.id.dark) AppUtils.saveTheme(getApplicationContext(), "dark");
        else if (id == R.id.red) AppUtils.saveTheme(getApplicationContext(), "red");
        else if (id == R.id.green) AppUtils.saveTheme(getApplicationContext(), "green");
        else if (id == R.id.yellow) AppUtils.saveTheme(getApplicationContext(), "yellow");
        else
            Toast.makeText(ThemeActivity.this, "Cant get This Theme only for pro", Toast.LENGTH_SHORT).show();
        // The indefinite snackbar stays on screen until it is dismissed or its restart action is
        // used.
        Snackbar snackbar = Snackbar.make(v, R.string.restart_app, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(R.string.restart, this::onRestartClicked);
        snackbar.show();

    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Starts a fresh task at the launcher activity, then ends the process so every activity
     * reloads the saved theme. While the hide option disables the launcher component there is no
     * launch intent, so the task starts at OpenActivity, where StartActivity leads.
     */
    public void restartApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(Intent.makeRestartActivityTask(launchIntent != null ? launchIntent.getComponent() : new ComponentName(this, OpenActivity.class)));
        // Exits right after queuing the new task; every activity then rebuilds in a fresh process
        // and reads the saved theme.
        Runtime.getRuntime().exit(0);
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        SharedPreferences prefs = getSharedPreferences("Application", MODE_PRIVATE);
        String pref = prefs.getString("myTheme", "null");
        // Any value not listed, including the "null" fallback, leaves the base theme as is.
        int resId = switch (pref) {
            case "yellow" -> R.style.yellow;
            case "dark" -> R.style.dark;
            case "red" -> R.style.red;
            case "green" -> R.style.green;
            case "default" -> R.style.default_style;
            default -> 0;
        };
        if (resId != 0) {
            theme.applyStyle(resId, true);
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
        setContentView(R.layout.activity_theme);
        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);
        themeContainer = findViewById(R.id.center2);
        // Each direct child of center2 must be a LinearLayout row, or the cast throws; every child
        // of a row is treated as a theme tile.
        for (int i = 0; i < themeContainer.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) themeContainer.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View tile = row.getChildAt(j);
                tile.setOnClickListener(themeClickListener);
            }
        }
    }
}
