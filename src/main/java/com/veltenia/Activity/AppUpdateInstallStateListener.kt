package com.veltenia.Activity

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.veltenia.Tools.Debug

/**
 * Follows a flexible in-app update started by DashboardActivity; once the update has downloaded
 * it is installed.
 */
class AppUpdateInstallStateListener(private val activity: DashboardActivity) :
    InstallStateUpdatedListener {

    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Debug.trace("update downloaded, installing")
            activity.appUpdateManager.completeUpdate()
        } else {
            Debug.trace("update install status ${state.installStatus()}")
        }
    }
}
