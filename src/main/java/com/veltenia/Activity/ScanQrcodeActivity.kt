/*
 * Scans a barcode with the camera and returns its text to the caller. onResume builds a barcode
 * detector and camera source when none exists. The surface callback starts the camera once the
 * preview surface is created, and asks for the camera permission if it has not been granted. The
 * first detected code that is not an email is put under QR_CODE_VALUE with result code
 * RESULT_QR_CODE, and the activity finishes. onPause releases the source so that the next resume
 * rebuilds it.
 */
package com.veltenia.Activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.veltenia.R

import kotlinx.android.synthetic.main.activity_scan_qrcode.*

import java.io.IOException

class ScanQrcodeActivity : BaseActivity() {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val REQUEST_CAMERA_PERMISSION = 201
    var btnAction: Button? = null
    var barcodeValue: String? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * True when the last detection carried an email; in that case the address is kept but scanning
     * goes on.
     */
    var isEmail = false

    companion object {
        /**
         * Callers must compare the result code against this value, not RESULT_OK, to read the
         * scanned text.
         */
        const val RESULT_QR_CODE = 2
        const val QR_CODE_VALUE = "qr_code_value"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)

        tvTitle.text = "scan device"
    }

    /**
     * Accepts every barcode format and feeds frames from a requested 1920x1080 autofocus preview
     * into the detector.
     */
    private fun initialiseDetectorsAndSources() {
        Toast.makeText(applicationContext, "Barcode scanner started", Toast.LENGTH_SHORT).show()
        barcodeDetector = BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build()
        cameraSource = CameraSource.Builder(this, barcodeDetector!!).setRequestedPreviewSize(1920, 1080).setAutoFocusEnabled(true)
                .build()
        barcodeDetector!!.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                // Only the first item of each batch is used, and empty batches are ignored.
                if (barcodes.size() != 0) {
                    if (barcodes.valueAt(0).email != null) {
                        barcodeValue = barcodes.valueAt(0).email.address
                        isEmail = true
                    } else {
                        isEmail = false
                        barcodeValue = barcodes.valueAt(0).displayValue
                        val intent = Intent()
                        intent.putExtra(QR_CODE_VALUE, barcodeValue)
                        setResult(RESULT_QR_CODE, intent)
                        finish()
                    }
                }
            }
        })
        // The camera can only start on a created surface, so starting waits for this callback; the
        // camera stops when the surface is destroyed.
        surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                try {
                    if (ActivityCompat.checkSelfPermission(this@ScanQrcodeActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        if (cameraSource != null) cameraSource!!.start(surfaceView!!.holder)
                    } else {
                        // Without permission the camera stays off until onRequestPermissionsResult
                        // builds a fresh source and starts it.
                        ActivityCompat.requestPermissions(this@ScanQrcodeActivity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                if (cameraSource != null) cameraSource!!.stop()
            }
        })
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A cancelled request delivers an empty result array, which the isNotEmpty check
            // treats as denied.
            REQUEST_CAMERA_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    initialiseDetectorsAndSources()
                    // CameraSource.start needs the camera permission, so it is checked again right
                    // before the call.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
                    if (cameraSource != null) cameraSource!!.start(surfaceView!!.holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    public override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onPause() {
        super.onPause()
        // The source is released on every pause. onResume then builds a new detector and source,
        // unless a granted camera permission has already built and started one.
        cameraSource!!.release()
        cameraSource = null
    }

    override fun onResume() {
        super.onResume()
        if (cameraSource == null) initialiseDetectorsAndSources()
    }
}
