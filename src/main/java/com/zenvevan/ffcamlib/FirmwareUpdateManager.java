/*
 * Talks to a board over TCP, port 9999, asks it for firmware and board details, and passes the
 * parsed answer to callbacks. The constructor starts a SocketThread that makes up to count
 * connection attempts and then reads replies; the first read is treated only as a sign of
 * connection, and later replies are rebuilt to full frames and posted to mhandler. startUpDate
 * sends the firmware-type query from a fresh thread, and the handler parses the reply and hands
 * the cpu id and pix to mGetBordId. Every frame begins with "Cmd", has a little-endian length at
 * bytes 6-7 that leaves out 9 header bytes, the command at byte 8 and a trailing sum byte.
 */
package com.zenvevan.ffcamlib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固件升级管理类
 */

public class FirmwareUpdateManager {
    private static final String TAG = "FirmwareUpdateManager";
    private String ip = "192.168.199.1";
    private Context context;
    /**
     * Chunk size for getFileDatas: 512 * 8 = 4096 bytes per package.
     */
    private int dataLen = 512 * 8;
    /**
     * Read offset into fileBuff; it starts at 20 because getFileDatas sizes chunks from
     * fileBuff.length - 20, and it carries over between calls.
     */
    private int index = 20;
    /**
     * Written as bytes 4-7, little-endian, of every getUpData payload whose sign is 0 or more.
     */
    private int totalPackge;
    private int wifiType;
    private int seneorType;
    private int cpuId;
    private int cPackge;
    private byte[] fileBuff;
    private int updataUserId;
    private ProgressDialog progressDialog1, progressDialog2;
    private String updatePath;
    private SocketThread socketThread;
    private String bkid = "", bdid = "";
    private ExecutorService mThreadPool;
    private static final int ERROR = -2;
    private static final int NULL_FILE = -1;
    /**
     * Same value as NULL_FILE, but DisConnect only reaches the listener directly from conn and
     * never passes through mhandler.
     */
    public static final int DisConnect = -1;
    public static final int Connected = 1;
    public static final int UserID = 3;
    /**
     * Passed as the sign to getUpData, where a negative value picks the first-package layout.
     */
    public static final int FirmwareType = -5;
    /**
     * Doubles as the command byte (byte 8) in requests and replies and as the message code posted
     * by SocketThread.
     */
    public static final int FirmwareVersions = 5;
    public static final int StartFirmwareUpdate = 6;
    private int GJId;
    private int firmwareVersion;
    // 连接尝试次数
    private int count = 5;

    /**
     * Handler() binds to the Looper of the thread that constructs the manager, so that thread
     * needs a Looper; messages from SocketThread are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj is null for Connected messages; only the FirmwareVersions case reads b.
            byte[] b = (byte[]) msg.obj;
            switch (msg.what) {
                case NULL_FILE:

                    break;
                case ERROR:
                    break;
                case Connected:
                    if (socketConnectlistener != null) {
                        // Connected reaches the listener on the handler's thread, unlike
                        // DisConnect, which conn reports on the socket thread.
                        socketConnectlistener.onConnectSstae(Connected);
                    }
                    break;
                case FirmwareVersions:
                    Log.e("FirmwareVersions", "FirmwareVersions " + b.length);
                    parseFirmwareDatas(b);
                    break;
                case UserID:
                    break;
                case StartFirmwareUpdate:
                    break;

            }
        }

        ;
    };

    /**
     * Connection starts right away, so the listener set later may miss a fast connect or failure
     * report.
     */
    public FirmwareUpdateManager(Context context, String ip) {
        this.context = context;
        this.ip = ip;
        mThreadPool = Executors.newCachedThreadPool();
        startSocket();
    }

    private void startSocket() {
        if (socketThread == null) {
            socketThread = new SocketThread(mhandler);
            socketThread.start();
        }
    }


    /**
     * 开始升级
     */
    public void startUpDate() {
        // request builds its frame with requestFirmwareType whatever code it is given, so this
        // sends the 33-byte firmware-type query; the answer comes back later through mhandler.
        request(FirmwareVersions);
    }

    /**
     * 关闭连接
     */

    public void closeUpDate() {
        if (socketThread != null) {
            socketThread.close();
        }
    }

