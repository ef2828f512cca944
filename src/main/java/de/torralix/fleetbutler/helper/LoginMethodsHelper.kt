/*
 * Wraps each login method constant in a Parcelable value, so the list fits in a Bundle; its order
 * follows the enum.
 */
package de.torralix.fleetbutler.helper

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

object LoginMethodsHelper {

    enum class EnumLoginMethod { EMAIL, CARLOG, LOGWIEN }

    @Parcelize
    data class LoginMethod(val type: EnumLoginMethod) : Parcelable

    /**
     * Every method that the app knows.
     */
    fun getLoginMethods(): ArrayList<LoginMethod> = EnumLoginMethod.values().mapTo(ArrayList()) { LoginMethod(it) }
}
