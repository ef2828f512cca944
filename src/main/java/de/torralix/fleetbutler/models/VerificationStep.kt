/*
 * One verification step: its document type, its status and a nullable token.
 */
package de.torralix.fleetbutler.models

data class VerificationStep(
    val type: EnumVerificationStepType,
    val status: EnumVerificationStepStatus,
    val token: String?
)
