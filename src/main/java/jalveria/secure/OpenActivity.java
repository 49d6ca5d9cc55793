/*
 * Decides in onCreate between setting a new lock and asking for the saved one, and drives both
 * with one set of views and the shared fields setting, lockType, firstEntry and pattern. To set a
 * lock, chooseType picks the key and showEntry shows a text field or the pattern grid. onOkClick
 * then takes a first entry and a matching repeat, and saveLock writes it. To ask for the lock,
 * onOkClick compares the entry with the secret saved under lockType and opens MainActivity on a
 * match. A wrong entry clears the field and tries an intruder picture. A biometric prompt and the
 * forgot flow are further ways through.
 */
package jalveria.secure;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The lock screen, the program's real start. With no lock yet (LOCKTYPE "null" or absent) or with
 * the extra "changeType", a PIN, password or pattern is chosen and entered twice; otherwise the
 * saved lock is asked for. LOCKTYPE holds the key the secret is saved under: PinActivity,
 * PasswordTx or PatternActivity.
 */
public class OpenActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private TextView title;
    private EditText input;
    private View typeChooser, patternGrid, okButton, forgotButton;
    /**
     * Index i holds the grid button for number i + 1, and clearEntry re-enables all nine.
     */
    private final Button[] patternButtons = new Button[9];
    // The pattern is the sequence of tapped grid numbers, e.g. "1598"
    private final StringBuilder pattern = new StringBuilder();
    private String lockType;
    /**
     * True while a new lock is being set; onOkClick uses it to choose between saving and
     * comparing.
     */
    private boolean setting;
    // First of the two entries of a new lock; null until it is given
    private String firstEntry;

    private final ActivityResultLauncher<Intent> forgotLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onForgotResult);

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context makes resources use the saved language before any layout is
        // inflated.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public Resources.Theme getTheme() {
        // The saved "myTheme" style is laid over the base theme whenever getTheme is called. The
        // default "null" and any unknown value map to 0, which leaves the theme unchanged.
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
        setContentView(R.layout.activity_open);
        prefs = getSharedPreferences("Application", MODE_PRIVATE);
        title = findViewById(R.id.lock_title);
        input = findViewById(R.id.lock_input);
        typeChooser = findViewById(R.id.lock_types);
        patternGrid = findViewById(R.id.lock_pattern);
        okButton = findViewById(R.id.lock_ok);
        forgotButton = findViewById(R.id.lock_forgot);
        int[] ids = {R.id.lock_p1, R.id.lock_p2, R.id.lock_p3, R.id.lock_p4, R.id.lock_p5,
                R.id.lock_p6, R.id.lock_p7, R.id.lock_p8, R.id.lock_p9};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local so each listener keeps its own number, from 1 to 9.
            final int number = i + 1;
            patternButtons[i] = findViewById(ids[i]);
            patternButtons[i].setOnClickListener(v -> onPatternTap(v, number));
        }
        findViewById(R.id.lock_pin).setOnClickListener(v -> chooseType("PinActivity"));
        findViewById(R.id.lock_password).setOnClickListener(v -> chooseType("PasswordTx"));
        findViewById(R.id.lock_pattern_type).setOnClickListener(v -> chooseType("PatternActivity"));
        okButton.setOnClickListener(this::onOkClick);
        forgotButton.setOnClickListener(this::onForgotClick);

        // HowToUserActivity sets "Start_Tutorial" when it ends, so it shows on the first start only.
        if (savedInstanceState == null && !prefs.getBoolean("Start_Tutorial", false))
            startActivity(new Intent(this, HowToUserActivity.class));

        // A lock that was never saved reads as the string "null", the same value LOCKTYPE holds
        // when no lock exists.
        String saved = prefs.getString("LOCKTYPE", "null");
        // "changeType" forces setting a new lock even when one is saved, so the current one is not
        // asked for here.
        if (saved.equals("null") || getIntent().getBooleanExtra("changeType", false))
            startSetting();
        else
            startAsking(saved);
    }

    private void startSetting() {
        setting = true;
        // lockType is cleared and the OK button hidden, so no entry can be checked until
        // chooseType sets a type.
        lockType = null;
        title.setText(R.string.lock_choose_type);
        typeChooser.setVisibility(View.VISIBLE);
        forgotButton.setVisibility(View.GONE);
        input.setVisibility(View.GONE);
        patternGrid.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
    }

    private void chooseType(String type) {
        lockType = type;
        // Picking another type during setting discards a first entry, so both entries belong to
        // the same type.
        firstEntry = null;
        title.setText(R.string.lock_enter_new);
        showEntry();
    }

    private void startAsking(String type) {
        setting = false;
        lockType = type;
        title.setText(R.string.lock_enter);
        typeChooser.setVisibility(View.GONE);
        forgotButton.setVisibility(View.VISIBLE);
        showEntry();
        // BiometricPrompt exists from API 28 (P). The prompt opens over the entry screen, which
        // stays usable if it is dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isBiometricEnabled())
            showBiometricPrompt();
    }

    /**
     * Shows the text field (digits for a PIN) or the pattern grid, empty.
     */
    private void showEntry() {
        boolean isPattern = lockType.equals("PatternActivity");
        input.setVisibility(isPattern ? View.GONE : View.VISIBLE);
        patternGrid.setVisibility(isPattern ? View.VISIBLE : View.GONE);
        okButton.setVisibility(View.VISIBLE);
        // A PIN gets a numeric password keyboard, and a password gets a masked text keyboard.
        input.setInputType(lockType.equals("PinActivity")
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        clearEntry();
    }

    private void clearEntry() {
        input.setText("");
        pattern.setLength(0);
        for (Button button : patternButtons)
            button.setEnabled(true);
    }

    // Each grid number can be tapped once per entry
    private void onPatternTap(View v, int number) {
        pattern.append(number);
        // Disabling the button stops the same number from being added twice. An entry therefore
        // has at most nine digits, for example "1598".
        v.setEnabled(false);
    }

    private void onOkClick(View v) {
        String entry = lockType.equals("PatternActivity") ? pattern.toString() : input.getText().toString();
        // An empty field or an untouched grid is ignored, and no state changes.
        if (entry.isEmpty()) return;
        if (setting) {
            // Trace: "1234" is kept and the title asks for a repeat. A second "1234" saves it,
            // while "1235" shows a mismatch and starts over from the first entry.
            if (firstEntry == null) {
                firstEntry = entry;
                title.setText(R.string.lock_repeat);
                clearEntry();
            } else if (!firstEntry.equals(entry)) {
                Toast.makeText(this, getString(R.string.lock_mismatch), Toast.LENGTH_SHORT).show();
                firstEntry = null;
                title.setText(R.string.lock_enter_new);
                clearEntry();
            } else
                saveLock(entry);
        } else if (entry.equals(prefs.getString(lockType, null))) {
            unlock();
        } else {
            Toast.makeText(this, getString(R.string.lock_wrong), Toast.LENGTH_SHORT).show();
            clearEntry();
            // Each wrong entry tries one picture, after the field has been cleared for the next
            // attempt.
            takeIntruderPicture();
        }
    }

    /**
     * A changed lock returns to the settings screen; a new one opens the program.
     */
    private void saveLock(String secret) {
        // Both values go in one edit, so LOCKTYPE never points at a key that has no secret.
        prefs.edit().putString("LOCKTYPE", lockType).putString(lockType, secret).apply();
        // When the lock is changed, this activity ends and the screen that started it shows again.
        if (!getIntent().getBooleanExtra("changeType", false))
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void unlock() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void onForgotClick(View v) {
        forgotLauncher.launch(new Intent(this, forgettingActivity.class));
    }

    // RESULT_OK: forgettingActivity has reset the lock, so a new one is set
    private void onForgotResult(ActivityResult result) {
        // Any other result leaves the asking screen as it was.
        if (result.getResultCode() == RESULT_OK)
            startSetting();
    }

    /**
     * The same four conditions as SettingsActivity.isBiometricEnabled.
     */
    private boolean isBiometricEnabled() {
        // Cheap checks come first, and any failing check turns the prompt off.
        if (!prefs.getBoolean("Biometric", false)) return false;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) return false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) !=
                PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    private void showBiometricPrompt() {
        new BiometricPrompt.Builder(this)
                .setTitle(getString(R.string.lock_biometric_title))
                .setNegativeButton(getString(R.string.lock_use_entry), getMainExecutor(), (dialog, which) -> { })
                .build()
                .authenticate(new CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        // Success unlocks in the same way as a correct entry. Failures and cancels
                        // are not overridden, so the entry screen remains.
                        unlock();
                    }
                });
    }

    /**
     * One front-camera picture after a wrong entry, saved as a JPEG in the "Parasitical" folder
     * that IntrudersActivity lists. Only while the camera permission is granted.
     */
    private void takeIntruderPicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front-facing camera is tried; the return below leaves the loop after it
        // whether or not capture started.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
            Camera camera = null;
            try {
                camera = Camera.open(id);
                // The camera takes pictures only while a preview runs, here into an unseen texture
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                // Capture is asynchronous. The JPEG callback hands the data to savePicture, which
                // releases the camera.
                camera.takePicture(null, null, this::savePicture);
            } catch (Exception e) {
                // The camera is released here on failure, because savePicture will not run to
                // release it.
                if (camera != null) camera.release();
                Log.e("SecureFolder", "Intruder picture ", e);
            }
            return;
        }
    }

    private void savePicture(byte[] data, Camera camera) {
        // Releasing first frees the camera for the next wrong entry, even if the write below
        // fails.
        camera.release();
        // getDir creates the private folder when needed, and the name is the current time in
        // milliseconds, so the pictures sort by when they were taken.
        File file = new File(getDir("Parasitical", MODE_PRIVATE), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("SecureFolder", "Intruder picture ", e);
        }
    }
}
