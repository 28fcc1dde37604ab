/*
 * Uploads one file over TCP to port 8080 at the camera address held in CameraParmeras.baseIp, then
 * runs a message loop on the thread that called run. run connects, starts a reader thread through
 * getMessage, and builds revHandler on its own Looper. Each message posted to revHandler writes a
 * 200-byte header with command 2, the file name, FileLength and the file's MD5. When the server
 * replies with text that starts with the file name, the reader thread streams at most FileLength
 * bytes through sendFile and reports success or failure to the static SendFirmwareListener.
 * revHandler exists only once run has reached its Looper, which onFirwareThreadCreated signals.
 */
package com.selnelor.dv.ui.data.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui._interface.SendFirmwareListener;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;

public class FirmwareClientThread implements Runnable {

    private Socket socket;
    private BufferedReader br;
    private File file;
    private OutputStream os;
    private InputStream inputStream;
    /**
     * Byte count announced in the header; sendFile also never writes more than this many file
     * bytes.
     */
    private int FileLength;
    int data;
    /**
     * Running total of bytes written. It is never reset, so a second sendFile on the same instance
     * would start from the old count.
     */
    int CurrentCopySize = 0;
    int newstPercent = 0;
    int percent = 0;
    int sendLength;
    boolean spliteMessage = false;
    /**
     * Static, so one listener is shared by every instance and the last setter wins.
     */
    private static SendFirmwareListener sendFirmwareListener;
    /**
     * Stays null until run reaches its Looper; it is assigned on the socket thread.
     */
    public Handler revHandler;
    /**
     * Called only with true, once the handler is ready; a failed connect prints the error and
     * never calls it.
     */
    public  OnFirewareThreadCreatedListener mOnFirewareThreadCreatedListener;

    public void setOnFirwareThreadCreatedListener(OnFirewareThreadCreatedListener onFirwareThreadCreatedListener){
        mOnFirewareThreadCreatedListener = onFirwareThreadCreatedListener;
    }

    public FirmwareClientThread(int datalength,File file) {
        this.FileLength = datalength;
        this.file = file;
    }

