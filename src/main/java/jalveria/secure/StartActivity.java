/*
 * Forwards straight to OpenActivity and finishes, so it never stays on the back stack;
 * SettingsActivity disables this component to hide it. formatDate returns today shifted by
 * addDays, formatted with the given SimpleDateFormat pattern.
 */
package jalveria.secure;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StartActivity extends AppCompatActivity {
    public static String formatDate(String format, int addDays) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        calendar.add(Calendar.DAY_OF_YEAR, addDays);
        return dateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OpenActivity.class));
        finish();
    }
}
