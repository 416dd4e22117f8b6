/*
 * Checks four dashboard behaviours: the contact screen's distributor details and the intents its
 * rows start, the connectivity notices raised by both registered broadcast receivers, the
 * completion of a flexible in-app update through FakeAppUpdateManager, and back-press handling.
 * Back-press handling covers the drawer, the fragment back stack and the two-press exit. The idle
 * helper advances the main looper by a given time, so delayed posts such as the exit timer run
 * when the test needs them to. The tests share no state beyond what AppTest sets up before each
 * one.
 */
package com.veltenia

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.melraro.broadcast.InternetCheckingBroadcast
import com.veltenia.Activity.AppUpdateInstallStateListener
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.ServiceActivity
import com.veltenia.fragment.Lifts_Fragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Contact us, connectivity notices, in-app update, back on the dashboard. */
class DashboardExtrasTest : AppTest() {

    /**
     * idleFor with 0 runs only the tasks already due; a positive ms also runs tasks posted up to
     * that delay ahead.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun dashboard() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    @Test
    fun contactUsShowsDistributorAndOpensApps() {
        signInWithLifts()
        val dash = dashboard()
        // performIdentifierAction goes through the menu's callback, reaching the dashboard's item
        // handler just as a tap would.
        dash.findViewById<NavigationView>(R.id.navDrawer).menu.performIdentifierAction(R.id.item_contact_us, 0)
        val next = shadowOf(dash).nextStartedActivity
        assertEquals(ServiceActivity::class.java.name, next.component!!.className)
        val service = Robolectric.buildActivity(ServiceActivity::class.java, next).setup().get()
        val text = { id: Int -> service.findViewById<TextView>(id).text.toString() }
        // Only one sales number is given, so the second sales row is GONE.
        assertEquals(listOf("+15550100", "service@lifts.example", "lifts.example"),
            listOf(text(R.id.tvSalesMark1), text(R.id.tvWriteUs), text(R.id.tvWebsite)))
        assertEquals(View.GONE, service.findViewById<View>(R.id.laySalesMark2).visibility)

        // Clicks a row and takes the intent that row started from the service screen.
        val tap = { id: Int -> service.findViewById<View>(id).performClick(); shadowOf(service).nextStartedActivity }
        tap(R.id.laySalesMark1).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://wa.me/+15550100", it.dataString) }
        tap(R.id.layWriteUs).let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertArrayEquals(arrayOf("service@lifts.example"), it.getStringArrayExtra(Intent.EXTRA_EMAIL))
        }
        tap(R.id.layWebsite).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://lifts.example", it.dataString) }
    }

    @Test
    fun connectivityNoticesOfflineThenBackOnline() {
        val screen = Robolectric.buildActivity(ServiceActivity::class.java).setup().get()
        // Android hands a receiver the context that registered it (the Activity, which
        // InternetCheckingBroadcast casts to); Robolectric's sendBroadcast hands it a ContextImpl
        val broadcast = {
            shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }
                .forEach { it.broadcastReceiver.onReceive(if (it.broadcastReceiver is InternetCheckingBroadcast) screen else app,
                    Intent(ConnectivityManager.CONNECTIVITY_ACTION)) }
            idle(2000)
        }
        // Two receivers listen for CONNECTIVITY_ACTION, and the broadcast lambda calls each one
        // directly with the context it needs.
        assertEquals(2, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) })
        online(false)
        broadcast()
        // BaseApplication without the overlay permission: a toast; the activity: the offline snackbar
        assertEquals(app.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast())
        // The offline notice is a tvCheckInternet view added to the activity's window.
        assertNotNull(screen.window.decorView.findViewById<TextView>(R.id.tvCheckInternet))

        online(true)
        broadcast()
        val back = app.getString(R.string.back_to_online)
        // Back online, the back_to_online text must appear as a toast and also in a TextView
        // inside the window.
        assertEquals(back, ShadowToast.getTextOfLatestToast())
        assertTrue(screen.window.decorView.all().any { it is TextView && it.text.toString() == back })
    }

    @Test
    fun downloadedUpdateIsCompletedByTheInstallListener() {
        signInWithLifts(load = false)
        val dash = dashboard()
        // The activity creates its own manager; it is replaced below by a fake already driven
        // through a completed download.
        assertNotNull(dash.appUpdateManager)
        val fake = FakeAppUpdateManager(dash).apply {
            setUpdateAvailable(2)
            startUpdateFlowForResult(appUpdateInfo.result, AppUpdateType.FLEXIBLE, dash, 2)
            userAcceptsUpdate(); downloadStarts(); downloadCompletes()
        }
        dash.appUpdateManager = fake
        val listener = AppUpdateInstallStateListener(dash)
        // InstallState.zza(status, bytesDownloaded, totalBytes, errorCode, packageName): app-update 2.1.0's factory
        listener.onStateUpdate(InstallState.zza(InstallStatus.DOWNLOADING, 1, 2, 0, app.packageName))
        // A DOWNLOADING state leaves the install alone, while DOWNLOADED makes the listener
        // complete the update, which the fake reports through its splash screen and INSTALLING
        // status.
        assertFalse(fake.isInstallSplashScreenVisible)
        listener.onStateUpdate(InstallState.zza(InstallStatus.DOWNLOADED, 2, 2, 0, app.packageName))
        assertTrue(fake.isInstallSplashScreenVisible)
        assertEquals(InstallStatus.INSTALLING, fake.appUpdateInfo.result.installStatus())
    }

    @Test
    fun backClosesDrawerThenPopsThenNeedsTwoPresses() {
        signInWithLifts(load = false)
        val dash = dashboard()
        val drawer = dash.findViewById<DrawerLayout>(R.id.layDrawer)
        // the slide settles in computeScroll(), which a drawn frame calls; Robolectric draws none
        val settle = { idle(1000); drawer.computeScroll(); idle() }
        // The nav icon opens the drawer, and back must close the drawer before doing anything
        // else.
        dash.findViewById<View>(R.id.ivNavDrawer).performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        dash.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // Adding the fragment with true puts a second entry on the back stack, and back pops it
        // without showing the exit toast.
        dash.addFragment(Lifts_Fragment(), true)
        idle()
        assertEquals(2, dash.supportFragmentManager.backStackEntryCount)
        dash.onBackPressed()
        idle()
        assertEquals(1, dash.supportFragmentManager.backStackEntryCount)
        assertNull(ShadowToast.getTextOfLatestToast())

        // At one back-stack entry, back arms the exit and shows a toast; after 2100 ms the arm has
        // lapsed, so the next press only arms it again and the press after that finishes the
        // activity.
        dash.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        idle(2100)
        dash.onBackPressed() // disarmed after 2 s: arms again
        assertFalse(dash.isFinishing)
        dash.onBackPressed()
        assertTrue(dash.isFinishing)
    }
}