    private void request(int what) {
        // The write runs on its own thread because Android rejects network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = requestFirmwareType();
                if (socketThread != null) {
                    socketThread.Send(bytes);
                }

            }
        }).start();
    }

    /**
     * Reads the board fields from a reply of at least 20 bytes. Byte 16 is an error code and only
     * 0 goes on; byte 17 is the cpu id; byte 18 holds pix in bits 0-1 and the wifi type in bits
     * 4-7; byte 19 holds the sensor type in bits 0-3. Example: b[18] = 0x31 gives pix 1 and wifi
     * type 3. The cpuId, wifiType and seneorType fields are only logged next to the parsed values.
     */
    private void parseFirmwareDatas(byte[] b) {
        int errorCode = b[16] & 0xff;
        if (errorCode == 0) {
            int pix = b[18] & 0x3;
            int bkCpuId = b[17] & 0xff;// cpu id
            int bkWifiType = (b[18] >> 4) & 0xf;
            int bkSensorType = b[19] & 0xf;
            if (mGetBordId != null) {
                mGetBordId.boradId(bkCpuId, pix);
            }
            Log.e(TAG, "parseFirmwareDatas: " + bkCpuId + " " + bkWifiType + " " + bkSensorType + " 本地:" + cpuId + " " + wifiType +
                    " " + seneorType + " pix " + pix);
        }

    }

    /**
     * 将版本号整数解析为 "y.m.d" 形式的字符串
     *
     * @param id 版本号整数
     * @return 版本号字符串
     */
    private String parsefirmwareVersion(int id) {
        // Bits 0-4 are the day, 5-8 the month, 9-14 the year; for example id 10447 =
        // (20<<9)|(6<<5)|15 gives "20.6.15".
        String d = "" + (id & 0x1f);
        String m = "" + ((id >> 5) & 0xf) + ".";
        String y = "" + ((id >> 9) & 0x3f) + ".";
        return y + m + d;
    }

    private int parseDatas(byte[] b) {
        // Little-endian int from bytes 16-19: bytes 01 02 00 00 give 513.
        return (b[16] & 0xff) + ((b[17] & 0xff) << 8) + ((b[18] & 0xff) << 16) + (((b[19] & 0xff) << 24));
    }

    /**
     * 用于在调试界面展示socket内容
     *
     * @param byteArray 要处理的byte[]对象
     * @param IsHex     是否以十六进制显示
     * @param IsPrintf  是否打印在控制台
     * @return 返回一个 "[显示数/总数] HEX-> { 00 21 45 ... }" 样式的字串
     */
    public String lgShowByteArray(byte[] byteArray, boolean IsHex, boolean IsPrintf) {
        String Strt = "";
        if (byteArray == null)
            return Strt;
        int ShowCount;
        // At most 100 bytes are shown; with 150 bytes the text starts "[100/150  ] HEX-> { " and
        // ends with a note that 50 bytes are not shown.
        ShowCount = Math.min(100, byteArray.length);
        Strt = String.format(Locale.ENGLISH, "[%3d/%-5d] %s-> { ",
                ShowCount, byteArray.length, IsHex ? "HEX" : "DEC");

        for (int i = 0; i < ShowCount; i++) {
            if (IsHex)
                Strt += String.format(Locale.ENGLISH, "%02x ", byteArray[i]);
            else
                Strt += String.format(Locale.ENGLISH, "%3d ", byteArray[i]);

        }

        if (ShowCount < byteArray.length)
            Strt += " ...(还有" + (byteArray.length - ShowCount) + "个字节没显示) ";
        Strt += "}";
        if (IsPrintf)
            Log.e("lgShowByteArray", Strt);
        return Strt;
    }

    private byte[] requestData() {
        // A fixed 13-byte frame with command 5 at byte 8 and 24 in the length byte, the same
        // length requestFirmwareType computes, but with no payload and no sum byte.
        byte[] datas = {0x43, 0x6D, 0x64, 0, 1, 0, 24, 0, 5, 0x01, 9, 0, 0x10};
        return datas;
    }

    private byte[] requestFirmwareVersions() {
        //固件版本查询
        byte[] data = new byte[17];
        byte[] titlte = "Cmd".getBytes();
        // "Cmd" fills bytes 0-2; byte 3 stays 0.
        for (int i = 0; i < titlte.length; i++) {
            data[i] = titlte[i];
        }
        data[4] = 0x01;
        data[5] = 0x00;
        // 17 - 9 = 8, the bytes after the 9-byte header.
        data[6] = (byte) (data.length - 9);
        data[7] = 0x00;
        data[8] = 0x05;
        data[9] = 0x01;
        data[10] = 0x09;
        data[11] = 0x00;
        data[12] = 0x00;
        data[13] = 0x00;
        data[14] = 0x00;
        data[15] = 0x00;
        // Adding the signed bytes and masking with 0xff gives the same low 8 bits as an unsigned
        // sum, so this matches the checksum loop in requestFirmwareType.
        data[16] = (byte) ((data[0] + data[1] + data[2] + data[3] + data[4] + data[5] + data[6] + data[7] + data[8] + data[9] + data[10] + data[11] + data[12] + data[13] + data[14] + data[15]) & 0xff);
        Log.e("requestFirmwareVersions", "byte " + data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4] + " " + data[5] + " " + data[6] +
                " " + data[7] + " " + data[8] + " " + data[9] + " " + data[10] + " " + data[11] + " " + data[12] + " " + data[13] + " " + data[14] + " " + data[15] + " ");
        return data;
    }

    private byte[] reuuestUserID() {
        byte[] data = new byte[17];
        byte[] titlte = "Cmd".getBytes();
        for (int i = 0; i < titlte.length; i++) {
            data[i] = titlte[i];
        }
        data[4] = 0x01;
        data[5] = 0x00;
        data[6] = (byte) (data.length - 9);
        data[7] = 0x00;
        // Command 3, the UserID code; apart from this the frame is the same as
        // requestFirmwareVersions.
        data[8] = 0x03;
        data[9] = 0x01;
        data[10] = 0x09;
        data[11] = 0x00;
        data[12] = 0x00;
        data[13] = 0x00;
        data[14] = 0x00;
        data[15] = 0x00;
        data[16] = (byte) ((data[0] + data[1] + data[2] + data[3] + data[4] + data[5] + data[6] + data[7] + data[8] + data[9] + data[10] + data[11] + data[12] + data[13] + data[14] + data[15]) & 0xff);
        return data;
    }

    private byte[] requestFirmwareType() {
        // With sign -5, getUpData returns a 16-byte payload with no file data, so data is 33
        // bytes: header 0-15, payload 16-31 and sum at 32.
        byte[] update = getUpData(FirmwareType);
        byte[] data = new byte[17 + update.length];
        byte[] titlte = "Cmd".getBytes();
        for (int i = 0; i < titlte.length; i++) {
            data[i] = titlte[i];
        }
        data[4] = 0x01;
        data[5] = 0x00;
        //6 7 数据长度 (总长度减 9)
        int dataLength = data.length - 9;
        data[6] = (byte) (dataLength & (0xff));
        data[7] = (byte) (dataLength >> 8 & (0xff));
        data[8] = 0x05;
        data[9] = 0x01;
        data[10] = 0x09;
        data[11] = 0x00;
        data[12] = 0x00;
        data[13] = 0x00;
        data[14] = 0x00;
        data[15] = 0x00;
        int indext = 15;
        for (int i = 0; i < update.length; i++) {
            indext++;
            data[indext] = update[i];
        }
        // 最后一位为前面所有字节之和的校验
        int sum = 0;
        // The sum covers every byte but the last, each taken unsigned.
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i] & (0Xff);
        }
        data[data.length-1] = (byte) (sum & (0xff));
        return data;
    }


    /**
     * Builds a 16-byte package header plus file data. sign below 0 marks the first package (type
     * 0), 0 the last (type 1), and above 0 the package number of a full chunk (type 2). Bytes 3,
     * 4-7, 8-11 and 12-15 hold the XOR, total count, sign and data length, multi-byte fields
     * little-endian. Example: sign -5 gives type 0, count left as 0, bytes 8-11 = FB FF FF FF,
     * length 0.
     */
    private byte[] getUpData(int sign) {
        byte[] fileDatas = null;
        int nLen = 0;
        if (sign > 0) {//整包
            // getFileDatas depends on index, so package numbers must be asked for in order 1, 2, 3
            // and so on.
            fileDatas = getFileDatas(sign);
            nLen = fileDatas.length;
        }


        byte[] data = new byte[16 + nLen];
        //FWTYPE
        if (sign < 0) {//首包
            data[0] = 0;
        } else if (sign == 0) {//末包
            data[0] = 1;
        } else {
            //整包
            data[0] = 2;
        }
        data[1] = 0;
        data[2] = 0;
        //校验码 指的是xor
        if (fileDatas != null) {
            data[3] = getXor(fileDatas);
        } else data[3] = 0;
        //总包数
        if (sign > -1) {
            data[4] = (byte) (totalPackge & 0xff);
            data[5] = (byte) (totalPackge >> 8 & 0xff);
            data[6] = (byte) (totalPackge >> 16 & 0xff);
            data[7] = (byte) (totalPackge >> 24 & 0xff);
        }
        //包信息
        data[8] = (byte) (sign & 0xff);
        data[9] = (byte) (sign >> 8 & 0xff);
        data[10] = (byte) (sign >> 16 & 0xff);
        data[11] = (byte) (sign >> 24 & 0xff);
        //包大小leng
        data[12] = (byte) (nLen & 0xff);
        data[13] = (byte) (nLen >> 8 & 0xff);
        data[14] = (byte) (nLen >> 16 & 0xff);
        data[15] = (byte) (nLen >> 24 & 0xff);


        int index = 15;
        if (fileDatas != null) {
            for (int i = 0; i < fileDatas.length; i++) {
                index++;
                data[index] = fileDatas[i];
            }
        }
        return data;
    }

    private byte getXor(byte[] datas) {
        // Needs at least one byte: an empty array throws ArrayIndexOutOfBoundsException at
        // datas[0].
        byte xor = datas[0];
        for (int i = 1; i < datas.length; i++) {
            xor ^= datas[i];
        }
        return xor;
    }

    private byte[] getFileDatas(int i) {
        byte[] bytes = null;
        try {
            if (i == 0) { //末包 没数据
                return null;
            }
            // The two tests together mean the remaining length is below zero, so only a package
            // that overruns the file takes the short branch; an exact fit takes the full-chunk
            // branch. Example with 10000 bytes after the 20-byte head: packages 1 and 2 copy 4096
            // each (index 20, then 4116, then 8212), package 3 copies 10000 - 8192 = 1808 bytes
            // from 8212.
            if (fileBuff.length - 20 - dataLen * i <= 0 && fileBuff.length - 20 - dataLen * i != 0) {
                bytes = new byte[fileBuff.length - 20 - dataLen * (i - 1)];
                System.arraycopy(fileBuff, index, bytes, 0, bytes.length);
                // After the short last chunk index goes back to 0, not to 20.
                index = 0;
            } else {
                bytes = new byte[dataLen];
                System.arraycopy(fileBuff, index, bytes, 0, dataLen);
                index = index + dataLen;
            }
        } catch (Exception e) {
            // On any failure it logs, posts ERROR (which the handler ignores) and returns whatever
            // bytes held by then, null or a new array.
            Log.e(TAG, "getFileDatas: 读取分包文件异常 " + index + " " + e.getMessage());
            mhandler.obtainMessage(ERROR).sendToTarget();

        }
        return bytes;
    }


    /**
     * Owns the socket: run connects and then reads, while Send and close are called from other
     * threads and share client, in, out and isRun with it.
     */
    private class SocketThread extends Thread {
        InputStream in;
        OutputStream out;
        private Handler inHandler;
        public boolean isRun;
        private int port = 9999;
        private String TAG = "SocketThread";
        public Socket client = null;

        public SocketThread(Handler handlerin) {
            this.inHandler = handlerin;
        }

        private void conn() {
            try {
                Log.e(TAG, "conn: 连接中...");
                client = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                // Waits up to 2000 ms; isRun turns true only here, which ends run's retry loop.
                client.connect(socketAddress, 2000);
                if (client.isConnected()) {
                    in = client.getInputStream();
                    out = client.getOutputStream();
                    Log.e(TAG, "conn: 输入输出流获取成功");
                    isRun = true;
                }
            } catch (IOException e) {
                // Also an unknown host: reported like any failed attempt, and run() makes the
                // next one while count lasts.
                Log.e(TAG, "conn: 连接服务器io错误");
                // Failures reach the listener directly on the calling thread, which is the socket
                // thread or, through Send, the sending thread.
                mhandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            } catch (Exception e) {
                Log.e(TAG, "conn: 连接服务器错误Exception " + e.getMessage());
                mhandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            }

        }

        @Override
        public void run() {
            // Connection attempts draw on the shared count field, which is not reset; they stop
            // at the first that connects.
            while (count > 0 && !isRun) {
                conn();
                count--;
            }
            int i = 0;
            // Replies are gathered in this 1024-byte buffer; a length field above 1015 makes
            // readFully throw, and the catch below ends the loop.
            byte[] b = new byte[1024];
            while (isRun) {
                try {
                    if (client != null) {
                        if (client.isConnected()) {
                            Log.e(TAG, "run: ---------" + i);
                            i++;
                            int n = in.read(b);
                            // The board hung up.
                            if (n < 0) {
                                break;
                            }
                            // 第一次读到数据视为连接成功
                            if (i == 1) {
                                // The first read's bytes are dropped, whatever they hold.
                                inHandler.obtainMessage(Connected).sendToTarget();
                                continue;
                            }
                            // A reply split over several reads is read on to its header, then to
                            // its full length: the little-endian length field plus the 9 header
                            // bytes it excludes.
                            if (n < 8) {
                                // The DataInputStream is not buffered, so wrapping in each time
                                // reads no further than asked.
                                new DataInputStream(in).readFully(b, n, 8 - n);
                                n = 8;
                            }
                            // Example: bytes 6-7 = 0x18 0x00 give 24 + 9 = 33 bytes.
                            int len = (b[6] & 0xff) + ((b[7] & 0xff) << 8) + 9;
                            if (n < len) {
                                new DataInputStream(in).readFully(b, n, len - n);
                            }
                            Log.e("resut----", "FirmwareVersions   (b[6] & 0xff) " + (b[6] & 0xff) + "  ((b[7] << 8) " + (b[7] << 8));
                            byte[] reply = new byte[len];
                            for (int j = 0; j < reply.length; j++) {
                                reply[j] = b[j];
                                Log.e("resut----", "FirmwareVersions data  " + Integer.toHexString(reply[j]));
                            }

                            // Only replies whose byte 9 has 1 in its low two bits and command 5 at
                            // byte 8 are forwarded; all others are read and dropped.
                            if ((reply[9] & 3) == 1) {
                                Log.e("resut----", "FirmwareVersions  5");
                                switch (reply[8] & 0xff) {
                                    case FirmwareVersions:
                                        Log.e("resut333----", "FirmwareVersions  " + reply.length);
                                        inHandler.obtainMessage(FirmwareVersions, reply).sendToTarget();
                                        break;
                                }
                            }

                        } else {
                            break;
                        }
                    } else {
                        conn();
                        continue;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: " + e.getMessage());
                    // Any exception, including the one close causes by shutting the socket under a
                    // blocked read, ends the read loop.
                    isRun = false;
                }
            }

        }

        /**
         * Runs on the caller's thread; with no socket it starts a new connection attempt and these
         * bytes are not sent. Write errors are only printed.
         */
        public void Send(final byte[] bytes) {
            try {
                if (client != null) {
                    out.write(bytes);
                    out.flush();
                } else {
                    Log.e(TAG, "连接不存在重新连接");
                    conn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.e(TAG, "发送完毕");

            }

        }

        public void close() {
            // Clearing isRun first stops the read loop from treating the closed socket as a reason
            // to go on.
            isRun = false;
            try {
                if (client != null) {
                    in.close();
                    out.close();
                    client.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }


    private SocketConnect socketConnectlistener;

    /**
     * The listener gets DisConnect from failed connection attempts and Connected after the first
     * read.
     */
    public void setOnSocketConnectListener(SocketConnect socketConnectlistener) {
        this.socketConnectlistener = socketConnectlistener;
    }

    public interface SocketConnect {
        public void onConnectSstae(int state);
    }

    public interface GetBordId {
        /**
         * Called on the handler's thread with the cpu id from byte 17 and pix from bits 0-1 of
         * byte 18 of a reply with error code 0.
         */
        public void boradId(int CPUId, int pix);
    }

    /**
     * Public field, set directly; when null, parsed board details are only logged.
     */
    public GetBordId mGetBordId;
}
