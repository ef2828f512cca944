/*
 * Names the two kinds of verification step. toString gives the lowercase key text, and localize
 * gets the display text from PrintHelper.
 */
package de.torralix.fleetbutler.models

import android.content.Context

import de.torralix.fleetbutler.helper.PrintHelper

enum class EnumVerificationStepType(private val text: String) {
    DRIVING_LICENSE("driving_license"),
    ID_CARD("id_card");

    override fun toString(): String {
        return text
    }

    fun localize(context: Context): String {
        return PrintHelper.verificationStepType(context, this)
    }
}
