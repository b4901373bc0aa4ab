package com.company.remoteaccess

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Список устройств, хранимый между запусками (SharedPreferences, JSON), в заданном порядке. */
class DeviceStorage(context: Context) {

    private val prefs = context.getSharedPreferences("devices", Context.MODE_PRIVATE)

    fun getDevices(): List<Device> {
        // A missing key reads as an empty list. Stored text that is not a JSON array throws
        // JSONException.
        val arr = JSONArray(prefs.getString(KEY, "[]"))
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            // optString gives "" when obj is absent, so such entries load as loose devices.
            Device(o.getString("name"), o.getString("serial"), o.optString("obj"))
        }
    }

    fun saveDevices(devices: List<Device>) {
        val arr = JSONArray()
        devices.forEach {
            arr.put(JSONObject().put("name", it.name).put("serial", it.serial).put("obj", it.obj))
        }
        prefs.edit().putString(KEY, arr.toString()).apply()
    }

    /**
     * Appends at the end and does not reject a duplicate serial.
     */
    fun addDevice(device: Device) = saveDevices(getDevices() + device)

    /**
     * Each edit rewrites the whole list. An index out of range throws IndexOutOfBoundsException.
     */
    fun updateDevice(index: Int, device: Device) =
        saveDevices(getDevices().toMutableList().also { it[index] = device })

    fun removeDevice(index: Int) =
        saveDevices(getDevices().toMutableList().also { it.removeAt(index) })

    /** Все устройства объекта oldName (сравнение без пробелов по краям) получают имя newName. */
    fun renameObject(oldName: String, newName: String) =
        saveDevices(getDevices().map { if (it.obj.trim() == oldName.trim()) it.copy(obj = newName) else it })

    /** Устройства объекта остаются на своих местах, но без объекта. */
    fun ungroupObject(obj: String) = renameObject(obj, "")

    companion object {
        private const val KEY = "devices"
    }
}
