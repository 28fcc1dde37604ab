/*
 * Runs the liveness check on one daemon thread that onStartCommand starts only when none is
 * running. Each result goes to the main thread, which sends the broadcast. onDestroy stops the
 * loop with a flag and an interrupt.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

/**
 * Checks the camera every INTERVAL_MS (G.dv.getLedState, a getstatus.cgi request) and broadcasts
 * "com.gku.xtugo.DV_ISALIVE_ACTION" with the boolean extra "isAlive" after each check. The camera
 * counts as gone after MAX_FAILURES checks in a row without an answer; WifiDisconnectReceiver
 * (registered by the camera screens) then closes them.
 */
public class KeepAliveService extends Service {
    private static final String TAG = "KeepAliveService";
    /**
     * With 3000 and 2, a camera that stops answering is reported gone at the second check, about 6
     * s later.
     */
    public static long INTERVAL_MS = 3000;
    public static int MAX_FAILURES = 2;

    /**
     * Cleared by onDestroy on the main thread and read by the loop thread.
     */
    private volatile boolean mRunning;
    private Thread mThread;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mThread == null || !mThread.isAlive()) {
            mRunning = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "KeepAlive");
            // As a daemon, the thread does not keep the process alive by itself.
            mThread.setDaemon(true);
            mThread.start();
        }
        return START_STICKY;
    }

    private void loop() {
        int failures = 0;
        while (mRunning) {
            try {
                // Sleeping first means the first check comes one interval after start.
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
            // onDestroy may have run during the sleep without the interrupt landing in it.
            if (!mRunning)
                break;
            // While the camera is asleep there is no request and no broadcast, and the failure
            // count is kept as it was.
            if (G.dv.isSleeping)
                continue;
            boolean answered = G.dv.getLedState() != null;
            // Misses count up as 1, 2, … and any answer resets the count to 0; with MAX_FAILURES
            // 2, alive is true after one miss and false after two.
            failures = answered ? 0 : failures + 1;
            final boolean alive = failures < MAX_FAILURES;
            if (!alive)
                Log.w(TAG, "camera not answering (" + failures + ")");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WifiDisconnectReceiver.ACTION_DV_ISALIVE);
                    intent.putExtra(WifiDisconnectReceiver.EXTRA_IS_ALIVE, alive);
                    sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        if (mThread != null)
            mThread.interrupt();
        // Clearing the field lets a later start create a new thread.
        mThread = null;
        super.onDestroy();
    }
}
