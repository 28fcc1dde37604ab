/*
 * Keeps one connection to the camera on a daemon thread: connect, read lines and broadcast each
 * one, close, wait RETRY_MS, then connect again. The current socket is kept in a field so
 * onDestroy can close it, which ends a blocked read. Broadcasts are posted to the main thread in
 * the order the lines arrive.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.selnelor.dv.live.SyncMessageManager;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The camera's push channel: a TCP connection to &lt;CameraParmeras.baseIp&gt;:PORT on which the
 * camera sends one line per state change (mode, working state, SD card, battery), e.g.
 *   var mode="Normal Video";var state="20";var event="0";var time="12";
 * Each line is broadcast as "com.gku.xtugo.MESSAGE_ACTION" with the String extra "data" (the line,
 * parsed by live.SyncMessageManager) and the int extra "event" (its event code). The connection is
 * made again after a drop, until the service is stopped.
 */
public class MessageService extends Service {
    private static final String TAG = "MessageService";
    public static final String ACTION_MESSAGE = "com.gku.xtugo.MESSAGE_ACTION";
    public static int PORT = 8090;
    public static long RETRY_MS = 2000;

    private volatile boolean mRunning;
    /**
     * readLine blocks until data comes or the socket closes, so onDestroy closes this socket to
     * release the loop thread.
     */
    private volatile Socket mSocket;
    private Thread mThread;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the running thread instead of opening a second connection.
        if (mThread == null || !mThread.isAlive()) {
            mRunning = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "MessageService");
            mThread.setDaemon(true);
            mThread.start();
        }
        return START_STICKY;
    }

    private void loop() {
        while (mRunning) {
            // A fresh socket is made for each attempt because a closed socket cannot connect
            // again.
            Socket socket = new Socket();
            mSocket = socket;
            try {
                // baseIp is read on each attempt, so a changed camera address is used from the
                // next reconnect on.
                socket.connect(new InetSocketAddress(CameraParmeras.baseIp, PORT), 3000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                // A null line means the camera closed the connection; the loop then closes its
                // side and retries.
                while (mRunning && (line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0)
                        broadcast(line);
                }
            } catch (IOException e) {
                // Once onDestroy has closed the socket, the read fails with mRunning already
                // false, so nothing is logged.
                if (mRunning)
                    Log.d(TAG, "push channel: " + e);
            } finally {
                try {
                    // Runs on every path, including a failed connect.
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            if (!mRunning)
                break;
            try {
                // When the connect times out, attempts come about every 5 s: 3 s of timeout plus 2
                // s of wait.
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void broadcast(final String line) {
        // The event code is worked out on the reader thread, before the post.
        final int event = SyncMessageManager.eventOf(line);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_MESSAGE);
                intent.putExtra("data", line);
                intent.putExtra("event", event);
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        // The field is read once into a local so the same socket is checked and closed.
        Socket s = mSocket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        // The interrupt ends the retry sleep if the thread is waiting between attempts.
        if (mThread != null)
            mThread.interrupt();
        mThread = null;
        super.onDestroy();
    }
}
