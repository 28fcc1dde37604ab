/*
 * Connection screen whose tiles open the photo or video album or start a probe of the camera over
 * Wi-Fi. connectByRetry takes the device IP from the Wi-Fi link and stores it in shared globals.
 * It then requests the device attributes on a worker thread, and on success it fills DV and
 * CameraParmeras. Either way it dismisses the progress dialog on the UI thread, showing a toast
 * only on failure.
 */
package com.selnelor.dv.ui.kbx600

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast

import com.gku.xtugo.R
import com.selnelor.dv.biz.DV
import com.selnelor.dv.biz.G
import com.selnelor.dv.net.HttpProxy
import com.selnelor.dv.ui.config.CameraParmeras
import com.selnelor.dv.ui.data.FileUtils
import com.selnelor.dv.ui.model.CameraInfors
import com.selnelor.dv.localimage.utils.SJCamTools

import kotlin.LazyThreadSafetyMode

class KBXMianActivity : AppCompatActivity() {
    /**
     * NONE is enough because the dialog is only created, shown and dismissed on the main thread.
     */
    private val progressDialog by lazy(LazyThreadSafetyMode.NONE) {
        ProgressDialog(this).also {
            it.setMessage(getString(R.string.connecting))
            it.setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kbxmian)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#343741")
        }
        findViewById<View>(R.id.touchPhotos).setOnClickListener { KBXAlbumActivity.start(this, KBXAlbumActivity.TYPE_PHOTO) }
        findViewById<View>(R.id.touchConnect).setOnClickListener { connectByRetry() }
        findViewById<View>(R.id.touchVideos).setOnClickListener { KBXAlbumActivity.start(this, KBXAlbumActivity.TYPE_VIDEO) }
    }

    /**
     * Besides returning the IP, writes it into G.dv.ip and G.DEFAULTE_IP as a side effect.
     */
    private fun guessDeviceIP(): String {
        val wifiRemoteIp = SJCamTools.getWifiRemoteIp(this)
        G.dv.ip = wifiRemoteIp
        G.DEFAULTE_IP = wifiRemoteIp
        return wifiRemoteIp
    }

    fun connectByRetry() {
        progressDialog.show()
        val baseIp = guessDeviceIP()
        CameraParmeras.baseIp = baseIp
        // The probe URL is this base plus getdeviceattr.cgi; the base itself is saved to BaseUrl
        // only after a successful probe.
        val baseUrl = "http://$baseIp/cgi-bin/hi3510/"
        Thread(Runnable {
            Log.i("connectByRetry", "-----start ")
            val cameraInfors: CameraInfors? = HttpProxy.doForGetDeviceInfor(baseUrl + "getdeviceattr.cgi")
            cameraInfors?.let {
                DV.cameraInfors = it
                DV.IsConnectCamera = true
                CameraParmeras.VersionNo = it.softversion
                // Exact, case-sensitive match; any other hardversion marks the device as not
                // NewAPP and loads the language XML on this worker thread.
                if (it.hardversion == "NewAPP") {
                    CameraParmeras.IsNewAPP = true
                } else {
                    CameraParmeras.IsNewAPP = false
                    FileUtils.getInstance().getLanguageXml(this)
                }
                CameraParmeras.BaseUrl = baseUrl
            }
            this.runOnUiThread {

                progressDialog.dismiss()
                // Only a failed probe shows the failure toast.
                if (null == cameraInfors) {
                    Toast.makeText(this@KBXMianActivity, getString(R.string.cant_connect_),
                            Toast.LENGTH_LONG).show()
                }

            }
        }).start()


    }
}
