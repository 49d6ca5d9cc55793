/*
 * Lets the user replace the email address stored under "emVer" in the "Application" preferences.
 * The old-address field is hinted with a masked form of the stored value. submitEmailChange
 * requires a well-formed new address containing "gmail" and an old-address entry that matches the
 * stored value exactly; only then does it save and close. Each rejection ends in a toast naming
 * the reason.
 */
package jalveria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ChangingEmailActivity extends AppCompatActivity {
    private EditText oldEmailInput, newEmailInput;
private SharedPreferences emailPrefs;
private  SharedPreferences.Editor emailEditor;


    private void onSubmitClick(View v) { submitEmailChange(); }
    private void onBackClick(View v) { onBackPressed(); }



    // Hides the first half of the stored address's local part
    String getMaskedEmail()
{
    // A missing key yields "null", which has no '@', so it ends in the fixed mask through the
    // catch below.
    String email=emailPrefs.getString("emVer","null");
    // The literal compared here gets the fixed all-star mask without any parsing.
    if(!email.equals("skscc"))
    {try {
        // Without '@', indexOf returns -1 and substring throws; the catch turns that into the
        // fixed mask.
        String localPart = email.substring(0, email.indexOf('@'));
        // Stars cover the first length/2 characters, rounded down: "abcdef" becomes "***def" and
        // "abcde" becomes "**cde".
        String masked = repeatStars(localPart.length() / 2) + localPart.substring(localPart.length() / 2);
        // The domain shown is always @gmail.com, whatever follows '@' in the stored value.
        return masked + "@gmail.com";
    }
    catch(Exception ex)
    {
        return "*********@gmail.com";

    }
    }
    else
    { return "*********@gmail.com";}
}
/**
 * Returns len asterisks; zero or a negative len gives an empty string.
 */
String repeatStars(int len)
{
    StringBuilder stars= new StringBuilder();

    for(int i=0;i<len;i++)
        stars.append("*");


        return String.valueOf(stars);
}
    private void submitEmailChange() {
        String newEmail=newEmailInput.getText().toString();
        int msgId;
        Toast toast;

        // Validity is checked first, so the "gmail" test below only sees well-formed addresses.
        // That substring may appear anywhere in the address, not only in the domain.
        if (!isValidEmail(newEmail)) {
            msgId = R.string.The_email_address_is_badly;
            toast = Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG);
        }
        else  if(newEmail.contains("gmail")) {
Log.d("SecureFolder",emailPrefs.getString("emVer","df"));
            // The old field must equal the stored value character for character, with no trimming
            // or case folding.
            if (!oldEmailInput.getText().toString().equals(emailPrefs.getString("emVer", "")))
                toast=Toast.makeText(this, getString(R.string.old_email_not), Toast.LENGTH_SHORT);
            else {
                // This is the only path that changes stored data. It returns early so no toast is
                // shown after leaving the screen.
                emailEditor.putString("emVer", newEmailInput.getText().toString()).apply();
                onBackPressed();
                return;
            }
        }
        else
        {  msgId=R.string.gmail_address;
            toast = Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG);
        }

        toast.show();
    }
    public boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty rejects null and empty input before the pattern match runs.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changing_email);

        // The preferences must be set before the hint a few lines below, because getMaskedEmail
        // reads emailPrefs.
        emailPrefs=getSharedPreferences("Application", MODE_PRIVATE);
        emailEditor=emailPrefs.edit();
        oldEmailInput = findViewById(R.id.old_email);
oldEmailInput.setHint(getMaskedEmail());
        newEmailInput = findViewById(R.id.new_email);
        findViewById(R.id.send).setOnClickListener(v -> onSubmitClick(v));
        findViewById(R.id.action_back).setOnClickListener(v -> onBackClick(v));
    }
}
