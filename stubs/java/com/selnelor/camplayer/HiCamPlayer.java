/*
 * Stand-in for the camera maker's native RTSP player (com.selnelor.camplayer.HiCamPlayer, a
 * renderer shipped as a native library, not rebuilt here). It draws no video. It keeps the
 * MediaPlayer-like life cycle that MainActivity drives (setDataSource, setDisplay, prepare, start,
 * reset, release), checks that the camera's RTSP address answers with a TCP connect to its host
 * and port (short timeout, on its own thread) and tells its listener, on the main thread, the
 * states the player goes through, or an error when the address does not answer.
 */
package com.selnelor.camplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class HiCamPlayer {
    private static final String TAG = "HiCamPlayer";
    private static final int CONNECT_TIMEOUT_MS = 1500;
    private static final int DEFAULT_RTSP_PORT = 554;

    public enum HiCamPlayerState {
        IDLE, INITIALIZED, PREPARING, PREPARED, PLAYING, STOPPED, ERROR, RELEASED
    }

    public interface HiCamPlayerStateListener {
        void onError(HiCamPlayer mp, String what, int extra);

        void onFinish(HiCamPlayer mp);

        void onASRChange(HiCamPlayer mp);

        void onStateChange(HiCamPlayer mp, HiCamPlayerState state);

        void onBufferingUpdate(HiCamPlayer mp, int percent);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile HiCamPlayerStateListener listener;
    private volatile HiCamPlayerState state = HiCamPlayerState.IDLE;
    private volatile boolean startPending;
    /** Bumped on reset/release so that a late connect result of an earlier session is dropped. */
    private volatile int session;
    private String host;
    private int port;
    private String url;
    private SurfaceHolder display;

    public HiCamPlayer() {
    }

    public void setHiCamPlayerListener(HiCamPlayerStateListener l) {
        listener = l;
    }

    public synchronized void setDataSource(String path) throws IOException {
        if (state != HiCamPlayerState.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null) {
            throw new IOException("no RTSP address");
        }
        URI uri;
        try {
            uri = URI.create(path);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad RTSP address: " + path);
        }
        if (uri.getHost() == null) {
            throw new IOException("bad RTSP address: " + path);
        }
        url = path;
        host = uri.getHost();
        port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_RTSP_PORT;
        state = HiCamPlayerState.INITIALIZED;
    }

    public void setDisplay(SurfaceHolder sh) {
        display = sh;
    }

    /** Starts the connect check on its own thread; the result reaches the listener on the main thread. */
    public synchronized void prepare() throws IOException {
        if (state != HiCamPlayerState.INITIALIZED && state != HiCamPlayerState.STOPPED) {
            throw new IllegalStateException("prepare in state " + state);
        }
        changeState(HiCamPlayerState.PREPARING);
        final int mySession = session;
        final String h = host;
        final int p = port;
        new Thread("HiCamPlayer-connect") {
            @Override
            public void run() {
                Socket s = new Socket();
                String error = null;
                try {
                    s.connect(new InetSocketAddress(h, p), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    error = "connect " + h + ":" + p + " failed: " + e.getMessage();
                } finally {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
                onConnectResult(mySession, error);
            }
        }.start();
    }

    private synchronized void onConnectResult(int mySession, final String error) {
        if (mySession != session || state != HiCamPlayerState.PREPARING) {
            return;
        }
        if (error != null) {
            Log.w(TAG, error);
            changeState(HiCamPlayerState.ERROR);
            postError(error);
        } else if (startPending) {
            startPending = false;
            changeState(HiCamPlayerState.PLAYING);
        } else {
            changeState(HiCamPlayerState.PREPARED);
        }
    }

    public synchronized void start() {
        switch (state) {
            case PREPARED:
                changeState(HiCamPlayerState.PLAYING);
                break;
            case PREPARING:
                startPending = true;
                break;
            case PLAYING:
                break;
            default:
                throw new IllegalStateException("start in state " + state);
        }
    }

    public synchronized void stop() {
        if (state == HiCamPlayerState.PLAYING || state == HiCamPlayerState.PREPARED) {
            changeState(HiCamPlayerState.STOPPED);
        }
    }

    public boolean isPlaying() {
        return state == HiCamPlayerState.PLAYING;
    }

    public HiCamPlayerState getState() {
        return state;
    }

    public String getDataSource() {
        return url;
    }

    /** No video is decoded, so no size is known. */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public synchronized void reset() {
        session++;
        startPending = false;
        url = null;
        host = null;
        state = HiCamPlayerState.IDLE;
    }

    public synchronized void release() {
        session++;
        startPending = false;
        display = null;
        state = HiCamPlayerState.RELEASED;
        listener = null;
    }

    private void changeState(final HiCamPlayerState newState) {
        state = newState;
        final int mySession = session;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HiCamPlayerStateListener l = listener;
                if (l != null && mySession == session) {
                    l.onStateChange(HiCamPlayer.this, newState);
                }
            }
        });
    }

    private void postError(final String what) {
        final int mySession = session;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HiCamPlayerStateListener l = listener;
                if (l != null && mySession == session) {
                    l.onError(HiCamPlayer.this, what, -1);
                }
            }
        });
    }
}
