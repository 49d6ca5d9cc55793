/*
 * Builds the settings screen: onCreate reads the "Application" preferences to set each switch and
 * label, then attaches listeners that write their own key back or open another screen. Switches
 * receive their stored state before their listeners are attached, so loading the screen writes
 * nothing. The hide switch also enables or disables the StartActivity component. The allow button
 * toggles the app's device-admin status, and onActivityResult refreshes its label when the system
 * screen returns. getTheme and attachBaseContext apply the stored theme and the locale wrapper, as
 * the app's other activities here do.
 */
package jalveria.secure;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class SettingsActivity extends AppCompatActivity {
    private DevicePolicyManager devicePolicyManager;
    /**
     * Admin receiver identity used by every isAdminActive, removeActiveAdmin and add-admin
     * request; assigned in onCreate before any listener can use it.
     */
    private ComponentName adminComponent;
    private MaterialButton allowButton;
    private SharedPreferences prefs;
    /**
     * Single editor created in onCreate and reused by the trash and hide listeners; each apply()
     * commits whatever has been put on it.
     */
    private SharedPreferences.Editor prefsEditor;
    private TextView hideText;

    /**
     * Offers a plain-text share through the system chooser, with a localized subject and the app's
     * store listing address as the text; the view argument only fits the click-listener signature.
     */
    private void shareApp(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=jalveria.secure");
        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Called whenever the theme is needed, so "myTheme" is read on every call; the matching style
     * is overlaid with force=true so its attributes replace the manifest theme's. An unset key
     * yields "null", and that or any unlisted value maps to 0, which leaves the base theme
     * untouched.
     */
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

    /**
     * Stores the switch state as a boolean under "trashMode"; nothing else in this class reads it
     * back except onCreate.
     */
    private void onTrashModeChanged(CompoundButton button, boolean isChecked) {
        prefsEditor.putBoolean("trashMode", isChecked).apply();
    }

    /**
     * Stores only the requested flag; whether biometrics can actually be used is decided
     * separately by isBiometricEnabled.
     */
    private void onBiometricChanged(CompoundButton button, boolean isChecked) {
        prefs.edit().putBoolean("Biometric", isChecked).apply();

    }

    /**
     * Toggling the StartActivity component adds or removes that entry point, and DONT_KILL_APP
     * keeps this process running through the change. The label switches to describe the opposite
     * action, and "hide" is saved so onCreate can restore both.
     */
    private void onHideChanged(CompoundButton button, boolean isChecked) {
        PackageManager pm = getPackageManager();
        ComponentName alias = new ComponentName(SettingsActivity.this, StartActivity.class);
        if (isChecked) {
            hideText.setText(getString(R.string.unhide_des));
            pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            hideText.setText(getString(R.string.hide_des));
            pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        prefsEditor.putBoolean("hide", isChecked).apply();
    }

    private void openThemes(View v) {
        Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
        startActivity(intent);
    }

    private void openTransformations(View v) {
        Intent intent = new Intent(getApplicationContext(), TransformerActivity.class);
        startActivity(intent);
    }

    /**
     * Saved as the strings "TRUE" or "FALSE" rather than a boolean; onCreate turns the switch on
     * only for exactly "TRUE".
     */
    private void onDeleteAfterUnpackingChanged(CompoundButton button, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Delete_after_unpacking", isChecked ? "TRUE" : "FALSE");
        editor.apply();
    }

    /**
     * Same string encoding as the unpacking option; a missing key reads back as "null" and leaves
     * the switch off.
     */
    private void onDeleteAfterChanged(CompoundButton button, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Delete_after", isChecked ? "TRUE" : "FALSE");
        editor.apply();
    }

    private void openLanguage(View v) {
        Intent intent = new Intent(this, languageActivity.class);
        startActivity(intent);
    }

    private void openAbout(View v) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Works as a toggle: an active admin is removed at once and the label reset; otherwise the
     * system add-admin screen opens with the explanation text and request code 9, which
     * onActivityResult matches.
     */
    private void onAllowClick(View v) {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
            allowButton.setText(getString(R.string.allow));
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.sample_device_admin_description));
            startActivityForResult(intent, 9);
        }
    }

    private void openChangeType(View v) {
        Intent intent = new Intent(SettingsActivity.this, OpenActivity.class).putExtra("changeType", true);
        startActivity(intent);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void openVideoSettings(View v) {
        Intent intent = new Intent(this, VideoSettings.class);
        startActivity(intent);
    }

    private void openMusicSettings(View v) {
        Intent intent = new Intent(this, MusicSettings.class);
        startActivity(intent);
    }

    private void openChangeEmail(View v) {
        startActivity(new Intent(SettingsActivity.this, ChangingEmailActivity.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * True only if the stored "Biometric" flag is set, the keyguard is secure, USE_BIOMETRIC is
     * granted and, on API 23 and up, the fingerprint feature exists; below API 23 that last check
     * is skipped. For example, a stored true on a device with no screen lock returns false, so the
     * switch shows off while the stored flag stays true.
     */
    boolean isBiometricEnabled() {
        if (!prefs.getBoolean("Biometric",false)) return false;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) return false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) !=
                PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        } else return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for both OK and cancelled results, because the label is rebuilt from the live admin
        // state rather than from resultCode.
        if (requestCode == 9) {
            allowButton.setText(getString(devicePolicyManager.isAdminActive(adminComponent) ? R.string.disable : R.string.allow));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = getSharedPreferences("Application", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        CardView hideApp = findViewById(R.id.hide_application);
        // Hidden on API 29 and later, so the hide switch cannot be reached there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            hideApp.setVisibility(View.GONE);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, DeviceOwnerReceiver.class);
        allowButton = findViewById(R.id.allow);

        SwitchCompat fingerPrintSwitch = findViewById(R.id.finger_switch);

        // The checked state comes from the combined device checks, not the raw preference, and is
        // set before the listener so nothing is written on load.
        fingerPrintSwitch.setChecked(isBiometricEnabled());
        fingerPrintSwitch.setOnCheckedChangeListener(this::onBiometricChanged);

        SwitchMaterial hideSwitch = findViewById(R.id.Sw_hide);
        hideText = findViewById(R.id.hide_text);
        boolean hidden = prefs.getBoolean("hide", false);
        hideSwitch.setChecked(hidden);
        hideText.setText(hidden ? getString(R.string.unhide_des) : getString(R.string.hide_des));
        hideSwitch.setOnCheckedChangeListener(this::onHideChanged);
        // Label reflects the current admin state: "disable" while active, "allow" otherwise.
        allowButton.setText(devicePolicyManager.isAdminActive(adminComponent) ? getString(R.string.disable) : getString(R.string.allow));
        allowButton.setOnClickListener(this::onAllowClick);
        final CardView changeType = findViewById(R.id.S_ChangeType);
        final CardView about = findViewById(R.id.S_About);

        final CardView language = findViewById(R.id.S_ChangeLan);
        changeType.setOnClickListener(this::openChangeType);

        findViewById(R.id.action_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.S_Video).setOnClickListener(this::openVideoSettings);
        findViewById(R.id.S_Music).setOnClickListener(this::openMusicSettings);

        CardView changeEmail = findViewById(R.id.change_email);
        changeEmail.setOnClickListener(this::openChangeEmail);
        // The card shows only once "emVer" has been stored; an unset key returns the fallback
        // string and keeps it hidden.
        if (prefs.getString("emVer","skscc").equals("skscc"))
            changeEmail.setVisibility(View.GONE);
        else changeEmail.setVisibility(View.VISIBLE);

        findViewById(R.id.C_share).setOnClickListener(this::shareApp);

        SwitchMaterial swDelete = findViewById(R.id.Sw_delete);
        SwitchMaterial swDeleteUn = findViewById(R.id.Sw_delete_un);

        SwitchMaterial switchTrashMode = findViewById(R.id.trashSwitch);
        switchTrashMode.setChecked(prefs.getBoolean("trashMode", false));
        switchTrashMode.setOnCheckedChangeListener(this::onTrashModeChanged);

        // Both delete switches get their state here, before their listeners are attached further
        // down, so restoring them triggers no writes.
        if (prefs.getString("Delete_after", "null").equals("TRUE")) {
            swDelete.setChecked(true);
        } else {
            swDelete.setChecked(false);
        }
        if (prefs.getString("Delete_after_unpacking", "null").equals("TRUE")) {
            swDeleteUn.setChecked(true);
        } else {
            swDeleteUn.setChecked(false);
        }

        findViewById(R.id.change_theme).setOnClickListener(this::openThemes);
        findViewById(R.id.change_transformations).setOnClickListener(this::openTransformations);
        swDeleteUn.setOnCheckedChangeListener(this::onDeleteAfterUnpackingChanged);
        swDelete.setOnCheckedChangeListener(this::onDeleteAfterChanged);
        language.setOnClickListener(this::openLanguage);
        about.setOnClickListener(this::openAbout);
    }

}
