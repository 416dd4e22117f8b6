package com.veltenia.Tools

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.Patterns
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.veltenia.R
import java.util.regex.Pattern

object Validation {

    const val SMALL_LETTER = "[a-z]"
    const val CAPITAL_LETTER = "[A-Z]"
    const val SPECIAL_CHARACTER = "[@#$%^&+=_]"
    /**
     * A lookahead that forbids whitespace up to the end of input, not one that matches whitespace.
     */
    const val WHITE_SPACE = "(?=\\S+$)"
    const val DIGIT = "[0-9]"
    const val PASS_LENGTH = ".{8,16}"
    /**
     * Lookaheads demand a digit, an upper-case letter, a lower-case letter and one of @#$%^&+=_,
     * then no whitespace anywhere and 8 to 16 characters in all. "Abcdef1@" passes; "Abcdef1@ x"
     * fails on the space.
     */
    const val PASSWORD_STRENGTH = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z])(?=.*[@#\$%^&+=_])$WHITE_SPACE$PASS_LENGTH\$"


    var dialogPass: Dialog? = null
    var tvCapitalLetter: TextView? = null
    var tvSmallLetter: TextView? = null
    var tvSpecialCharacter: TextView? = null
    var tvDigit: TextView? = null
    var tvPassLength: TextView? = null



    /**
     * Check valid password or not.
     *
     * @param password : CharSequence
     * @return boolean
     */
    fun isValidPassword(password: CharSequence): Boolean {
        return Pattern.matches(PASSWORD_STRENGTH, password)
    }

    /**
     * Check valid email or not.
     *
     * @param emailAddress : CharSequence
     * @return boolean
     */
    fun isValidEmail(emailAddress: CharSequence): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
    }

    /**
     * Check valid phone or not.
     *
     * @param phoneNumber : String
     * @return boolean
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Only the length is checked, so any ten characters, digits or not, pass.
        return phoneNumber.isNotEmpty() && phoneNumber.length == 10
    }



    /**
     * Check min length string.
     *
     * @param password  : String
     * @param minLength : Int
     * @return boolean
     */
    fun checkMinLength(password: String, minLength: Int): Boolean {
        // Empty input gives false even when minLength is zero or negative.
        return password.isNotEmpty() && password.length >= minLength
    }

    /**
     * Empty input dismisses the open dialog and returns. A non-null edtNewPass builds and shows a
     * new dialog, and context must then be non-null. A null edtNewPass recolours the views of the
     * last built dialog, and before any dialog exists nothing changes.
     */
    fun showPasswordVerificationDialog(context: Context?, newPass: CharSequence, edtNewPass: EditText?) {


        if (newPass.toString().isEmpty()) {
            dialogPass?.dismiss()
            return
        }

        if (edtNewPass != null) {
            val dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_password_verification, null)

            tvCapitalLetter = dialogView.findViewById(R.id.tvCapitalLetter)
            tvSmallLetter = dialogView.findViewById(R.id.tvSmallLetter)
            tvSpecialCharacter = dialogView.findViewById(R.id.tvSpecialCharacter)
            tvDigit = dialogView.findViewById(R.id.tvDigit)
            tvPassLength = dialogView.findViewById(R.id.tvPassLength)


            dialogPass = Dialog(context!!, R.style.DialogStyle)
            dialogPass?.setCancelable(true)
            dialogPass?.setContentView(dialogView)
            dialogPass?.show()

        }


        /*check capital Letter exist in password or not*/
        if (Pattern.compile(CAPITAL_LETTER)
                .matcher(newPass).find()
        ) {
            tvCapitalLetter?.setTextColor(Color.GREEN)
        } else {
            tvCapitalLetter?.setTextColor(Color.RED)
        }

        /*check small Letter exist in password or not*/
        if (Pattern.compile(SMALL_LETTER)
                .matcher(newPass).find()
        ) {
            tvSmallLetter?.setTextColor(Color.GREEN)
        } else {
            tvSmallLetter?.setTextColor(Color.RED)
        }
        /*check special Letter exist in password or not*/
        if (Pattern.compile(SPECIAL_CHARACTER)
                .matcher(newPass).find()
        ) {
            tvSpecialCharacter?.setTextColor(Color.GREEN)
        } else {
            tvSpecialCharacter?.setTextColor(Color.RED)
        }
        /*check digit Letter exist in password or not*/
        if (Pattern.compile(DIGIT)
                .matcher(newPass).find()
        ) {
            tvDigit?.setTextColor(Color.GREEN)
        } else {
            tvDigit?.setTextColor(Color.RED)
        }
        /*check password has at least 8 characters*/
        if (Pattern.compile(PASS_LENGTH)
                .matcher(newPass).find()
        ) {
            tvPassLength?.setTextColor(Color.GREEN)
        } else {
            tvPassLength?.setTextColor(Color.RED)
        }

    }


}
