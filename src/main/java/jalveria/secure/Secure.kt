/*
 * Application subclass that applies the language from LocaleWrapper to its base context, then on
 * start initialises RecentStore and an AppOpenManager in a background coroutine.
 */
package jalveria.secure

import android.app.Application
import android.content.Context
import jalveria.secure.tools.AppOpenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Secure: Application() {

    /**
     * Assigned only inside the coroutine, so it stays null until that work has run.
     */
    private var appopenManager: AppOpenManager? = null

    companion object {
        @JvmField
        var folderName: String = "SECURE FOLDER"
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(base, LocaleWrapper.getLanguage(base)))
    }

    override fun onCreate() {
        super.onCreate()
        // Initialise the store and the app-open ad manager off the main thread
        GlobalScope.launch(Dispatchers.Default) {
            RecentStore.getInstance().initialize(applicationContext)
            // Created only after RecentStore.initialize has returned.
            appopenManager = AppOpenManager(this@Secure, getString(R.string.startAppAdmob))
        }
    }
}
