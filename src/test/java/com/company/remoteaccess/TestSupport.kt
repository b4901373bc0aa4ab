package com.company.remoteaccess

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.impl.WorkManagerImpl
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.PortalStub
import java.io.Closeable
import java.nio.file.Files
import java.time.Duration

/** The portal stand-in on a free local port with the given device states; portal.url points at it. */
class Portal(vararg lines: String) : Closeable {
    /**
     * The stub reads this file, and tests rely on it rereading the file, so set changes the states
     * without a restart.
     */
    private val file = Files.createTempFile("portal", ".txt")
    private val server: HttpServer

    /**
     * States are written before the server starts, so the first request finds them.
     */
    init {
        set(*lines)
        server = PortalStub.start(0, file)
        System.setProperty("portal.url", "http://127.0.0.1:${server.address.port}")
    }

    fun set(vararg lines: String) {
        Files.write(file, lines.toList())
    }

    override fun close() {
        server.stop(0)
        // portal.url is cleared so no later test reaches this stopped port.
        System.clearProperty("portal.url")
    }
}

val app: Application get() = RuntimeEnvironment.getApplication()

/** Starts the app's process as Android does: the manifest's startup provider starts WorkManager. */
fun startApp() {
    // The startup and WorkManager singletons outlive each application: clear them, as a new process would.
    for ((type, name) in listOf(AppInitializer::class.java to "sInstance", WorkManagerImpl::class.java to "sDelegatedInstance",
            WorkManagerImpl::class.java to "sDefaultInstance")) {
        // These private static fields belong to the libraries, and a rename there breaks this
        // reflection.
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    // The authority is the application id plus ".androidx-startup", as the startup library
    // declares its provider.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.company.remoteaccess.androidx-startup")
}

/** A new process that opens MainActivity, the launcher activity. */
fun launchMain(): MainActivity {
    startApp()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper's clock run on, for layout passes and animations. */
fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun touch(view: View, action: Int, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
}

/** Runs the main looper until the condition holds (fetches post back from executor threads). */
fun waitUntil(condition: () -> Boolean) {
    // The ten-second limit is wall-clock time. The sleep gives executor threads time between
    // idles.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (condition()) return
        // Throws IllegalStateException "timed out" once the limit passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Each row of the list as MainActivity's adapter binds it. */
fun rows(activity: MainActivity): List<View> {
    val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
    val adapter = recycler.adapter!!
    return (0 until adapter.itemCount).map { pos ->
        adapter.createViewHolder(recycler, adapter.getItemViewType(pos)).also { adapter.bindViewHolder(it, pos) }.itemView
    }
}

/** A row's name: "[object]" for a header, the device name for a card, "---" for the divider. */
fun rowNames(activity: MainActivity): List<String> = rows(activity).map { row ->
    row.findViewById<TextView>(R.id.tvObject)?.let { "[${it.text}]" }
        ?: row.findViewById<TextView>(R.id.tvName)?.text?.toString() ?: "---"
}

fun card(activity: MainActivity, name: String): View =
    rows(activity).first { it.findViewById<TextView>(R.id.tvName)?.text == name }

fun header(activity: MainActivity, obj: String): View =
    rows(activity).first { it.findViewById<TextView>(R.id.tvObject)?.text == obj }

/** The visible columns of a card as "label value". */
fun columns(card: View): List<String> = listOf(R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5)
    .map { card.findViewById<ViewGroup>(it) }.filter { it.visibility == View.VISIBLE }
    .map { "${(it.getChildAt(0) as TextView).text} ${(it.getChildAt(1) as TextView).text}" }

/** A pull on the list: what the layout calls at the end of a pull gesture (Robolectric does not run its
 * spinner animation); returns once the spinner has stopped. */
fun pull(activity: MainActivity) {
    val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
    swipe.isRefreshing = true
    // mListener is private. Calling it directly runs the refresh as the end of a gesture would.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    // isRefreshing is set true first, so the wait cannot end before the refresh starts.
    waitUntil { !swipe.isRefreshing }
}

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Picks an entry of the latest list dialog by its title. */
fun choose(title: String) {
    val list = latestDialog().listView
    // first throws NoSuchElementException when no entry has this title.
    val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
    list.performItemClick(null, index, index.toLong())
    idle()
}

fun confirm() {
    latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}
