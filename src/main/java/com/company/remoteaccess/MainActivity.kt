/*
 * Shows the stored devices as a list, grouped under object headers with ungrouped devices after a
 * divider, and lets the user add, edit, delete, reorder, rename groups and open a device. Storage
 * is the single source of truth: every edit writes to DeviceStorage first and then calls
 * refresh(), which rebuilds all rows from it. Live data flows separately: refreshAll() fetches
 * each device on a four-thread pool, persists the result and runs alarm processing there, then
 * posts to the main thread to update liveMap and the matching row. While the activity is resumed,
 * pollRunnable repeats refreshAll() every minute, and a WorkManager job handles background polling
 * independently.
 */
package com.company.remoteaccess

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : AppCompatActivity() {

    /**
     * The storage, adapter and view fields are all assigned in onCreate, so no other method may
     * run before it.
     */
    private lateinit var storage: DeviceStorage
    private lateinit var liveStore: LiveDataStore
    private lateinit var adapter: DeviceAdapter
    private lateinit var recycler: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Worker threads post their results through this handler, so liveMap and the adapter are only
     * touched on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by serial and passed to the adapter's constructor. It is written only on the main
     * thread: seeded in onCreate, then updated by the posted results in refreshAll().
     */
    private val liveMap = HashMap<String, DeviceLive>()
    /**
     * A var so onResume can replace it after onDestroy's shutdownNow(), because a shut-down
     * executor rejects new submits. Four threads bound how many fetches run at once.
     */
    private var executor: ExecutorService = Executors.newFixedThreadPool(4)

    /**
     * Reschedules itself after each run, so one post starts an endless chain that only
     * removeCallbacks(pollRunnable) stops.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            refreshAll(fromPull = false)
            mainHandler.postDelayed(this, POLL_INTERVAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        storage = DeviceStorage(this)
        liveStore = LiveDataStore(this)
        emptyView = findViewById(R.id.tvEmpty)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        swipeRefresh.setColorSchemeColors(Color.parseColor("#00ADEF"))
        swipeRefresh.setOnRefreshListener { refreshAll(fromPull = true) }

        // Seed the in-memory cache from the persisted live data
        // so rows show data immediately on start.
        for (d in storage.getDevices()) {
            // Only devices that already have a persisted entry get a cache entry; the others start
            // without live data.
            liveStore.get(d.serial)?.let { liveMap[d.serial] = it }
        }

        recycler = findViewById(R.id.recyclerView)
        recycler.layoutManager = LinearLayoutManager(this)
        // The three lambdas send the adapter's callbacks to connect, the item menu and the
        // object-header menu. The rows are built before the adapter exists, so liveMap is already
        // seeded for the first bind.
        adapter = DeviceAdapter(
            buildRows(),
            liveMap,
            { device -> connectToDevice(device) },
            { device -> showItemMenu(device) },
            { objectName -> showObjectMenu(objectName) }
        )
        recycler.adapter = adapter
        setupDragAndDrop()

        findViewById<FloatingActionButton>(R.id.fabAdd)
            .setOnClickListener { showAddEditDialog(null) }

        // The worker is enqueued on every create, but the KEEP policy below makes repeats
        // harmless.
        requestNotificationPermission()
        scheduleAlarmWorker()
        refresh()
    }

    /**
     * Runtime notification permission exists only from API 33. Earlier versions skip the request,
     * and 2002 is just the request code.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS), 2002)
            }
        }
    }

    // Periodic background alarm poll every 15 minutes, only on a connected network.
    private fun scheduleAlarmWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = PeriodicWorkRequest.Builder(AlarmWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        // KEEP leaves an already enqueued "alarm_poll" job untouched, so recreating the activity
        // does not restart its 15-minute period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "alarm_poll", ExistingPeriodicWorkPolicy.KEEP, request
        )
    }

    override fun onResume() {
        super.onResume()
        // Rows are rebuilt from storage on every resume, so changes made in other screens show up.
        refresh()
        if (executor.isShutdown) executor = Executors.newFixedThreadPool(4)
        // Foreground-only live polling while the activity is resumed.
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.post(pollRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Stops foreground polling; only the WorkManager job keeps polling while the activity is
        // not visible.
        mainHandler.removeCallbacks(pollRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacks(pollRunnable)
        // Interrupts running fetches. Posts that still arrive are ignored by the
        // isFinishing/isDestroyed check in refreshAll().
        executor.shutdownNow()
    }

    /**
     * Fetches nothing; it only redraws from storage and the cached liveMap. The empty view depends
     * on the device list, not on the row count.
     */
    private fun refresh() {
        adapter.submit(buildRows())
        emptyView.visibility = if (storage.getDevices().isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Groups come in order of the first device carrying each trimmed object name. Example: A
     * "Home", B "", C " Home ", D "Shop" gives Header Home, A, C, Header Shop, D, Divider, B. The
     * boolean on Dev marks grouped rows.
     */
    private fun buildRows(): List<DeviceAdapter.Row> {
        val all = storage.getDevices()
        val rows = mutableListOf<DeviceAdapter.Row>()
        val objects = all.map { it.obj.trim() }.filter { it.isNotEmpty() }.distinct()
        for (obj in objects) {
            rows.add(DeviceAdapter.Row.Header(obj))
            all.filter { it.obj.trim() == obj }
                .forEach { rows.add(DeviceAdapter.Row.Dev(it, true)) }
        }
        val loose = all.filter { it.obj.trim().isEmpty() }
        // Only draw a divider line when it actually separates something:
        // at least one object group AND at least one loose device.
        if (objects.isNotEmpty() && loose.isNotEmpty()) {
            rows.add(DeviceAdapter.Row.Divider)
        }
        for (d in loose) {
            rows.add(DeviceAdapter.Row.Dev(d, false))
        }
        return rows
    }

    /**
     * Every device's task posts exactly one callback, success or not. pending therefore reaches
     * zero only after the last one, and only then is the pull spinner stopped.
     */
    private fun refreshAll(fromPull: Boolean) {
        val devices = storage.getDevices()
        if (devices.isEmpty()) {
            // A pull on an empty list must still clear the spinner, or it would keep spinning.
            if (fromPull) swipeRefresh.isRefreshing = false
            return
        }
        val pending = AtomicInteger(devices.size)
        for (device in devices) {
            val serial = device.serial
            // Runs off the main thread. The fetch, the persistence and the alarm check all happen
            // here, before anything is posted.
            executor.submit {
                var live: DeviceLive? = null
                // Any fetch failure leaves live null: nothing is stored and the row keeps its
                // previous data.
                try { live = PoolFetcher.fetch(serial) } catch (_: Exception) {}
                live?.let {
                    liveStore.put(serial, it)
                    AlarmNotifier.process(applicationContext, device, it)
                }
                // A val copy, so the posted lambda captures a stable value instead of the mutable
                // var.
                val result = live
                mainHandler.post {
                    // Results arriving after the activity is finishing or destroyed are dropped,
                    // so no view is touched.
                    if (!isFinishing && !isDestroyed) {
                        if (result != null) {
                            liveMap[serial] = result
                            adapter.notifyForSerial(serial)
                        }
                    }
                    // Counted outside the lifecycle check so the counter still ends at zero.
                    // Example: with 3 devices the spinner stops on the third callback.
                    if (pending.decrementAndGet() == 0 && fromPull) {
                        swipeRefresh.isRefreshing = false
                    }
                }
            }
        }
    }

    /**
     * Drag-to-reorder is device-only; headers and dividers stay fixed.
     * Long-press drag is disabled: drags are started from the item
     * menu's "Move" action (startMove, below), so ordinary scrolling
     * still works.
     */
    private fun setupDragAndDrop() {
        val callback = object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean = false
            override fun isItemViewSwipeEnabled(): Boolean = false

            // Headers and dividers get no drag flags, so only device rows can be picked up. Swipe
            // flags are always 0.
            override fun getMovementFlags(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int {
                val dragFlags = if (adapter.isDeviceRow(vh.bindingAdapterPosition))
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
                return makeMovementFlags(dragFlags, 0)
            }

            override fun onMove(
                rv: RecyclerView,
                vh: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = vh.bindingAdapterPosition
                val to = target.bindingAdapterPosition
                // Rejecting the move leaves both rows in place. Only the adapter is reordered
                // here; storage is written once, when the drag ends.
                if (!adapter.isDeviceRow(to)) return false
                if (!adapter.canSwap(from, to)) return false
                adapter.moveRow(from, to)
                return true
            }

            // Called when the drag ends. Saving the flat order and refreshing rebuilds headers and
            // divider to match what was stored.
            override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
                super.clearView(rv, vh)
                // Persist the adapter's current device order as the flat
                // device list — sections are derived from it on refresh().
                storage.saveDevices(adapter.deviceOrder())
                refresh()
            }

            override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {}
        }
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recycler)
    }

    /** Item menu's "Move": starts a drag on the device's row. */
    private fun startMove(device: Device) {
        // -1 when the serial has no row in the adapter, for example if the list changed meanwhile.
        val pos = adapter.positionOfSerial(device.serial)
        if (pos < 0) return
        // Deferred to the next frame so the view holder is looked up after any pending layout. If
        // the row is not on screen, no drag starts and no toast appears.
        recycler.post {
            recycler.findViewHolderForAdapterPosition(pos)?.let {
                itemTouchHelper.startDrag(it)
                Toast.makeText(this, getString(R.string.move_hint), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ---------- device actions ----------

    private fun connectToDevice(device: Device) {
        // WebViewActivity receives the device's serial and name through these two extras.
        val intent = Intent(this, WebViewActivity::class.java).apply {
            putExtra("extra_serial", device.serial)
            putExtra("extra_name", device.name)
        }
        startActivity(intent)
    }

    /**
     * Matches on both serial and name and returns the first hit, or -1 when no stored device
     * matches.
     */
    private fun indexOf(device: Device): Int =
        storage.getDevices().indexOfFirst { it.serial == device.serial && it.name == device.name }

    private fun showItemMenu(device: Device) {
        val options = arrayOf(
            getString(R.string.action_connect), getString(R.string.action_edit),
            getString(R.string.action_move), getString(R.string.action_delete)
        )
        AlertDialog.Builder(this)
            .setTitle(device.name)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> connectToDevice(device)
                    1 -> showAddEditDialog(indexOf(device))
                    2 -> startMove(device)
                    3 -> confirmDelete(indexOf(device))
                }
            }.show()
    }

    private fun confirmDelete(index: Int) {
        if (index < 0) return
        AlertDialog.Builder(this)
            .setTitle(R.string.action_delete)
            .setMessage(R.string.delete_confirm)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                storage.removeDevice(index)
                refresh()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Menu for a tap on an object header (Rename / Up / Down / Delete).
     * "Move" reorders the grouped devices in the underlying flat list,
     * so the screen stays consistent with storage after refresh().
     */
    private fun showObjectMenu(obj: String) {
        // idx is -1 when the name is no longer among the groups. Neither Up nor Down is offered
        // then.
        val order = objectOrder()
        val idx = order.indexOf(obj.trim())

        // Pairs each title with its action, so the tapped index still finds the right action when
        // Up or Down is left out.
        data class Opt(val title: String, val action: () -> Unit)
        val opts = mutableListOf<Opt>()
        opts.add(Opt(getString(R.string.action_rename)) { showRenameObjectDialog(obj) })
        // Example with order [A, B, C]: A gets only Down, C only Up, and B gets both.
        if (idx > 0) opts.add(Opt(getString(R.string.move_up)) { moveObject(obj, up = true) })
        if (idx in 0 until order.size - 1) opts.add(Opt(getString(R.string.move_down)) { moveObject(obj, up = false) })
        opts.add(Opt(getString(R.string.delete_object)) { confirmDeleteObject(obj) })

        AlertDialog.Builder(this)
            .setTitle(obj)
            .setItems(opts.map { it.title }.toTypedArray()) { _, which -> opts[which].action() }
            .show()
    }

    /**
     * Uses the same derivation as buildRows(), so indexes here match the header order on screen.
     */
    private fun objectOrder(): List<String> =
        storage.getDevices().map { it.obj.trim() }.filter { it.isNotEmpty() }.distinct()

    /**
     * Example: order [A, B], moving B up gives [B, A]. The list is rebuilt as B's devices, then
     * A's, then the loose ones, each keeping its relative order, and saved whole.
     */
    private fun moveObject(obj: String, up: Boolean) {
        val all = storage.getDevices()
        val order = objectOrder().toMutableList()
        val i = order.indexOf(obj.trim())
        if (i < 0) return
        val j = if (up) i - 1 else i + 1
        if (j !in order.indices) return
        Collections.swap(order, i, j)

        val reordered = mutableListOf<Device>()
        order.forEach { objName -> all.filter { it.obj.trim() == objName }.forEach { reordered.add(it) } }
        all.filter { it.obj.trim().isEmpty() }.forEach { reordered.add(it) }
        storage.saveDevices(reordered)
        refresh()
    }

    private fun showRenameObjectDialog(obj: String) {
        val input = EditText(this).apply {
            setText(obj)
            setSelection(text.length)
            hint = getString(R.string.hint_object_name)
            setSingleLine()
        }
        // Converts 16 dp to pixels for the dialog padding.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val container = FrameLayout(this).apply {
            setPadding(pad, pad / 2, pad, 0)
            addView(input)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.rename_object)
            .setView(container)
            .setPositiveButton(R.string.action_save) { _, _ ->
                val newName = input.text.toString().trim()
                // An empty name, or one equal to the trimmed old name, changes nothing.
                if (newName.isNotEmpty() && newName != obj.trim()) {
                    storage.renameObject(obj, newName)
                    refresh()
                    // Posted, so the fetch starts after the click handler has returned.
                    mainHandler.post { refreshAll(fromPull = false) }
                }
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun confirmDeleteObject(obj: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_object)
            .setMessage(getString(R.string.delete_object_confirm, obj))
            .setPositiveButton(R.string.action_delete) { _, _ ->
                storage.ungroupObject(obj)
                refresh()
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun showAddEditDialog(editIndex: Int?) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_device, null)
        val nameInput = dialogView.findViewById<EditText>(R.id.etName)
        val serialInput = dialogView.findViewById<EditText>(R.id.etSerial)
        val objectInput = dialogView.findViewById<AutoCompleteTextView>(R.id.etObject)

        // Suggest object names already in use, sorted. The field stays
        // free text, so a brand-new object name still works.
        val existingObjects = objectOrder().sorted()
        objectInput.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, existingObjects)
        )

        // The index is checked against the current list. An out-of-range index leaves the fields
        // empty.
        if (editIndex != null && editIndex in storage.getDevices().indices) {
            val d = storage.getDevices()[editIndex]
            nameInput.setText(d.name)
            serialInput.setText(d.serial)
            // Passing false to setText keeps the suggestion dropdown from opening while the value
            // is prefilled.
            objectInput.setText(d.obj, false)
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle(if (editIndex == null) R.string.add_device else R.string.edit_device)
            .setView(dialogView)
            .setPositiveButton(R.string.action_save) { _, _ ->
                val name = nameInput.text.toString().trim()
                val serial = serialInput.text.toString().trim()
                val obj = objectInput.text.toString().trim()
                // Returning early does not stop AlertDialog from closing on the button tap, so the
                // input is discarded.
                if (name.isEmpty() || serial.isEmpty()) return@setPositiveButton
                // A new all-digit serial of 7+ digits outside the supported
                // range is rejected with a notice instead of being saved.
                val serialNum = serial.toLongOrNull()
                // Example: "1234567" is seven digits outside 2,000,000..4,000,000 and is rejected.
                // "3000000" passes, and "123456" is too short to be checked.
                val looksOnline = serialNum != null && serialNum in 2_000_000L..4_000_000L
                // Applies only when adding. Edits skip this check, as do serials containing any
                // non-digit.
                if (editIndex == null && serial.length >= 7 && serial.all { it.isDigit() } && !looksOnline) {
                    // Posted, so the notice opens after the add dialog has been dismissed.
                    mainHandler.post {
                        AlertDialog.Builder(this)
                            .setMessage(R.string.pcu_not_available)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                    return@setPositiveButton
                }
                val data = Device(name, serial, obj)

                // Both paths end in refresh() for the rows, then a posted refreshAll() so the new
                // serial gets live data.
                if (editIndex == null) storage.addDevice(data) else storage.updateDevice(editIndex, data)
                refresh()
                mainHandler.post { refreshAll(fromPull = false) }
            }
            .setNegativeButton(R.string.action_cancel, null)
            .create()

        // Gate the save button on a non-empty name and serial.
        dialog.setOnShowListener {
            val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            updateSaveState(save, nameInput, serialInput)
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = updateSaveState(save, nameInput, serialInput)
            }
            nameInput.addTextChangedListener(watcher)
            serialInput.addTextChangedListener(watcher)
        }
        dialog.show()
    }

    // Enables the button only when both fields have non-blank content.
    private fun updateSaveState(button: Button, nameInput: EditText, serialInput: EditText) {
        // Whitespace-only input counts as empty, the same rule the save handler applies after
        // trimming.
        button.isEnabled = nameInput.text.toString().trim().isNotEmpty() &&
            serialInput.text.toString().trim().isNotEmpty()
    }

    companion object {
        /**
         * Foreground poll period in milliseconds (60 s), separate from the 15-minute background
         * worker.
         */
        private const val POLL_INTERVAL = 60_000L
    }
}
