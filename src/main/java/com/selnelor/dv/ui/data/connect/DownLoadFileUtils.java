/*
 * Downloads one file from the camera over a raw socket on port 8080 and saves it to a local path,
 * reporting progress along the way. createConnection runs a background thread that sends the
 * camera-side path as a CMD 0 request, reads a fixed 72-byte header with getDataFromSer, and then
 * streams the body through downloadFile, which appends each chunk with saveData. The header read
 * must come first because it sets socketReader, which downloadFile reads. saveData sets the file
 * field used for the final media scan, and disConnect only clears a flag that the loop checks
 * between chunks.
 */
package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.MessageFileInfor;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class DownLoadFileUtils {
    private static Context mContext;
    private static DownLoadFileUtils instance;

    /**
     * The instance is shared, but the Context is replaced on every call, so the last caller's
     * Context sends the media-scan broadcast.
     */
    public static DownLoadFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadFileUtils();
        }
        mContext=context;
        return instance;
    }
    private int port = 8080;
    /**
     * Cleared by disConnect, which stops the running download after its current chunk. Each new
     * connection sets it back to true.
     */
    private boolean keepDownloading=true;
    private Socket socket;
    /**
     * 该线程所处理的Socket所对应的输出流
     */
    private OutputStream socketWriter;
    private InputStream socketReader;
    private BufferedReader br;
    /**
     * 文件存储
     */
    private File file;
    private String savePath;
    private DownLoadFileUtils() {
    }

    public OnDownloadProgressListener mOnDownloadProgressListener;
    /**
     * 设置回调
     *
     * @param onDownloadProgressListener
     */
    public void setDownloadProgressListener(OnDownloadProgressListener onDownloadProgressListener) {
        this.mOnDownloadProgressListener = onDownloadProgressListener;
    }


    public interface OnDownloadProgressListener {
        //返回current_progress 到调用端,file 为保存的文件
        void onProgress(int current_progress, File file);
    }


    /**
     * 连接设备后,建立socket线程,下载文件
     */
    public void createConnection(String url, String savePath) { //建立socket连接
        Log.d("yingxinquan123456", "run:  -----------------  连接 ");
        this.savePath = savePath;
        keepDownloading = true;
        String cameraPath = url.replace("http://" + CameraParmeras.baseIp + "/", "");
        Thread mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    socket = new Socket(CameraParmeras.baseIp, port);
                    socketWriter = socket.getOutputStream();
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    socket.setReceiveBufferSize(20480);
                    //发送消息
                    MessageCMD msgCMD = new MessageCMD();
                    msgCMD.CMD = 0;
                    msgCMD.DATA = cameraPath;
                    // This is the char count that String.length gives, not a byte count.
                    msgCMD.DATA_LENTH = msgCMD.DATA.length();
                    RegisterDeviceToServer registerDevice;
                    registerDevice = new RegisterDeviceToServer(msgCMD.CMD, msgCMD.DATA_LENTH, msgCMD.DATA);

                    socketWriter.write(registerDevice.getBuf()); //发送结构体数据
                    MessageFileInfor getmessageFileInfor = getDataFromSer();
                    // null means the header could not be read in full; then nothing is downloaded,
                    // and the finally block only releases the socket.
                    if (getmessageFileInfor != null) {
                        downloadFile(getmessageFileInfor, this);
                    }
                } catch (IOException e) {
                    Log.d("yingxinquan123456", "run:  --------2---------   " + e);
                    e.printStackTrace();
                } finally {
                    //调用该方法关闭socket
                    releaseSocket();
                }
            }


        };
        mThread.start();
    }

    /**
     * 关闭socket资源
     */
    public void releaseSocket() {
        // Closing a socket's output stream also closes the socket, so the second close has no
        // further effect.
        try {
            if (socketWriter != null) {
                socketWriter.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开socket
     */
    public void disConnect() {
        Log.d("7653432125", "disConnect:  --------------  中断");
        if (socket != null) {
            // The flag is cleared only while the socket is connected. The loop sees it after its
            // current read returns, so a read that is blocked delays the cancel.
            if (socket.isConnected()) {

                keepDownloading=false;
            }
        }
    }

    /**
     * Reads into a 10 KiB buffer until the byte count reaches the header length, the stream
     * ends or a read fails. Any earlier file at savePath is removed, then each chunk is appended.
     */
    private void downloadFile(MessageFileInfor messageFileInfor, Thread mThread) {
        byte[] byte_data = new byte[1024 * 10];
        // The body length from the header, already widened to an unsigned value, bounds the loop.
        long sum = messageFileInfor.DATA_LENTH;

        long total_byte = 0;
        File file;
        float progress;
        int progress_temp = 0;
        int current_progress;
        Log.d("yingxinquan123456", "run:  ------10-----------   进入线程");
        // saveData opens the file in append mode, so without this delete a second download to the
        // same path would be written after the old bytes.
        new File(savePath).delete();
        while (total_byte < sum) {
            try {
                //得到文件写入
                int readNum = socketReader.read(byte_data);
                if (readNum == -1) { //连接已结束
                    break;
                }
                // Opens savePath in append mode, behind the chunks of this download.
                file = saveData(byte_data, savePath, readNum);
                total_byte += readNum;
                // Example: 5 000 of 20 000 bytes gives 25.0, so 25 is reported. A callback fires
                // only when this whole percentage differs from the previous chunk's, so 0% is
                // never reported and chunks within one percent stay silent.
                progress = (float) (1.0 * total_byte / (1.0 * sum) * 100);
                Log.d("yingxinquan123456846546", "downloadFile:  ---------------------    " + total_byte + "           " + sum);
                current_progress = (int) progress;
                if (current_progress != progress_temp) {
                    Log.d("yingxinquan123456", "downloadFile:  -----------------------   正在下载  进度为" + current_progress + "%");
                    if (mOnDownloadProgressListener != null) {
                        Log.d("yingxinquan123456789", "downloadFile:  ----------有整数变化-------------   正在下载        进度为" + current_progress + "%");
                        mOnDownloadProgressListener.onProgress(current_progress, file);
                    }
                }

                progress_temp = current_progress;

                socketWriter.flush();

                if (!keepDownloading) { //取消下载
                    if (mOnDownloadProgressListener != null) {
                        Log.d("yingxinquan123456789", "downloadFile:  ----------有整数变化-------------  取消下载了");
                        // -1 with a null file tells the listener that the download was cancelled;
                        // the partial file stays on disk.
                        mOnDownloadProgressListener.onProgress(-1, null);
                    }
                    break;
                }
            } catch (IOException e) {
                // An IOException ends the loop; the socket is released by the caller.
                Log.d("yingxinquan123456", "run:  ------7-----------   进入线程   " + e);
                e.printStackTrace();
                break;
            }

        }
        Log.d("yingxinquan123456", "run:  ------9-----------   进入线程");
        // A media scan is sent whenever the download was not cancelled and saved some bytes,
        // including when the stream ended early or a read failed. this.file is what saveData set.
        if (keepDownloading && total_byte > 0) {
            // total_byte above zero means saveData has run, so this.file is not null here.
            Uri uri = Uri.fromFile(this.file);
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mContext.sendBroadcast(intent);
            Log.d("41541321333333", "downloadFile:  ------------------------------     下载完成啦  存储的路径是   " + savePath);
        }
    }

    /**
     * 读取服务器返回的文件信息头
     */

    private MessageFileInfor getDataFromSer() {
        MessageFileInfor mfile = new MessageFileInfor();
        byte[] sbackCMD = new byte[4];
        byte[] slenth = new byte[4];
        byte[] sbackdata = new byte[64];
        Log.d("yingxinquan123456", "run:  ------a-----------   进入线程");
        try {
            // Stored in the field so that downloadFile reads the body from this same stream.
            // DataInputStream keeps no buffer of its own, so the header reads consume exactly 72
            // bytes.
            socketReader = socket.getInputStream();
            // readFully blocks until each field is complete. If the stream ends first it throws
            // EOFException, an IOException, so the method returns null.
            DataInputStream headerReader = new DataInputStream(socketReader);
            //cmd
            headerReader.readFully(sbackCMD, 0, 4);
            //长度
            headerReader.readFully(slenth, 0, 4);
            //字符串 文件名
            headerReader.readFully(sbackdata, 0, 64);
            Log.d("yingxinquan123456", "run:  ------b-----------   进入线程");
            // Anything thrown in this inner block is only logged, and mfile is still returned with
            // the fields set so far.
            try {
                long unsignedLength = 0;
                int sum = bytesToInt(slenth, 0);
                Log.d("yingxinquan123456", "run:  ------d-----------   进入线程");
                //负数时按无符号32位长度处理
                if (sum < 0) {
                    // A negative int means the top bit was set. Shifting right with >>> and back
                    // as a long rebuilds the even part, and the remainder restores the low bit.
                    // For FF FF FF FF: -1 becomes 2147483647, then 4294967294, and the remainder
                    // -1 adds 1 to give 4294967295.
                    unsignedLength = (long) (sum >>> 1) << 1;
                    int ys = sum % 2;
                    if (ys != 0) {
                        unsignedLength += 1;
                    }
                } else {
                    unsignedLength = 0;
                }
                // Non-negative lengths are used as they are.
                if (sum >= 0) {
                    unsignedLength = sum;
                }
                String backdata = byteArrayToStr(sbackdata);
                mfile.setCMD(bytesToInt(sbackCMD, 0));
                mfile.setDATA_LENTH(unsignedLength);
                mfile.setDATA(backdata);
                Log.d("yingxinquan123456", "run:  ------c-----------   进入线程");
            } catch (Exception e) {
                Log.d("yingxinquan123456", "getDataFromSer:  ------------444------------   " + e);
                e.printStackTrace();
            }
        } catch (IOException e) {
            Log.d("yingxinquan123456", "getDataFromSer:  -----------5555-------------   " + e);
            e.printStackTrace();
            return null;
        }
        return mfile;
    }

    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        // Decodes with the platform default charset. trim then strips leading and trailing
        // characters up to space, which removes any zero bytes padding the 64-byte name.
        String str = new String(byteArray);
        return str.trim();  // 去空格
    }

    public int bytesToInt(byte[] src, int offset) {
        // Little-endian, with the first byte lowest. Example: 10 27 00 00 in hex gives 0x2710,
        // which is 10000. Masking with 0xFF stops each byte's sign from spreading into the higher
        // bits.
        return ((src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24));
    }


    /**
     * 保存数据 生成文件
     */
    public File saveData(byte[] bytes, String path, int length) {
        // Replaces the file field on each call; downloadFile later uses it for the media scan.
        file = new File(path);
        //BufferedOutputStream 缓存流
        BufferedOutputStream bufferedOutputStream = null;
        //FileOutputStream 文件流
        FileOutputStream fileOutputStream = null;
        // Each call opens the file in append mode, writes only the first length bytes of the array
        // and closes the file again, so every chunk costs one open and one close.
        try {
            //如果这个文件不在  则创建这个文件
            if (!file.exists()) {
                file.createNewFile();
            }
            // 创建文件输出流
            fileOutputStream = new FileOutputStream(file, true);
            //创建文件缓存流
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            //写流
            bufferedOutputStream.write(bytes, 0, length);
            //刷新缓存流
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭文件流
            if (fileOutputStream != null) {
                // The file stream is closed before the buffered one, but the flush above has
                // already handed the bytes on, so the later close has nothing left to write.
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //关闭文件缓存流
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
