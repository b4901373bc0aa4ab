/*
 * Follows a card tap into WebViewActivity. The started intent is captured and used to build the
 * page activity, so the test checks what MainActivity passes as well as what the page does with
 * it.
 */
package com.company.remoteaccess

import android.view.View
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val portal = Portal()

    @After fun tearDown() = portal.close()

    @Test fun tappingACardOpensTheDevicePageAndHidesTheOverlayWhenLoaded() {
        DeviceStorage(app).saveDevices(listOf(Device("Spa", "3000002", "Villa")))
        val main = launchMain()
        card(main, "Spa").performClick()
        val intent = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        assertEquals("Spa", page.title)
        assertTrue(page.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
        val webView = page.findViewById<WebView>(R.id.webView)
        // The page for a serial is the portal address plus /poolstyle?serial=.
        val url = System.getProperty("portal.url") + "/poolstyle?serial=3000002"
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val overlay = page.findViewById<View>(R.id.loadingOverlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        // Robolectric's WebView only records the URL and loads nothing, so the test calls the
        // client's onPageFinished itself.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertEquals(View.GONE, overlay.visibility)
    }
}
