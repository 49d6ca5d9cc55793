/*
 * Loads and shows an app-open ad whenever the whole process comes to the foreground. Activity
 * callbacks track the latest started or resumed activity, which is where the ad is shown. The
 * process start event calls showAdIfAvailable, which shows a loaded ad or asks fetchAd to load one
 * and show it on arrival. Dismissing an ad clears it and preloads the next one without showing it.
 */
package jalveria.secure.tools

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import jalveria.secure.Secure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppOpenManager(private val myApplication: Secure, private val unitID: String) : LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null

    /**
     * Activity callbacks are registered at once, but the process observer is added from a
     * main-thread coroutine because the lifecycle registry accepts observers only on the main
     * thread.
     */
    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        GlobalScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@AppOpenManager)
        }
    }

    private fun buildAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * True from onAdLoaded until a dismissal sets the ad back to null.
     */
    private val isAdAvailable: Boolean
        get() = appOpenAd != null

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) { }
    /**
     * Cleared when any activity is destroyed.
     */
    override fun onActivityDestroyed(activity: Activity) { currentActivity = null }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivityResumed(activity: Activity) { currentActivity = activity }
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) { }
    override fun onActivityStarted(activity: Activity) { currentActivity = activity }
    override fun onActivityStopped(activity: Activity) { }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
    }

    /**
     * With isFullLoadingMode true the ad shows as soon as it loads, and with false it is only
     * cached. If an ad is already held, the call returns at once, so repeated foregrounds do not
     * stack loads.
     */
    fun fetchAd(isFullLoadingMode: Boolean): Job = GlobalScope.launch(Dispatchers.IO) {
        if (isAdAvailable) return@launch
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                if (isFullLoadingMode) showAdIfAvailable()
            }
            override fun onAdFailedToLoad(loadAdError: LoadAdError) { }
        }
        val request = buildAdRequest()
        withContext(Dispatchers.Main) {
            AppOpenAd.load(myApplication, unitID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!)
        }
    }

    fun showAdIfAvailable() {
        GlobalScope.launch(Dispatchers.Default) {
            // While an ad is showing, the else branch still calls fetchAd(true), which returns at
            // once because the ad is still held.
            if (!isShowingAd && isAdAvailable) {
                appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        appOpenAd = null
                        isShowingAd = false
                        // Passing false only preloads, so the next ad waits for the next
                        // foreground.
                        fetchAd(false)
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { }
                    override fun onAdShowedFullScreenContent() { isShowingAd = true }
                }
                val activity = currentActivity
                // With no tracked activity nothing is shown, and the ad stays cached for the next
                // start.
                if (activity != null) withContext(Dispatchers.Main) { appOpenAd?.show(activity) }
            } else fetchAd(true)
        }
    }

    companion object {
        /**
         * Shared by every instance; it turns true only once the SDK reports the ad shown and false
         * on dismissal.
         */
        private var isShowingAd = false
    }
}
