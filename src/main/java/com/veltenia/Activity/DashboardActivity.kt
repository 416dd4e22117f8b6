/*
 * Runs the main screen after login: a drawer, a pull-to-refresh container holding Lifts_Fragment,
 * and the dialogs behind each drawer item. Startup and every refresh go through initSetup and
 * callAllApi, which start ApiService. Download broadcasts then stop the spinner and redraw the
 * visible fragment. Device setup, password change and logout send RestClient requests with this
 * activity as listener, and onCompleteResponse and onFailureResponse branch on the endpoint name
 * to chain the next step: a scanned QR code leads to showConfigWayDialog, and a verified barcode
 * leads to a device-list fetch. Receivers are registered in onResume and removed in onPause, and
 * the in-app update listener is removed in onDestroy.
 */
package com.veltenia.Activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.gms.tasks.OnSuccessListener
import com.veltenia.BaseApplication
import com.veltenia.BuildConfig
import com.veltenia.Model.DeviceListModel
import com.veltenia.R
import com.veltenia.Service.ApiService
import com.veltenia.Service.MqttIntentService
import com.veltenia.Tools.Debug
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.Tools.Validation
import com.veltenia.database.DbOperation
import com.veltenia.databinding.ActivityDashboardBinding
import com.veltenia.fragment.Lifts_Fragment
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import org.json.JSONObject

/**
 * Acts as the listener for drawer clicks, swipe refresh and every RestClient request it sends. All
 * API replies therefore arrive in onCompleteResponse or onFailureResponse and are told apart by
 * endpoint.
 */
class DashboardActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    SwipeRefreshLayout.OnRefreshListener, ApiRequestListener {
    /**
     * Assigned in onCreate. Only the configuration drawer item reads it, to count stored devices.
     */
    private lateinit var db: DbOperation
    /**
     * Holds the last fragment given to addFragment.
     */
    private var mFragment: Fragment? = null
    /**
     * Stays 0 in this class and is sent as the room id of every device_scan request.
     */
    private var room_id = 0
    private var binding: ActivityDashboardBinding? = null
    /**
     * Set by the first back press on the root screen and reset 2000 ms later. A second press
     * inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Global receiver for the two download actions. It is created in broadcastListener and
     * registered only between onResume and onPause.
     */
    private lateinit var broadcast: BroadcastReceiver
    /**
     * ReverseDataReceiver instance, registered on the local broadcast manager for "reverse_data"
     * while the activity is resumed.
     */
    private lateinit var br: BroadcastReceiver
    /**
     * Text typed into the manual barcode dialog. verifyBarcode reads it.
     */
    private var barcode = ""
    /**
     * Set true only when the manual barcode option is chosen in showSetUpViaDialog.
     */
    private var fromManual = false
    /**
     * Request code handed to startUpdateFlowForResult for the flexible update flow.
     */
    private val MY_REQUEST_CODE: Int = 2
    /**
     * Set in Appupdatedialoge. onDestroy touches it only when installStateListener is non-null,
     * which happens only after this field has been assigned.
     */
    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Non-null only after a flexible update flow has been started without throwing.
     */
    private var installStateListener: AppUpdateInstallStateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before any findViewById below, or those
        // lookups return null.
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        setToolbar()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_dashboard)
        setDrawerVisible()
        // The settings icon is reused as a white app-logo button. onClick makes it open the
        // drawer.
        findViewById<ImageView>(R.id.ivSetting).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivSetting).setImageResource(R.drawable.oob_app_logo)
        findViewById<ImageView>(R.id.ivSetting).setColorFilter(
            ContextCompat.getColor(
                this, R.color.White
            )
        )
        findViewById<NavigationView>(R.id.navDrawer).setNavigationItemSelectedListener(this)
        findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).setOnRefreshListener(this)
        setNavigationHeaderView()
        // Must run before onResume, because onResume registers the lateinit receivers created
        // here.
        broadcastListener()
        db = DbOperation(this)
        // Passing true puts Lifts_Fragment on the back stack, so the count starts at 1.
        // onBackPressed pops only above 1, so the dashboard never pops to an empty container.
        addFragment(Lifts_Fragment(), true)
        initSetup()
        Appupdatedialoge()
    }

    /**
     * Asks Play for update info asynchronously. UPDATE_AVAILABLE starts a flexible download, and
     * an update already in progress that has finished downloading is installed. Every other
     * availability does nothing, and only the success callback is attached.
     */
    private fun Appupdatedialoge() {
        appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo?) {
                Log.d("update -- ", "" + appUpdateInfo?.updateAvailability())
                Log.d("update status -- ", "" + appUpdateInfo?.installStatus())

                // appUpdateInfo is nullable. A null value matches neither branch, so nothing
                // happens.
                if (appUpdateInfo?.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    Debug.trace("update available")
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            // Pass the info returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE, this@DashboardActivity,
                            MY_REQUEST_CODE
                        )

                        // The listener is registered after the flow starts, so it receives install
                        // state changes for that download; onDestroy unregisters it.
                        installStateListener = AppUpdateInstallStateListener(this@DashboardActivity)
                        appUpdateManager.registerListener(installStateListener!!)
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                } else if (appUpdateInfo?.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If a running update has finished downloading, install it.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        appUpdateManager.completeUpdate()
                    }
                }
            }
        })
    }

    /**
     * Only the settings icon is handled here; other ids go to the base class alone.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.ivSetting -> {
                findViewById<DrawerLayout>(R.id.layDrawer).openDrawer(GravityCompat.START)
            }
        }
    }

    override fun onDestroy() {
        // Removes the install listener before the activity is torn down so it no longer refers to
        // this instance.
        installStateListener?.let { appUpdateManager.unregisterListener(it) }
        super.onDestroy()
    }

    override fun onMenuClicked(v: View) {
        findViewById<DrawerLayout>(R.id.layDrawer).openDrawer(GravityCompat.START)
    }

    /**
     * Only a first load that did not come from signup shows the progress dialog. Once
     * KEY_FIRST_LOAD_API is set, every call passes false.
     */
    private fun initSetup() {

        if (!Preferences.getBool(Preferences.KEY_FIRST_LOAD_API, false)) {
            if (intent.getBooleanExtra("fromSignup", false)) {
                // The signup flag is forwarded to ApiService as its "fromSignup" extra. No
                // progress dialog is shown on this path.
                callAllApi(true)
            } else {
                // Shown before callAllApi. When offline, callAllApi shows the internet dialog as
                // well.
                DialogUtils.showProgressDialog(this, 100, 300)
                callAllApi(false)
            }
        } else {
            callAllApi(false)
        }

    }

    private fun setNavigationHeaderView() {
        // The drawer header is child 0 of the NavigationView. It holds the initial, the name and
        // the email.
        val v = findViewById<NavigationView>(R.id.navDrawer).getHeaderView(0)
        val textView = v.findViewById<TextView>(R.id.tvUserChar)
        // Requires a non-empty stored username: an empty string makes substring(0, 1) throw.
        textView.text = Preferences.getString(Preferences.KEY_USER_NAME).substring(0, 1)
        val tvUsername = v.findViewById<TextView>(R.id.tvUsername)
        tvUsername.text = Preferences.getString(Preferences.KEY_USER_NAME)
        val tvEmailId = v.findViewById<TextView>(R.id.tvEmailId)
        tvEmailId.text = Preferences.getString(Preferences.KEY_API_EMAIL_ID)

        // tvAppInfo is looked up in the whole navigation view, not in the header, and shows the
        // build's version name.
        findViewById<NavigationView>(R.id.navDrawer).findViewById<TextView>(R.id.tvAppInfo).text =
            "Version ${BuildConfig.VERSION_NAME}"
    }

    /**
     * Replaces whatever is in R.id.container. The fragment's class name serves as both the
     * transaction tag and, when isAdded is true, the back-stack entry name.
     */
    fun addFragment(fragment: Fragment, isAdded: Boolean) {
        mFragment = fragment
        val manager = supportFragmentManager
        val ft = manager.beginTransaction()
        ft.replace(R.id.container, mFragment!!, mFragment!!.javaClass.name)
        if (isAdded) ft.addToBackStack(mFragment!!.javaClass.name)
        ft.commit()
    }

    /**
     * Returns true for every item, so the tapped item is shown as selected. The drawer is not
     * closed here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_add_device -> {
                // Child accounts get no action from the add-device item.
                if (!Utils.isChild()) {
                    showSetUpViaDialog()
                }
            }
            R.id.item_config -> {
                val deviceModelList = DeviceListModel()
                // The device table is read before the child check, but only non-child users act on
                // the result.
                val data = db.getDataList(DbOperation.DEVICE_TABLE)!!
                val deviceList = deviceModelList.getData(data)
                if (!Utils.isChild()) {
                    // Configuration opens only when at least one device is stored locally;
                    // otherwise a no-record toast is shown.
                    if (deviceList.size > 0) {
                        redirectConfigActivity(true)
                    } else {
                        ToastHelper.displayInfo(getString(R.string.no_record_found))
                    }
                }
            }
            R.id.item_change_pass -> {
                showChangePasswordDialog()
            }
            R.id.item_contact_us -> {
                val i = Intent(this, ServiceActivity::class.java)
                startActivity(i)
            }
            R.id.item_data_transfer_mode -> {
                setDataMode()
            }
            R.id.item_logout -> {
                // The lambda runs on "Yes". It closes this alert before logoutApi shows its own
                // loading dialog, and a successful reply logs the user out in onCompleteResponse.
                DialogUtils.showAlertDialog(this, "Logout",
                    "Are you sure want to Logout?",
                    "Yes", "No"
                ) { DialogUtils.cancel()
                    logoutApi() }
            }
            R.id.item_setting -> {
                val i = Intent(this, SettingActivity::class.java)
                startActivity(i)
            }
        }
        return true
    }

    /**
     * isDeviceAdd is true from the config drawer item and the config-way dialog, and false from
     * setup-via option 1.
     */
    private fun redirectConfigActivity(isDeviceAdd: Boolean) {
        // A local intent, so a later initSetup call, such as one from pull-to-refresh, still reads
        // "fromSignup" from the activity's own intent.
        val intent = Intent(this, ConnectOobWifiActivity::class.java)
        // Brings an existing ConnectOobWifiActivity to the front instead of stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("isDeviceAdd", isDeviceAdd)
        startActivity(intent)

    }

    /**
     * The stored mode is the 1-based string "1" (Wi-Fi) or "2" (internet). It must be numeric,
     * because parseInt throws otherwise.
     */
    private fun setDataMode() {
        val myItems =
            arrayOf(getString(R.string.wifi_mode), getString(R.string.internet_mode))
        // Worked values: stored "1" gives 0 then 1, which checks index 0. Stored "2" gives 1 then
        // 2, which checks index 1. An empty preference keeps 1 then becomes 2, so internet mode is
        // preselected.
        var type = 1
        if (Preferences.getString(Preferences.KEY_DATA_TRANSFER_MODE).isNotEmpty()) {
            type = Integer.parseInt(Preferences.getString(Preferences.KEY_DATA_TRANSFER_MODE)) - 1
        }
        type += 1
        // Starts at the current mode, so pressing OK without tapping an item saves the same mode
        // again.
        val selectedType = intArrayOf(type)
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyles)
        builder.setTitle("Data Transfer Mode")
            .setSingleChoiceItems(myItems, type - 1) { _, which ->
                selectedType[0] = which + 1
            }.setPositiveButton("OK") { _, _ ->
                Preferences.setString(
                    Preferences.KEY_DATA_TRANSFER_MODE,
                    selectedType[0].toString()
                )
                // The choice is saved before acting. Mode 2 starts MqttIntentService, and mode 1
                // opens system Wi-Fi settings only when Wi-Fi is off.
                if (selectedType[0] == 2) {
                    startService(Intent(this, MqttIntentService::class.java))
                } else {
                    val wifiManager =
                        this.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                    if (!wifiManager.isWifiEnabled) {
                        // A local intent too, leaving the activity's own for initSetup.
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        startActivity(intent)
                    }
                }
            }
            .setNegativeButton("CANCEL") { dialog, which -> builder.create().dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

    fun showSetUpViaDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyles)
        builder.setCancelable(true)
        val reasonArray = resources.getStringArray(R.array.arr_setup_via)

        // -1 means nothing chosen. Pressing OK without a choice falls to the empty else branch and
        // does nothing.
        var pos = intArrayOf(-1)
        builder.setTitle("Device Setup Via").setSingleChoiceItems(
            reasonArray, -1
        ) { dialog, which ->
            pos[0] = which
        }.setPositiveButton("OK") { dialog, which ->
            println(" pos ${pos[0]}")
            when (pos[0]) {
                0 -> {
                    fromManual = false
                    // Request code 2 is matched in onActivityResult, which sends the scanned
                    // "qr_code_value" to device_scan.
                    startActivityForResult(Intent(this, ScanQrcodeActivity::class.java), 2)

                }
                1 -> {
                    fromManual = false

                    // Option 1 skips scanning and opens the Wi-Fi setup screen in add-device mode
                    // (isDeviceAdd false).
                    redirectConfigActivity(false)
                }
                2 -> {
                    fromManual = true

                    showManualBarcodeDialog()
                }
                else -> {

                }
            }
        }
            .setNegativeButton(getString(R.string.cancel)
            ) { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }


    private fun showManualBarcodeDialog() {
        // Reuses the profile-update layout with a text input relabelled for a barcode.
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_update_profile)
        val edtUptField = dialog.findViewById<TextInputEditText>(R.id.edtUptField)
        val layUptField = dialog.findViewById<TextInputLayout>(R.id.layUptField)
        edtUptField.inputType = InputType.TYPE_CLASS_TEXT
        layUptField.hint = "Enter Barcode"
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        btnOk.setOnClickListener {
            // Only a zero length is rejected, so whitespace-only input is accepted. On an error
            // the dialog stays open.
            if (edtUptField.text.toString().length == 0) {
                layUptField.error = getString(R.string.field_required)
            } else {
                dialog.cancel()
                // The dialog is closed before the barcode is stored and sent. verifyBarcode reads
                // the field, not a parameter.
                barcode = edtUptField.text.toString()
                verifyBarcode()
            }
        }
        btnCancel.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    // Listens for download broadcasts and refreshes the visible fragment
    private fun broadcastListener() {
        // "download_all_data" stops the spinner, redraws the fragment and shows a completion
        // alert. "download_some_data" redraws and stops the spinner without an alert.
        broadcast = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "download_all_data") {
                    if (findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isRefreshing =
                            false
                    }
                    refreshFragment()
                    DialogUtils.showAlertDialog(
                        this@DashboardActivity,
                        getString(R.string.app_name),
                        "Download 100% completed.",
                        "Done"
                    )
                } else if (intent?.action == "download_some_data") {
                    refreshFragment()
                    if (findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isRefreshing =
                            false
                    }
                }
            }
        }

        // Created here but registered on the local broadcast manager in onResume.
        br = ReverseDataReceiver()
    }

    private fun verifyBarcode() {
        // The loading dialog is cancelled in either response callback. On success, status 1 goes
        // on to fetch the device list.
        DialogUtils.loadingDialog(this, getString(R.string.please_wait))
        RestClient.execute(
            this, RestClient.getEndPoint()
                .verify_barcode(
                    Preferences.getString(Preferences.KEY_API_TOKEN), Preferences.getString(Preferences.KEY_USER_ID),
                    Preferences.getString(Preferences.KEY_PARENT_ID), barcode
                )
            , this
        )
    }

    private fun showChangePasswordDialog() {
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_change_password)
        val edtOldPass = dialog.findViewById<TextInputEditText>(R.id.edtOldPass)
        // Each field clears its own error when focused, so a stale message disappears once the
        // user starts correcting it.
        edtOldPass.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    dialog.findViewById<TextInputLayout>(R.id.layOldPass).isErrorEnabled =
                        false
                }
            }

        val edtNewPass = dialog.findViewById<TextInputEditText>(R.id.edtNewPass)
        edtNewPass.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    dialog.findViewById<TextInputLayout>(R.id.layNewPass).isErrorEnabled =
                        false
                }
            }

        val edtConfirmPass = dialog.findViewById<TextInputEditText>(R.id.edtConfirmPass)
        edtConfirmPass.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    dialog.findViewById<TextInputLayout>(R.id.layConfirmPass).isErrorEnabled =
                        false
                }
            }

        val btnOk = dialog.findViewById<MaterialButton>(R.id.btnOk)
        // Errors are cleared first, then the first failing rule wins. Example: the correct old
        // password, a new password that fails Validation, and an empty confirm field show only the
        // verification dialog. The confirm error appears only after the new password passes.
        btnOk.setOnClickListener {
            dialog.findViewById<TextInputLayout>(R.id.layOldPass).isErrorEnabled = false
            dialog.findViewById<TextInputLayout>(R.id.layNewPass).isErrorEnabled = false
            dialog.findViewById<TextInputLayout>(R.id.layConfirmPass).isErrorEnabled =
                false
            val oldPass = dialog.findViewById<TextInputEditText>(R.id.edtOldPass).text.toString()
            val newPass = dialog.findViewById<TextInputEditText>(R.id.edtNewPass).text.toString()
            val confirmPass =
                dialog.findViewById<TextInputEditText>(R.id.edtConfirmPass).text.toString()
            when {
                // Only when all three fields are empty are all three errors set at once.
                oldPass.isEmpty() && newPass.isEmpty() && confirmPass.isEmpty() -> {
                    dialog.findViewById<TextInputLayout>(R.id.layOldPass).error ="Old password is required!"
                    dialog.findViewById<TextInputLayout>(R.id.layNewPass).error ="New password is required!"
                    dialog.findViewById<TextInputLayout>(R.id.layConfirmPass).error="Confirm password is required!"
                }
                oldPass.isEmpty() -> {
                    dialog.findViewById<TextInputLayout>(R.id.layOldPass).error ="Old password is required!"
                }
                // The old password is checked locally against the stored KEY_PASSWORD, so a wrong
                // one never reaches the server.
                oldPass != Preferences.getString(Preferences.KEY_PASSWORD) -> {
                    dialog.findViewById<TextInputLayout>(R.id.layOldPass).error ="Current password is wrong!"
                }
                newPass.isEmpty() -> {
                    dialog.findViewById<TextInputLayout>(R.id.layNewPass).error ="New password is required!"
                }
                // Exact, case-sensitive comparison, so "Abc1" and "abc1" count as different.
                oldPass.equals(newPass, false) -> {
                    dialog.findViewById<TextInputLayout>(R.id.layNewPass).error ="New password is same as your existing password!"
                }
                !Validation.isValidPassword(newPass) -> {
                    Validation.showPasswordVerificationDialog(
                            this,
                            newPass,
                            dialog.findViewById<TextInputEditText>(R.id.edtNewPass)
                    )
                }
                confirmPass.isEmpty() -> {
                    dialog.findViewById<TextInputLayout>(R.id.layConfirmPass).error =getString(R.string.confirm_password_required)
                }
                !confirmPass.equals(newPass, false) -> {
                    dialog.findViewById<TextInputLayout>(R.id.layConfirmPass).error =getString(R.string.confirm_password_not_same_as_new_password)
                }
                else -> {
                    // The dialog closes before the request. A successful reply logs the user out
                    // so they sign in with the new password.
                    dialog.cancel()
                    changePasswordApi(oldPass, newPass)
                }
            }
        }
        val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
        btnCancel.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    // Api calling
    private fun callAllApi(isFistTime: Boolean) {
        if (Utils.isNetworkAvailable(this))
            startService(
                Intent(this, ApiService::class.java).putExtra(
                    "fromSignup",
                    isFistTime
                )
            )
        else {
            DialogUtils.showInternetDialog(this)
        }
    }

    /**
     * Detaching and then reattaching in two commits destroys and rebuilds the fragment's view,
     * which reloads its data.
     */
    fun refreshFragment() { // Reload current fragment
        val fragmentManager = supportFragmentManager
        var fragment: Fragment? = null
        val listOfFragments = fragmentManager.fragments
        // Keeps the last visible fragment in the manager's list. If none is visible, nothing is
        // redrawn.
        for (f in listOfFragments) {
            if (f != null && f.isVisible) {
                fragment = f
            }
        }
        if (fragment != null) { // Detach and re-attach to redraw the fragment
            fragmentManager.beginTransaction().detach(fragment).commit()
            fragmentManager.beginTransaction().attach(fragment).commit()
        }
    }

    // refreshing screen with swipe
    override fun onRefresh() {
        // Offline, the spinner is stopped here. Online, it keeps spinning until a download
        // broadcast or onFailureResponse clears it.
        if (Utils.isNetworkAvailable(this)) {
            initSetup()
        } else {
            DialogUtils.showInternetDialog(this@DashboardActivity)
            findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isRefreshing = false
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("download_all_data")
        filter.addAction("download_some_data")
        // Registered here and removed in onPause so the pair stays balanced; unregistering a
        // receiver that was never registered throws.
        registerReceiver(broadcast, filter)
        LocalBroadcastManager.getInstance(BaseApplication.appContext)
            .registerReceiver(br, IntentFilter("reverse_data"))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(broadcast)
        LocalBroadcastManager.getInstance(BaseApplication.appContext).unregisterReceiver(br)
    }

    override fun onBackPressed() {
        // Checked first, so a second press within 2000 ms exits even if the drawer is open.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            finish()
            return
        }
        if (findViewById<DrawerLayout>(R.id.layDrawer).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.layDrawer).closeDrawer(GravityCompat.START)
            return
        }
        // With only Lifts_Fragment on the stack (count 1), the press arms the exit flag instead of
        // popping.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
            // The no-argument Handler posts to the current thread's looper, which is the main
            // thread here, so the reset runs on the UI thread.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    // api calling method
    private fun changePasswordApi(oldPass: String, newPass: String) {
        DialogUtils.loadingDialog(this, "Please wait...")
        RestClient.execute(
            this, RestClient.getEndPoint().changePassword(
                Preferences.getString(Preferences.KEY_API_TOKEN), Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID), oldPass, newPass
            ), this
        )
    }

    private fun getDeviceListApiCall() {
        // Shows no loading dialog. It sends KEY_LATEST_DATE and the application id, and success
        // redraws the visible fragment.
        RestClient.execute(
            this, RestClient.getEndPoint().getDeviceList(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID),
                Preferences.getLong(Preferences.KEY_LATEST_DATE),
                BuildConfig.APPLICATION_ID
            ), this
        )
    }

    private fun logoutApi() {
        DialogUtils.loadingDialog(this, "Please wait...")
        RestClient.execute(
            this, RestClient.getEndPoint().logout_device(
                Preferences.getString(Preferences.KEY_API_TOKEN), Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID)
            ), this
        )
    }

    private fun qrCodeScanApi(qr_code: String) {
        // The scanned string is sent with room_id, which is 0 here. A "hub already added" failure
        // gets its own alert in onFailureResponse.
        DialogUtils.loadingDialog(this, "Scanning...")
        RestClient.execute(
            this, RestClient.getEndPoint().device_scan(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID),
                qr_code,
                room_id
            ), this
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent or a missing "qr_code_value" extra sends nothing.
        if (requestCode == 2) {
            val qr_code = data?.getStringExtra("qr_code_value")
            if (qr_code != null) {
                qrCodeScanApi(qr_code)
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun showConfigWayDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyles)
        val alertDialog = builder.create()
        val drawableResourceId = R.color.White
        alertDialog.window?.setBackgroundDrawableResource(drawableResourceId)
        builder.setCancelable(true)
        val reasonArray = arrayOf("Goto Configuration", "Goto Dashboard")

        var pos = intArrayOf(-1)
        builder.setTitle("Select Device Setup Way").setSingleChoiceItems(
            reasonArray, -1
        ) { dialog, which ->
            pos[0] = which
        }.setPositiveButton("OK") { dialog, which ->
            println(" pos ${pos[0]}")
            when (pos[0]) {
                0 -> {
                    redirectConfigActivity(true)
                }
                1 -> {
                    getDeviceListApiCall()
                }
            }
        }.setNegativeButton(getString(R.string.cancel)
        ) { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        // The background is applied to the dialog that is actually shown, the one created here.
        dialog.window?.setBackgroundDrawableResource(drawableResourceId)
        dialog.show()
    }

    /**
     * Endpoints not listed fall through silently. getDeviceList does not cancel a dialog because
     * its request never opened one.
     */
    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        when (endpoint) {
            Endpoint.getDeviceList -> {
                refreshFragment()
            }
            Endpoint.logout_device -> {
                DialogUtils.cancel()
                Utils.logOutUser(this)
            }
            Endpoint.device_scan -> {
                DialogUtils.cancel()
                ToastHelper.displayInfo(response.optString("message"))
                showConfigWayDialog()
            }
            Endpoint.changePassword -> {
                DialogUtils.cancel()
                ToastHelper.displayInfo("Your password has been changed\nPlease Login with new password")
                Utils.logOutUser(this)
            }
            Endpoint.verify_barcode -> {
                DialogUtils.cancel()
                // Only status 1 continues to the device-list fetch; any other status shows the
                // server message.
                if (response.optInt("status") == 1) {
                    getDeviceListApiCall()
                } else {
                    ToastHelper.displayInfo(response.optString("message"))
                }
            }
        }
    }

    /**
     * Every failure cancels any loading dialog and stops the spinner before showing the error.
     */
    override fun onFailureResponse(endpoint: String, error: String) {
        DialogUtils.cancel()
        if (findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isRefreshing) {
           findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isRefreshing =
                false
        }
        if (endpoint == Endpoint.device_scan) {
            // Exact match with the hub_already_added resource shows a dismissible alert. Other
            // device_scan errors get a toast.
            if (error == getString(R.string.hub_already_added)) {
                DialogUtils.showAlertDialog(this, "Add Device", error,
                getString(R.string.cancel))
            } else {
                ToastHelper.displayInfo(error)
            }
        } else {
            ToastHelper.displayInfo(error)
        }
    }
}
