/*
 * Resets the app's lock after the user proves access to a stored email: a random four-digit code
 * is written to Firestore with that email, kept in the Application preferences with its send time,
 * and compared with the four digits typed in. A correct code within 24 hours sets LOCKTYPE to the
 * string null and finishes with RESULT_OK; with no email stored, SetupEmailActivity is launched
 * and its result ends this screen. Codes are sent on first creation from onPostCreate and from
 * onRestart when no fresh code is stored, while the send and retry buttons and the progress bar
 * swap visibility to show the current step.
 */
package jalveria.secure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class forgettingActivity extends AppCompatActivity {
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    private EditText codeInput1,codeInput2,codeInput3,codeInput4;
    private MaterialButton sendButton,retryButton;
    private ProgressBar progressBar;
    private FirebaseFirestore firestore;


    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity starts; results go to onSetupResult.
     */
    private final ActivityResultLauncher<Intent> setupLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onSetupResult
            );

    /**
     * The four boxes are joined with single spaces to match the spaced form saved by onCodeSent:
     * boxes 1, 2, 3, 4 give 1 2 3 4.
     */
    private void verifyCode() {
        //Checking the Entered Code
        String entered = codeInput1.getText().toString() + " " + codeInput2.getText().toString() + " " + codeInput3.getText().toString() + " " + codeInput4.getText().toString();
        // The default 0 can never equal a joined entry, since an entry always contains three
        // spaces.
        String sentCode = prefs.getString("emCode", "0");
        Log.d("SecureFolder", "Checking entered verification code");
        // the code is valid for 24 hours after it was sent
        if ((int) ((Calendar.getInstance().getTimeInMillis() - prefs.getLong("emDate", 0L)) / (1000 * 60 * 60)) <= 24) {
            if (entered.equals(sentCode)) {
                Toast.makeText(this, getString(R.string.code_done), Toast.LENGTH_SHORT).show();
                // Success drops the code and its date so they cannot be used again.
                prefsEditor.putString("LOCKTYPE","null");
                prefsEditor.remove("emCode");
                prefsEditor.remove("emDate");
                prefsEditor.apply();
                setResult(RESULT_OK);
                finish();
            } else {
                // five wrong codes drop the code, so a new one must be sent
                int tries = prefs.getInt("emTries", 0) + 1;
                if (tries >= 5) prefsEditor.remove("emCode").remove("emDate").remove("emTries");
                else prefsEditor.putInt("emTries", tries);
                prefsEditor.apply();
                Toast.makeText(this, getString(R.string.code_not), Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(this, getString(R.string.time_trubel), Toast.LENGTH_SHORT).show();
    }

    /**
     * With no stored email, read here with the skscc default, the user is sent to
     * SetupEmailActivity instead.
     */
    private void sendVerificationCode() {
        //Sending the Verification Code
        String email = prefs.getString("emVer","skscc");
        if (email.equals("skscc")) {
            Intent intent = new Intent(this, SetupEmailActivity.class);
            setupLauncher.launch(intent);
            return;
        }
        // Both buttons hide and the progress bar shows until Firestore reports success or failure.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            retryButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Four independent digits 0 to 9 from SecureRandom, space separated, giving 10,000
            // possible codes.
            Random random = new SecureRandom();
            String code =  random.nextInt(10) +" "+ random.nextInt(10)+" "+random.nextInt(10)+" "+random.nextInt(10) ;


            Map<String, Object> itemData = new HashMap<>();
            itemData.put("Email", email);
            itemData.put("Code", code);
            itemData.put("Subject",getString(R.string.verification_code));
            // Each request gets a fresh UUID document id, so sends never overwrite one another.
            String requestId = generateRequestId();
            // Saving To Firebase
            firestore.collection("users")
                    .document(requestId)
                    .set(itemData)
                    .addOnSuccessListener(aVoid -> onCodeSent(code, aVoid))
                    .addOnFailureListener(e -> onCodeSendFailed(e));
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.cant_check), Toast.LENGTH_SHORT).show();
            retryButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The code and its send time are saved only after Firestore accepts the document, and the
     * wrong-try count restarts from zero.
     */
    private void onCodeSent(String code,Void aVoid) {
        prefsEditor.putString("emCode", code);
        prefsEditor.putLong("emDate",Calendar.getInstance().getTimeInMillis());
        prefsEditor.remove("emTries");
        prefsEditor.apply();
        sendButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.enter_code), Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }


    /**
     * On failure only retry stays visible; nothing is saved, so any earlier stored code is left as
     * it was.
     */
    private void onCodeSendFailed(Exception e) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.trubles_code), Toast.LENGTH_SHORT).show();
        sendButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * On RESULT_OK the lock type and the PinActivity, PatternActivity and PasswordTx entries are
     * set to the string null and any pending code is dropped; whatever the result, its code is
     * passed on and this screen finishes.
     */
    private void onSetupResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        if (resultCode == RESULT_OK) {
            prefsEditor.putString("LOCKTYPE", "null");
            prefsEditor.remove("emCode");
            prefsEditor.remove("emDate");
            prefsEditor.putString("PinActivity","null").putString("PatternActivity","null").putString("PasswordTx","null");
            prefsEditor.apply();
            setResult(RESULT_OK);
        }
        setResult(resultCode);
        finish();
    }

    private void onResendClick(View view) { sendVerificationCode(); }

    private void onSendClick(View view) { verifyCode(); }

    String maskEmail(){
        String email = prefs.getString("emVer","null");
        if (!email.equals("skscc")) {
            try {
                String localPart = email.substring(0, email.indexOf('@'));
                String masked = buildMask(localPart.length() / 2) + localPart.substring(localPart.length() / 2);
                return masked + "@gmail.com";
            }catch (Exception e){return "*********@gmail.com";}
        }else return "*********@gmail.com";
    }

    String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * n starts at -1 and is pre-incremented, so the loop appends exactly length stars; zero or a
     * negative length gives an empty string.
     */
    String buildMask(int length) {
        StringBuilder stringBuilder = new StringBuilder();
        int n = -1;
        while (++n < length)
            stringBuilder.append("*");
        return stringBuilder.toString();
    }

    /**
     * Applies the style stored under myTheme over the base theme each time the theme is requested;
     * an unknown or unset name returns the base theme untouched.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        int style;
        String myTheme = getSharedPreferences("Application",MODE_PRIVATE).getString("myTheme","null");
        switch (myTheme) {
            case "default":
                style = R.style.default_style;
                break;
            case "green":
                style = R.style.green;
                break;
            case "red":
                style = R.style.red;
                break;
            case "dark":
                style = R.style.dark;
                break;
            case "yellow":
                style = R.style.yellow;
                break;
            default:
                return theme;
        }
        theme.applyStyle(style,true);
        return theme;
    }

    /**
     * Back reports RESULT_CANCELED so the caller sees no lock reset.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Only binds views and listeners; sending is left to onPostCreate and onRestart. prefs is
     * assigned before maskEmail, which reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetting);
        prefs = getSharedPreferences("Application",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        firestore = FirebaseFirestore.getInstance();

        codeInput1 = findViewById(R.id.code1);
        codeInput2 = findViewById(R.id.code2);
        codeInput3 = findViewById(R.id.code3);
        codeInput4 = findViewById(R.id.code4);

        progressBar = findViewById(R.id.sending);
        TextView emailDescription = findViewById(R.id.email_des);
        TextView resend = findViewById(R.id.resend);
        retryButton = findViewById(R.id.retry);

        resend.setOnClickListener(this::onResendClick);
        String desc = getString(R.string.we_have)+" "+maskEmail();
        emailDescription.setText(desc);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this::onSendClick);
    }

    /**
     * On return after the screen was stopped: a code sent within 24 hours is kept and the user is
     * asked to enter it, an older one is deleted and a new one sent, and with none stored a code
     * is sent.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(prefs.getLong("emDate",0) != 0) {
            if ((int) ((Calendar.getInstance().getTimeInMillis() - prefs.getLong("emDate", 0L)) / (1000 * 60 * 60)) <= 24) {
                sendButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.enter_code), Toast.LENGTH_SHORT).show();
            } else {
                prefsEditor.remove("emDate");
                prefsEditor.remove("emCode");
                prefsEditor.apply();
                sendVerificationCode();
            }
        }
        else
            sendVerificationCode();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A screen recreated after a rotation or process restore keeps the code already sent.
        if (savedInstanceState != null) return;
        // The default here is null rather than skscc, so an unset email falls to
        // sendVerificationCode, whose own skscc default launches setup there instead.
        if (prefs.getString("emVer","null").equals("skscc")) {
            Intent intent = new Intent(this, SetupEmailActivity.class);
            setupLauncher.launch(intent);
        } else
            sendVerificationCode();
    }
}
