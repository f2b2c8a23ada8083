/*
 * Extends the code-manager contract with file-header checking, method-hash lookup, version mapping
 * and encoding-type lookup.
 */
package com.fenrorex.app51zxw.model.decode;

/**
 * 加/解密管理接口。
 */
public interface FileDecodeManager extends FileCodeManager {
    String strEncode = "ENCODE_KEY_PLACEHOLDER";//参与md5校验的字符串

    boolean CallEncodeHead(byte[] head);    //验证文件头

    String CallEncodeMethods(String methods);

    int CallEncodeVersion(byte b);

    String getEnctype(int type);
}
