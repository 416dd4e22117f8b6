// View accessors of layout/activity_reconnect_router.xml, written as source in place of the retired
// kotlin-android-extensions plugin: each looks its view up by id on every read.
package kotlinx.android.synthetic.main.activity_reconnect_router

import android.app.Activity
import android.widget.TextView

import com.veltenia.R

val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.textView1: TextView get() = findViewById<TextView>(R.id.textView1)!!
val Activity.textView2: TextView get() = findViewById<TextView>(R.id.textView2)!!
val Activity.tvStep1: TextView get() = findViewById<TextView>(R.id.tvStep1)!!
val Activity.tvStep2: TextView get() = findViewById<TextView>(R.id.tvStep2)!!
val Activity.tvStep3: TextView get() = findViewById<TextView>(R.id.tvStep3)!!
