/*
 * Changes which launcher entry of the package is active by toggling component enabled states.
 * CalcData passes 'AliasPro' when protection is on and 'AliasDefault' when it is off.
 * DONT_KILL_APP keeps the running process alive while the components change.
 */
package com.torrovia.cal

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object IconPro{
    // Disables every launcher alias, then enables only the requested one
    fun switchAlias(context: Context, alias:String) {
        val packageManager = context.packageManager
        for(cate in listOf(".AliasDefault",".AliasPro")){
            packageManager.setComponentEnabledSetting(
                ComponentName(
                    context,
                    context.packageName + cate
                ),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
            // The name is joined to the package name with a dot, so 'AliasPro' becomes packageName
            // + '.AliasPro', one of the two aliases just disabled.
            packageManager.setComponentEnabledSetting(
                ComponentName(
                    context,
                    context.packageName + "." + alias
                ),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
    }
}
