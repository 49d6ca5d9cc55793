/*
 * Draws a pie chart of the space each kind of hidden file takes, using DataManager's size helpers
 * on the app's private directories. onCreate inflates the layout and binds the chart in initViews.
 * It then posts loadStorageChart to the main looper, so the sizes are read and drawn after
 * onCreate returns. Categories of 1024 bytes or less are left out, and slice values are labelled
 * through DataManager.formatSize.
 */
package jalveria.secure;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class AnalysisActivity extends AppCompatActivity {
    private PieChart chart;

    private void scheduleChartUpdate() {
        // Posting defers the directory scan to a later main-thread message so the screen finishes
        // being created first. The scan itself still runs on the main thread.
        new Handler(Looper.getMainLooper()).post(this::loadStorageChart);
    }

    private void loadStorageChart() {

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Sizes are byte counts from getDirSize and getGallerySize, narrowed to float for the chart entries.
        float videoSize,otherSize,audioSize,imageSize;
        // Both gallery slices scan the same GALLERY_FOLDER and split it by media type: type 3
        // feeds the videos slice and type 2 the images slice.
        videoSize = DataManager.getGallerySize(getDir("GALLERY_FOLDER", MODE_PRIVATE), 3);
        otherSize = DataManager.getDirSize(getDir("OTHER", MODE_PRIVATE));
        audioSize = DataManager.getDirSize(getDir("AUDIO", MODE_PRIVATE));
        imageSize = DataManager.getGallerySize(getDir("GALLERY_FOLDER", MODE_PRIVATE), 2);

        // A slice is added only above 1024 bytes. For example, 800 bytes of audio adds no audio
        // entry, while 2048 bytes does. If every category is that small, the data set is built
        // with no entries.
        if(videoSize>1024)
            entries.add(new PieEntry(videoSize, getString(R.string.videos)));

        if(otherSize>1024)
            entries.add(new PieEntry(otherSize, getString(R.string.other_files)));

        if(audioSize>1024)
            entries.add(new PieEntry(audioSize, getString(R.string.audios)));

        if(imageSize>1024)
            entries.add(new PieEntry(imageSize, getString(R.string.images)));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(true);
        // The float slice value is cast back to long for formatSize, so a slice of 1536 is
        // labelled "1.5 KB".
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> DataManager.formatSize((long) value));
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
    private void goBack(View v) {
        onBackPressed();
    }

    @Override protected void attachBaseContext(Context base) { super.attachBaseContext(LocaleWrapper.wrap(base)); }
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // Reads the same "myTheme" key as the other screens; a missing key or unlisted value
        // leaves the base theme as is.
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        initViews();
        scheduleChartUpdate();
    }

    /**
     * This must run before the task posted by scheduleChartUpdate, because loadStorageChart draws
     * into chart.
     */
    void initViews() {
        chart = findViewById(R.id.pieChart);
        findViewById(R.id.action_back).setOnClickListener(v -> goBack(v));
    }

}
