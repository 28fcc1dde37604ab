package com.selnelor.dv.ui.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui.data.connect.FirmwareClientThread;

import java.io.File;

/**
 * Singleton. Each connect replaces the current client thread.
 */
public class FirmwareConnectUtils {


    private static FirmwareConnectUtils instance;
    private Context mContext;
    private FirmwareClientThread firmwareClientThread;




    public static FirmwareConnectUtils getInstance() {
        if (instance == null) {
            instance = new FirmwareConnectUtils();
        }
        return instance;
    }

    private FirmwareConnectUtils() {
    }


    /**
     * Starts the client on a new thread. revHandler is used only inside the created callback, not
     * right after start(). The callback posts to its own thread, even after a second connect. The
     * state flag is ignored.
     */
    public void connect(Context mContext, int FileLength, File file) {
        Log.d("454121244444", "connect:  ---------------------   开始Socket连接");
        this.mContext = mContext;
        final FirmwareClientThread clientThread = new FirmwareClientThread( FileLength, file);
        firmwareClientThread = clientThread;
        firmwareClientThread.setOnFirwareThreadCreatedListener(new FirmwareClientThread.OnFirewareThreadCreatedListener() {
            @Override
            public void onFirwareThreadCreated(boolean state) {

                Log.d("454121244444", "onFirwareThreadCreated:  -----------------   已经创建socket 了  通知发结构体出去");

                clientThread.revHandler.sendEmptyMessage(0);
            }
        });

        new Thread(firmwareClientThread).start();


    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }

    };

}
