/*
 * Drives the lift screens under Robolectric: a signed-in user's lifts are loaded, rows are
 * long-pressed to open the rename dialog, and the test checks both the local tables and what the
 * server holds. The top-level helpers run in a fixed order. signInWithLifts fills the server and
 * the session, storedLifts reads the device table back, longPress lays out a RecyclerView and
 * replays a long press, and enter types into the rename dialog and confirms. The beep test reads
 * BaseActivity's private player by reflection. The shape test goes through the options popup and
 * checks the drawable each button is inflated from.
 */
package com.veltenia

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.Activity.BaseActivity
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.LiftButoonActivity
import com.veltenia.Model.DeviceListModel
import com.veltenia.Model.LiftButtonModel
import com.veltenia.Service.ApiService
import com.veltenia.Tools.Preferences
import com.veltenia.database.DbOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A user owning lifts LFT1 and LFT2 (buttons 1-2 and 3-4) in Wi-Fi mode; [load] stores them through ApiService. */
fun AppTest.signInWithLifts(load: Boolean = true) {
    // Each module is created with 2 buttons and owned by this phone, so both lifts belong to the
    // signed-in user.
    server.addUser("9876543210", "Secret@123", "Asha", "Rao", "asha@example.com")
    server.addModule("LFT1", "SEC1", "Lift A", 2, ownerPhone = "9876543210")
    server.addModule("LFT2", "SEC2", "Lift B", 2, ownerPhone = "9876543210")
    signIn("9876543210", "Secret@123")
    // Under PayloadRulesTest, mode "1" makes BaseString.sendData write to the local socket instead
    // of publishing over MQTT.
    Preferences.setString(Preferences.KEY_DATA_TRANSFER_MODE, "1")
    // With load false, the caller gets the lifts another way, as the dashboard test does by
    // running the services its screen starts.
    if (!load) return
    // Under Robolectric, startService only records the intent, so runStartedServices is called
    // next to get the service going.
    app.startService(Intent(app, ApiService::class.java))
    runStartedServices()
    waitFor("lifts stored") { storedLifts().size == 2 }
}

/**
 * Reads every row of device_table through the model; the !! makes a null cursor fail the test at
 * once.
 */
fun AppTest.storedLifts() = DeviceListModel().getData(DbOperation(app).getDataList("device_table")!!)

/**
 * Pre-order walk: the view comes first, then every descendant depth-first, and a plain View yields
 * a list of just itself. It is used to find the options menu's ListView inside its popup window.
 */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/** Lays the list out, long-presses a row (DOWN, wait past the long-press timeout, UP) and returns the dialog it opens. */
fun RecyclerView.longPress(row: Int): Dialog {
    // A RecyclerView has no child rows until it is measured and laid out, so getChildAt would
    // return null without this; the 1080x1920 bounds give it room for the rows.
    measure(0, 0); layout(0, 0, 1080, 1920)
    val v = getChildAt(row)
    // The row's centre is taken in the list's own coordinates, and the down time t is reused for
    // UP so both events form one gesture.
    val x = v.left + v.width / 2f; val y = v.top + v.height / 2f; val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // Advancing the main looper past the long-press timeout lets the posted long-press check fire
    // while the finger is still down; a 500 ms timeout means idling for 600 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
    dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    return ShadowDialog.getLatestDialog()
}

/**
 * Fills the dialog's single field and presses OK; any checking or saving happens in the dialog's
 * own click handler.
 */
fun Dialog.enter(name: String) {
    findViewById<EditText>(R.id.edtUptField).setText(name)
    findViewById<View>(R.id.btnOk).performClick()
}

/** Renaming lifts and floor buttons, and the button shape. */
class LiftScreensTest : AppTest() {

    /**
     * setup() takes the screen through create, start and resume, with the first stored lift (LFT1)
     * passed under "devicemodel".
     */
    private fun openLift() = Robolectric.buildActivity(LiftButoonActivity::class.java,
        Intent(app, LiftButoonActivity::class.java).putExtra("devicemodel", storedLifts()[0])).setup().get()

    /**
     * Reads the name of one button row by id; [0] throws if no row matches.
     */
    private fun storedButton(id: Int) =
        LiftButtonModel().getData(DbOperation(app).getRecordByQuery("SELECT * FROM Lift_buttons_table WHERE id=$id")!!)[0].name

