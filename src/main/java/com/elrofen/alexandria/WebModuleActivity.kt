package com.elrofen.alexandria

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.activity.ComponentActivity

/**
 * Shows a Website or Video module, or any page, from the "url" extra.
 */
class WebModuleActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_web)

        // A missing "url" extra throws here.
        val url = intent.getStringExtra("url")!!
        val webView: WebView = findViewById(R.id.webview)
        // Links open inside this view rather than in a browser; videos need JavaScript.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)

        val backButton: ImageButton = findViewById(R.id.web_btn_back)
        backButton.setOnClickListener {
            finish() // close current activity upon clicking back button
        }
    }
}
