/*
 * Builds the home page from HomeBinding in onViewCreated and drops it in onDestroyView, so each
 * update helper returns early while no view exists. Each onResume refreshes the two permission
 * switches and shows the recovery email card while "emVer" is empty. It also redraws the recent
 * list, whose card hides when the list is empty. Search and settings taps go to the ActionListener
 * MainActivity supplies, and recent items go to its RecentAdapter listener. Each permission switch
 * asks the system for access, and the answer redraws the switches.
 */
package jalveria.secure

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import jalveria.secure.adapters.RecentAdapter
import jalveria.secure.binding.HomeBinding

/**
 * Home page (MainActivity page 0): recent items, permission switches, the recovery email card and
 * a banner.
 */
class MainFragment : Fragment(R.layout.fragment_main) {

    interface ActionListener {
        fun onSearchClick()
        fun onSettingsClick(view: View)
    }

    // MainActivity sets the listeners before the page has a view
    private var listener: ActionListener? = null
    private var recentListener: RecentAdapter.ItemClickListener? = null
    private var binding: HomeBinding? = null
    /**
     * The adapter is built once per fragment and kept across view recreation, so it outlives each
     * binding.
     */
    private val recentAdapter by lazy { RecentAdapter(this, lifecycleScope) }
    private val preferences by lazy { requireContext().getSharedPreferences("Application", Context.MODE_PRIVATE) }

    /**
     * Both launchers are registered as fields during fragment construction, which the result API
     * requires before the fragment is created. Their callbacks only redraw the switches from the
     * real grant state.
     */
    private val storageRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { showPermissions() }
    private val cameraRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { showPermissions() }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    fun setRecentListener(listener: RecentAdapter.ItemClickListener) {
        recentListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = HomeBinding.bind(view)
        this.binding = binding
        binding.searchButton.setOnClickListener { listener?.onSearchClick() }
        binding.settingsButton.setOnClickListener { listener?.onSettingsClick(it) }
        binding.analysisText.setOnClickListener { startActivity(Intent(requireContext(), AnalysisActivity::class.java)) }
        // A tap toggles the switch; showPermissions sets it back to whether access is granted
        binding.storageSwitch.setOnClickListener {
            // Storage counts as granted on write access alone, but read and write are asked for
            // together.
            if (!isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                storageRequest.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            // This runs right after the request starts, before any answer, and undoes the switch's
            // own toggle. The launcher's callback sets it again once the user answers.
            showPermissions()
        }
        binding.cameraSwitch.setOnClickListener {
            // Tapping while access is already granted starts no request, and the switch snaps back
            // on.
            if (!isGranted(Manifest.permission.CAMERA)) cameraRequest.launch(Manifest.permission.CAMERA)
            showPermissions()
        }
        binding.sendButton.setOnClickListener { startActivity(Intent(requireContext(), SetupEmailActivity::class.java)) }
        // The listener is copied into the adapter here, so one set after the view exists does not
        // reach the adapter until the view is recreated.
        recentAdapter.clickListener = recentListener
        binding.recentRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recentRecycler.adapter = recentAdapter
        // The flipper and the banner start with each new view, because the old view is discarded
        // in onDestroyView.
        binding.flipper.startFlipping()
        binding.adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Refreshed on every return, since permissions, the recovery email and the recent list may have
     * changed meanwhile.
     */
    override fun onResume() {
        super.onResume()
        showPermissions()
        // A missing or empty "emVer" counts as no recovery email, so the card that leads to
        // SetupEmailActivity is shown.
        binding?.emailCard?.visibility =
            if (preferences.getString("emVer", null).isNullOrEmpty()) View.VISIBLE else View.GONE
        loadRecent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the page from holding a destroyed view, and later calls to
        // loadRecent and showPermissions become no-ops until the next onViewCreated.
        binding = null
    }

    /**
     * Does nothing before the page has a view; onResume loads the list then.
     */
    fun loadRecent() {
        val binding = binding ?: return
        // The adapter re-reads its data before itemCount is checked, so the card hides exactly
        // when the refreshed list is empty.
        recentAdapter.notifyDataSetChanged()
        binding.recentCard.visibility = if (recentAdapter.itemCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * Checked against the live grant state each time, so a permission revoked in system settings
     * shows as off on the next resume.
     */
    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    private fun showPermissions() {
        val binding = binding ?: return
        binding.storageSwitch.isChecked = isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        binding.cameraSwitch.isChecked = isGranted(Manifest.permission.CAMERA)
    }
}