    @Override
    public void run() {
        socket = new Socket();
        try {
            socket.setSendBufferSize(20480);
            // Waits up to 10 seconds to connect; a timeout or refusal throws IOException, so run
            // ends at the catch with no Looper or handler.
            socket.connect(new InetSocketAddress(com.selnelor.dv.ui.config.CameraParmeras.baseIp, 8080), 10 * 1000);
            Log.d("454121244444","run:  ----------------------  Socket连接上了");
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            // The reader thread reads this raw stream directly.
            inputStream = socket.getInputStream();
            os = socket.getOutputStream();
            //开启监听消息的子线程
            getMessage();
            // Must come before the Handler is built, because new Handler() binds to the current
            // thread's Looper and handleMessage then runs on this socket thread.
            Looper.prepare();
            revHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // Every message sends the header, whatever its what or obj, so posting twice
                    // sends the header twice.
                    try {
                        //发送基本信息
                        MessageCMD messageCMD = new MessageCMD();
                        messageCMD.CMD = 2;
                        messageCMD.DATA = file.getName();
                        messageCMD.DATA_LENTH = FileLength;
                        messageCMD.MD5 = getFileMD5(file);
                        RegisterDeviceToServer register = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH, messageCMD.DATA, messageCMD.MD5);

                        Log.d("454121244444","handleMessage:  ----------------------- " + "  " + socket.isConnected());
                        os.write(register.getBuf());
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (mOnFirewareThreadCreatedListener != null){
                mOnFirewareThreadCreatedListener.onFirwareThreadCreated(true);
            }
            // Blocks here and handles messages until the Looper is quit.
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收服务器的数据，收到以文件名开头的回复后开始发送文件
     */
    private void getMessage() {


        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each read fills at most 256 bytes; trim then strips the zero bytes left in the
                // unused part of the buffer, since it removes all characters up to U+0020.
                byte[] replyBytes = new byte[256];

                String reply = "";
                try {
                    // Ends when the server closes the stream (read returns -1). Replies that do
                    // not start with the file name are ignored and reading continues.
                    while ((inputStream.read(replyBytes)) != -1) {
                        reply = new String(replyBytes, "utf-8").trim();

                        if (reply.startsWith(file.getName())) {

                            sendFile(file.getAbsolutePath());
                            // Closing a socket's stream closes the socket, so this also ends the
                            // connection once the upload has finished.
                            inputStream.close();
                            break;
                        }


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * 发送文件
     */
    private void sendFile(String absolutePath) {

        Log.d("4541212444333","sendFile:  ------------------- " + " " + absolutePath);
        boolean sent = false;
        FileInputStream fileInputStream = null;
        try {
            // This is the same stream the handler writes the header to, so header and file data
            // share one connection.
            OutputStream os = socket.getOutputStream();
            fileInputStream = new FileInputStream(absolutePath);

            DataOutputStream dataOutputStream = new DataOutputStream(os);
            //定义一个缓冲区
            int length = 0;
            byte[] data = new byte[1024 * 10];
            while ((length = fileInputStream.read(data)) > 0) {


                Log.d("4541212444333122112","sendFile:  --------发送长度---------   " + length);
                // Clamps the last write to FileLength. For example, with FileLength 15000 and
                // 10240-byte reads, the first write sends 10240 bytes and the second sends the
                // remaining 4760. Later reads write 0 bytes until the file reaches end of file.
                if (FileLength - CurrentCopySize < length) {
                    dataOutputStream.write(data, 0, FileLength - CurrentCopySize);
                    CurrentCopySize += FileLength - CurrentCopySize;
                } else {
                    dataOutputStream.write(data, 0, length);

                    CurrentCopySize += length;
                }
                // For example, 5120 of 20480 bytes gives 0.25, so newstPercent is 25. If
                // FileLength is 0, 0/0 is NaN, and casting NaN to int gives 0.
                float value = (float) ((CurrentCopySize * 1.0)/(FileLength * 1.0)) ;
                newstPercent = (int) (value * 100.0);
                Log.d("4541212444333","copyFile:  -------发送到相机---------   " + newstPercent +"    " + CurrentCopySize + "     "+ FileLength);
                // Logs only when the whole percentage changes, not after every chunk.
                if (newstPercent != percent) {
                    percent = newstPercent;
                    Log.d("4541212444333","sendFile:  -------------------- "+"  " + percent +"    " + CurrentCopySize + "     "+ FileLength);
                }
            }
            Log.d("4541212444333","sendFile: ------------------  "+" 文件传输完毕"+ "    文件大小是 CurrentCopySize======》 " + CurrentCopySize+"       文件总大小是 FileLength =======》"+FileLength);
            // Half-closes the socket so the server sees the end of the file data. After this the
            // handler can no longer write on this socket.
            socket.shutdownOutput();
            fileInputStream.close();
            dataOutputStream.close();

            sent = true;

        } catch (FileNotFoundException e) {

            Log.d("4541212444333","sendFile:  ---------------- "+"  "+e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("4541212444333","sendFile:  -------2--------- " +"  "+e);

            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reports false after any IOException, including a missing file. Reports true only after
        // the data has been written and the streams closed.
        if (sendFirmwareListener != null) sendFirmwareListener.sendToCamera(sent);
    }



    /**
     * Copies length bytes starting at off into a new array. It throws if off plus length goes past
     * the end of b.
     */
    public byte[] subByte(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    public static void setSendFirmwareListener(SendFirmwareListener listener) {
        sendFirmwareListener = listener;
    }


    /**
     * 获取文件的MD5校验码
     *
     * @param file 传入文件对象
     */
    public static String getFileMD5(File file) {
        // Returns null for a directory or a missing path.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }
        // Zero-padded, so the string is always 32 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
    public interface OnFirewareThreadCreatedListener{
        void onFirwareThreadCreated(boolean flag);
    }

}
