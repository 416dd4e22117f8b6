// View accessors of layout/activity_signup.xml, written as source in place of the retired
// kotlin-android-extensions plugin: each looks its view up by id on every read.
package kotlinx.android.synthetic.main.activity_signup

import android.app.Activity

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.R

val Activity.edtPhoneNumber: TextInputEditText get() = findViewById<TextInputEditText>(R.id.edtPhoneNumber)!!
val Activity.edtEmailId: TextInputEditText get() = findViewById<TextInputEditText>(R.id.edtEmailId)!!
val Activity.layPhoneNumber: TextInputLayout get() = findViewById<TextInputLayout>(R.id.layPhoneNumber)!!
val Activity.layEmailId: TextInputLayout get() = findViewById<TextInputLayout>(R.id.layEmailId)!!
