/*
 * Packs a command into a little-endian byte packet that is sent on the socket as it stands. The
 * three-argument constructor builds a 72-byte packet: type in bytes 0–3, length in bytes 4–7, and
 * up to 64 name bytes from byte 8. The four-argument constructor uses a 200-byte packet and adds
 * the MD5 text from byte 72. Bytes that are not written stay zero.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

/**
 * cmd_type ->4字节
 * cmd_length->4字节
 * name->64字节
 */
public class RegisterDeviceToServer implements Serializable {
    public int cmd_type;
    //数据长度
    public int length;
    String data;
    //整个buf创建容纳长度，直接新建一个长度的byte数组
    private byte[] buf = new byte[72];

    public RegisterDeviceToServer(int cmdType, int length, String data) {
        this.cmd_type = cmdType;
        this.length = length;
        this.data = data;

        //设置指令类型
        byte[] typeCmd = toLH(cmdType);
        System.arraycopy(typeCmd, 0, buf, 0, typeCmd.length);
        //设置数据占用长度为4的字节长度
        byte[] lengthBytes = toLH(length);
        // For example, length 0x01020304 is stored as 04 03 02 01.
        System.arraycopy(lengthBytes, 0, buf, 4, lengthBytes.length);

        //设置数据内容
        byte[] dataBytes = StringtoLH(data);
        // A name shorter than 64 bytes leaves zero padding up to byte 71. A longer name is cut off
        // at 64 bytes.
        System.arraycopy(dataBytes, 0, buf, 8, Math.min(dataBytes.length, 64));
    }

    //第二个构造方法
    public RegisterDeviceToServer(int cmdType, int length, String data,String md5) {
        this.cmd_type = cmdType;
        this.length = length;
        this.data = data;
        buf = new byte[200];

        //设置指令类型
        byte[] typeCmd = toLH(cmdType);
        System.arraycopy(typeCmd, 0, buf, 0, typeCmd.length);
        //设置数据占用长度为4的字节长度
        byte[] lengthBytes = toLH(length);
        System.arraycopy(lengthBytes, 0, buf, 4, lengthBytes.length);
        //设置数据内容
        byte[] dataBytes = StringtoLH(data);
        System.arraycopy(dataBytes, 0, buf, 8, Math.min(dataBytes.length, 64));

        //设置md5
        byte[] md5Bytes = StringtoLH(md5);
        // A 32-character hex MD5 fills bytes 72–103. Any MD5 text over 128 bytes would run past
        // the 200-byte array and throw.
        System.arraycopy(md5Bytes, 0, buf, 72,md5Bytes.length);
    }
    /**
     * 将short按低位在前转换为4字节
     * @param i short的值
     */
    private static byte[] toLH(short i) {
        // Sign extension makes a negative short fill the upper bytes with ff.
        byte[] buf = new byte[4];
        buf[0] = (byte) (i & 0xff);
        buf[1] = (byte) ((i >> 8) & 0xff);
        buf[2] = (byte) ((i >> 16) & 0xff);
        buf[3] = (byte) ((i >> 24) & 0xff);
        return buf;
    }

    /**
     * 将int按低位在前转换为4字节
     * @param i int的值
     */
    private static byte[] toLH(int i) {
        byte[] buf = new byte[4];
        buf[0] = (byte) (i & 0xff);
        buf[1] = (byte) ((i >> 8) & 0xff);
        buf[2] = (byte) ((i >> 16) & 0xff);
        buf[3] = (byte) ((i >> 24) & 0xff);
        return buf;
    }
    /**
     * 将string转化为bytes[]
     */
    private static byte[] StringtoLH(String data) {
        // Uses the platform default charset; a null string throws NullPointerException here.
        return data.getBytes();
    }
    /**
     *
     * 得到的数据buf
     */
    public byte[] getBuf() {
        // Returns the internal array itself, so changing it changes this packet.
        return buf;
    }
}
