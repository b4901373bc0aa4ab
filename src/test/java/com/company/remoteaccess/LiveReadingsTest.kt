/*
 * Checks how MainActivity's cards show readings for the four device types, including freshness and
 * alarm, and that fetched readings are stored and shown at the next start. Each portal line gives
 * a serial, a type, values and an age in minutes. Cards are read through the columns helper as
 * "label value".
 */
package com.company.remoteaccess

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveReadingsTest {

    private val portal = Portal(
        "3000001 mediport ph=7.2 rx=680 cl=0.6 temp=27.5 flow=12 chlor=cl alarm=no age=20",
        "3000002 mediport ph=7.6 rx=1200 cl=0.4 temp=29 chlor=redox alarm=yes age=130",
        "3000003 regpu filter=on heat=off heat2=on temp=26.5 age=250",
        "3000004 ultipcu filter=off heat=on temp=25 age=30")

    @After fun tearDown() = portal.close()

    private fun color(res: Int) = ContextCompat.getColor(app, res)

    private fun freshness(card: View) = card.findViewById<TextView>(R.id.tvFreshness)

    private fun dotColor(card: View) = card.findViewById<View>(R.id.alarmDot).backgroundTintList!!.defaultColor

    /**
     * A card counts as fetched once its first column no longer reads "Ph —". RegPU cards start
     * with the filter column, so any reading passes.
     */
    private fun fetched(activity: MainActivity, vararg names: String) =
        names.all { columns(card(activity, it)).first() != "Ph —" }

    @Test fun refreshShowsEachTypesReadingsFreshnessAndAlarm() {
        // A stored reading for a serial the portal does not know; its card must still show it.
        LiveDataStore(app).put("3999999", DeviceLive(ph = "7.0"))
        DeviceStorage(app).saveDevices(listOf(Device("Cl pool", "3000001", ""), Device("Redox pool", "3000002", ""),
            Device("Reg", "3000003", ""), Device("Ulti", "3000004", ""), Device("Gone", "3999999", "")))
        val activity = launchMain()
        waitUntil { fetched(activity, "Cl pool", "Redox pool", "Reg", "Ulti") }

        val clPool = card(activity, "Cl pool")
        assertEquals(listOf("Ph 7.2", "Rx 680", "Cl 0.6", "t 27.5°", "Поток 12"), columns(clPool))
        assertEquals("ок", freshness(clPool).text)
        assertEquals(color(R.color.dot_green), freshness(clPool).currentTextColor)
        assertEquals(color(R.color.dot_green), dotColor(clPool))
        assertNull(clPool.findViewById<View>(R.id.alarmDot).animation)

        val redox = card(activity, "Redox pool")
        // With chlor=redox there is no Cl column. rx=1200 is expected to show ERR with an animated
        // value, and alarm=yes gives a red, animated dot.
        assertEquals(listOf("Ph 7.6", "Rx ERR", "t 29°"), columns(redox))
        assertNotNull(redox.findViewById<View>(R.id.tvVal2).animation)
        // Ages map to text and colour: 20 gives "ок" in green, 130 gives "2ч" in blue and 250
        // gives "4ч" in red.
        assertEquals("2ч", freshness(redox).text)
        assertEquals(color(R.color.dot_blue), freshness(redox).currentTextColor)
        assertEquals(color(R.color.dot_red), dotColor(redox))
        assertNotNull(redox.findViewById<View>(R.id.alarmDot).animation)

        val reg = card(activity, "Reg")
        // heat=off with heat2=on still shows the heater as on.
        assertEquals(listOf("Фильтр Вкл", "Нагр Вкл", "t 26.5°"), columns(reg))
        assertEquals("4ч", freshness(reg).text)
        assertEquals(color(R.color.dot_red), freshness(reg).currentTextColor)
        assertEquals(listOf("Фильтр Выкл", "Нагр Вкл", "t 25°"), columns(card(activity, "Ulti")))
        assertEquals(listOf("Ph 7.0", "Rx —"), columns(card(activity, "Gone")))
    }

    @Test fun pullRefetchesUntilTheLastDeviceAndStoredReadingsShowAtNextStart() {
        DeviceStorage(app).saveDevices(listOf(Device("Cl pool", "3000001", ""), Device("Reg", "3000003", "")))
        val activity = launchMain()
        waitUntil { fetched(activity, "Cl pool", "Reg") }
        portal.set("3000001 mediport ph=7.4 rx=700 chlor=cl age=5", "3000003 regpu filter=off heat=on temp=30 age=5")

        // pull returns only when the spinner stops, so both cards must already show the new
        // values. A missing cl shows "Cl —", and a missing flow hides its column.
        pull(activity)
        assertEquals(listOf("Ph 7.4", "Rx 700", "Cl —"), columns(card(activity, "Cl pool")))
        assertEquals(listOf("Фильтр Выкл", "Нагр Вкл", "t 30°"), columns(card(activity, "Reg")))

        // An empty portal: the next start can only show what was stored.
        portal.set()
        val next = launchMain()
        assertEquals(listOf("Ph 7.4", "Rx 700", "Cl —"), columns(card(next, "Cl pool")))
        assertEquals(listOf("Фильтр Выкл", "Нагр Вкл", "t 30°"), columns(card(next, "Reg")))
    }
}
