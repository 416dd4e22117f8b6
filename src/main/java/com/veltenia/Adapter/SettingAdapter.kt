/*
 * Shows each settings entry as an icon and a name, with taps on the name reported as child clicks.
 */
package com.veltenia.Adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltenia.Model.SettingModel
import com.veltenia.R
import com.veltenia.Tools.Utils

import java.util.ArrayList

class SettingAdapter(context: Context, settingModel: ArrayList<SettingModel>) : BaseQuickAdapter<SettingModel, BaseViewHolder>(R.layout.row_setting_adapter, settingModel) {
    override fun convert(holder: BaseViewHolder, settingModel: SettingModel) {
        // The model keeps only a string; Utils.getImageFromDrawable turns it into the resource id
        // setImageResource needs.
        holder.setImageResource(R.id.ivImage, Utils.getImageFromDrawable(settingModel.image))
        holder.setText(R.id.tvName, settingModel.name)
        holder.addOnClickListener(R.id.tvName)
    }
}
