package jalveria.secure;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a base context so its resources use the language chosen in languageActivity.
 */
public class LocaleWrapper {

    /**
     * The saved "language" of the "Application" preferences; "en" when none was chosen, as
     * languageActivity shows it.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences("Application", Context.MODE_PRIVATE).getString("language", "en");
    }

    public static ContextWrapper wrap(Context context) {
        return wrap(context, getLanguage(context));
    }

    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the process-wide default Locale, which affects formatting everywhere,
        // not only this context.
        Locale.setDefault(locale);
        // Copied, so the configuration of the base context is left unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(config));
    }
}
