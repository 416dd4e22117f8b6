/*
 * Shows the devices stored in the local device table as a two-column grid and sends taps to the
 * matching screen. With exactly one device, the floor screen opens at once. A tap on a device with
 * a positive id opens the floor screen, and a long press on such a device opens a rename dialog.
 * The list is read once in init, after the view exists. The click listeners, the dialog and the
 * network callback all index into that same list by position. A successful rename updates the
 * in-memory model first, then the database row, then the grid cell.
 */
package com.veltenia.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.LiftButoonActivity
import com.veltenia.Adapter.LiftAdapter
import com.veltenia.Model.DeviceListModel
import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.Utils
import com.veltenia.database.DbOperation
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.RestClient

import org.json.JSONObject


class Lifts_Fragment : Fragment() {
    /**
     * Set by a long press, and read by init to pick which device's distributor logo to show, so on
     * a fresh instance the logo comes from the first device.
     */
    private var position = 0
    private lateinit var rvLift: RecyclerView
    private lateinit var parent: DashboardActivity
    lateinit var db: DbOperation
    lateinit var deviceListModel: ArrayList<DeviceListModel>
    lateinit var liftAdapter: LiftAdapter
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The cast throws if the host is not a DashboardActivity, which is used as the context,
        // for the setup dialog and for its swipe layout.
        parent = activity as DashboardActivity

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lifts_, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    private fun init(view: View) {
        rvLift = view.findViewById(R.id.rvlifts)
        db = DbOperation(parent)

        // The result of getDataList is force-unwrapped, so a null result throws here, while an
        // empty list leaves the grid empty and the logo untouched.
        deviceListModel = DeviceListModel().getData(db.getDataList(DbOperation.DEVICE_TABLE)!!)

        if (deviceListModel.size > 0) {
            setLiftAdapter()
            // The logo view is made visible only when the logo string is non-empty, otherwise it
            // keeps the visibility from the layout.
            if (deviceListModel[position].distributor_logo.length > 0) {
                view.findViewById<ImageView>(R.id.iv_logo).visibility = View.VISIBLE
                Utils.setImageFromUrl(
                    deviceListModel[position].distributor_logo,
                    view.findViewById(R.id.iv_logo)
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the activity's swipe-to-refresh every time this fragment comes back to the
        // foreground.
        parent.findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh).isEnabled = true
    }

    private fun setLiftAdapter() {
        // The floor screen opens immediately for a single device, yet the grid below is still
        // built, so going back shows a one-item grid.
        if (deviceListModel.size == 1) {
            openFloorScreen(deviceListModel[0], 0)
        }
        if (deviceListModel.size >= 1) {
            if (deviceListModel.size > 0) {
                liftAdapter = LiftAdapter(parent, deviceListModel)
                rvLift.layoutManager = GridLayoutManager(parent, 2)
                rvLift.adapter = liftAdapter
                // The listener is attached to the RecyclerView as a touch listener and reports the
                // adapter position of the touched cell.
                rvLift.addOnItemTouchListener(object : OnItemClickListener() {
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        val model = deviceListModel[position]
                        // An id of zero or less marks a device not yet set up, and a tap on it
                        // offers the setup dialog unless Utils.isChild() is true, in which case
                        // nothing happens.
                        if (model.id > 0) {
                            openFloorScreen(model, position)
                        } else if (!Utils.isChild()) {
                            parent.showSetUpViaDialog()
                        }
                    }

                    override fun onItemLongClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        super.onItemLongClick(adapter, view, position)
                        if (deviceListModel[position].id > 0) {
                            // Only set-up devices can be renamed, and the chosen index is kept in
                            // the fragment's field as well as passed on.
                            this@Lifts_Fragment.position = position
                            showLiftUpdateDialog(position)
                        }
                    }
                })
            }
        }
    }

    private fun openFloorScreen(deviceListModel: DeviceListModel, position: Int) {
        val intent = Intent(activity, LiftButoonActivity::class.java)
        // The key "devicemodel" must match how LiftButoonActivity reads the Serializable extra.
        intent.putExtra("devicemodel", deviceListModel)
        startActivity(intent)

    }

    private fun showLiftUpdateDialog(position: Int) {
        // The profile-update layout is reused with its hint relabelled for a device name.
        val dialogUpt = Dialog(parent, R.style.DialogStyle)
        dialogUpt.setContentView(R.layout.dialog_update_profile)
        val etName = dialogUpt.findViewById<TextInputEditText>(R.id.edtUptField)
        val layName = dialogUpt.findViewById<TextInputLayout>(R.id.layUptField)
        val btnUpdate = dialogUpt.findViewById<Button>(R.id.btnOk)
        val btnCancel = dialogUpt.findViewById<Button>(R.id.btnCancel)
        etName.inputType = InputType.TYPE_CLASS_TEXT
        layName.hint = "Device name"
        etName.setText(deviceListModel[position].name)
        btnUpdate.setOnClickListener {
            // Three outcomes: an empty name shows an error and keeps the dialog open, an unchanged
            // name closes it without a request, and any other name goes to the network check.
            if (etName.text.toString().length == 0) layName.error =
                getString(R.string.device_name_is_required) else if (etName.text.toString() == deviceListModel[position].name) dialogUpt.cancel() else {
                if (Utils.isNetworkAvailable(parent)) {
                    // The dialog is cancelled before the request, and the callback still reads the
                    // new name from its text field.
                    dialogUpt.cancel()
                    RestClient.execute(
                        parent,
                        RestClient.endPoint.updateDeviceName(
                            Preferences.getString(Preferences.KEY_API_TOKEN),
                            Preferences.getString(
                                Preferences.KEY_USER_ID
                            ),
                            Preferences.getString(Preferences.KEY_PARENT_ID),
                            deviceListModel[position].id,
                            etName.text.toString()
                        ), object : ApiRequestListener {
                            override fun onCompleteResponse(endpoint: String, response: JSONObject) {
                                // Uses the position captured when the dialog opened, so the list
                                // must still hold the same device at that index when the response
                                // arrives.
                                deviceListModel[position].name = etName.text.toString()
                                // The row is matched on the DEVICE_API_ID column from the
                                // model's content values.
                                db.update(
                                    DbOperation.DEVICE_TABLE,
                                    DbOperation.DEVICE_API_ID,
                                    deviceListModel[position].contentValues
                                )
                                liftAdapter.notifyItemChanged(position)
                            }

                            override fun onFailureResponse(endpoint: String, error: String) {
                                // On failure only the shared progress dialog is dismissed, and the
                                // model, the database and the grid keep the old name.
                                DialogUtils.cancel()
                            }
                        })
                } else {
                    // Without a connection the rename dialog stays open and the internet warning
                    // is shown over it.
                    DialogUtils.showInternetDialog(parent)
                }
            }
        }
        btnCancel.setOnClickListener { dialogUpt.cancel() }
        dialogUpt.show()
    }

    companion object {

    }
}
