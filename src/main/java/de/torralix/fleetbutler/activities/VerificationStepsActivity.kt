/*
 * Shows the verification steps built from a licence-check payload and lets the user open the
 * IxrerexActivity for any step. onCreate reads the payload from the intent and asks the view model
 * for the first steps. Each step list that arrives updates the subtitle, the teaser image and the
 * list, and an empty list closes the screen. When the Ixrerex screen returns, a licence check
 * runs. A link with a payload replaces sdkPayload and reloads the steps, and a failure shows the
 * error view.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrerex.defaultui.IxrerexActivity
import com.ixrerex.sdk.enums.IxrerexDataCenter
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.VerificationStepsAdapter
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityVerificationStepsBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.EnumVerificationStepStatus
import de.torralix.fleetbutler.models.VerificationStep
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel
import de.torralix.fleetbutler_sdk.models.DigitalLicenseCheckSdkPayload
import de.torralix.fleetbutler_sdk.models.Link
import javax.inject.Inject

@AndroidEntryPoint(BaseActivity::class)
class VerificationStepsActivity : Hilt_VerificationStepsActivity(), VerificationStepsAdapter.OnVerificationStepListener {
    private lateinit var binding: ActivityVerificationStepsBinding

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    private lateinit var sdkPayload: DigitalLicenseCheckSdkPayload

    val viewModel: VerificationStepsViewModel by viewModels()

    /**
     * Registered as a field so the contract exists before the activity starts, as
     * registerForActivityResult requires. The callback ignores the result code and data, so the
     * licence check runs whether the user finished or cancelled.
     */
    private val ixrerexActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.performDigitalLicenseCheck()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerificationStepsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Observers are attached before getInitialVerificationSteps is called below, so its first
        // emission is handled by this screen.
        observeViewModel()
        val linearLayoutManager = LinearLayoutManager(this)
        // The divider follows the layout manager's orientation, which is vertical by default, so
        // each row gets a horizontal divider.
        binding.verificationSteps.addItemDecoration(
            DividerItemDecoration(
                this,
                linearLayoutManager.orientation
            )
        )
        binding.verificationSteps.layoutManager = linearLayoutManager
        // sdkPayload is assigned here and by each new licence check. onVerificationStepClick reads
        // it, so this screen must be started with this extra.
        intent.getParcelableExtra<DigitalLicenseCheckSdkPayload>(ARGUMENT_SDK_PAYLOAD)
            ?.let {
                sdkPayload = it
                viewModel.getInitialVerificationSteps(it)
            }
    }

    private fun observeViewModel() {
        observe(viewModel.verificationStepsData, this::handleVerificationStepsChange)
        observe(viewModel.linkData, this::handleLinkDataChange, errorsHandler)
    }

    /**
     * Subtitle and image are set even for an empty list. Because all() is true on an empty list,
     * the all-uploaded text and image appear briefly before the screen finishes.
     */
    private fun handleVerificationStepsChange(stepsData: List<VerificationStep>) {
        binding.subtitle.setText(getDescriptionText(stepsData))
        binding.teaserImage.setImageDrawable(getTeaserImage(stepsData))
        if (stepsData.isNotEmpty())
            refreshRecyclerView(stepsData)
        else
            overridePendingTransitionAndFinish()
    }

    /**
     * A Success whose data or sdkPayload is null finishes the screen instead of reloading.
     * Progress is dismissed on both Success and Failure, so it never stays up after a result.
     */
    private fun handleLinkDataChange(remoteResource: RemoteResource<Link>) {
        when (remoteResource) {
            is RemoteResource.Loading -> showGlobalProgress()
            is RemoteResource.Success -> {
                dismissGlobalProgress()
                remoteResource.data?.sdkPayload?.let {
                    sdkPayload = it
                    viewModel.getInitialVerificationSteps(it)
                } ?: overridePendingTransitionAndFinish()
            }
            is RemoteResource.Failure -> {
                dismissGlobalProgress()
                showErrorView()
            }
        }
    }

    /**
     * Reuses the current adapter when there is one. On the first call the adapter is built with
     * stepsData and then receives the same list again through setEntries.
     */
    private fun refreshRecyclerView(stepsData: List<VerificationStep>) {
        val adapter = binding.verificationSteps.adapter as? VerificationStepsAdapter
            ?: let {
                val created = VerificationStepsAdapter(stepsData, this)
                binding.verificationSteps.adapter = created
                created
            }
        adapter.setEntries(stepsData)
    }

    /**
     * Hides the image and list and swaps in the shared error texts. The failure button is the only
     * way forward from this view, and it closes the screen.
     */
    private fun showErrorView() {
        binding.teaserImage.visibility = View.INVISIBLE
        binding.verificationSteps.visibility = View.GONE
        binding.title.text = getString(R.string.common_error_title)
        binding.subtitle.text = getString(R.string.common_error_failure_error)
        binding.failureButton.visibility = View.VISIBLE
        binding.failureButton.setOnClickListener { overridePendingTransitionAndFinish() }
    }

    /**
     * For example, [UPLOADED, UPLOADED] gives true, but one step in any other status gives false.
     */
    private fun isAllStepsDone(stepsData: List<VerificationStep>): Boolean =
        stepsData.all { it.status == EnumVerificationStepStatus.UPLOADED }

    private fun getDescriptionText(stepsData: List<VerificationStep>): String {
        val textId = if (isAllStepsDone(stepsData))
            R.string.verification_steps_all_uploaded_text
        else
            R.string.verification_steps_description_text
        return getString(textId)
    }

    /**
     * The in-progress image is shown only once every step is UPLOADED. Otherwise the
     * verification-required image is shown.
     */
    private fun getTeaserImage(stepsData: List<VerificationStep>): Drawable? {
        val drawableId = if (isAllStepsDone(stepsData))
            R.drawable.ic_verification_inprogress
        else
            R.drawable.ic_verification_required
        return ContextCompat.getDrawable(this, drawableId)
    }

    /**
     * The activity finishes itself here, so false is returned.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "verification_steps")
    }

    /**
     * Passes the clicked step's token and the EU data centre name to IxrerexActivity through its
     * extras. The result then comes back to the launcher above.
     */
    override fun onVerificationStepClick(verificationStep: VerificationStep) {
        // Clicks do nothing when the payload carries no ixrerexKyx data.
        sdkPayload.ixrerexKyx?.let {
            val ixrerexActivityIntent = Intent(this, IxrerexActivity::class.java)
            val dataCenter = IxrerexDataCenter.EU.name
            ixrerexActivityIntent.putExtra("com.ixrerex.defaultui.IxrerexActivity.EXTRA_TOKEN", verificationStep.token)
            ixrerexActivityIntent.putExtra("com.ixrerex.defaultui.IxrerexActivity.EXTRA_DATACENTER", dataCenter)
            ixrerexActivityResultLauncher.launch(ixrerexActivityIntent)
            // The slide animation is applied right after the launch, so it plays as
            // IxrerexActivity opens over this screen.
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    companion object {
        /**
         * The intent extra key under which the caller must put the Parcelable payload.
         */
        const val ARGUMENT_SDK_PAYLOAD = "ARGUMENT_SDK_PAYLOAD"
    }
}
