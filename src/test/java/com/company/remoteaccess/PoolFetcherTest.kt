/*
 * Checks PoolFetcher.fetch for mediport, regpu and ultipcu pages served by the local portal,
 * without Robolectric. Each portal line gives a serial, a type and key=value fields, where age is
 * minutes before now.
 */
package com.company.remoteaccess

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

/** PoolFetcher's reading rules, through its public fetch against the portal stand-in. */
class PoolFetcherTest {

    private val portal = Portal(
        "1 mediport ph=7.1 rx=650 cl=0.5 temp=0 flow=0 chlor=redox alarm=no age=90",
        "2 mediport ph=7.3 temp=25,5 flow=1,5 alarm=yes",
        "3 regpu filter=off heat=off heat2=on temp=150 dry=no overload=no mode=no age=2228",
        "4 regpu heat=off heat2=off temp=28 dry=yes",
        "5 regpu filter=on mode=yes",
        "6 ultipcu filter=on heat=off temp=24 dry=no overload=no modbus=no age=61",
        "7 ultipcu filter=on overload=yes",
        "8 ultipcu heat=on modbus=yes",
        "9 regpu")

    @After fun tearDown() = portal.close()

    private fun fetch(serial: String) = PoolFetcher.fetch(serial)!!

    /**
     * lastDataMs must be within 5 s of now minus the age. For example, age=90 means 5,400,000 ms
     * before now.
     */
    private fun assertAgeMinutes(minutes: Long, live: DeviceLive) =
        assertTrue(abs(System.currentTimeMillis() - minutes * 60_000 - live.lastDataMs) < 5_000)

    @Test fun mediportReadsGaugesRedoxModeFiltersAndTheNewestDate() {
        val redox = fetch("1")
        // chlor=redox gives pumpStatus false, and temp=0 and flow=0 give no value at all.
        assertEquals(DeviceLive(ph = "7.1", orp = "650", chlor = "0.5", pumpStatus = false), redox.copy(lastDataMs = 0))
        assertAgeMinutes(90, redox)
        // Without chlor, pumpStatus is true. Commas become decimal points, and without age,
        // lastDataMs stays 0.
        assertEquals(DeviceLive(ph = "7.3", temperature = "25.5", flowRate = "1.5", pumpStatus = true, alarm = true), fetch("2"))
    }

    @Test fun regPuHeatingOnWinsTemperatureRangeAndAlarms() {
        val first = fetch("3")
        // temp=150 gives no temperature, and heat2=on makes heaterStatus true despite heat=off.
        assertEquals(DeviceLive(isRegPU = true, filterStatus = false, heaterStatus = true), first.copy(lastDataMs = 0))
        assertAgeMinutes(2228, first)
        // dry=yes sets alarm, as mode=yes does on the next line; fields that are not given stay
        // null.
        assertEquals(DeviceLive(isRegPU = true, heaterStatus = false, temperature = "28", alarm = true), fetch("4"))
        assertEquals(DeviceLive(isRegPU = true, filterStatus = true, alarm = true), fetch("5"))
    }

    @Test fun ultiPcuReadsTableAndAlarmRows() {
        val first = fetch("6")
        // ultipcu pages are also read with isRegPU true.
        assertEquals(DeviceLive(isRegPU = true, filterStatus = true, heaterStatus = false, temperature = "24"),
            first.copy(lastDataMs = 0))
        assertAgeMinutes(61, first)
        // overload=yes and modbus=yes each set alarm.
        assertEquals(DeviceLive(isRegPU = true, filterStatus = true, alarm = true), fetch("7"))
        assertEquals(DeviceLive(isRegPU = true, heaterStatus = true, alarm = true), fetch("8"))
    }

    @Test fun unreadableOrMissingPagesGiveNull() {
        // A page with no values and a serial the portal lacks both give null rather than an
        // exception.
        assertNull(PoolFetcher.fetch("9"))
        assertNull(PoolFetcher.fetch("404"))
    }
}
