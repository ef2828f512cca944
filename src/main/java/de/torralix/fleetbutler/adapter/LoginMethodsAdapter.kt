/*
 * Static one-line list of login methods, each row showing the localized label for its method type.
 */
package de.torralix.fleetbutler.adapter

import android.app.Activity
import android.content.Context
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.LoginMethodsHelper

class LoginMethodsAdapter(activity: Activity, methods: List<LoginMethodsHelper.LoginMethod>) :
    StaticListAdapter<LoginMethodsHelper.LoginMethod>(methods) {

    /**
     * The when covers every type of the enum, so each method maps to one string resource.
     */
    override fun getText(context: Context, item: LoginMethodsHelper.LoginMethod): String = context.getString(
        when (item.type) {
            LoginMethodsHelper.EnumLoginMethod.EMAIL -> R.string.login_method_email
            LoginMethodsHelper.EnumLoginMethod.CARLOG -> R.string.login_method_carlog
            LoginMethodsHelper.EnumLoginMethod.LOGWIEN -> R.string.login_method_logwien
        }
    )
}
