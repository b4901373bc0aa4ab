/*
 * Runs one background poll over the stored device list. Each reading that arrives is saved to
 * LiveDataStore and then handed to AlarmNotifier, so stored readings and alarm flags stay in step.
 */
package com.company.remoteaccess

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/** Фоновый опрос: показания каждого сохранённого устройства сохраняются и передаются AlarmNotifier. */
class AlarmWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val liveStore = LiveDataStore(applicationContext)
        for (device in DeviceStorage(applicationContext).getDevices()) {
            // Неудачный запрос пропускает устройство.
            val live = try { PoolFetcher.fetch(device.serial) } catch (_: Exception) { null } ?: continue
            liveStore.put(device.serial, live)
            AlarmNotifier.process(applicationContext, device, live)
        }
        // Reports success even when every fetch failed.
        return Result.success()
    }
}
