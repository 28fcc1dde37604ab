/*
 * Landing screen that sends the user to the connection screen or opens the vendor's support, guide
 * and firmware pages in an external viewer.
 */
package com.selnelor.dv.ui.kbx600

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.gku.xtugo.R

class KBXPreferenceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kbxpreference)
        // statusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }
        findViewById<TextView>(R.id.connectionButton).setOnClickListener {
            val intent = Intent(this@KBXPreferenceActivity, KBXMianActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.titleSupport).setOnClickListener { openWebSite("https://www.camera-vendor.example/support-x600") }
        findViewById<TextView>(R.id.titleInfo).setOnClickListener { openWebSite("https://www.camera-vendor.example/uguide-x600") }
        findViewById<TextView>(R.id.titleFirUpdate).setOnClickListener { openWebSite("https://www.camera-vendor.example/fw-x600") }
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW; any exception from the launch, such as no
     * app to handle it, is caught and ignored so the tap does nothing.
     */
    private fun openWebSite(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {

        }

    }
}
