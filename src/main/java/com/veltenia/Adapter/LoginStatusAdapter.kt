/*
 * Lists login sessions by formatted login time and device name. It marks this device's own session
 * and sends taps on each row's logout icon to the adapter's item-child-click listener.
 */
package com.veltenia.Adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltenia.Model.LoginStatusModel
import com.veltenia.R
import com.veltenia.Tools.DateFormat
import com.veltenia.Tools.Preferences

import java.util.ArrayList

class LoginStatusAdapter(context: Context, userLoginModels: ArrayList<LoginStatusModel>) : BaseQuickAdapter<LoginStatusModel, BaseViewHolder>(R.layout.row_login_status, userLoginModels) {

    override fun convert(viewHolder: BaseViewHolder, loginStatusModel: LoginStatusModel) {
        // The row whose token equals the stored KEY_API_TOKEN is this device's own session, so its
        // time gets a "(You)" suffix.
        if (Preferences.getString(Preferences.KEY_API_TOKEN) == loginStatusModel.token) {
            // Both branches format with the same 12-hour pattern. The tab and "(You)" are appended
            // only after formatting, so the date text itself is identical in both rows.
            viewHolder.setText(R.id.tvLoginTime, DateFormat.applyFormat(loginStatusModel.logged_in_time, "dd-MM-yyyy hh:mm:ss a") + "\t(You)")
        } else {
            viewHolder.setText(R.id.tvLoginTime, DateFormat.applyFormat(loginStatusModel.logged_in_time, "dd-MM-yyyy hh:mm:ss a"))
        }
        viewHolder.setText(R.id.tvDeviceName, loginStatusModel.deviceName)
        // Registering ivLogout routes its taps, with the row position, to the item-child-click
        // listener instead of the item click listener.
        viewHolder.addOnClickListener(R.id.ivLogout)
    }
}
