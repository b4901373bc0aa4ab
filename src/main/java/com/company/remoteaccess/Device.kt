package com.company.remoteaccess

/** Устройство в списке: имя, серийный номер контроллера и объект (пусто — без объекта). */
data class Device(val name: String, val serial: String, val obj: String)
