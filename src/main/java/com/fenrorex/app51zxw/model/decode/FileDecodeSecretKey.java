/*
 * Lazily creates a single shared instance that maps encoding types and method hashes to decoding
 * key strings. getEnctype hashes the invoke code paired with a type, CallEncodeMethods matches
 * that hash against its known invoke codes, and fileDecode builds the key string from the code.
 * CallEncodeHead and CallEncodeVersion check a seven-byte file marker and a version byte
 * separately.
 */
package com.fenrorex.app51zxw.model.decode;

import com.fenrorex.app51zxw.util.AppUtils;

/**
 * 加/解密密钥管理单例，根据加密方式类型返回对应的解密密钥，兼容旧版加密方式。
 */
public class FileDecodeSecretKey implements FileDecodeManager {

    private static final char[] charIdentifier = {'5','1','z','x','w','0','0'};

    private static FileDecodeSecretKey decodeHandle = null;

    private FileDecodeManager decodeManager;
    private FileCodeManager codeManager;

    private static final String DECODE_STR = "DECODE_KEY_PLACEHOLDER";

    private FileDecodeSecretKey() {}

    /**
     * Uses a plain null check with no synchronization; later methods rely on decodeHandle, which
     * is set here.
     */
    public static FileDecodeSecretKey getInstance() {
        if (decodeHandle == null)
            decodeHandle = new FileDecodeSecretKey();
        return decodeHandle;
    }

    @Override
    public boolean CallEncodeHead(byte[] src) {
        // Only a seven-byte input is compared against charIdentifier; input of any other length
        // skips the loop and returns true.
        if (src.length == 7) {
            for (int i = 0;i<src.length;i++) {
                char c1;
                // A zero byte counts as the character '0'. Any other byte is decoded as a one-byte
                // string in the default charset.
                if (src[i] == 0x0) {
                    c1 = '0';
                } else {
                    byte[] b = new byte[1];
                    b[0] = src[i];
                    String ejstr = new String(b);
                    c1 = ejstr.charAt(0);
                }
                if (charIdentifier[i] != c1)
                    return false;
            }
        }
        return true;
    }

    @Override
    public String CallEncodeMethods(String s) {
        codeManager= decodeHandle;
        // Matches s against the lowercase MD5 of each invoke code wrapped around strEncode; a hash
        // matching neither code returns null.
        if (s.equals(AppUtils.md5Lower(FileCodeManager.CODE_OLD_INVOKE + strEncode + FileCodeManager.CODE_OLD_INVOKE))) {
            return codeManager.fileDecode(FileCodeManager.CODE_OLD_INVOKE);
        } 
        else if (s.equals(AppUtils.md5Lower(FileCodeManager.CODE_ONE_INVOKE + strEncode + FileCodeManager.CODE_ONE_INVOKE))) {
            return codeManager.fileDecode(FileCodeManager.CODE_ONE_INVOKE);
        }
        return null;
    }

    @Override
    public int CallEncodeVersion(byte version) {
        // Compares the decimal text of the byte, so only a byte of 1 maps to CODE_ONE_TYPE (102);
        // every other value returns 0.
        if (Byte.toString(version).equals(String.valueOf(FileCodeManager.VERSION_CODE_ONE))) {
            return FileCodeManager.CODE_ONE_TYPE;
        }
        return 0;
    }

    @Override
    public void fileEncode() {

    }

    @Override
    public String fileDecode(int code) {
        // The key is the lowercase MD5 of the code wrapped on both sides around DECODE_STR. It is
        // returned only for the two invoke codes; any other code returns null.
        String str = code + DECODE_STR + code;
        str = AppUtils.md5Lower(str);
        switch (code) {
            case FileCodeManager.CODE_OLD_INVOKE:
            case FileCodeManager.CODE_ONE_INVOKE:
                return str;
        }
        return null;
    }

    @Override
    public String getEnctype(int code) {
        decodeManager = decodeHandle;
        String str;
        // For example, type 101 builds the hash for invoke code 1001. CallEncodeMethods then
        // recognizes that hash and returns fileDecode(1001). Unknown types return null.
        switch (code) {
            case FileCodeManager.CODE_OLD_TYPE:
                str = FileCodeManager.CODE_OLD_INVOKE + strEncode + FileCodeManager.CODE_OLD_INVOKE;
                str = AppUtils.md5Lower(str);
                return decodeManager.CallEncodeMethods(str);
            case FileCodeManager.CODE_ONE_TYPE:
                str = FileCodeManager.CODE_ONE_INVOKE + strEncode + FileCodeManager.CODE_ONE_INVOKE;
                str = AppUtils.md5Lower(str);
                return decodeManager.CallEncodeMethods(str);
        }
        return null;
    }
}
