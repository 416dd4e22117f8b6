/*
 * Shows service contact details: device rows are read from the local database through DbOperation
 * and turned into DeviceListModel objects. Their distributor phone numbers, email and website are
 * then written into this screen's views. Taps on those rows arrive through the base class onClick,
 * which reads the text back from the same views and hands it to another app. Phone numbers open a
 * wa.me chat link, the website opens in a browser view and the email address goes into a send
 * intent. The list is loaded in onCreate before setdata runs, because setdata reads the lateinit
 * list.
 */
package com.veltenia.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.veltenia.R
import com.veltenia.Model.DeviceListModel
import com.veltenia.database.DbOperation
import com.veltenia.databinding.ActivityServiceBinding

import kotlinx.android.synthetic.main.activity_service.*

class ServiceActivity : BaseActivity() {
    private lateinit var db: DbOperation
    private lateinit var binding: ActivityServiceBinding
    private lateinit var deviceModel: ArrayList<DeviceListModel>
    private var deviceListModel: DeviceListModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        tvTitle.text = "Service"
        db = DbOperation(this@ServiceActivity)
        // The !! throws if getDataList returns null. An empty table gives an empty list, and then
        // setdata changes no views.
        deviceModel = DeviceListModel().getData(db.getDataList(DbOperation.DEVICE_TABLE)!!)
        setdata()
    }

    private fun setdata() {
        // Each pass writes into the same views, so with several rows the values of the last row
        // are what remain. With at least one row the customer care entry is hidden.
        if(deviceModel.size > 0){
            for(i in deviceModel.indices){
                layCustomerCare.visibility = View.GONE
                tvSalesMark1.text = deviceModel[i].distributor_number1
                // An empty second number hides its row. Any other value shows the row with that
                // number.
                if(deviceModel[i].distributer_number2==""){
                    laySalesMark2.visibility = View.GONE
                }else{
                    laySalesMark2.visibility = View.VISIBLE
                    tvSalesMark2.text = deviceModel[i].distributer_number2
                }
                tvWriteUs.text = deviceModel[i].distributor_email
                tvWebsite.text = deviceModel[i].distributor_website
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.layCustomerCare -> {
                chatInWhatsapp(tvCustomerCare.text.toString())
            }
            R.id.laySalesMark1 -> {
                chatInWhatsapp(tvSalesMark1.text.toString())
            }
            R.id.laySalesMark2 -> {
                chatInWhatsapp(tvSalesMark2.text.toString())
            }
            R.id.layWriteUs -> {
                sendEmail(tvWriteUs.text.toString())
            }
            R.id.layWebsite -> {
                openWebsite(tvWebsite.text.toString())
            }
        }
    }

    private fun chatInWhatsapp(number: String) {
        // The number is appended to the wa.me path as it is, with no reformatting.
        val uri: Uri = Uri.parse("https://wa.me/$number")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    private fun openWebsite(url: String) {
        // The https scheme is prepended, so the stored website text is used as host and path only.
        val uri: Uri = Uri.parse("https://$url")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    private fun sendEmail(email: String) {
        val intent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
        intent.type = "text/plain"
        // The recipient goes in EXTRA_EMAIL as a one-element String array, which is the type that
        // extra takes.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(email))
        startActivity(intent)

    }
}
