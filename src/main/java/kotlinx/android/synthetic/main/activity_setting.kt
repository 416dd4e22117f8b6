// View accessors of layout/activity_setting.xml, written as source in place of the retired
// kotlin-android-extensions plugin: each looks its view up by id on every read.
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltenia.R

val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.rvSetting: RecyclerView get() = findViewById<RecyclerView>(R.id.rvSetting)!!
