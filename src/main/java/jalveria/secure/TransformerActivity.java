/*
 * Shows a fixed list of page-transition choices in a two-column staggered grid and saves the
 * tapped one's value under "Transformer" in the "Application" preferences. onCreate fills items
 * before the adapter is attached. The adapter reads that list from the activity for both its count
 * and its bindings, and it passes taps to saveTransformation through the listener set in onCreate.
 */
package jalveria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class TransformerActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Filled once in onCreate; the adapter reads it through the activity instead of holding its
     * own copy.
     */
    private List<TransformationItem> items;

    private void onBackClicked(View v) {
        finish();
    }
    private void saveTransformation(TransformationItem item)
    {
        // Stores the value, not the display name: tapping "Fan" saves "FanTransformation".
        prefs.edit().putString("Transformer",item.value).apply();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        SharedPreferences prefs = getSharedPreferences("Application", MODE_PRIVATE);
        String pref = prefs.getString("myTheme", "null");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transformer);
        items = new ArrayList<>();
        findViewById(R.id.action_back).setOnClickListener(this::onBackClicked);

        prefs = getSharedPreferences("Application", MODE_PRIVATE);
        // Each item pairs the grid label with the value saved on selection, 13 entries in all.
        items.add(new TransformationItem("Simple","SimpleTransformation"));
        items.add(new TransformationItem("CubeInDepth","CubeInDepthTransformation"));
        items.add(new TransformationItem("CubeInScaling","CubeInScalingTransformation"));
        items.add(new TransformationItem("CubeInRotation","CubeInRotationTransformation"));
        items.add(new TransformationItem("CubeOutDepth","CubeOutDepthTransformation"));
        items.add(new TransformationItem("CubeOutScaling","CubeOutScalingTransformation"));
        items.add(new TransformationItem("CubeOutRotation","CubeOutRotationTransformation"));
        items.add(new TransformationItem("Depth","DepthTransformation"));
        items.add(new TransformationItem("FadeOut","FadeOutTransformation"));
        items.add(new TransformationItem("Fan","FanTransformation"));
        items.add(new TransformationItem("Hinge","HingeTransformation"));
        items.add(new TransformationItem("Pop","PopTransformation"));
        items.add(new TransformationItem("ZoomOut","ZoomOutTransformation"));
        RecyclerView transRec = findViewById(R.id.transRec);
        // Two columns scrolling vertically; cells of different heights stagger rather than align
        // in rows.
        transRec.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        transRec.setHasFixedSize(true);
        TransformationAdapter adapter = new TransformationAdapter(this);
        transRec.setAdapter(adapter);
        // Set after setAdapter but before any tap can arrive; onItemClicked calls the listener
        // without a null check, so it must be set before the first click.
        adapter.setSelectListener(this::saveTransformation);
    }
    /**
     * Adapter over the activity's items; holding the activity keeps the list reachable, and the
     * inflater comes from its context.
     */
    private static class TransformationAdapter extends RecyclerView.Adapter<TransformationAdapter.TransformationViewHolder>
{
private final LayoutInflater inflater;
private final TransformerActivity activity;
private TransformationSelectListener selectListener;
public TransformationAdapter(TransformerActivity activity){
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        }
private void onItemClicked(TransformationItem item,View v)
{
    selectListener.onTransformationSelected(item);

}
@Override
public void onBindViewHolder(@NonNull TransformationViewHolder holder, int position) {
    TransformationItem item = activity.items.get(position);
    // Rebinding a recycled holder replaces its listener, so a tap always reports the item now
    // shown at that position.
    holder.itemView.setOnClickListener(v-> onItemClicked(item,v));
    holder.titleView.setText(item.name);
}

@NonNull
@Override
public TransformationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflated with attachToRoot false, since the RecyclerView attaches the row itself.
    return new TransformationViewHolder(inflater.inflate(R.layout.transformation,parent,false));
}
public void setSelectListener(TransformationSelectListener selectListener)
{
    this.selectListener=selectListener;
}
@Override
public int getItemCount() {
    return activity.items.size();
}

public static class TransformationViewHolder extends RecyclerView.ViewHolder
{
    private final TextView titleView;
    public TransformationViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.traName);
    }
}
}
/**
 * Callback from the adapter to the activity carrying the tapped item.
 */
private interface TransformationSelectListener
{
    void onTransformationSelected(TransformationItem item);
}
private static class TransformationItem
{
    /**
     * name labels the grid cell, and value is what gets persisted.
     */
    String name,value;

    public TransformationItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
}
