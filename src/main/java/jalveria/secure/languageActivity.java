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
    private String selectedLanguage = "en";

    private void onBackClick(View view) { onBackPressed(); }

    private void onRestartClick(View view) { restartApp(); }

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
        Context context = LocaleWrapper.wrap(base);
        super.attachBaseContext(context);
    }

    public void restartApp () {
        PackageManager manager = this.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(this.getPackageName());
        // With the launcher hidden there is no launch intent; StartActivity leads to OpenActivity.
        startActivity(Intent.makeRestartActivityTask(i != null ? i.getComponent() : new ComponentName(this, OpenActivity.class)));
        Runtime.getRuntime().exit(0);
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        int set;
        String myTheme = getSharedPreferences("Application",0).getString("myTheme","null");
        switch (myTheme) {
            case "default": set = R.style.default_style; break;
            case "green":  set = R.style.green; break;
            case "red":  set = R.style.red; break;
            case "dark":  set = R.style.dark; break;
            case "yellow":  set = R.style.yellow; break;
            default: return theme;
        }
        theme.applyStyle(set,true);
        return theme;
    }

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
        arCard = (CardView)findViewById(R.id.ar);arCard.setOnClickListener(this);
        frCard = (CardView)findViewById(R.id.fr);frCard.setOnClickListener(this);
        enCard = (CardView)findViewById(R.id.en);enCard.setOnClickListener(this);
        hiCard = (CardView)findViewById(R.id.hi);hiCard.setOnClickListener(this);
        jaCard = (CardView)findViewById(R.id.ja);jaCard.setOnClickListener(this);
        ptCard = (CardView)findViewById(R.id.pt);ptCard.setOnClickListener(this);
        zhCard = (CardView)findViewById(R.id.ch);zhCard.setOnClickListener(this);
        koCard = (CardView)findViewById(R.id.ko);koCard.setOnClickListener(this);
        ruCard = (CardView)findViewById(R.id.ru);ruCard.setOnClickListener(this);
        CardView cardView;
        String language = prefs.getString("language", "en");
        switch (language) {
            case "en": cardView = enCard; break;
            case "fr": cardView = frCard; break;
            case "ar": cardView = arCard; break;
            case "pt": cardView = ptCard; break;
            case "ru": cardView = ruCard; break;
            case "hi": cardView = hiCard; break;
            case "ja": cardView = jaCard; break;
            case "zh": cardView = zhCard; break;
            case "ko": cardView = koCard; break;
            default: cardView = null; break;
        }
        if (cardView != null)
            cardView.setCardBackgroundColor(AppUtils.resolveThemeAttr(R.attr.backgroundColor, this));
        fab = (FloatingActionButton) findViewById(R.id.fab);fab.setOnClickListener(this::onFabClick);
    }
}
