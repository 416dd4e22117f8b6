/*
 * Builds the settings list from two parallel string-array resources and shows it in a vertical
 * RecyclerView. Item taps are routed by the item's display name: one opens a theme chooser dialog
 * and two start other screens. The theme dialog reads the stored theme index from Preferences and
 * lets the user pick Light or Dark. On OK it sets AppCompat's night mode and calls
 * ThemeUtils.changeToTheme. A separate helper opens the system overlay-permission screen with its
 * own request code. Touches go through the adapter library's item-child click listener, and
 * onClick here only calls super.
 */
package com.veltenia.Activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.veltenia.R
import com.veltenia.Adapter.SettingAdapter
import com.veltenia.Model.SettingModel
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ThemeUtils
import com.veltenia.database.DbOperation
import com.veltenia.databinding.ActivitySettingBinding

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    private lateinit var binding: ActivitySettingBinding
    private lateinit var db: DbOperation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        tvTitle.text = "Setting"
        db = DbOperation(this@SettingActivity)
        // Names and images are paired by index. The image array needs at least as many entries as
        // the name array or the loop throws, and any extra images are ignored.
        val SettingItem = resources.getStringArray(R.array.setting_item)
        val SettingItemImage = resources.getStringArray(R.array.setting_item_image)
        val list = ArrayList<SettingModel>()
        for (i in SettingItem.indices) {
            list.add(SettingModel(SettingItem[i], SettingItemImage[i]))
        }
        val adapter = SettingAdapter(this@SettingActivity, list)
        rvSetting.layoutManager = LinearLayoutManager(this@SettingActivity, RecyclerView.VERTICAL, false)
        rvSetting.adapter = adapter
        // Child-view clicks in any row arrive here with the row position, which indexes the same
        // list that was given to the adapter.
        rvSetting.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val setting = list[position]
                // Matching uses the exact display text from the resource array, so renaming an
                // entry there stops its action. Names matching none of the three do nothing.
                if (setting.name.equals("Change Theme")) {
                    showChangeThemeDialog()
                } else if (setting.name.equals("Profile")) {
                    intent = Intent(this@SettingActivity, UserProfileActivity::class.java)

                    startActivity(intent)
                } else if (setting.name.equals("Login Status")) {
                    startActivity(Intent(this@SettingActivity, LoginStatusActivity::class.java))
                }

            }

        })
    }

    // request code for the overlay permission screen
    val SYSTEM_ALERT_WINDOW_PERMISSION: Int = 2084

    internal fun showChangeThemeDialog() {
        val dialogBuilder = AlertDialog.Builder(
            this,
            R.style.AlertDialogStyles
        )
        val alert = dialogBuilder.create()
        val window = alert.window
        window?.setBackgroundDrawableResource(R.color.White)
        dialogBuilder.setCancelable(true)
        val items = arrayOf<CharSequence>("Light (Default)", "Dark")
        // A one-element array holds the choice so the single-choice listener can change it and the
        // OK handler can read it later. It starts at the stored preference, which is also used as
        // the index of the checked row.
        val theme = intArrayOf(Preferences.getInt(Preferences.KEY_CHANGE_THEME, ThemeUtils.THEME_DEFAULT))
        dialogBuilder.setTitle("Choose theme")
            .setSingleChoiceItems(items, theme[0]) { dialog, which -> theme[0] = which }
            .setPositiveButton("OK") { dialog, which ->
                println(" pos ${theme[0]}")
                // Index 0 is Light and 1 is Dark, matching the order of items. Night mode is set
                // first, then ThemeUtils.changeToTheme is called.
                when (theme[0]) {
                    0 -> {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                        ThemeUtils.changeToTheme(this, ThemeUtils.THEME_DEFAULT)
                    }
                    1 -> {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                        ThemeUtils.changeToTheme(this, ThemeUtils.THEME_BLACK)
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel), { dialog, id ->
                dialog.dismiss() // dismiss the alertbox after chose option
            })
        // This instance is created after all items and buttons are set on the builder, so it
        // carries them. Its window background is set before it is shown.
        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.White)
        alertDialog.show()

    }

    private fun askPermission() {
        // The overlay-permission screen exists only from API 23, and on older versions this method
        // does nothing. The request code 2084 identifies the returned result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)

    }
}
