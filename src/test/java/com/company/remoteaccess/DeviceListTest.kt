/*
 * Drives MainActivity's device list through its dialogs and menus and checks both the rows shown
 * and what DeviceStorage keeps. Each test saves devices first and then launches a fresh process
 * with launchMain, since the activity reads storage at start. Relaunching afterwards checks that a
 * change was saved. The portal here has no device lines, so no readings arrive.
 */
package com.company.remoteaccess

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DeviceListTest {

    private lateinit var portal: Portal
    /**
     * A getter, so each use reads the current preferences through a new DeviceStorage.
     */
    private val storage get() = DeviceStorage(app)

    @Before fun setUp() { portal = Portal() }

    @After fun tearDown() = portal.close()

    private fun launchWith(vararg devices: Device): MainActivity {
        storage.saveDevices(devices.toList())
        return launchMain()
    }

    @Test fun startShowsEmptyHintThenGroupsDividerAndLooseDevices() {
        val empty = launchMain()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(emptyList<String>(), rowNames(empty))

        // Objects match after trimming: " Villa " joins "Villa", and a blank object counts as
        // none. Groups come in order of first appearance, followed by a divider and then the
        // devices without an object.
        val activity = launchWith(Device("Pool", "3000001", "Villa"), Device("Loose", "3000002", " "),
            Device("Spa", "3000003", " Villa "), Device("Bath", "3000004", "Hotel"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(listOf("[Villa]", "Pool", "Spa", "[Hotel]", "Bath", "---", "Loose"), rowNames(activity))
    }

    @Test fun addFromFabGatesSaveSuggestsObjectsAndRefusesUnavailableSerial() {
        val activity = launchWith(Device("Pool", "3000001", "Villa"), Device("Bath", "3000004", "Hotel"))
        activity.findViewById<View>(R.id.fabAdd).performClick()
        idle()
        val dialog = latestDialog()
        val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Save stays disabled until both name and serial are filled.
        assertFalse(save.isEnabled)
        dialog.findViewById<EditText>(R.id.etName)!!.setText("Spa")
        assertFalse(save.isEnabled)
        dialog.findViewById<EditText>(R.id.etSerial)!!.setText("3000005")
        assertTrue(save.isEnabled)
        val objectInput = dialog.findViewById<AutoCompleteTextView>(R.id.etObject)!!
        // The suggestions are the existing objects, but not in stored order, since Villa was saved
        // first.
        assertEquals(listOf("Hotel", "Villa"), (0 until objectInput.adapter.count).map { objectInput.adapter.getItem(it) })
        objectInput.setText("Villa")
        confirm()
        // Spa is shown inside the Villa group even though it was added after Bath.
        assertEquals(listOf("[Villa]", "Pool", "Spa", "[Hotel]", "Bath"), rowNames(launchMain()))

        activity.findViewById<View>(R.id.fabAdd).performClick()
        latestDialog().findViewById<EditText>(R.id.etName)!!.setText("Old")
        latestDialog().findViewById<EditText>(R.id.etSerial)!!.setText("1234567")
        confirm()
        // An add with this serial is refused: a message dialog appears and nothing is stored.
        assertEquals(activity.getString(R.string.pcu_not_available),
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(3, storage.getDevices().size)
    }

    @Test fun editFromItemMenu() {
        val activity = launchWith(Device("Pool", "3000001", "Villa"))
        card(activity, "Pool").performLongClick()
        choose(activity.getString(R.string.action_edit))
        val dialog = latestDialog()
        assertEquals("3000001", dialog.findViewById<EditText>(R.id.etSerial)!!.text.toString())
        dialog.findViewById<EditText>(R.id.etName)!!.setText("Big pool")
        dialog.findViewById<EditText>(R.id.etSerial)!!.setText("1234567")
        confirm()
        // Edit keeps the object and, unlike add, stores this serial.
        assertEquals(listOf(Device("Big pool", "1234567", "Villa")), DeviceStorage(launchMain()).getDevices())
    }

    @Test fun deleteFromItemMenuAfterConfirm() {
        val activity = launchWith(Device("Pool", "3000001", ""), Device("Spa", "3000002", ""))
        card(activity, "Pool").performLongClick()
        choose(activity.getString(R.string.action_delete))
        // Deleting needs the positive button of a confirmation dialog.
        confirm()
        assertEquals(listOf("Spa"), rowNames(launchMain()))
    }

    /**
     * A tall screen, so every row is laid out and can be found by adapter position.
     */
    @Test @Config(qualifiers = "h2000dp")
    fun moveFromItemMenuSwapsOnlyWithinItsObject() {
        val activity = launchWith(Device("A1", "3000001", "Villa"), Device("A2", "3000002", "Villa"),
            Device("B1", "3000003", "Hotel"))
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        frames(100)
        // Position 0 is the Villa header, so 1 is A1 and 4 is B1, with A2 at 2 and the Hotel
        // header at 3.
        val a1 = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        val x = a1.width / 2f
        val y = (a1.top + a1.bottom) / 2f
        // The down event comes before the long press so the drag has a starting point.
        touch(recycler, MotionEvent.ACTION_DOWN, x, y)
        a1.performLongClick()
        choose(activity.getString(R.string.action_move))
        // Down past A2, then on over the Hotel header and B1: only the swap with A2 may happen. The drag
        // stays inside the list, where ItemTouchHelper does not scroll.
        val b1 = recycler.findViewHolderForAdapterPosition(4)!!.itemView
        // Moves A1 down by the gap between its bottom and B1's bottom, plus 4 px. For example, y =
        // 250, a1.bottom = 300 and b1.bottom = 700 give end = 654.
        val end = y + b1.bottom - a1.bottom + 4
        // Eight small steps, each followed by 20 ms of frames, let the drag see each position on
        // the way.
        for (step in 1..8) {
            touch(recycler, MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 8)
            frames(20)
        }
        touch(recycler, MotionEvent.ACTION_UP, x, end)
        // Lets the drop settle before storage is read.
        frames(1000)
        assertEquals(listOf("A2", "A1", "B1"), DeviceStorage(launchMain()).getDevices().map { it.name })
    }

    @Test fun headerMenuRenamesMovesAndDeletesObjects() {
        val activity = launchWith(Device("Pool", "3000001", "Villa"), Device("Loose", "3000002", ""),
            Device("Bath", "3000003", "Hotel"), Device("Spa", "3000004", " Villa"))
        // Renaming changes both "Villa" and " Villa", which match after trimming.
        header(activity, "Villa").performLongClick()
        choose(activity.getString(R.string.action_rename))
        renameInput().setText("Manor")
        confirm()
        assertEquals(listOf("[Manor]", "Pool", "Spa", "[Hotel]", "Bath", "---", "Loose"), rowNames(activity))

        header(activity, "Hotel").performLongClick()
        // Moving a header moves its whole group; the loose devices stay after the divider.
        choose(activity.getString(R.string.move_up))
        assertEquals(listOf("[Hotel]", "Bath", "[Manor]", "Pool", "Spa", "---", "Loose"), rowNames(activity))
        header(activity, "Hotel").performLongClick()
        choose(activity.getString(R.string.move_down))
        assertEquals(listOf("[Manor]", "Pool", "Spa", "[Hotel]", "Bath", "---", "Loose"), rowNames(activity))

        header(activity, "Manor").performLongClick()
        choose(activity.getString(R.string.delete_object))
        // Deleting an object keeps its devices, now without an object, so they move below the
        // divider.
        confirm()
        assertEquals(listOf("[Hotel]", "Bath", "---", "Pool", "Spa", "Loose"), rowNames(launchMain()))
    }

    /** The rename dialog's field: the only child of the frame that MainActivity sets as its view. */
    private fun renameInput(): EditText =
        (latestDialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup).getChildAt(0) as EditText
}
