/*
 * Opens a TCP connection to the camera at CameraParmeras.baseIp on port 8080 and works it from two
 * threads: a reader thread gathers the incoming text and posts it to the caller's handler, and
 * this Runnable's own thread becomes a Looper so that other threads can ask it, through
 * revHandler, to send the request. revHandler is null until it is created in run, so callers wait
 * for onThreadCreated before using it. When reading stops, the reader thread quits that looper,
 * which lets run return.
 */
package com.selnelor.dv.ui.data.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientThread implements Runnable {
    /**
     * Receives the collected text as a what 1 message; it is called from the reader thread, so
     * that handler's own looper decides where the text is handled.
     */
    private Handler handler;
    private static final String TAG = "lzy";

    /**
     * 接收其它线程发来消息的Handler对象
     */
    public Handler revHandler;

    /**
     * br and os wrap the same socket and are both set in run before the reader thread starts;
     * closing the socket in the reader thread also closes them.
     */
    private BufferedReader br;
    /**
     * 该线程所处理的Socket所对应的输出流
     */
    private OutputStream os;
    private Socket socket;

    public ClientThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        socket = new Socket();
        try {
            // Waits at most 10 000 ms. A timeout or refused connection lands in the outer catch,
            // so neither the listener nor the handler is called.
            socket.connect(new InetSocketAddress(com.selnelor.dv.ui.config.CameraParmeras.baseIp, 8080), 10 * 1000); //连接不超过10秒
            Log.d("454121244444", "run:  ------xml--------------  建立了socket连接");
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            os = socket.getOutputStream();
            // Lines are joined without separators, because readLine drops them. Only after a line
            // containing "</language>" is all text so far posted to handler as what 1. When reading
            // ends the socket is closed and this thread's looper quits.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String temp;

                    StringBuilder sb = new StringBuilder();
                    try {
                        Log.d("454121244444", "run:  ----------------------   开始读取相机的xml信息");
                        while ((temp = br.readLine()) != null) {
                            sb.append(temp);
                            Log.d("454121244444", "run:  -------------------  " + temp);
                            // After the socket is closed here, the next readLine throws, and the
                            // catch below ends the loop; the second close after it has no further
                            // effect.
                            if (temp.contains("</language>")) {
                                os.close();
                                Log.d("454121244444", "run:  -------------------  关闭 socket");
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = sb.toString();
                                handler.sendMessage(msg);
                                socket.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (revHandler != null) revHandler.getLooper().quit();
                }
            }).start();

            /*
             * 为该线程创建Looper. 这样可以让线程一边读取服务器发来的数据,
             * 也可以接收其它线程发来的消息.
             */
            Looper.prepare();
            // It is created after Looper.prepare, so it is bound to this thread's looper and
            // handleMessage runs here, not on the sender's thread. Every message, whatever its
            // what, sends the same request: CMD 0 with the 17-character path /mnt/language.xml, so
            // DATA_LENTH is 17.
            revHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {

                        MessageCMD msgCMD = new MessageCMD();
                        msgCMD.CMD = 0;
                        String xmlname = "/mnt/language.xml"; //xml文件的名称

                        msgCMD.DATA = xmlname;
                        msgCMD.DATA_LENTH = msgCMD.DATA.length();
                        RegisterDeviceToServer registerDevice = new RegisterDeviceToServer(msgCMD.CMD, msgCMD.DATA_LENTH, msgCMD.DATA);
                        byte[] buf = registerDevice.getBuf(); //获取结构体数据

                        //将字节写入到服务器
                        os.write(buf);
                        Log.d("454121244444", "handleMessage:  --------xml----------   发送结构体消息");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            };
            // Runs on this thread after revHandler exists but before the loop starts; messages
            // sent from the callback wait in the queue and are handled once Looper.loop runs.
            if (mOnThreadCreatedListener != null) {
                Log.d("4541212", "run: -----------------   不是空");
                mOnThreadCreatedListener.onThreadCreated(true);
            }
            // This blocks this thread until the reading thread quits the looper.
            Looper.loop();//事件的遍历

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 这是一个接口,用于监听 线程是否创建完毕
     */
    public interface OnThreadCreatedListener {
        void onThreadCreated(boolean create);
    }

    public OnThreadCreatedListener mOnThreadCreatedListener;

    public void setOnThreadCreatedListener(OnThreadCreatedListener onThreadCreatedListener) {
        this.mOnThreadCreatedListener = onThreadCreatedListener;
    }
}
