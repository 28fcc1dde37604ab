/*
 * Fetches the camera's language XML and stores it on shared storage. connect starts a ClientThread
 * whose creation callback asks the device for the file. The text that the reader thread posts back
 * arrives on the main-thread handler, which cuts it to the span from <?xml to the last </language>
 * and overwrites a file named after CameraParmeras.VersionNo. The other public helpers create
 * folders and files and append lines, and writeTxtToFile relies on connect having stored the
 * Context.
 */
package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ConnectDevice {

    private Context mContext;

    private static ConnectDevice instance;
    public static ConnectDevice getInstance() {
        if (instance == null) {
            instance = new ConnectDevice();
        }
        return instance;
    }

    private ClientThread clientThread;
    private ConnectDevice() {
    }
    /**
     * Bound to the main looper, so the file is written on the UI thread; every message is treated
     * as the XML text, and its what is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            initData(msg.obj.toString().trim());
        }
    };

    /**
     * 连接到设备
     *
     * @param mContext
     */
    public void connect(Context mContext) { //建立socket连接
        this.mContext=mContext;
        //通过一个Handler处理子线程的消息
        //实例化子线程，并开启子线程进行IO操作，防止阻塞主线程（UI）
        clientThread = new ClientThread(handler);
        clientThread.setOnThreadCreatedListener(new ClientThread.OnThreadCreatedListener() {
            /**
             * 待子线程创建完毕后,发送请求消息
             *
             * @param create
             */
            @Override
            public void onThreadCreated(boolean create) {
                // Runs on the ClientThread itself, right after revHandler was assigned; the empty
                // message is queued there and triggers the request once that thread's loop starts.
                clientThread.revHandler.sendEmptyMessage(0); //发送请求消息给设备
            }
        });
        new Thread(clientThread).start();


    }

    private void initData(String strs) {
        //判断文件夹
        String xmlName=CameraParmeras.VersionNo+".txt";
        File file = new File("/storage/emulated/0/DCIM/ActionCam/");
        //如果文件夹不存在则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name depends only on VersionNo, and FileOutputStream is opened without append, so a
        // later fetch for the same VersionNo replaces the earlier file.
        File f = new File(file, xmlName);

        writeToFile(f, subStr(strs, "<?xml", "</language>"));
    }


    private void writeToFile(File file, String strs) {
        //文件输出流对象
        FileOutputStream fos = null;
        try {
            //创建文件输出流对象
            fos = new FileOutputStream(file);
            fos.write(strs.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //输出流不为空则关闭
            if (fos != null) {
                try {
                    //释放文件输出流资源
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 截取字符串 ("\"<?xml\"（开始字符串）\"</language>\"（结束字符串）")
     *
     * @param str      原始字符串
     * @param startStr 起始字符串
     * @param endStr   结束字符串
     */
    public static String subStr(String str, String startStr, String endStr) {
        try {
            // Example: for xx<?xml v?><language>1</language>yy the start is 2 and the last end tag
            // begins at 22, so substring(2, 33) drops xx and yy. If the start marker is missing,
            // indexOf gives -1, substring throws, and an empty string is returned.
            int startIndex = str.indexOf(startStr);
            int endIndex = str.lastIndexOf(endStr);
            return str.substring(startIndex, endIndex + endStr.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 保存配置文件 写入日志数据
     *
     * @param content 日志内容
     * @param path    日志文件路径
     * @param fileName
     */
    public void writeTxtToFile(String content, String path, String fileName) {
        // 生成文件路径
        makeFilePath(path, fileName);
        // The parts are joined without a separator, so path must end with one to name the same
        // file that makeFilePath created.
        String strFilePath = path + fileName;
        // 每次写入时，都换行写
        String strContent = content + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // Seeking to the current length appends, so each call adds one CRLF-terminated
                // line after the old content.
                raf.seek(file.length());
                raf.write(strContent.getBytes("utf-8"));
            } finally {
                raf.close();
            }
            // Only a line with the closing tag triggers a media scan, so the scan follows the end
            // of the XML; mContext is the one stored by connect.
            if (strContent.contains("</language>")) {
                Uri uri = Uri.fromFile(file);
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成文件
     *
     * @param filePath 文件路径
     * @param fileName 文件名
     * @return 返回值
     */
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the File even when createNewFile failed; it is null only if building the File
        // threw.
        return file;
    }

    /**
     * 生成文件夹
     */
    public static void makeRootDirectory(String filePath) {
        File file;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {

        }
    }


}