    @Test
    fun renameLiftByLongPressOnDashboard() {
        // The lifts are not preloaded here, so they reach the grid only through the services the
        // dashboard starts.
        signInWithLifts(load = false)
        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        runStartedServices()
        // A lambda so that each use looks the view up again on the live activity.
        val grid = { dash.findViewById<RecyclerView>(R.id.rvlifts) }
        waitFor("two lifts") { grid().adapter?.itemCount == 2 }
        // Row 1 is the second module, "Lift B", and its current name prefills the field.
        val dialog = grid().longPress(1)
        assertEquals("Lift B", dialog.findViewById<EditText>(R.id.edtUptField).text.toString())
        // An empty name puts the required-name error on the TextInputLayout and leaves the dialog
        // open.
        dialog.enter("")
        assertEquals(dash.getString(R.string.device_name_is_required), dialog.findViewById<TextInputLayout>(R.id.layUptField).error)
        assertTrue(dialog.isShowing)

        dialog.enter("Lobby East")
        // The test waits on the local row and then checks the server, so by the time the new name
        // is stored, the server already has it.
        waitFor("rename stored") { storedLifts()[1].name == "Lobby East" }
        assertEquals("Lobby East", server.moduleName("LFT2"))
        assertEquals(listOf("Lift A", "Lobby East"), storedLifts().map { it.name })
        // Lays the grid out again so the row views are rebound to the renamed data before they are
        // read.
        grid().measure(0, 0); grid().layout(0, 0, 1080, 1920)
        assertEquals("Lobby East", grid().getChildAt(1).findViewById<TextView>(R.id.tvLiftName).text.toString())
    }

    @Test
    fun renameFloorButtonStoresOnlyAcceptedNames() {
        signInWithLifts()
        // a button the stand-in does not know (it answers status 0), listed first (ids descending)
        DbOperation(app).insert("Lift_buttons_table", LiftButtonModel(99, "Ghost", "Ghost", "9", "1").contentValues)
        val grid = openLift().findViewById<RecyclerView>(R.id.rvLiftButton)
        // The server answers this unknown button with "Button not found", which shows as a toast,
        // and the local name stays "Ghost".
        grid.longPress(0).enter("Roof")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Button not found" }
        assertEquals("Ghost", storedButton(99))

        // The rows are ordered 99, 2, 1, so row 1 is button 2, "Floor 1".
        val dialog = grid.longPress(1)
        assertEquals("Floor 1", dialog.findViewById<EditText>(R.id.edtUptField).text.toString())
        dialog.enter("Roof")
        waitFor("rename stored") { storedButton(2) == "Roof" }
        assertEquals("Roof", server.buttonName(2))
        // Button 1 is left as it was, so only the accepted rename reached the table.
        assertEquals("Floor 0", storedButton(1))
    }

    @Test
    fun beepPlayerIsReleasedWithTheScreen() {
        signInWithLifts()
        // Every data source reports a 100 ms duration with no preparation delay, so the shadow
        // player can prepare the beep.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val screen = Robolectric.buildActivity(LiftButoonActivity::class.java,
            Intent(app, LiftButoonActivity::class.java).putExtra("devicemodel", storedLifts()[0])).setup()
        // Re-reads the private mp field on each call, because the player is created some time
        // after setup.
        val player = { BaseActivity::class.java.getDeclaredField("mp").apply { isAccessible = true }.get(screen.get()) as MediaPlayer? }
        waitFor("beep loaded") { player() != null }
        screen.pause().stop().destroy()
        // The field is read again after destroy, so this expects it still to hold the player, now
        // in the released END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).state)
    }

    @Test
    fun squareShapeIsStoredAndRedrawsTheGrid() {
        signInWithLifts()
        val lift = openLift()
        val grid = lift.findViewById<RecyclerView>(R.id.rvLiftButton)
        // Lays the grid out and returns the drawable resource the first button's background was
        // created from.
        val shape = {
            grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
            shadowOf(grid.getChildAt(0).findViewById<View>(R.id.ly_button).background).createdFromResId
        }
        assertEquals(R.drawable.bg_roundbutton_blue, shape())

        lift.findViewById<View>(R.id.ivOptionMenu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling lets the options popup show. Its window is the last one registered, and its
        // ListView is found by walking that window's views.
        val menu = WindowManagerGlobal.getInstance().windowViews.last().all().filterIsInstance<ListView>().first()
        assertEquals("Button Shape", menu.adapter.getItem(0).toString())
        // getView builds the row that performItemClick passes along for the "Button Shape" item.
        menu.performItemClick(menu.adapter.getView(0, null, menu), 0, 0)
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 is the second shape choice. It is stored as KEY_is_change = 1, and the grid
        // redraws with bg_blue_button.
        choice.listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, Preferences.getInt("KEY_is_change", 0))
        assertEquals(R.drawable.bg_blue_button, shape())
    }
}
