package com.company.remoteaccess

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.PortalStub
import java.io.File
import java.nio.file.Path

/**
 * Starts the app in its host: the portal stand-in from stubs/ on a free local port, then MainActivity
 * as Android launches it. Prints what the screen shows after the first refresh round and saves
 * target/screen.png. Run: mvn -q test -Dtest=StartApp (the test command does not run it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {

    /**
     * The stub serves device states from this file. Port 0 lets the OS pick a free port, and
     * portal.url points the app at it.
     */
    @Test fun start() {
        val server = PortalStub.start(0, Path.of("stubs/portal-devices.txt"))
        System.setProperty("portal.url", "http://127.0.0.1:${server.address.port}")
        val storage = DeviceStorage(app)
        // Demo devices are seeded only when the list is empty, so a list kept from an earlier run
        // stays. Two share an object and two have none, so the screen shows a group and loose
        // cards.
        if (storage.getDevices().isEmpty()) {
            storage.saveDevices(listOf(Device("Бассейн", "3000001", "Вилла"), Device("Спа", "3000002", "Вилла"),
                Device("Открытый бассейн", "3000003", ""), Device("Детский бассейн", "3000004", "")))
        }
        val activity = launchMain()
        val live = LiveDataStore(app)
        // Every stored device has a reading once the first refresh round ends. waitUntil gives up
        // after ten seconds.
        waitUntil { storage.getDevices().all { live.get(it.serial) != null } }
        frames(200)

        val root = activity.window.decorView
        println("Screen of ${activity.title}:")
        printTexts(root)
        // The bitmap takes the decor view's laid-out size, which the Config qualifiers set.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
        server.stop(0)
    }

    private fun printTexts(view: View) {
        // Hidden subtrees are skipped, so only text on screen is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
