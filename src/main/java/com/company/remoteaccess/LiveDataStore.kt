/*
 * Keeps each serial's latest DeviceLive as one JSON string in the "live_data" preferences, keyed
 * by serial; get reads back what put wrote.
 */
package com.company.remoteaccess

import android.content.Context
import org.json.JSONObject

/** Последние показания каждого серийного номера, хранимые между запусками. */
class LiveDataStore(context: Context) {

    private val prefs = context.getSharedPreferences("live_data", Context.MODE_PRIVATE)

    fun get(serial: String): DeviceLive? {
        val o = JSONObject(prefs.getString(serial, null) ?: return null)
        // isNull is true for a missing key as well as for a JSON null, so absent nullable fields
        // come back null. Missing Boolean and Long keys fall back to false and 0 through opt.
        fun str(k: String) = if (o.isNull(k)) null else o.getString(k)
        fun bool(k: String) = if (o.isNull(k)) null else o.getBoolean(k)
        return DeviceLive(
            ph = str("ph"), orp = str("orp"), chlor = str("chlor"),
            lastDataMs = o.optLong("lastDataMs"), alarm = o.optBoolean("alarm"),
            isRegPU = o.optBoolean("isRegPU"), temperature = str("temperature"),
            flowRate = str("flowRate"), pumpStatus = o.optBoolean("pumpStatus"),
            heaterStatus = bool("heaterStatus"), filterStatus = bool("filterStatus")
        )
    }

    fun put(serial: String, live: DeviceLive) {
        // org.json drops a key that is put with a null value. For example, DeviceLive(ph = "7.0")
        // is stored without orp and reads back with orp null.
        val o = JSONObject()
            .put("ph", live.ph).put("orp", live.orp).put("chlor", live.chlor)
            .put("lastDataMs", live.lastDataMs).put("alarm", live.alarm)
            .put("isRegPU", live.isRegPU).put("temperature", live.temperature)
            .put("flowRate", live.flowRate).put("pumpStatus", live.pumpStatus)
            .put("heaterStatus", live.heaterStatus).put("filterStatus", live.filterStatus)
        prefs.edit().putString(serial, o.toString()).apply()
    }
}
