/*
 * Binds each device row's title into tvLiftName, using the device name, or product_name when the
 * name is empty.
 */
package com.veltenia.Adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltenia.Model.DeviceListModel
import com.veltenia.R

import java.util.ArrayList

class LiftAdapter(val context: Context, data: ArrayList<DeviceListModel>?) : BaseQuickAdapter<DeviceListModel, BaseViewHolder>(R.layout.row_lift_adapter, data) {

    val color = android.R.attr.textColor

    override fun convert(viewHolder: BaseViewHolder, deviceListModel: DeviceListModel) {
        // Rows with an id of 0 or less show no name.
        if (deviceListModel.id > 0) {
            if (deviceListModel.name == "") {
                viewHolder.setText(R.id.tvLiftName, deviceListModel.product_name)
            } else {
                viewHolder.setText(R.id.tvLiftName, deviceListModel.name)
            }
        } else {
            // Clearing the text is needed because recycled holders would otherwise keep an earlier
            // row's name.
            viewHolder.setText(R.id.tvLiftName, "")
        }
    }
}
