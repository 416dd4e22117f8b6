// View accessors of layout/dialog_verify_device.xml, written as source in place of the retired
// kotlin-android-extensions plugin: each looks its view up by id on every read.
package kotlinx.android.synthetic.main.dialog_verify_device

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.github.lzyzsd.circleprogress.DonutProgress
import com.veltenia.R

val Dialog.donut_progress: DonutProgress get() = findViewById<DonutProgress>(R.id.donut_progress)!!
val Dialog.tvProgressText: TextView get() = findViewById<TextView>(R.id.tvProgressText)!!
val Dialog.iv1: ImageView get() = findViewById<ImageView>(R.id.iv1)!!
val Dialog.iv2: ImageView get() = findViewById<ImageView>(R.id.iv2)!!
val Dialog.iv3: ImageView get() = findViewById<ImageView>(R.id.iv3)!!
val Dialog.iv4: ImageView get() = findViewById<ImageView>(R.id.iv4)!!
val Dialog.viewLine1: View get() = findViewById<View>(R.id.viewLine1)!!
val Dialog.viewLine2: View get() = findViewById<View>(R.id.viewLine2)!!
val Dialog.viewLine3: View get() = findViewById<View>(R.id.viewLine3)!!
