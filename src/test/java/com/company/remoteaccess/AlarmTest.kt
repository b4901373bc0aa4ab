/*
 * Checks alarm notifications from the activity's refresh and from AlarmWorker, against a local
 * portal where device 3000002 is in alarm.
 */
package com.company.remoteaccess

import android.app.Notification
import android.app.NotificationManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmTest {

    private val alarm = "3000002 mediport ph=7.6 rx=700 alarm=yes age=5"
    /**
     * JUnit builds a new instance for each test, so each test gets its own portal, which tearDown
     * closes.
     */
    private val portal = Portal(alarm)
    private val manager get() = app.getSystemService(NotificationManager::class.java)

    @After fun tearDown() = portal.close()

    /**
     * The texts of posted notifications, read from Robolectric's shadow of the notification
     * manager; cancelAll empties this list.
     */
    private fun notifiedTexts() = shadowOf(manager).allNotifications.map {
        it.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }

    @Test fun refreshNotifiesOncePerAlarm() {
        DeviceStorage(app).saveDevices(listOf(Device("Spa", "3000002", "")))
        val activity = launchMain()
        waitUntil { notifiedTexts().isNotEmpty() }
        assertEquals(listOf(app.getString(R.string.alarm_notif_text, "Spa")), notifiedTexts())
        manager.cancelAll()

        // Still in alarm: the flag set by the first notice stops a second one.
        pull(activity)
        assertEquals(emptyList<String>(), notifiedTexts())
        portal.set(alarm.replace("alarm=yes", "alarm=no"))
        // A reading without alarm clears the flag, so the next alarm notifies again.
        pull(activity)
        assertEquals(emptyList<String>(), notifiedTexts())
        portal.set(alarm)
        pull(activity)
        assertEquals(listOf(app.getString(R.string.alarm_notif_text, "Spa")), notifiedTexts())
    }

    @Test fun workerStoresReadingsAndNotifiesWithNoActivityAndStartEnqueuesIt() {
        // "Gone" has no portal line, so the worker skips it and still succeeds.
        DeviceStorage(app).saveDevices(listOf(Device("Gone", "3999999", ""), Device("Spa", "3000002", "")))
        startApp()
        val workManager = WorkManager.getInstance(app)
        val request = OneTimeWorkRequest.from(AlarmWorker::class.java)
        workManager.enqueue(request)
        waitUntil { workManager.getWorkInfoById(request.id).get().state == WorkInfo.State.SUCCEEDED }
        assertEquals("7.6", LiveDataStore(app).get("3000002")!!.ph)
        assertEquals(listOf(app.getString(R.string.alarm_notif_text, "Spa")), notifiedTexts())

        // Starting the app again must leave one entry under the unique work name, not add a
        // second.
        launchMain()
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("alarm_poll").get().size)
    }
}
