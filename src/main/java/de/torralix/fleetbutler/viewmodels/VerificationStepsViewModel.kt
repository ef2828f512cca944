/*
 * Holds two pieces of state for the verification screen: a list of steps built synchronously from
 * an SDK payload, and a link resource fetched in a coroutine. Both are kept in MutableLiveData and
 * exposed as read-only LiveData. linkPrivate is internal, so code in the same module can also
 * write it. Writes use setValue, so they must happen on the main thread, which viewModelScope
 * provides by default.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.EnumVerificationStepStatus
import de.torralix.fleetbutler.models.EnumVerificationStepType
import de.torralix.fleetbutler.models.VerificationStep
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.DigitalLicenseCheckSdkPayload
import de.torralix.fleetbutler_sdk.models.Link

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class VerificationStepsViewModel @Inject constructor(
    private val dataRepository: DataRepository
) : ViewModel() {
    // region - Data Objects

    internal val linkPrivate = MutableLiveData<RemoteResource<Link?>>()
    val linkData: LiveData<RemoteResource<Link?>>
        get() = linkPrivate

    private val verificationStepsPrivate = MutableLiveData<List<VerificationStep>>()
    val verificationStepsData: LiveData<List<VerificationStep>>
        get() = verificationStepsPrivate

    // endregion

    // region - Data Methods

    fun getInitialVerificationSteps(sdkPayload: DigitalLicenseCheckSdkPayload) {
        // Each call replaces any earlier list rather than merging into it.
        verificationStepsPrivate.value = buildInitialVerificationSteps(sdkPayload)
    }

    /**
     * The driving licence step always comes before the ID card step. The list is empty when
     * ixrerexKyx is null, and a missing status reads as UPLOADED.
     */
    private fun buildInitialVerificationSteps(sdkPayload: DigitalLicenseCheckSdkPayload): List<VerificationStep> {
        val result = mutableListOf<VerificationStep>()
        if (sdkPayload.ixrerexKyx != null) {
            // A workflow that is present still yields a step when its token is null. The null
            // token is passed through as it is.
            if (sdkPayload.ixrerexKyx?.licenseWorkflow != null) {
                result.add(
                    VerificationStep(
                        EnumVerificationStepType.DRIVING_LICENSE,
                        EnumVerificationStepStatus.getEnumByValue(sdkPayload.ixrerexKyx?.licenseWorkflow?.status),
                        sdkPayload.ixrerexKyx?.licenseWorkflow?.token
                    )
                )
            }
            if (sdkPayload.ixrerexKyx?.idWorkflow != null) {
                result.add(
                    VerificationStep(
                        EnumVerificationStepType.ID_CARD,
                        EnumVerificationStepStatus.getEnumByValue(sdkPayload.ixrerexKyx?.idWorkflow?.status),
                        sdkPayload.ixrerexKyx?.idWorkflow?.token
                    )
                )
            }
        }

        return result
    }

    /**
     * Each call launches a new independent coroutine. Calls made in quick succession can
     * interleave their emissions into the same LiveData.
     */
    fun performDigitalLicenseCheck() {
        viewModelScope.launch {
            // Loading carries the previous link data, so observers can keep the last link while
            // the request runs. On the first call this data is null.
            linkPrivate.value = RemoteResource.Loading(linkPrivate.value?.data)

            // Only the SDK payload flag is set on the builder. It is set to true.
            val params = Api.ParamsForPerformDigitalLicenseCheckBuilder()
                .setSdkPayload(true)

            val flow = dataRepository.performDigitalLicenseCheck(params)
            // Each value the repository flow emits replaces the link LiveData in order, so
            // observers end with the last emission. Collection stops when the view model scope is
            // cancelled.
            flow.collect {
                linkPrivate.value = it
            }
        }
    }

    // endregion
}
