/*
 * Tests adding a lift from the dashboard drawer, either by scanning a QR code or by typing a
 * barcode, against modules registered on the RestServerStub. DashboardDrawerTest seeds and signs
 * in a user and builds the dashboard with its first download marked done. It also picks drawer
 * items, chooses from the newest single-choice dialog, reads the lift names in the grid and counts
 * rows in device_table. Its drawer and choice helpers idle the main looper after acting, so
 * dialogs and posted work are in place before the next check. On the QR path ScanQrcodeActivity
 * runs for real, and its result is handed back to the dashboard by hand.
 */
package com.veltenia

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.Activity.ConnectOobWifiActivity
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.ScanQrcodeActivity
import com.veltenia.Tools.Preferences
import com.veltenia.database.DbOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A signed-in user's dashboard (its first download already done) and its drawer's dialogs. */
abstract class DashboardDrawerTest : AppTest() {
    /**
     * The user's phone; tests compare server.moduleOwner against it to see who owns a module.
     */
    val phone = "9876543210"

    fun dashboard(): DashboardActivity {
        server.addUser(phone, "Secret@123", "Asha", "Rao", "asha@example.com")
        signIn(phone, "Secret@123")
        Preferences.setBool(Preferences.KEY_FIRST_LOAD_API, true)
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    /**
     * Idles after the call, so the dialog the item opens is shown before choose reads it.
     */
    fun drawer(d: DashboardActivity, item: Int) {
        d.onNavigationItemSelected(d.findViewById<NavigationView>(R.id.navDrawer).menu.findItem(item))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks [label] in the newest single-choice dialog and presses OK. */
    fun choose(index: Int, label: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The label is checked first, so a change in the order of choices fails here instead of
        // silently picking the wrong one.
        assertEquals(label, dialog.listView.adapter.getItem(index).toString())
        shadowOf(dialog).clickOnItem(index)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun lifts(d: DashboardActivity): List<String> {
        val grid = d.findViewById<RecyclerView>(R.id.rvlifts)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // Only children that were laid out are read, so names of rows below the 1920-pixel layout
        // would be missing.
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvLiftName).text.toString() }
    }

    /**
     * Counts the lifts the app stored locally in device_table.
     */
    fun storedLifts() = DbOperation(app).getDataList("device_table")!!.count
}

/** Adding a lift from the drawer by QR code and by typed barcode. */
class AddDeviceTest : DashboardDrawerTest() {

    /**
     * Opens the add-device chooser and picks its third entry, leaving the barcode entry dialog as
     * the latest dialog.
     */
    private fun barcodeDialog(d: DashboardActivity): Dialog {
        drawer(d, R.id.item_add_device)
        choose(2, "Barcode")
        return ShadowDialog.getLatestDialog()
    }

    /**
     * True once the newest alert is showing and its first choice is "Goto Configuration", which
     * tells the post-add dialog apart from the add-device chooser.
     */
    private fun configureOrRefreshShown() = ShadowAlertDialog.getLatestAlertDialog()
        .let { it.isShowing && it.listView.adapter.getItem(0).toString() == "Goto Configuration" }

