/*
 * Shows the about screen. Once the Firebase Realtime Database value at "VersionCode" arrives, it
 * fills in the version label and either reports that the build is current or reveals a button that
 * opens the store page. onCreate registers a listener that removes itself after its first answer,
 * and onDestroy removes it again in case no answer came. getTheme applies a style chosen in the
 * "Application" preferences, and attachBaseContext passes the context through LocaleWrapper.wrap.
 */
package jalveria.secure;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AboutActivity extends AppCompatActivity {
    TextView updateText,versionText;
    Button updateButton;
    /**
     * versionRef points at the database root. versionListener keeps the exact instance registered
     * in onCreate so onDestroy can detach that same object.
     */
    DatabaseReference versionRef;
    ValueEventListener versionListener;

    /**
     * Tries the store app's market: link first. If no activity handles that scheme, startActivity
     * throws ActivityNotFoundException and the https store page opens instead.
     */
    private void openPlayStore(View v) {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void goBack(View v) {
        onBackPressed();
    }

    @Override protected void attachBaseContext(Context base) { super.attachBaseContext(LocaleWrapper.wrap(base)); }
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // A missing "myTheme" key yields "null", and like any unlisted value it falls through to
        // return the base theme unchanged. Passing true to applyStyle lets the chosen style
        // override attributes already set.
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
        setContentView(R.layout.activity_about);



        versionText=findViewById(R.id.version);
        updateText=findViewById(R.id.ifhaveupdate);
        updateButton = findViewById(R.id.update_button);

// When offline, the status line says the check can't be made. The listener is still registered
// below, so a later answer replaces this text.
if(!AppUtils.isNetworkConnected(this)) {
    updateText.setText(getString(R.string.cant_check));
}

        updateButton.setOnClickListener(v -> openPlayStore(v));
versionRef=FirebaseDatabase.getInstance().getReference();
// The listener is assigned to versionListener inside the same expression, so onDestroy detaches
// the very object added here.
versionRef.child("VersionCode").addValueEventListener(versionListener = new ValueEventListener(){

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // The version label is filled only inside this callback, so it keeps the layout's text
        // until the database answers.
        versionText.setText(getString(R.string.version)+" 7.0.4");

        // 63 is the version code of this build
        if(snapshot.getValue(Integer.class)==63)
        {

            updateText.setText(getResources().getString(R.string.the_last_update));
            updateButton.setVisibility(View.GONE);
        }
        else
        {

            updateText.setText(getResources().getString(R.string.a_new_version));
            updateButton.setVisibility(View.VISIBLE);
        }
        // Detaching after the first answer makes this a one-time check: later changes to
        // VersionCode no longer touch the screen.
        versionRef.child("VersionCode").removeEventListener(this);

    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
});

        findViewById(R.id.back_button).setOnClickListener(v -> goBack(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener still waiting for its first answer would outlive the screen.
        versionRef.child("VersionCode").removeEventListener(versionListener);
    }

}
