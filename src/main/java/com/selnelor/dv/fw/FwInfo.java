/*
 * Describes a firmware archive stored in the app assets. The constructor opens the asset, gives it
 * a name ending in .zip, and reads the whole file once to get its byte count and MD5 hex digest.
 * getInfo packs these values, together with the constant 2, into the buffer that FwUpload sends
 * ahead of the file.
 */
package com.selnelor.dv.fw;

import android.content.Context;

import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FwInfo {
    private int size;
    private String md5;
    private String name;

    public FwInfo(Context con, String filePath) throws Exception {
        InputStream is = con.getAssets().open(filePath);
        name = new File(filePath).getName();
        // A path such as fw/app.bin gives the name app.bin.zip, while fw/app.zip stays app.zip.
        if (name != null && !name.endsWith(".zip")) {
            name += ".zip";
        }
        readSizeAndMd5(is);
    }

    public byte[] getInfo() {
        return new RegisterDeviceToServer(2, size, name, md5).getBuf();
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Reads the stream in 1 KB chunks, updating the digest and the count together, and closes it
     * in every case. If any step throws, size stays 0 and md5 stays null.
     */
    private void readSizeAndMd5(InputStream is) {
        if (is == null) return;
        byte buffer[] = new byte[1024];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            int len, size = 0;
            while ((len = is.read(buffer)) > 0) {
                md.update(buffer, 0, len);
                size += len;
            }
            this.size = size;
            // Zero-padded, so the hex is always 32 characters.
            md5 = String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
