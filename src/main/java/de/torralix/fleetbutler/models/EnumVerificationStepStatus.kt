/*
 * Maps verification step status strings to two enum values. toString gives back the same status
 * text, and localize gets display text from PrintHelper.
 */
package de.torralix.fleetbutler.models

import android.content.Context

import de.torralix.fleetbutler.helper.PrintHelper

@Suppress("SpellCheckingInspection")
enum class EnumVerificationStepStatus(private val text: String) {
    UPLOADED("ACQUIRED"),
    PENDING("INITIATED");

    override fun toString(): String {
        return text
    }

    fun localize(context: Context): String {
        return PrintHelper.verificationStepStatus(context, this)
    }

    companion object {
        /**
         * Matching is exact and case-sensitive against toString. A null, empty or unknown value,
         * such as "initiated" in lowercase, falls back to UPLOADED.
         */
        fun getEnumByValue(value: String?): EnumVerificationStepStatus {
            if (value.isNullOrEmpty()) return UPLOADED

            for (e in values()) {
                if (value == e.toString()) return e
            }
            return UPLOADED
        }
    }
}
