/*
 * Shows the devices where the current account is logged in and lets the user end one session or
 * all of them. Opening the screen shows a loading dialog and requests the device list. Each list
 * response rebuilds the model list and either creates the RecyclerView adapter or hands it the new
 * data. A single device is logged out through the logout icon on its row and a popup menu, and all
 * devices through a confirmation dialog. Both logout requests report back to onCompleteResponse,
 * which routes by endpoint name and reloads the list, while any failure closes the dialog and
 * shows the error text.
 */
package com.veltenia.Activity

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.veltenia.Adapter.LoginStatusAdapter
import com.veltenia.Model.LoginStatusModel
import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.databinding.ActivityLoginStatusBinding
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient
import org.json.JSONObject

class LoginStatusActivity : BaseActivity(), ApiRequestListener {

    private var binding: ActivityLoginStatusBinding? = null
    private var adapter: LoginStatusAdapter? = null
    /**
     * Null until the first device list response arrives; each later response replaces it with a
     * new list instead of changing it in place.
     */
    private var userLoginModels: ArrayList<LoginStatusModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLoginStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setToolbar()
        findViewById<TextView>(R.id.tvTitle).text = "Login Status"

        // This dialog is closed either by the list response or by a failure.
        DialogUtils.loadingDialog(this, getString(R.string.please_wait))
        // userLoginModels is still null here, so this call returns at once; the adapter is first
        // built when the list response calls setAdapter.
        setAdapter()
        getLoggedInDevices()
        adapterClickListener()
    }

    private fun setAdapter() {
        if (userLoginModels == null)
            return

        // The adapter and layout manager are set up only once; later list responses just swap the
        // data.
        if (adapter == null) {
            adapter = LoginStatusAdapter(this@LoginStatusActivity, userLoginModels!!)
            findViewById<RecyclerView>(R.id.rvLoginStatus).layoutManager = LinearLayoutManager(this@LoginStatusActivity)
            findViewById<RecyclerView>(R.id.rvLoginStatus).adapter = adapter
        } else
            adapter!!.setNewData(userLoginModels)
    }

    private fun adapterClickListener() {
        findViewById<RecyclerView>(R.id.rvLoginStatus).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
            }


            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view?.id) {
                    R.id.ivLogout -> {
                        // position is the row index in the adapter, which matches the index in
                        // userLoginModels because the adapter was built from that list; the row's
                        // own token picks the session to end.
                        showPopupMenu(view, userLoginModels!![position].token)
                    }
                }
            }
        })
    }

    private fun showPopupMenu(v: View?, token: String) {
        PopupMenu(this@LoginStatusActivity, v).apply {
            menu.add(Menu.NONE, 1, 1, "Log out")
            show()
            // The menu holds one item, so the listener does not check which item was chosen; any
            // selection sends the logout for this token.
            setOnMenuItemClickListener {
                logoutDeviceApi(token)
                true
            }
        }
    }

    private fun getLoggedInDevices() {
        RestClient.execute(
            this,
            RestClient.endPoint.login_device_list(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID)
            ), this
        )
    }

    /**
     * Unlike the other two requests, this one sends the selected device's token rather than the
     * stored API token.
     */
    private fun logoutDeviceApi(token: String) {
        DialogUtils.loadingDialog(this, getString(R.string.please_wait))
        RestClient.execute(
            this,
            RestClient.endPoint.logout_device(
                token,
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID)
            ), this
        )
    }

    private fun logoutAllDevices() {
        DialogUtils.loadingDialog(this, getString(R.string.please_wait))
        RestClient.execute(
            this, RestClient.endPoint.logout_all_devices(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID)
            ), this
        )
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvLogoutAllDevices -> {
                // logoutAllDevices runs only from the positive button's callback.
                DialogUtils.showAlertDialog(
                    this,
                    "Log out",
                    "Are you sure want to log out from all devices",
                    "Yes",
                    "No"
                ) {
                    logoutAllDevices()
                }
            }
        }
    }

    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        when (endpoint) {
            Endpoint.logout_device, Endpoint.logout_all_devices -> {
                // A logout response only reloads the list. Its loading dialog stays open until the
                // list response or a failure closes it; after logging out all devices this device's
                // own session is gone too, so the reload ends in the forced logout.
                getLoggedInDevices()
            }
            Endpoint.login_device_list -> {
                DialogUtils.cancel()
                userLoginModels = ArrayList()
                val data = response.optJSONArray("data")
                // For example, a data array of three objects gives n = 0, 1, 2 and three models,
                // kept in the server's order.
                for (n in 0 until data.length()) {
                    userLoginModels!!.add(LoginStatusModel(data.optJSONObject(n)))
                }
                setAdapter()
            }
        }
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        // Closes whichever loading dialog is open, whether it was started by the list request or
        // by a logout request.
        DialogUtils.cancel()
        ToastHelper.displayInfo(error)
    }
}
