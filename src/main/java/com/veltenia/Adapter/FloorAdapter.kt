package com.veltenia.Adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltenia.Model.LiftButtonModel
import com.veltenia.R
import com.veltenia.Tools.Debug
import com.veltenia.Tools.Preferences

import java.util.ArrayList

class FloorAdapter(
    val context: Context, liftButtonlist: ArrayList<LiftButtonModel>?
) : BaseQuickAdapter<LiftButtonModel, BaseViewHolder>(R.layout.row_floors, liftButtonlist) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Every bind posts a 10-second reset to blue, even for unselected rows. Only the view changes:
     * isSelected stays true, so a later rebind shows orange again. A rebind drops the reset that
     * an earlier bind of the same holder posted.
     */
    override fun convert(viewHolder: BaseViewHolder, liftButtonModel: LiftButtonModel) {
        handler.removeCallbacksAndMessages(viewHolder)
        viewHolder.setText(R.id.tv_buttonname, liftButtonModel.name)
        // A stored KEY_ISRECTANGLE of 0 selects the round button drawables; any other value
        // selects the alternate orange/blue set.
        if (Preferences.getInt(Preferences.KEY_ISRECTANGLE, 0) == 0) {
            Debug.trace(liftButtonModel.name + " " + liftButtonModel.isSelected)
            // Orange marks a selected floor and blue an unselected one.
            if (liftButtonModel.isSelected) {
                viewHolder.setBackgroundRes(R.id.ly_button, R.drawable.bg_roundbutton_orange)
            } else {
                viewHolder.setBackgroundRes(R.id.ly_button, R.drawable.bg_roundbutton_blue)
            }
            // Reset the button highlight after 10 seconds
            handler.postAtTime({ viewHolder.setBackgroundRes(R.id.ly_button, R.drawable.bg_roundbutton_blue) }, viewHolder, SystemClock.uptimeMillis() + 10000)
        } else {
            if (liftButtonModel.isSelected) {
                viewHolder.setBackgroundRes(R.id.ly_button, R.drawable.bg_orange_button)
            } else {
                viewHolder.setBackgroundRes(R.id.ly_button, R.drawable.bg_blue_button)
            }
            // Reset the button highlight after 10 seconds
            handler.postAtTime({ viewHolder.setBackgroundRes(R.id.ly_button, R.drawable.bg_blue_button) }, viewHolder, SystemClock.uptimeMillis() + 10000)
        }
    }
}