    @Test
    fun addByQrCodeThenConfigureOrRefresh() {
        server.addModule("QR100", "SECQ1", "Lift Q1", 2)
        server.addModule("QR200", "SECQ2", "Lift Q2", 2)
        val d = dashboard()
        drawer(d, R.id.item_add_device)
        choose(0, "QR Code")
        // The scanner is started for a result with request code 2, and the later receiveResult
        // calls reuse this request.
        val request = shadowOf(d).nextStartedActivityForResult
        assertEquals(ScanQrcodeActivity::class.java.name, request.intent.component!!.className)
        assertEquals(2, request.requestCode)

        // The camera's frame loop hands the decoded code to the detector the screen built in onResume.
        val scan = Robolectric.buildActivity(ScanQrcodeActivity::class.java, request.intent).setup().get()
        // The private cameraSource field is read so the test can reach the detector the screen
        // attached to it.
        val camera = ScanQrcodeActivity::class.java.getDeclaredField("cameraSource").apply { isAccessible = true }.get(scan) as CameraSource
        @Suppress("UNCHECKED_CAST")
        (camera.detector as Detector<Barcode>).receiveFrame(SparseArray<Barcode>().apply { put(0, Barcode().apply { displayValue = "QR100" }) })
        assertTrue(scan.isFinishing)
        assertEquals(2, shadowOf(scan).resultCode)

        // Delivers the scanner's result intent to the dashboard as if the scanner had just
        // returned.
        shadowOf(d).receiveResult(request.intent, 2, shadowOf(scan).resultIntent)
        waitFor("configure-or-refresh dialog") { configureOrRefreshShown() }
        assertEquals(phone, server.moduleOwner("QR100"))
        assertEquals("Device added successfully", ShadowToast.getTextOfLatestToast())
        // Choosing configuration must start ConnectOobWifiActivity with isDeviceAdd set to true.
        choose(0, "Goto Configuration")
        val config = shadowOf(d).nextStartedActivity
        assertEquals(ConnectOobWifiActivity::class.java.name, config.component!!.className)
        assertTrue(config.getBooleanExtra("isDeviceAdd", false))

        // A second scan, this time only refreshing the list.
        shadowOf(d).receiveResult(request.intent, 2, Intent().putExtra("qr_code_value", "QR200"))
        waitFor("configure-or-refresh dialog") { configureOrRefreshShown() }
        choose(1, "Goto Dashboard")
        // After the refresh, both lifts appear in the grid in order and both are stored locally.
        waitFor("new lifts listed") { lifts(d) == listOf("Lift Q1", "Lift Q2") }
        assertEquals(2, storedLifts())
    }

    @Test
    fun cameraStartedOnTheGrantIsReleasedOnPause() {
        val scan = Robolectric.buildActivity(ScanQrcodeActivity::class.java).setup()
        val field = ScanQrcodeActivity::class.java.getDeclaredField("cameraSource").apply { isAccessible = true }
        // The pause comes before the grant, so the camera is started while the screen is paused; a
        // later resume followed by pause must stop it.
        scan.pause() // the permission prompt covers the screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The grant arrives through onRequestPermissionsResult with request code 201 and a granted
        // CAMERA result.
        scan.get().onRequestPermissionsResult(201, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = field.get(scan.get()) as CameraSource
        assertTrue(camera.isStarted)
        scan.resume().pause()
        assertFalse(camera.isStarted)
    }

    @Test
    fun addByTypedBarcode() {
        server.addModule("BC100", "SECB1", "Lift B1", 2)
        val d = dashboard()
        val dialog = barcodeDialog(d)
        dialog.findViewById<TextView>(R.id.edtUptField).text = "BC100"
        dialog.findViewById<View>(R.id.btnOk).performClick()
        waitFor("new lift listed") { lifts(d) == listOf("Lift B1") }
        assertEquals(phone, server.moduleOwner("BC100"))
        assertEquals(1, storedLifts())
    }

    @Test
    fun emptyOrAlreadyAddedBarcodeAddsNothing() {
        server.addUser("9000000000", "Other@123", "Ravi", "Iyer", "ravi@example.com")
        server.addModule("BC900", "SECB9", "Lift B9", 2, ownerPhone = "9000000000")
        val d = dashboard()
        val dialog = barcodeDialog(d)
        // OK with an empty field must set the field_required error and send nothing: the entry
        // dialog stays the latest, because no loading dialog opened.
        dialog.findViewById<View>(R.id.btnOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(d.getString(R.string.field_required), dialog.findViewById<TextInputLayout>(R.id.layUptField).error.toString())
        assertTrue(dialog.isShowing)
        assertSame(dialog, ShadowDialog.getLatestDialog()) // no loading dialog: nothing sent

        dialog.findViewById<TextView>(R.id.edtUptField).text = "BC900"
        dialog.findViewById<View>(R.id.btnOk).performClick()
        // A module owned by another user is refused, and for a typed code the server's message
        // shows as a toast.
        waitFor("server's message") { ShadowToast.getTextOfLatestToast() == "This device is already added" }

        // The same answer to a scanned code shows in an alert.
        drawer(d, R.id.item_add_device)
        choose(0, "QR Code")
        val request = shadowOf(d).nextStartedActivityForResult.intent
        shadowOf(d).receiveResult(request, 2, Intent().putExtra("qr_code_value", "BC900"))
        // The same refusal after a scan shows in a dialog's tvMessage, while the owner and the
        // local store stay unchanged.
        waitFor("alert") { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage)?.text?.toString() == "This device is already added" }
        assertEquals("9000000000", server.moduleOwner("BC900"))
        assertEquals(0, storedLifts())
    }
}
