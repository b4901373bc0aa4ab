/*
 * Feeds a RecyclerView with a flat list of rows of three kinds (object headers, device cards and
 * dividers) and draws each device card from a live-data map keyed by device serial.
 * onBindViewHolder dispatches on the row type. bindDevice picks the metric columns from the live
 * snapshot and passes them to bindColumns and setCol, which fill up to five fixed column slots.
 * Freshness text, freshness colour and the alarm dot come from the same snapshot. Clicks and long
 * clicks go to the constructor callbacks. submit replaces the rows wholesale, moveRow reorders
 * them in place for drag-and-drop, canSwap restricts swaps to devices of the same object, and
 * notifyForSerial redraws a single card.
 */
package com.company.remoteaccess

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView

/**
 * Список устройств: заголовки объектов, карточки устройств с колонками показателей,
 * меткой свежести данных и точкой тревоги, разделители; передача кликов и перестановка строк.
 */
class DeviceAdapter(
    rows: List<Row>,
    private val live: Map<String, DeviceLive>,
    private val onClick: (Device) -> Unit,
    private val onLongClick: (Device) -> Unit,
    private val onHeaderLongClick: (objectName: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row kinds in display order; Dev.grouped only chooses the card background colour in
     * bindDevice.
     */
    sealed class Row {
        data class Header(val title: String) : Row()
        data class Dev(val device: Device, val grouped: Boolean) : Row()
        object Divider : Row()
    }

    /**
     * A private mutable copy, so moveRow can swap entries without touching the caller's list;
     * submit replaces it.
     */
    private var rows: MutableList<Row> = rows.toMutableList()

    companion object {
        // One hour in milliseconds, the unit for both freshness thresholds and the hour count in
        // freshnessText.
        private const val HOUR = 60L * 60L * 1000L
        private const val TYPE_HEADER = 0
        private const val TYPE_DEVICE = 1
        private const val TYPE_DIVIDER = 2

        /**
         * Цвет свежести по времени последних данных:
         * данные за последний час → зелёный; за последние 3 часа → синий;
         * старше 3 часов или данных нет → красный.
         */
        fun freshnessColor(lastDataMs: Long): Int {
            // A non-positive timestamp means no data; bindDevice passes 0 when a serial has no
            // live snapshot.
            if (lastDataMs <= 0L) return R.color.dot_red
            val age = System.currentTimeMillis() - lastDataMs
            return when {
                // Example: data 2 hours old is not within one hour but is within three, so it is
                // blue. A future timestamp gives a negative age, which also lands here as green.
                age <= HOUR -> R.color.dot_green
                age <= 3 * HOUR -> R.color.dot_blue
                else -> R.color.dot_red
            }
        }

        /** Текст времени: «3ч», «ок» (<1ч), «0ч» (время в будущем), «—» (нет данных). */
        fun freshnessText(lastDataMs: Long): String {
            if (lastDataMs <= 0L) return "—"
            val age = System.currentTimeMillis() - lastDataMs
            if (age < 0) return "0ч"
            // Integer division truncates, so an age of 2h59m shows as "2ч".
            val hours = age / HOUR
            return if (hours < 1) "ок" else "${hours}ч"
        }
    }

    /** Колонка показателя на полосе. wide=true — шире (для статусов Вкл/Выкл). */
    private data class Col(
        val label: String,
        val value: String,
        val colorRes: Int,
        val wide: Boolean = false,
        val blink: Boolean = false
    )

    class HeaderVH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvObject)
    }

    class DeviceVH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root of item_device must itself be a MaterialCardView, or this cast throws when the
         * holder is created.
         */
        val card: MaterialCardView = view as MaterialCardView
        val name: TextView = view.findViewById(R.id.tvName)
        val serial: TextView = view.findViewById(R.id.tvSerial)
        val freshnessText: TextView = view.findViewById(R.id.tvFreshness)
        val alarmDot: View = view.findViewById(R.id.alarmDot)
        /**
         * cols, labels and values are index-aligned: slot i uses cols[i], labels[i] and values[i].
         * Five slots cap how many columns a card can show.
         */
        val cols: Array<View> = arrayOf(
            view.findViewById(R.id.col1), view.findViewById(R.id.col2),
            view.findViewById(R.id.col3), view.findViewById(R.id.col4), view.findViewById(R.id.col5)
        )
        val labels: Array<TextView> = arrayOf(
            view.findViewById(R.id.tvLbl1), view.findViewById(R.id.tvLbl2),
            view.findViewById(R.id.tvLbl3), view.findViewById(R.id.tvLbl4), view.findViewById(R.id.tvLbl5)
        )
        val values: Array<TextView> = arrayOf(
            view.findViewById(R.id.tvVal1), view.findViewById(R.id.tvVal2),
            view.findViewById(R.id.tvVal3), view.findViewById(R.id.tvVal4), view.findViewById(R.id.tvVal5)
        )
    }

    class DividerVH(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is Row.Header -> TYPE_HEADER
        is Row.Dev -> TYPE_DEVICE
        is Row.Divider -> TYPE_DIVIDER
    }

    /**
     * Any view type other than header or divider inflates a device card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderVH(inf.inflate(R.layout.item_object_header, parent, false))
            TYPE_DIVIDER -> DividerVH(inf.inflate(R.layout.item_divider, parent, false))
            else -> DeviceVH(inf.inflate(R.layout.item_device, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Row.Header -> (holder as HeaderVH).also { vh ->
                vh.title.text = row.title
                // Holders are recycled, so the listener is set on every bind to capture the
                // current title; returning true consumes the long press.
                vh.itemView.setOnLongClickListener {
                    onHeaderLongClick(row.title); true
                }
            }
            is Row.Dev -> bindDevice(holder as DeviceVH, row)
            is Row.Divider -> { /* статичный разделитель */ }
        }
    }

    private fun bindDevice(holder: DeviceVH, row: Row.Dev) {
        val ctx = holder.itemView.context
        val device = row.device
        holder.name.text = device.name
        holder.serial.text = ctx.getString(R.string.serial_prefix, device.serial)

        val bgRes = if (row.grouped) R.color.card_group else R.color.card_normal
        holder.card.setCardBackgroundColor(ContextCompat.getColor(ctx, bgRes))

        // A null snapshot means no live data for this serial. It produces four placeholder
        // columns, a muted dot and "—" freshness.
        val s = live[device.serial]
        val cols: List<Col> = when {
            s == null -> listOf(
                Col("Ph", "—", R.color.param_ph),
                Col("Rx", "—", R.color.param_rx),
                Col("Cl", "—", R.color.param_cl),
                Col("t", "—", R.color.param_t)
            )
            // For isRegPU devices, filter and heater on/off states get wide columns, followed by
            // temperature.
            s.isRegPU -> listOf(
                Col("Фильтр", boolText(s.filterStatus), boolColor(s.filterStatus), wide = true),
                Col("Нагр", boolText(s.heaterStatus), boolColor(s.heaterStatus), wide = true),
                Col("t", s.temperature?.let { "$it°" } ?: "—", R.color.param_t)
            )
            else -> {
                val list = mutableListOf<Col>()
                list += Col("Ph", s.ph ?: "—", R.color.param_ph)
                list += rxCol(s.orp)
                // Ph and Rx are always shown. Cl appears only while the pump is on, and t and
                // Поток appear only when present, so this branch yields 2 to 5 columns.
                if (s.pumpStatus) list += Col("Cl", s.chlor ?: "—", R.color.param_cl)
                if (s.temperature != null) list += Col("t", "${s.temperature}°", R.color.param_t)
                if (s.flowRate != null) list += Col("Поток", s.flowRate, R.color.param_flow)
                list
            }
        }
        bindColumns(holder, cols)

        // Временна́я метка свежести данных: краткое время + цвет текста
        val lastDataMs = s?.lastDataMs ?: 0L
        holder.freshnessText.text = freshnessText(lastDataMs)
        holder.freshnessText.setTextColor(ContextCompat.getColor(ctx, freshnessColor(lastDataMs)))

        // Светодиодная точка тревоги: красный мигающий / зелёный / серый (нет данных)
        holder.alarmDot.clearAnimation()
        // clearAnimation just above stops any blink left over from an earlier binding of this
        // recycled holder before the dot is recoloured.
        when {
            s == null -> holder.alarmDot.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.param_muted))
            s.alarm -> {
                holder.alarmDot.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.dot_red))
                holder.alarmDot.startAnimation(blink())
            }
            else -> holder.alarmDot.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.dot_green))
        }

        // Both listeners capture this binding's device, so a recycled holder never reports a
        // previous device.
        holder.itemView.setOnClickListener { onClick(device) }
        holder.itemView.setOnLongClickListener { onLongClick(device); true }
    }

    /** Rx: значения вне шкалы (>1050 или отрицательные) — мигающий красный «ERR» */
    private fun rxCol(rx: String?): Col {
        // A comma is accepted as the decimal separator. For example, "1100,5" parses to 1100.5,
        // which is over 1050 and gives a blinking ERR. Text that does not parse is shown as it is.
        val v = rx?.replace(',', '.')?.toDoubleOrNull()
        return if (v != null && (v > 1050 || v < 0))
            Col("Rx", "ERR", R.color.dot_red, blink = true)
        else Col("Rx", rx ?: "—", R.color.param_rx)
    }

    /** Раскладывает колонки: лишние скрывает; ширина задаётся minWidth. */
    private fun bindColumns(holder: DeviceVH, entries: List<Col>) {
        val ctx = holder.itemView.context
        val normW = ctx.resources.getDimensionPixelSize(R.dimen.param_col_min)
        val wideW = ctx.resources.getDimensionPixelSize(R.dimen.param_status_min)
        for (i in holder.cols.indices) {
            // Unused slots are hidden. setCol makes used slots visible again, because a recycled
            // holder may have hidden them for a shorter column list.
            if (i >= entries.size) { holder.cols[i].visibility = View.GONE; continue }
            val e = entries[i]
            // Wide columns get the status minimum width and the rest get the normal one.
            holder.cols[i].minimumWidth = if (e.wide) wideW else normW
            setCol(holder, i, e)
        }
    }

    private fun setCol(holder: DeviceVH, i: Int, e: Col) {
        val ctx = holder.itemView.context
        holder.cols[i].visibility = View.VISIBLE
        holder.labels[i].text = e.label
        val v = holder.values[i]
        v.text = e.value
        v.setTextColor(ContextCompat.getColor(ctx, e.colorRes))
        // Clearing first stops a stale blink when the slot now holds a normal value.
        v.clearAnimation()
        if (e.blink) v.startAnimation(blink())
    }

    private fun boolText(b: Boolean?): String = when (b) {
        true -> "Вкл"; false -> "Выкл"; else -> "—"
    }

    private fun boolColor(b: Boolean?): Int =
        if (b == true) R.color.dot_green else R.color.param_muted

    /**
     * Each call builds a new animation that fades alpha from 1 to 0.15 over 450 ms and back,
     * repeating until clearAnimation is called.
     */
    private fun blink(): Animation = AlphaAnimation(1f, 0.15f).apply {
        duration = 450; repeatMode = Animation.REVERSE; repeatCount = Animation.INFINITE
    }

    override fun getItemCount(): Int = rows.size

    fun submit(newRows: List<Row>) {
        // The whole list is rebound, with no per-item change tracking.
        rows = newRows.toMutableList()
        notifyDataSetChanged()
    }

    /** Позиция адаптера у строки с данным serial (-1 — нет такой строки) */
    fun positionOfSerial(serial: String): Int = rows.indexOfFirst {
        it is Row.Dev && it.device.serial == serial
    }

    /** Текущий порядок устройств */
    fun deviceOrder(): List<Device> =
        rows.mapNotNull { (it as? Row.Dev)?.device }

    /** Является ли строка в этой позиции устройством */
    fun isDeviceRow(pos: Int): Boolean =
        pos in rows.indices && rows[pos] is Row.Dev

    /** Разрешён ли swap: только между устройствами одного объекта */
    fun canSwap(from: Int, to: Int): Boolean {
        // Both positions must hold device rows; an out-of-range index gives null and therefore
        // false. Object names are compared after trimming.
        val a = rows.getOrNull(from) as? Row.Dev ?: return false
        val b = rows.getOrNull(to) as? Row.Dev ?: return false
        return a.device.obj.trim() == b.device.obj.trim()
    }

    /** Синхронный перенос строки в адаптере */
    fun moveRow(from: Int, to: Int) {
        // Successive adjacent swaps shift the rows in between by one. Example: moving 2 to 5 puts
        // row 2 at 5 and moves rows 3 to 5 up to 2 to 4, which matches what notifyItemMoved
        // reports.
        if (from < to) for (i in from until to) java.util.Collections.swap(rows, i, i + 1)
        else for (i in from downTo to + 1) java.util.Collections.swap(rows, i, i - 1)
        notifyItemMoved(from, to)
    }

    /**
     * Only the first row with this serial is refreshed, and nothing happens when none is found.
     */
    fun notifyForSerial(serial: String) {
        val idx = rows.indexOfFirst { it is Row.Dev && it.device.serial == serial }
        if (idx >= 0) notifyItemChanged(idx)
    }
}
