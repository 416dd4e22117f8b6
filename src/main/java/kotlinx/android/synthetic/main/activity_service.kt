// View accessors of layout/activity_service.xml, written as source in place of the retired
// kotlin-android-extensions plugin: each looks its view up by id on every read.
package kotlinx.android.synthetic.main.activity_service

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView

import com.veltenia.R

val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.layCustomerCare: LinearLayout get() = findViewById<LinearLayout>(R.id.layCustomerCare)!!
val Activity.laySalesMark2: LinearLayout get() = findViewById<LinearLayout>(R.id.laySalesMark2)!!
val Activity.tvCustomerCare: TextView get() = findViewById<TextView>(R.id.tvCustomerCare)!!
val Activity.tvSalesMark1: TextView get() = findViewById<TextView>(R.id.tvSalesMark1)!!
val Activity.tvSalesMark2: TextView get() = findViewById<TextView>(R.id.tvSalesMark2)!!
val Activity.tvWriteUs: TextView get() = findViewById<TextView>(R.id.tvWriteUs)!!
val Activity.tvWebsite: TextView get() = findViewById<TextView>(R.id.tvWebsite)!!
