/*
 * Reverses the XOR encoding of a cached video stream and writes the plain bytes out. exeDecode
 * stores the two cache threads, then decodeOne reads a 48-byte header. encodeTimeAndKey turns the
 * first 16 header bytes into a 10-byte key using MD5 and an offset table. decodeOne then XORs
 * every later byte with that key, cycling through it. After each chunk it checks the cache threads
 * to decide whether to stop early.
 */
package com.fenrorex.app51zxw.model.decode;

import com.fenrorex.app51zxw.download.OfflineCacheThread;
import com.fenrorex.app51zxw.download.VideoCacheThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDecodeHandle {

    private static final String DECODE_STR = "DECODE_KEY_PLACEHOLDER";
    private VideoCacheThread run;
    private OfflineCacheThread offlineRun;
    /**
     * Returns the middle 16 characters (indexes 8 to 23) of the upper-case 32-character digest.
     * Returns null when the digest string is not 32 long, for example the empty string MD532H
     * returns when MD5 is unavailable.
     */
    public static String MD516H(String source) {
        String signStr = MD532H(source);
        signStr = signStr.toUpperCase();
        System.out.println(signStr);
        if (signStr == null || signStr.length() != 32) {
            return null;
        }
        return signStr.toString().substring(8, 24);
    }

    /**
     * 32位MD5加密
     */
    public static String MD532H(String text) {
        String signStr = new String();
        try {
            MessageDigest ms = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes differently
            // across charsets.
            ms.update(text.getBytes());
            byte[] b = ms.digest();

            StringBuffer sb = new StringBuffer("");
            int temp = 0;
            for (int i = 0; i < b.length; i++) {
                // Java bytes are signed, so adding 256 maps negative values to 0..255; for example
                // -1 becomes 255, which prints as "ff". Values below 16 get a leading "0", so 5
                // becomes "05" and every byte yields exactly two lowercase hex digits.
                temp = b[i];
                if (temp < 0)
                    temp += 256;
                if (temp < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(temp));
            }
            signStr = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return signStr;
    }

    /**
     * 字节数组按逆序转换成 16进制的字符串。
     */
    public static String bytesToHexString(byte[] data) {
        // Walks from the last byte to the first, so {0x01, 0xAB} becomes "ab01". Null or empty
        // input returns null.
        StringBuilder res = new StringBuilder("");
        if (data != null && data.length > 0) {
            for (int i = data.length - 1; i >= 0; i--) {
                String str = Long.toHexString(data[i] & (long)0xFF);
                if (str.length() < 2) {
                    res.append(0);
                }
                res.append(str);
            }
        } else {
            return null;
        }
        return res.toString();
    }


    private void decodeOne(BufferedInputStream bis, BufferedOutputStream bos, FileChannel fc, int code) {
        try {
            byte[] firstHead = new byte[8];
            byte[] last = new byte[8];
            // Header layout is 8 bytes, then 8 bytes, then 32 skipped bytes, so the payload starts
            // at offset 48.
            bis.read(firstHead);
            bis.read(last);
            bis.read(new byte[32]);

            // Reads the payload in chunks of 819200 bytes; the last chunk may be shorter, which is
            // why only size bytes are XORed and written.
            byte[] buf = new byte[819200];
            int size = 0;
            //组成解密密钥
            byte[] result = encodeTimeAndKey(firstHead, last, code);

            //密钥下标，跨多次读取保持连续
            int i = 0;
            int j = 0;
            while ((size = bis.read(buf)) != -1) {
                j = 0;
                for (int count = size; count != 0; count--) {
                    buf[j] ^= result[i];
                    //10字节密钥循环使用，用完后回到0
                    if (i < 9) {
                        i++;
                    } else {
                        i = 0;
                    }
                    j++;
                }
                // Writes each chunk while holding an exclusive lock on the output channel.
                FileLock lock = fc.lock();
                bos.write(buf,0,size);
                lock.release();
                if (run != null) {
                    // Publishes the current output length through the shared static totalBytes
                    // after each chunk.
                    VideoCacheThread.totalBytes = fc.size();

                    // When the cache thread still reports running, it is flagged as stopped, the
                    // loop pauses 3 seconds and decoding ends after this chunk.
                    if (run.isRunning()) {
                        try {
                            run.setRunning(false);
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } else if (offlineRun != null && offlineRun.isRunning()) {
                    try {
                        offlineRun.setRunning(false);
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            // I/O errors are only printed, so callers get no signal that the output may be
            // partial.
            e.printStackTrace();
        }

    }


    //根据文件头的两段数据与加密方式计算解密密钥
    private static byte[] encodeTimeAndKey(byte[] head, byte[] last, int code) {
        // Picks the starting index within the 16-byte digest key, chosen by code, which must be 1
        // to 5.
        int[] orderCode = {3, 5, 8, 10, 15};
        String first = bytesToHexString(head);
        String second = bytesToHexString(last);
        String str = first.toUpperCase() + second.toUpperCase();
        str = FileDecodeHandle.MD532H(str);
        byte[] key = new byte[16];
        if (str == null || str.length() != 32) {
            return null;
        }
        //将计算后的md5转成密钥
        int k = 0;
        // Every two hex characters become one byte, giving 16 key bytes. For example "ff" parses
        // to 255, which byteValue stores as -1.
        for (int i = 0;i<str.length();i+=2) {
            String temp = str.substring(i, i + 2);
            key[k] = (byte) Integer.valueOf(temp, 16).byteValue();
            k++;
        }

        byte[] result = new byte[10];
        for (int i = 0;i<10;i++) {
            //按加密方式选取密钥起始偏移，超出16则回绕
            if (orderCode[code - 1] + i < 16) {
                result[i] = key[orderCode[code - 1] + i];
            } else {
                result[i] = key[orderCode[code - 1] + i - 16];
            }
        }
        return result;
    }

    public void exeDecode(VideoCacheThread run, OfflineCacheThread offlineRun,String method, BufferedInputStream bis, BufferedOutputStream bos, FileChannel fc, byte[] data, int code) {
        // These fields are overwritten on every call and are read by decodeOne to decide when to
        // stop.
        this.run = run;
        this.offlineRun = offlineRun;
        decodeOne(bis, bos, fc, code);

    }
}
