/*
 * Builds, shows and closes the app's dialogs from one object whose fields hold the current ones.
 * Loading, alert and success dialogs all go into dialog, and each call overwrites it, so show and
 * cancel reach only the last one built. showProgressDialog keeps its own progressDialog and runs a
 * timed counter on a background thread that posts its updates to the main looper. cancel closes
 * every dialog that has been assigned, so callers pair each show with one cancel once the work
 * ends.
 */
package com.veltenia.Tools

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.github.lzyzsd.circleprogress.DonutProgress
import com.google.android.material.button.MaterialButton
import com.veltenia.R

object DialogUtils {
    /**
     * Shared by loadingDialog, every showAlertDialog overload and showSuccessDialog; a new dialog
     * replaces the reference without closing the old one.
     */
    lateinit var dialog: Dialog
    lateinit var progressDialog: Dialog
    lateinit var internetDialog: Dialog
    /**
     * Stopped only by cancel, and only once dialog has been initialized.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Not cancelable, so the back button cannot close it and cancel must. The message is read as
     * HTML; an empty one keeps the layout's own text and a null one throws.
     */
    fun loadingDialog(activity: Activity?, message: String?) {
        dialog = Dialog(activity!!, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
        if (message!!.isNotEmpty()) {
            dialog.findViewById<View>(R.id.ivMessage)?.let {
                val textView = it as TextView
                textView.text = Html.fromHtml(message)
            }
        }
        // Showing can fail, for instance when the activity's window is gone; the error is printed
        // and the dialog stays hidden.
        try {
            if (::dialog.isInitialized && !dialog.isShowing)
                dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts from 1 to max, sleeping sleep milliseconds per step and dismissing at max, so max 100
     * with sleep 50 closes after about five seconds. With max of zero or less the loop never runs
     * and the dialog stays up until cancel.
     */
    fun showProgressDialog(context: Context?, max: Int, sleep: Long) {
        progressDialog = Dialog(context!!, R.style.DialogStyle)
        progressDialog.setContentView(R.layout.dialog_progress_horizontal)
        progressDialog.setCancelable(false)

        try {
            if (::progressDialog.isInitialized && !progressDialog.isShowing)
                progressDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Captured by the thread and the posted updates, which read its value when they run, so
        // the views may skip numbers; once the loop ends at max, the last update sees max and
        // dismisses.
        var status = 0
        // Work runs off the main thread. Each view update is posted to the main looper. A newer
        // progress dialog ends this one's thread and updates.
        val shown = progressDialog
        val background = Runnable {
            while (status < max && shown == progressDialog) {
                status++
                try {
                    Thread.sleep(sleep)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                // Update the progress bar
                Handler(Looper.getMainLooper()).post(Runnable {
                    try {
                        // Checked again on the main thread because a newer dialog may have
                        // replaced the field after this update was posted.
                        if (shown == progressDialog && progressDialog.isShowing) {
                            progressDialog.findViewById<ProgressBar>(R.id.progressH)
                                .setProgress(status)
                            progressDialog.findViewById<TextView>(R.id.tvProgressPercentage).text =
                                "" + status
                            progressDialog.findViewById<TextView>(R.id.tvProgress).text =
                                "" + status
                            progressDialog.findViewById<DonutProgress>(R.id.donutProgress)
                                .setProgress(status)
                            progressDialog.findViewById<DonutProgress>(R.id.donutProgress)
                                .setText("$status%")
                            if (status == max) {
                                progressDialog.dismiss()
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            }
        }

        // A fresh thread per call; cancel does not stop it, so it keeps sleeping up to max while
        // its updates are skipped because the dialog is no longer showing.
        val thread = Thread(background)
        thread.start()
    }

    /**
     * Callers have already found the network down: closes the loading dialog and tells the user
     * why nothing was sent.
     */
    fun showInternetDialog(context: Context) {
        // cancel closes the progress and internet dialogs too, not only the loading one.
        cancel()
        ToastHelper.displayInfo(context.getString(R.string.err_no_internet))
    }


    /**
     * The OK button passes its own view to the listener and leaves the dialog open, so the
     * listener must close it; Cancel and a touch outside both cancel it.
     */
    fun showAlertDialog(
        mContext: Context?,
        title: String?,
        message: String?,
        buttonPositive: String?,
        buttonNegetive: String?,
        onClickListener: View.OnClickListener
    ) {
        dialog = Dialog(mContext!!, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_alert)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<TextView>(R.id.tvTitle).text = title
        dialog.findViewById<TextView>(R.id.tvMessage).text = message
        dialog.findViewById<MaterialButton>(R.id.btnCancel).text = buttonNegetive
        dialog.findViewById<MaterialButton>(R.id.btnOk).text = buttonPositive
        dialog.findViewById<MaterialButton>(R.id.btnOk).setOnClickListener {
            onClickListener.onClick(dialog.findViewById<MaterialButton>(R.id.btnOk))
        }
        dialog.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            dialog.cancel()
        }
        show()
    }

    /**
     * Picking an item only calls the listener and leaves the dialog open; the positive button,
     * labelled with the cancel string, just dismisses. A selection of -1 checks no item.
     */
    fun showSingleChoiceDialog(
        mContext: Context,
        title: String?,
        array: Array<String>,
        selection: Int,
        onClickListener: DialogInterface.OnClickListener
    ) {

        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(title)
            .setSingleChoiceItems(array, selection) { dialog: DialogInterface?, which: Int ->
                onClickListener.onClick(dialog, which)
            }
            .setPositiveButton(mContext.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
        builder.create().show()
    }


    /**
     * Only the cancel button is shown, with the neutral label; its click goes to the listener,
     * which must close the dialog itself.
     */
    fun showAlertDialog(
        mContext: Context?, title: String?, message: String?, buttonNeutral: String?,
        onClickListener: View.OnClickListener
    ) {
        dialog = Dialog(mContext!!, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_alert)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<TextView>(R.id.tvTitle).text = title
        dialog.findViewById<TextView>(R.id.tvMessage).text = message
        dialog.findViewById<MaterialButton>(R.id.btnCancel).text = buttonNeutral
        dialog.findViewById<MaterialButton>(R.id.btnOk).visibility = View.GONE
        dialog.findViewById<MaterialButton>(R.id.btnOk).setOnClickListener {
        }
        dialog.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            onClickListener.onClick(dialog.findViewById<MaterialButton>(R.id.btnCancel))
        }
        show()
    }

    /**
     * Same one-button layout, but the button simply cancels the dialog.
     */
    fun showAlertDialog(mContext: Context?, title: String?, message: String?, buttonNeutral: String?) {
        dialog = Dialog(mContext!!, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_alert)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<TextView>(R.id.tvTitle).text = title
        dialog.findViewById<TextView>(R.id.tvMessage).text = message
        dialog.findViewById<MaterialButton>(R.id.btnCancel).text = buttonNeutral
        dialog.findViewById<MaterialButton>(R.id.btnOk).visibility = View.GONE
        dialog.findViewById<MaterialButton>(R.id.btnOk).setOnClickListener {
        }
        dialog.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            dialog.cancel()
        }
        show()
    }

    /**
     * Shows the last dialog built, if any and not already on screen; errors are printed.
     */
    fun show() {
        try {
            if (::dialog.isInitialized) {
                if (!dialog.isShowing)
                    dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun cancel() {
        try {
            if (::dialog.isInitialized) {
                if (dialog.isShowing)
                    dialog.cancel()
                if (countDownTimer != null)
                    countDownTimer!!.cancel()
            }
            if (::progressDialog.isInitialized) {
                progressDialog.cancel()
            }
            if (::internetDialog.isInitialized) {
                internetDialog.cancel()
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Not cancelable, so only cancel closes it. An empty gifFile loads the bundled done animation
     * after clearing any earlier load on the view; otherwise gifFile goes straight to Glide as a
     * path or URL.
     */
    fun showSuccessDialog(activity: Activity?, message: String, gifFile: String) {
        dialog = Dialog(activity!!, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_success)
        dialog.setCancelable(false)

        val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
        if (message.isNotEmpty())
            tvMessage.text = Html.fromHtml(message)
        val gifImageView = dialog.findViewById<ImageView>(R.id.ivGif)
        if (gifFile.isEmpty()) {
            Glide.with(activity).clear(gifImageView);
            Glide.with(activity).asGif().load("file:///android_asset/gif_done_blue.gif")
                .into(gifImageView);
        } else {
            Glide.with(activity).asGif().load(gifFile).into(gifImageView)
        }

        try {
            if (::dialog.isInitialized) {
                if (!dialog.isShowing)
                    dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
