/*
 * Builds a fixed 200-byte little-endian command packet. Bytes 0–3 hold the command type and bytes
 * 4–7 the length. Bytes 8–71 hold up to 64 bytes of the name, and the MD5 text starts at byte 72.
 * Unused bytes stay zero.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * cmd_type ->4字节
 * cmd_length->4字节
 * name->64字节
 */
public class FirmRegisterDeviceToServer implements Serializable {
    /**
     * Holds the int passed to the constructor; the packet itself stores only 4 bytes of it.
     */
    public long length;
    public int cmd_type;
    String data;
    String md5;
    private byte[] buf = new byte[200];

    public FirmRegisterDeviceToServer(int cmdType, int length, String data,String md5) {
        this.cmd_type = cmdType;
        this.length = length;
        this.data = data;
        this.md5 = md5;

        //设置指令类型
        byte[] typeCmd = toLH(cmdType);
        // toLH(2) gives 02 00 00 00, lowest byte first.
        System.arraycopy(typeCmd, 0, buf, 0, typeCmd.length);
        //设置数据占用长度为4的字节长度
        byte[] lengthBytes = toLH(length);
        System.arraycopy(lengthBytes, 0, buf, 4, lengthBytes.length);
        //设置数据内容
        byte[] dataBytes = StringtoLH(data);
        System.arraycopy(dataBytes, 0, buf, 8, Math.min(dataBytes.length, 64));
        //设置md5
        byte[] md5Bytes = StringtoLH(md5);
        // A null md5 throws here. A name longer than 64 bytes is cut to its 64-byte slot.
        System.arraycopy(md5Bytes, 0, buf, 72,md5Bytes.length);
    }

    /**
     * The short is sign-extended to int first, so -1 becomes ff ff ff ff.
     */
    private static byte[] toLH(short i) {
        byte[] buf = new byte[4];
        buf[0] = (byte) (i & 0xff);
        buf[1] = (byte) ((i >> 8) & 0xff);
        buf[2] = (byte) ((i >> 16) & 0xff);
        buf[3] = (byte) ((i >> 24) & 0xff);
        return buf;
    }

    /**
     * Big-endian, ByteBuffer's default order, unlike toLH; 1 becomes seven zero bytes followed by
     * 01.
     */
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(0, x);
        return buffer.array();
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
        // Uses the platform default charset, so the byte count can differ from the character
        // count.
        return data.getBytes();
    }
    /**
     *
     * 得到的数据buf
     */
    public byte[] getBuf() {
        return buf;
    }
}
