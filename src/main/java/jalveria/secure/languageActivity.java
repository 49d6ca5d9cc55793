/*
 * Lets the user pick one of nine interface languages from cards, saves the chosen code under
 * language in the Application preferences, and offers a restart. On open the stored language's
 * card is highlighted; tapping a card only records the pick and fades in the save button, and
 * saving shows a snackbar whose action restarts the process. Every base context of this activity
 * goes through LocaleWrapper, and its theme follows the myTheme preference.
 */
package jalveria.secure;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class languageActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    private CardView enCard;
    private CardView jaCard;
    private CardView zhCard;
    private CardView koCard;
    private CardView ruCard;
    private CardView hiCard;
    private CardView frCard;
    private CardView ptCard;
    private CardView arCard;

    private FloatingActionButton fab;
    /**
     * Starts as en whatever is stored, and changes only through onClick.
     */
    private String selectedLanguage = "en";

    private void onBackClick(View view) { onBackPressed(); }

    private void onRestartClick(View view) { restartApp(); }

    /**
     * Saves before the snackbar shows, so the choice persists even if restart is never tapped; the
     * snackbar stays until dismissed or acted on.
     */
    private void onFabClick(View view) {
        saveLanguage();
        Snackbar snackbar = Snackbar.make(view,R.string.restart_app,Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(R.string.restart,this::onRestartClick);
        snackbar.show();
    }

    private void saveLanguage() {
        prefsEditor.putString("language", selectedLanguage);
        prefsEditor.apply();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * makeRestartActivityTask clears the task and starts the chosen activity fresh; exiting the
     * process straight after makes the next start rebuild everything, including each context
     * wrapped by LocaleWrapper.
     */
    public void restartApp () {
        PackageManager manager = this.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(this.getPackageName());
        // With the launcher hidden there is no launch intent; StartActivity leads to OpenActivity.
        startActivity(Intent.makeRestartActivityTask(launchIntent != null ? launchIntent.getComponent() : new ComponentName(this, OpenActivity.class)));
        Runtime.getRuntime().exit(0);
    }

    /**
     * Same theme lookup as forgettingActivity: myTheme picks a style applied over the base, and
     * unknown values keep the base.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        int style;
        String myTheme = getSharedPreferences("Application",MODE_PRIVATE).getString("myTheme","null");
        switch (myTheme) {
            case "default": style = R.style.default_style; break;
            case "green":  style = R.style.green; break;
            case "red":  style = R.style.red; break;
            case "dark":  style = R.style.dark; break;
            case "yellow":  style = R.style.yellow; break;
            default: return theme;
        }
        theme.applyStyle(style,true);
        return theme;
    }

    /**
     * Card ids map to language codes; the card with id ch stores zh. Any other id leaves the pick
     * unchanged but still shows the save button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.en: selectedLanguage = "en"; break;
            case R.id.fr: selectedLanguage = "fr"; break;
            case R.id.ar: selectedLanguage = "ar"; break;
            case R.id.pt: selectedLanguage = "pt"; break;
            case R.id.ru: selectedLanguage = "ru"; break;
            case R.id.hi: selectedLanguage = "hi"; break;
            case R.id.ja: selectedLanguage = "ja"; break;
            case R.id.ch: selectedLanguage = "zh";break;
            case R.id.ko: selectedLanguage = "ko";break;
        }
        // The save button fades in only once; later taps see alpha 1 and skip the animation.
        if (fab.getAlpha() != 1f)
            fab.animate().alpha(1).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findViewById(R.id.back_button).setOnClickListener(this::onBackClick);
        prefs = getSharedPreferences("Application", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        arCard = findViewById(R.id.ar);arCard.setOnClickListener(this);
        frCard = findViewById(R.id.fr);frCard.setOnClickListener(this);
        enCard = findViewById(R.id.en);enCard.setOnClickListener(this);
        hiCard = findViewById(R.id.hi);hiCard.setOnClickListener(this);
        jaCard = findViewById(R.id.ja);jaCard.setOnClickListener(this);
        ptCard = findViewById(R.id.pt);ptCard.setOnClickListener(this);
        zhCard = findViewById(R.id.ch);zhCard.setOnClickListener(this);
        koCard = findViewById(R.id.ko);koCard.setOnClickListener(this);
        ruCard = findViewById(R.id.ru);ruCard.setOnClickListener(this);
        CardView selectedCard;
        // A stored code with no matching card gets no highlight.
        String language = prefs.getString("language", "en");
        switch (language) {
            case "en": selectedCard = enCard; break;
            case "fr": selectedCard = frCard; break;
            case "ar": selectedCard = arCard; break;
            case "pt": selectedCard = ptCard; break;
            case "ru": selectedCard = ruCard; break;
            case "hi": selectedCard = hiCard; break;
            case "ja": selectedCard = jaCard; break;
            case "zh": selectedCard = zhCard; break;
            case "ko": selectedCard = koCard; break;
            default: selectedCard = null; break;
        }
        if (selectedCard != null)
            selectedCard.setCardBackgroundColor(AppUtils.resolveThemeAttr(R.attr.backgroundColor, this));
        fab = findViewById(R.id.fab);fab.setOnClickListener(this::onFabClick);
    }
}
