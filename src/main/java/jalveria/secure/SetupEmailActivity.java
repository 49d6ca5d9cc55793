/*
 * Runs email setup as a two-page pager, an email page and a code page, which only code can switch.
 * EmailFragment moves to the code page once an address is submitted, CodeFragment can send the
 * user back to resubmit, and a verified code ends the activity through onBackPressed. The stored
 * "emDate" time decides which page shows on create and on restart, and onBackPressed returns
 * RESULT_OK once "emVer" is stored.
 */
package jalveria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;

public class SetupEmailActivity extends AppCompatActivity {
    private Handler handler;
    private SharedPreferences prefs;
    private EmailFragment emailFragment;
    private CodeFragment codeFragment;
    private ViewPager2 pager;
    /**
     * Set by a first back press while no email is verified; a second press within 1.5 s then
     * cancels the activity.
     */
    private boolean backPending = false;

    private void clearBackPending() {
        backPending = false;
    }

    private void showCodePage() {
        pager.setCurrentItem(1);
    }

    /**
     * Going back to the email page resubmits the address kept in EmailFragment.pendingEmail,
     * so a new code is sent.
     */
    private void showEmailPage() {
        pager.setCurrentItem(0);
        emailFragment.submitEmail(EmailFragment.pendingEmail);
    }

    void updateCurrentPage() {
        if (prefs.getLong("emDate", 0) == 0) return;
        // Counts whole hours since emDate, truncated: 24 h 59 min gives 24 and keeps the code
        // page, while 25 h drops the stored date and code and returns to the email page. A missing
        // emDate returns early and leaves the pager where it is.
        if ((int) ((Calendar.getInstance().getTimeInMillis() - prefs.getLong("emDate", 0)) / (60 * 60 * 1000)) <= 24) {
            pager.setCurrentItem(1);
        } else {
            prefs.edit().remove("emDate").remove("emCode").apply();
            pager.setCurrentItem(0);
        }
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
    public void onBackPressed() {
        // Second press inside the window: leave with RESULT_CANCELED and no verified email.
        if (backPending) {
            setResult(RESULT_CANCELED);
        } else {
            String emVer = prefs.getString("emVer", "null");
            if (emVer.equals("null")) {
                Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                backPending = true;
                // After 1500 ms the window closes, and the next back press shows the toast again.
                handler.postDelayed(this::clearBackPending, 1500);
                return;
            }
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_update);
        // After a rotation or process restore the pager's saved pages ("f" + position) come back
        // without createFragment, so those instances take the listeners.
        Fragment page = getSupportFragmentManager().findFragmentByTag("f0");
        emailFragment = page instanceof EmailFragment ? (EmailFragment) page : new EmailFragment();
        emailFragment.setListener(this::showCodePage);
        page = getSupportFragmentManager().findFragmentByTag("f1");
        codeFragment = page instanceof CodeFragment ? (CodeFragment) page : new CodeFragment();
        codeFragment.setOnResendListener(this::showEmailPage);
        codeFragment.setOnVerifiedListener(this::onBackPressed);
        prefs = getSharedPreferences("Application", MODE_PRIVATE);
        handler = new Handler(getMainLooper());
        pager = findViewById(R.id.container);
        // Swiping is off, so pages change only through setCurrentItem calls.
        pager.setUserInputEnabled(false);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the instances that were given listeners above, so pages the pager
                // creates later carry them too.
                return position == 0 ? emailFragment : codeFragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // Needs prefs and pager, both assigned above.
        updateCurrentPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks the 24-hour window each time the activity comes back to the foreground.
        updateCurrentPage();
    }
}
