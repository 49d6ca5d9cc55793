/*
 * A settings screen with two switches that choose what happens when a song ends: play it again or
 * move to the next one. Each switch writes its key to the Application preferences, and turning one
 * on stores the other as off. Both switches are then reset from the stored values, so at most one
 * stays on. The keys and the layout are fields so the same screen can serve another pair of keys.
 */
package jalveria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

public class MusicSettings extends AppCompatActivity {

    private SwitchMaterial autoRepeatSwitch, autoPlaySwitch;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    // VideoSettings shows the same screen for the video keys
    protected String playKey = "Auto_play_m", repeatKey = "Auto_repeat_m";
    protected int layout = R.layout.activity_music_settings;


    /**
     * Shows the stored values. Example: with autoRepeat true, autoPlay is unchecked. With both
     * false, both are unchecked.
     */
    private void syncSwitches() {
        boolean autoPlay = prefs.getBoolean(playKey, false);
        boolean autoRepeat = prefs.getBoolean(repeatKey, false);

        autoPlaySwitch.setChecked(autoPlay);

        autoRepeatSwitch.setChecked(autoRepeat);

    }

    /**
     * Turning repeat on also stores autoplay as off. Example with autoplay checked: repeat is
     * stored true and play false, then syncSwitches unchecks autoplay, which fires
     * onAutoPlayChanged with false. That stores play false again and syncs with no change, so the
     * chain stops.
     */
    private void onRepeatChanged(CompoundButton button, boolean isChecked) {
        if(isChecked){
            prefsEditor.putBoolean( repeatKey, true);
            prefsEditor.putBoolean( playKey, false);
        } else
            prefsEditor.putBoolean( repeatKey, false);
        // apply updates the in-memory values at once, so syncSwitches reads the new state before
        // the disk write finishes.
        prefsEditor.apply();
        syncSwitches();
    }

    private void onAutoPlayChanged(CompoundButton button, boolean isChecked) {
        if(isChecked){
            prefsEditor.putBoolean( repeatKey, false);
            prefsEditor.putBoolean( playKey, true);

        } else
            prefsEditor.putBoolean( playKey, false);
        prefsEditor.apply();
        syncSwitches();
    }

    private void onBackClicked(View view) {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override

    public Resources.Theme getTheme() {

        Resources.Theme theme =  super.getTheme();

        SharedPreferences prefs = getSharedPreferences("Application", MODE_PRIVATE);

        // The fallback string "null" keeps requireNonNull from failing when no theme is stored. It
        // matches no case, and neither does any unknown name, so the base theme stays unchanged.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        autoPlaySwitch = findViewById(R.id.Sw_auto_play);
        autoRepeatSwitch  = findViewById(R.id.Sw_auto_repeat);


        prefs = getSharedPreferences("Application",MODE_PRIVATE);
        // This editor writes to the same preferences file that MediaPlayerService reads when a
        // song completes.
        prefsEditor = getSharedPreferences("Application",MODE_PRIVATE).edit();

        autoRepeatSwitch.setOnCheckedChangeListener(this::onRepeatChanged);
        autoPlaySwitch.setOnCheckedChangeListener(this::onAutoPlayChanged);

        findViewById(R.id.top_back).setOnClickListener(this::onBackClicked);

        // The listeners are attached before this first sync, so a stored true value fires its
        // listener once. That listener stores the same choice again with the other switch off.
        syncSwitches();
    }
}
