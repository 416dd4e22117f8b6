/*
 * Shows the lift buttons stored for one device, sends a command when a button is tapped, and lets
 * the user rename a button or change the button shape. The device arrives in the intent, and its
 * id selects the rows read from the local lift button table into a list that the grid adapter
 * shares. A tap builds a payload from the device's secure code and the button number and passes it
 * to BaseString.sendData. A rename updates the in-memory model at once and posts the new name to
 * the server; the database row is written only when that request succeeds.
 */
package com.veltenia.Activity

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.Adapter.FloorAdapter
import com.veltenia.Model.DeviceListModel
import com.veltenia.Model.LiftButtonModel
import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.database.DbOperation
import com.veltenia.databinding.ActivityLiftButoonBinding
import com.veltenia.network.BaseString
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient
import org.json.JSONObject

class LiftButoonActivity : BaseActivity(), ApiRequestListener {

    /**
     * Index of the button whose rename is pending, set on long press and read again when the
     * server responds.
     */
    private var Position:Int=0
    private lateinit var binding: ActivityLiftButoonBinding
    private lateinit var devicemodel: DeviceListModel
    /**
     * Shared with floorAdapter, so changing an element here changes what the grid shows after a
     * notify call.
     */
    private lateinit var liftbuttonmodel: ArrayList<LiftButtonModel>
    private lateinit var db: DbOperation
    private lateinit var floorAdapter: FloorAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=ActivityLiftButoonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        findViewById<TextView>(R.id.tvTitle).setText("Lift")
        findViewById<ImageView>(R.id.ivOptionMenu).setVisibility(View.VISIBLE)
        db= DbOperation(this)
        setdata()
    }

    private fun setdata() {
        if(intent != null)
        {
            // devicemodel must be assigned before setAdapter runs, because the query there uses
            // its id.
            devicemodel=intent.getSerializableExtra("devicemodel") as DeviceListModel
            // An empty logo URL hides the logo view instead of loading an image.
            if(devicemodel.distributor_logo.equals(""))
            {
                findViewById<ImageView>(R.id.ivLogo).visibility = View.GONE
            }
            else
            {
                Utils.setImageFromUrl(devicemodel.distributor_logo,findViewById(R.id.ivLogo))
            }
        }
        setAdapter()
        setAdapterClickListner()

    }

    private fun setAdapter()
    {
        // Newest rows first; each call rebuilds both the list and the adapter from the database,
        // which is why the shape menu and the failure handler call it.
        var query ="SELECT * FROM Lift_buttons_table WHERE device_api_id=${devicemodel.id} ORDER BY id DESC"
        liftbuttonmodel=LiftButtonModel().getData(db.getRecordByQuery(query)!!)
        floorAdapter= FloorAdapter(this,liftbuttonmodel)
        // More than three buttons gives two columns, so five buttons fill three rows; three or
        // fewer stay in one column.
        findViewById<RecyclerView>(R.id.rvLiftButton).layoutManager =
            GridLayoutManager(this, (if (liftbuttonmodel.size > 3) 2 else 1 ))
        // With no item animator, the selection redraw below updates rows without change
        // animations.
        findViewById<RecyclerView>(R.id.rvLiftButton).itemAnimator= null
        findViewById<RecyclerView>(R.id.rvLiftButton).adapter=floorAdapter
    }

    private fun setAdapterClickListner() {
        findViewById<RecyclerView>(R.id.rvLiftButton).addOnItemTouchListener(object : OnItemClickListener() {

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                buttonPressEvent(null)
                // Sends the tapped button's button_number, not its position, to the device.
                sendData(devicemodel, liftbuttonmodel[position].button_number)
                // Only one button stays selected: every flag is cleared and then the tapped one is
                // set, and the whole range is refreshed so the old highlight is redrawn too.
                for (lift in liftbuttonmodel)
                    lift.isSelected = false

                liftbuttonmodel[position].isSelected = true
                floorAdapter.notifyItemRangeChanged(0, liftbuttonmodel.size)
            }

            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                super.onItemLongClick(adapter, view, position)
                // Only rows with a positive id can be renamed; a row with id 0 ignores the long
                // press.
                if (liftbuttonmodel[position].id > 0) {
                    Position = position
                    showLiftButtonUpdateDialog(position)
                }

            }
        })
    }

    private fun showLiftButtonUpdateDialog(pos: Int) {
        val dialog = Dialog(this,R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_update_profile)
        val edtField=dialog.findViewById<TextInputEditText>(R.id.edtUptField)
        val layUptField=dialog.findViewById<TextInputLayout>(R.id.layUptField)
        edtField.inputType=InputType.TYPE_CLASS_TEXT
        layUptField.hint = "ButtonName"
        edtField.setText(liftbuttonmodel[pos].name)

        val buttonOk = dialog.findViewById<Button>(R.id.btnOk)
        val buttonCancel = dialog.findViewById<Button>(R.id.btnCancel)
        buttonOk.setOnClickListener {
            when {
                // An empty name shows an error and keeps the dialog open.
                edtField.text.toString().length==0 -> {
                    layUptField.error =getString(R.string.field_required)
                }
                // An unchanged name closes the dialog without any request.
                edtField.text.toString().equals(liftbuttonmodel[pos].name) -> {
                    dialog.cancel()
                }
                else->{
                    if(Utils.isNetworkAvailable(this)) {
                        dialog.cancel()
                        // The model and grid show the new name before the server replies, and
                        // onCompleteResponse later writes this same model to the database.
                        liftbuttonmodel[pos].name=edtField.text.toString()
                        floorAdapter.notifyItemChanged(Position)
                        RestClient.execute(this,RestClient.getEndPoint().update_lift_name(
                            Preferences.getString(Preferences.KEY_API_TOKEN),
                            Preferences.getString(Preferences.KEY_USER_ID),
                            Preferences.getString(Preferences.KEY_PARENT_ID),liftbuttonmodel[pos].id.toString(),edtField.text.toString()),this)
                    }else{
                        // With no network the rename dialog stays open and nothing is changed.
                        DialogUtils.showInternetDialog(this)
                    }
                }
            }

        }
        buttonCancel.setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    override fun onMenuClicked(v: View) {
        val popup = PopupMenu(this, v)
        popup.menu.add(Menu.NONE, 1, 1, "Button Shape")
        popup.setOnMenuItemClickListener { item ->

                if (item?.itemId == 1) {
                    val items = arrayOf(
                        "Round", "Square"
                    )
                    // The stored shape index preselects the choice, and it defaults to 0 (Round)
                    // when nothing is stored.
                    val returnItem = Preferences.getInt(Preferences.KEY_ISRECTANGLE, 0)
                    DialogUtils.showSingleChoiceDialog(
                        this, "Button Shape", items, returnItem
                    ) { dialog, item ->
                        when (item) {
                            0 -> {
                                Preferences.setInt(
                                    Preferences.KEY_ISRECTANGLE,
                                    0
                                )
                                // The preference is written before the adapter is rebuilt, so the
                                // new adapter is created after the chosen shape is saved.
                                setAdapter()
                            }
                            1 -> {
                                Preferences.setInt(
                                    Preferences.KEY_ISRECTANGLE,
                                    1
                                )
                                setAdapter()
                            }
                        }
                        dialog.dismiss()
                    }
                }


            true
        }
        popup.show()
    }
    private fun sendData(deviceListModel: DeviceListModel, json: String) {
        // The payload is the secure code, then the literal "LIFTR01", then the button number;
        // secure code "S" and button "5" give "SLIFTR015".
        val jsonData = StringBuilder()
        jsonData.append(deviceListModel.secure_code)
        jsonData.append("LIFTR01")
        jsonData.append(json)
        BaseString.sendData(
            deviceListModel.secure_code,
            deviceListModel.mqtt_client_id,
            jsonData.toString()
        )
    }


    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        // Other endpoints are ignored; for a rename, the row at Position is saved, with
        // LIFT_API_ID passed as the key column.
        if (endpoint == Endpoint.update_lift_name)
        {
        db.update(DbOperation.LIFT_TABLE,DbOperation.LIFT_API_ID,liftbuttonmodel[Position].contentValues)

        }
    }

    /**
     * The database row is written only on success, so a failed rename request leaves the stored
     * name as it was, and the list is reloaded from it.
     */
    override fun onFailureResponse(endpoint: String, error: String) {
        DialogUtils.cancel()
        ToastHelper.displayInfo(error)
        setAdapter()
    }
}
