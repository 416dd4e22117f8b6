/*
 * Shows the lift buttons stored in the local lift table as a list or grid, and sends a lift
 * command when one is tapped. The device model comes from the fragment arguments and supplies the
 * logo, the secure code and the client id used for sending. A long press opens a rename dialog.
 * The dialog updates the name in memory and starts a REST request with this fragment as listener.
 * The two response callbacks then either save the new name to the database or reload the list from
 * it.
 */
package com.veltenia.fragment

import android.app.Dialog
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Adapter.FloorAdapter
import com.veltenia.Model.DeviceListModel
import com.veltenia.Model.LiftButtonModel
import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.database.DbOperation
import com.veltenia.network.BaseString
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import org.json.JSONObject

/**
 * Index of the button being renamed, kept in a field because the REST callbacks receive no
 * position.
 */
class Floors_Fragment : Fragment(), ApiRequestListener {
    private lateinit var parent: DashboardActivity
    private lateinit var rvLiftButton: RecyclerView
    private lateinit var iv_logo: ImageView

    private lateinit var liftbuttonmodel: ArrayList<LiftButtonModel>
    private lateinit var devicemodel: DeviceListModel

    private lateinit var floorAdapter: FloorAdapter

    private lateinit var db: DbOperation
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a DashboardActivity, or this cast throws.
        parent = activity as DashboardActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_floors_, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvLiftButton = view.findViewById(R.id.rvLiftButton)
        iv_logo = view.findViewById(R.id.iv_logo)
        db = DbOperation(parent)
        val bundle = arguments
        if (bundle != null) {
            devicemodel = bundle.getSerializable("devicemodel") as DeviceListModel
        }
        Utils.setImageFromUrl(devicemodel.distributor_logo,iv_logo)
        setAdapter()
    }

    private fun setAdapter() {

        // The lift table query must not return null; the rows become the in-memory list that every
        // click handler indexes.
        liftbuttonmodel = LiftButtonModel().getData(db.getDataList(DbOperation.LIFT_TABLE)!!)
        floorAdapter = FloorAdapter(parent,liftbuttonmodel)
        // Two columns once there are more than five buttons
        rvLiftButton.layoutManager = GridLayoutManager(parent, if(liftbuttonmodel.size>5) 2 else 1)
        rvLiftButton.adapter = floorAdapter
        rvLiftButton.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
               // The command goes out before the highlight changes, so the send does not depend on
               // the UI refresh.
               sendData(devicemodel,liftbuttonmodel[position].button_number)
                // Only the tapped item ends up selected; every other item is cleared.
                for ((i,model) in liftbuttonmodel.withIndex()) {
                    model.isSelected = i==position
                }
                floorAdapter.setNewData(liftbuttonmodel)
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                super.onItemLongClick(adapter, view, position)
                // Buttons with an id of 0 or less cannot be renamed. A long press on them does
                // nothing.
                if (liftbuttonmodel[position].id> 0)
                {
                    // This is stored for the dialog's notifyItemChanged and for
                    // onCompleteResponse.
                    this@Floors_Fragment.position = position
                    showLiftButtonUpdateDialog(position)
                }
            }
        })
    }

    private fun showLiftButtonUpdateDialog(pos: Int) {
        val dialog = Dialog(parent, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_update_profile)

        val edtUptField = dialog.findViewById<TextInputEditText>(R.id.edtUptField)
        val layUptField = dialog.findViewById<TextInputLayout>(R.id.layUptField)
        edtUptField.inputType = InputType.TYPE_CLASS_TEXT
        layUptField.hint = "ButtonName"
        edtUptField.setText(liftbuttonmodel[pos].name)

        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)

        btnOk.setOnClickListener {
            // An empty name keeps the dialog open and shows the required-field error.
            if (edtUptField.text.toString().isEmpty()) {
                layUptField.error = getString(R.string.field_required)
            } else if (edtUptField.text.toString() == liftbuttonmodel[pos].name) {
                dialog.cancel()
            } else {
                if (Utils.isNetworkAvailable(parent)) {
                    dialog.cancel()
                    // The name changes in memory and on screen before the request is sent. The
                    // database copy is updated only after a successful response, and a failure
                    // reloads it.
                    liftbuttonmodel[pos].name = edtUptField.text.toString()
                    floorAdapter.notifyItemChanged(position)
                    // The request carries the saved token, user id and parent id, plus the
                    // button's id and new name. Responses return to onCompleteResponse or
                    // onFailureResponse.
                    RestClient.execute(parent, RestClient.getEndPoint().update_lift_name(Preferences.getString(Preferences.KEY_API_TOKEN),Preferences.getString(Preferences.KEY_USER_ID),Preferences.getString(Preferences.KEY_PARENT_ID),liftbuttonmodel[pos].id.toString(),edtUptField.text.toString()), this@Floors_Fragment)
                } else {
                    DialogUtils.showInternetDialog(parent)
                }
            }
        }

        btnCancel.setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    // Payload: secure code, lift command prefix, then the button number
    private fun sendData(deviceListModel: DeviceListModel,json: String) {
        // For example, secure code "AB12" and button number "3" give "AB12LIFTR013".
        val data = "${deviceListModel.secure_code}LIFTR01${json}"
        BaseString.sendData(deviceListModel.secure_code,deviceListModel.mqtt_client_id,data )
    }

    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        if (endpoint == Endpoint.update_lift_name) {
            // Only the rename endpoint is handled. The renamed model's values are written to the
            // row matched by LIFT_API_ID.
            db.update(DbOperation.LIFT_TABLE,DbOperation.LIFT_API_ID,liftbuttonmodel[position].contentValues)
        }
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        DialogUtils.cancel()
        ToastHelper.displayInfo(error)
        // A failed rename shows the stored names again.
        liftbuttonmodel = LiftButtonModel().getData(db.getDataList(DbOperation.LIFT_TABLE)!!)
        // liftbuttonmodel was reassigned above, so later taps and long presses index the reloaded
        // list that the adapter now shows.
        floorAdapter.setNewData(liftbuttonmodel)
    }

}
