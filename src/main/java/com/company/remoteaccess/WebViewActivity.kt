/*
 * Shows one device's portal page in a WebView, with a loading overlay over it until the first page
 * finishes. The title and serial come from the extras "extra_name" and "extra_serial" set by the
 * opener.
 */
package com.company.remoteaccess

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.company.remoteaccess.databinding.ActivityWebviewBinding

/** Страница устройства на портале; заставка загрузки скрывается, когда страница загружена. */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = intent.getStringExtra("extra_name")
        val serial = intent.getStringExtra("extra_serial")
        binding.webView.settings.javaScriptEnabled = true
        // The client is set before loadUrl so the first page's finish is seen and hides the
        // overlay.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                binding.loadingOverlay.visibility = View.GONE
            }
        }
        binding.webView.loadUrl(PoolFetcher.pageUrl(serial))
    }
}
