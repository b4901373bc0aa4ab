package com.company.remoteaccess

/**
 * Последние показания устройства с портала. Mediport заполняет ph/orp/chlor/flowRate/pumpStatus;
 * RegPU и UltiPCU (isRegPU = true) — filterStatus/heaterStatus. pumpStatus = true, когда
 * хлорирование не регулируется по redox и колонка Cl показывается.
 */
data class DeviceLive(
    val ph: String? = null,
    val orp: String? = null,
    val chlor: String? = null,
    val lastDataMs: Long = 0L,
    val alarm: Boolean = false,
    val isRegPU: Boolean = false,
    val temperature: String? = null,
    val flowRate: String? = null,
    val pumpStatus: Boolean = false,
    val heaterStatus: Boolean? = null,
    val filterStatus: Boolean? = null
)
