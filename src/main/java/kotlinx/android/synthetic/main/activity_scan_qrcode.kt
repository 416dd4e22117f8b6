// View accessors of layout/activity_scan_qrcode.xml, written as source in place of the retired
// kotlin-android-extensions plugin: each looks its view up by id on every read.
package kotlinx.android.synthetic.main.activity_scan_qrcode

import android.app.Activity
import android.view.SurfaceView
import android.widget.TextView

import com.veltenia.R

val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.surfaceView: SurfaceView get() = findViewById<SurfaceView>(R.id.surfaceView)!!
