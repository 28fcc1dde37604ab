/*
 * Uploads a firmware asset to the device over TCP on a background thread. run builds an FwInfo,
 * connects to the configured camera address on port 8080, sends the info packet and reads one
 * reply. Only a reply that starts with the firmware name lets the asset be streamed. Every path
 * ends in finishCall, which passes null on success or the exception that stopped the upload.
 */
package com.selnelor.dv.fw;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FwUpload implements Runnable {

    private Context context;
    private String assetsFile;
    private Event event;

    @Override
    public void run() {
        FwInfo fw;
        try {
            fw = new FwInfo(context, assetsFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Without a valid FwInfo there is nothing to announce, so the callback fires here and
            // no socket is opened.
            finishCall(e);
            return;
        }
        log("md5>" + fw.getMd5());
        Socket client = null;
        InputStream is = null;
        OutputStream os;
        Exception error = null;
        try {
            client = new Socket();
            client.connect(new InetSocketAddress(com.selnelor.dv.ui.config.CameraParmeras.baseIp, PORT), TIME_OUT);
            client.setSoTimeout(TIME_OUT);
            InputStream in = client.getInputStream();
            os = client.getOutputStream();
            os.write(fw.getInfo());
            os.flush();
            log("发送固件信息成功");

            byte[] buf = new byte[256];
            // This is a single read. The reply must arrive within TIME_OUT and is cut at 256
            // bytes, and a closed connection returns -1.
            int len = in.read(buf);
            if (len <= 0) {
                log("读准备状态失败");
                error = new IllegalStateException("固件>>>读准备状态失败");
                // Returning inside try still runs finally, which closes the socket and reports
                // this error.
                return;
            } else log("读准备状态成功");
            String resp = new String(buf, 0, len, "utf-8").trim();
            if (TextUtils.isEmpty(resp)) {
                log("解析准备信息失败");
                error = new IllegalStateException("固件>>>解析准备信息失败");
                return;
            } else log("解析准备信息成功>>>" + resp);
            // The device signals it is ready by echoing the name. For example, a reply starting
            // with app.zip accepts app.zip, and any other reply becomes the error message.
            if (resp.startsWith(fw.getName())) {
                log("开始上传固件>>>");
                is = context.getAssets().open(assetsFile);
                byte b[] = new byte[5 * 1024];
                while ((len = is.read(b)) > 0) {
                    os.write(b, 0, len);
                }
                os.flush();
                log("上传固件>>>成功");
            } else {
                log("没有能够上传固件");
                error = new IllegalStateException(resp);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        } finally {
            closeStream(is);
            // Each shutdown has its own try, so a failure in one still lets the other and the
            // final close run.
            if (client != null) {
                try {
                    client.shutdownInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    client.shutdownOutput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeStream(client);
            }
            // When started through upload, this callback runs on the worker thread, not the
            // caller's.
            finishCall(error);
        }
    }

    private void finishCall(Exception e) {
        if (event != null) event.onFwUploadFinish(e);
    }

    private void log(String msg) {
    }

    private void closeStream(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FwUpload(Context con, String path, Event event) {
        // Holding the application context keeps the thread from retaining an Activity.
        context = con.getApplicationContext();
        assetsFile = path;
        this.event = event;

    }

    /**
     * Each call starts a new thread, so calling it twice runs two uploads at once.
     */
    public void upload() {
        new Thread(this).start();
    }

    public interface Event {
        void onFwUploadFinish(Exception e);
    }

    private static final int TIME_OUT = 5 * 1000;
    private static final int PORT = 8080;
}
