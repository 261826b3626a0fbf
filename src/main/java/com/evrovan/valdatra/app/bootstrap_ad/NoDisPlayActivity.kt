/*
 * Redirects from the launch screen without showing itself: it asks the shared ad manager whether
 * an ad is ready, reuses its own launching intent to open either the splash ad or the main tab
 * host, then finishes.
 */
package com.evrovan.valdatra.app.bootstrap_ad

import android.app.Activity
import android.os.Bundle

import com.evrovan.valdatra.app.tabhost.MainTabHostActivity

/**
 * 广告没有展示的跳转页面
 */
class NoDisPlayActivity : Activity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager: BootStrapAdManager = BootStrapAdManager.getInstance()
        openNextScreen(manager.isAdReadyToShow)
        finish()
    }



    private fun openNextScreen(isAdReady: Boolean) {
        //如果成功，则跳转到广告
        if(isAdReady) {
            intent.setClass(this, SplashActivity::class.java)
        } else {
            if (intent != null)
             intent.setClass(this,MainTabHostActivity::class.java)
        }
        startActivity(intent)

    }
}
