/*
 * Base screen for web pages: onCreate inflates the splash layout, then takes its action bar and
 * web view, shows only the close control and enables JavaScript. Subclasses must call
 * super.onCreate before touching the protected views, which are unset until then.
 */
package com.evrovan.valdatra.app.bootstrap_ad.banner

import android.os.Bundle
import android.webkit.WebView

import com.sg.valdatra.R
import com.evrovan.valdatra.app.ui.BaseActivity
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar

/**
 * 可以打开网页链接的页面
 */
public abstract class LoadingH5BaseActivity : BaseActivity() {
    protected lateinit var webView: WebView
    protected lateinit var actionBar: ValdatraActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)
        initViews()
    }

    private fun initViews() {
        actionBar = findViewById<ValdatraActionBar>(R.id.bootAd_action)!!
        actionBar.bindActivity(null, this)
        actionBar.showCloseOnly()

        webView = findViewById<WebView>(R.id.bootAdWeb)!!
        val settings = webView.getSettings()
        settings.setJavaScriptEnabled(true)
    }

}
