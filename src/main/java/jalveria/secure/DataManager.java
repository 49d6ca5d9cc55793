/*
 * Shows a storage pie chart with a launch button and a copy-ID button, and also hosts static size
 * helpers used by other screens. getDirSize sums a directory tree recursively, getGallerySize sums
 * the top-level files of one media type, and formatSize turns a byte count into a short label.
 * loadStorageChart combines these for six private directories. The launch button replaces this
 * screen with OpenActivity. The copy-ID button creates a random user ID once, stores it in
 * preferences and Crashlytics, and copies it to the clipboard.
 */
package jalveria.secure;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public class DataManager extends AppCompatActivity {
    private PieChart chart;
    private SharedPreferences prefs;

    private void onLaunchClick(View view) {
   launchOpenActivity();
    }

    private void loadStorageChart() {
        ArrayList<PieEntry> entries = new ArrayList<>();

        // Unlike AnalysisActivity, this chart includes thumbnails and bitmaps and applies no size
        // threshold, so empty categories still get zero-valued entries.
        float videoSize = getGallerySize(getDir("GALLERY_FOLDER", MODE_PRIVATE), 3);
        float otherSize = getDirSize(getDir("OTHER", MODE_PRIVATE));
        float audioSize = getDirSize(getDir("AUDIO", MODE_PRIVATE));
        float imageSize = getGallerySize(getDir("GALLERY_FOLDER", MODE_PRIVATE), 2);
        float thumbnailSize = getDirSize(getDir("THUMBNAIL", MODE_PRIVATE));
        float bitmapSize = getDirSize(getDir("BITMAP", MODE_PRIVATE));

        entries.add(new PieEntry(videoSize, getString(R.string.videos)));

        entries.add(new PieEntry(otherSize, getString(R.string.other_files)));

        entries.add(new PieEntry(audioSize, getString(R.string.audios)));

        entries.add(new PieEntry(imageSize, getString(R.string.images)));

        entries.add(new PieEntry(thumbnailSize, getString(R.string.thumbnails)));

        entries.add(new PieEntry(bitmapSize, getString(R.string.bitmaps)));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> formatSize((long) value));
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(5f);
        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        chart.setDrawHoleEnabled(false);
        chart.setDrawEntryLabels(false);
        chart.setData(new PieData(dataSet));
        chart.animateY(500);
        //disabling the description
        chart.getDescription().setEnabled(false);
        chart.invalidate();
    }


    private void scheduleChartUpdate() {
        // new Handler() binds to the calling thread's looper. Called from onCreate, that is the
        // main thread, so the chart is built after onCreate returns.
        new Handler().post(this::loadStorageChart);
    }



    /**
     * digitGroups is floor(log base 1024 of size) and picks the unit. For example, 1536 gives
     * about 1.06, so 1, and 1536/1024 = 1.5 prints "1.5 KB"; 500 gives 0 and prints "500 B". The
     * pattern keeps at most one decimal and adds grouping commas. Zero or negative sizes return
     * "0" with no unit.
     */
    public static String formatSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * Adds file lengths and recurses into every subdirectory. requireNonNull throws
     * NullPointerException when listFiles returns null, which happens for a path that is not a
     * readable directory.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        for (File file : Objects.requireNonNull(dir.listFiles())) {
            if (file.isFile()) {
                size += file.length();
            }
            else
                size += getDirSize(file);
        }
        return size;
    }

    /**
     * Sums the gallery folder's files of one media type (2 images, 3 videos): pictures and videos
     * are hidden together there.
     */
    public static long getGallerySize(File dir, int mediaType) {
        long size = 0;
        // This loop does not recurse; only direct children are tested. A null listing throws as in
        // getDirSize.
        for (File file : Objects.requireNonNull(dir.listFiles())) {
            if (MimeTypeUtils.getMediaType(file) == mediaType)
                size += file.length();
        }
        return size;
    }

    private void onCopyIdClick(View view) {
        String userId;
        // The ID is created only once: later clicks find "userID" and reuse it, so Crashlytics
        // receives the ID only when it is first generated.
        if(prefs.contains("userID"))
            userId = prefs.getString("userID","null");
        else {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userID", userId).apply();
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
        copyToClipboard(userId);
    }

    private void copyToClipboard(String userId) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // "User Id" is only the clip's label; the copied text is the ID alone.
        ClipData clip = ClipData.newPlainText("User Id", userId);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.id_copied), Toast.LENGTH_SHORT).show();
    }

    @Override protected void attachBaseContext(Context base) { super.attachBaseContext(LocaleWrapper.wrap(base)); }


    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        switch (getSharedPreferences("Application", MODE_PRIVATE).getString("myTheme", "null")) {
            case "default":
                theme.applyStyle(R.style.default_style, true);
                return theme;
            case "red":
                theme.applyStyle(R.style.red, true);
                return theme;
            case "green":
                theme.applyStyle(R.style.green, true);
                return theme;
            case "dark":
                theme.applyStyle(R.style.dark, true);
                return theme;
            case "yellow":
                theme.applyStyle(R.style.yellow, true);
                return theme;
        }
        return theme;
    }

    void launchOpenActivity(){
        // Calling finish() after startActivity removes this screen from the back stack, so Back
        // from OpenActivity does not return here.
        Intent intent= new Intent(this, OpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manager);
     
        // prefs must be set before any click can reach onCopyIdClick, and initViews is what
        // registers that click.
        prefs = getSharedPreferences("Application", MODE_PRIVATE);
        initViews();

        scheduleChartUpdate();
    }

    void initViews() {
        chart = findViewById(R.id.pieChart);
        findViewById(R.id.launch).setOnClickListener(v -> onLaunchClick(v));
        findViewById(R.id.copyid).setOnClickListener(v -> onCopyIdClick(v));
    }

}
